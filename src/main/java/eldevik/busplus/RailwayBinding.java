/*
 * Holds the railway screen's views, found once by id so that callers reach them through final
 * fields instead of looking them up again. inflate builds the view tree from
 * R.layout.activity_railway and hands it to bind. bind looks up each required view in a fixed
 * order, binds the bottom sheet as a nested binding, and passes everything to the constructor. The
 * fields point at the views of the tree they were bound from and are never refreshed, so a binding
 * stays tied to that one tree.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;

/**
 * The views of the railway screen (activity_railway): the station pair, time and timetable button in the header, and the bottom sheet of saved routes and bookings.
 */
public final class RailwayBinding {
    /**
     * The layout's root. bind casts the bound view to this type, so the root of activity_railway
     * must be a CoordinatorLayout.
     */
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final LinearLayout fromButton;

    @NonNull
    public final TextView deptText;

    @NonNull
    public final ImageButton swapButton;

    @NonNull
    public final LinearLayout toButton;

    @NonNull
    public final TextView destText;

    @NonNull
    public final LinearLayout timeButton;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final MaterialButton scheduleButton;

    @NonNull
    public final TextView disclaimerText;

    /**
     * A nested binding for the bottom sheet. Its own views are looked up under the view with id
     * R.id.sheet rather than across the whole screen.
     */
    @NonNull
    public final SheetBinding sheet;

    /**
     * Only stores its arguments. The checks that each view exists happen in bind, so a binding
     * built directly skips them.
     */
    public RailwayBinding(@NonNull CoordinatorLayout rootView,
            @NonNull LinearLayout headerLayout,
            @NonNull Toolbar toolbar,
            @NonNull LinearLayout fromButton,
            @NonNull TextView deptText,
            @NonNull ImageButton swapButton,
            @NonNull LinearLayout toButton,
            @NonNull TextView destText,
            @NonNull LinearLayout timeButton,
            @NonNull TextView dateText,
            @NonNull TextView timeText,
            @NonNull MaterialButton scheduleButton,
            @NonNull TextView disclaimerText,
            @NonNull SheetBinding sheet) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.toolbar = toolbar;
        this.fromButton = fromButton;
        this.deptText = deptText;
        this.swapButton = swapButton;
        this.toButton = toButton;
        this.destText = destText;
        this.timeButton = timeButton;
        this.dateText = dateText;
        this.timeText = timeText;
        this.scheduleButton = scheduleButton;
        this.disclaimerText = disclaimerText;
        this.sheet = sheet;
    }

    /**
     * The same object as rootView. It is the view to hand to setContentView or to add to a parent.
     */
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RailwayBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from one and is attached
        // nowhere until the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RailwayBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates without attaching and adds the view afterwards if asked, so the inflated
        // view is always the layout root rather than the parent. A non-null parent still supplies
        // layout params. When attachToParent is true, parent must not be null, or addView fails.
        View root = inflater.inflate(R.layout.activity_railway, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static RailwayBinding bind(@NonNull View rootView) {
        // id always holds the last id tried, so a failed lookup leaves the exception below naming
        // exactly that view. For example, a missing toolbar leaves id at R.id.toolbar.
        int id = R.id.layout_header;
        LinearLayout headerLayout = rootView.findViewById(id);
        if (headerLayout != null) {
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar != null) {
                id = R.id.layout_from;
                LinearLayout fromButton = rootView.findViewById(id);
                if (fromButton != null) {
                    id = R.id.textView_dept;
                    TextView deptText = rootView.findViewById(id);
                    if (deptText != null) {
                        id = R.id.imageButton_swap;
                        ImageButton swapButton = rootView.findViewById(id);
                        if (swapButton != null) {
                            id = R.id.layout_to;
                            LinearLayout toButton = rootView.findViewById(id);
                            if (toButton != null) {
                                id = R.id.textView_dest;
                                TextView destText = rootView.findViewById(id);
                                if (destText != null) {
                                    id = R.id.layout_time;
                                    LinearLayout timeButton = rootView.findViewById(id);
                                    if (timeButton != null) {
                                        id = R.id.textView_date;
                                        TextView dateText = rootView.findViewById(id);
                                        if (dateText != null) {
                                            id = R.id.textView_time;
                                            TextView timeText = rootView.findViewById(id);
                                            if (timeText != null) {
                                                id = R.id.button_schedule;
                                                MaterialButton scheduleButton = rootView.findViewById(id);
                                                if (scheduleButton != null) {
                                                    id = R.id.textView_disclaimer;
                                                    TextView disclaimerText = rootView.findViewById(id);
                                                    if (disclaimerText != null) {
                                                        id = R.id.sheet;
                                                        // Looked up as a plain View, because only
                                                        // SheetBinding needs its concrete type.
                                                        View sheetView = rootView.findViewById(id);
                                                        if (sheetView != null) {
                                                            SheetBinding sheet = SheetBinding.bind(sheetView);
                                                            // The cast throws ClassCastException before the
                                                            // binding is built if the bound view is not a
                                                            // CoordinatorLayout.
                                                            return new RailwayBinding((CoordinatorLayout) rootView, headerLayout, toolbar, fromButton, deptText, swapButton, toButton, destText, timeButton, dateText, timeText, scheduleButton, disclaimerText, sheet);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only by falling out of the nested checks. getResourceName turns the numeric id
        // into its package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
