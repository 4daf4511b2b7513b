/*
 * Holds typed references to every view of the return-train picker. inflate builds
 * activity_train_pick_return and passes its root to bind, and bind hands it to the constructor.
 * The constructor resolves every field through find in declaration order, so the first absent id
 * stops construction with an exception naming it. The root must be a LinearLayout.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for R.layout.activity_train_pick_return: the return-train picker (route and time in
 * the app bar, the legend and the list of trains).
 */
public final class TrainPickBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView routeText;
    @NonNull
    public final TextView dateTimeText;
    @NonNull
    public final HorizontalScrollView legendLayout;
    /**
     * The nine legend labels sit inside legendLayout. Each one is required like every other field,
     * and the constructor throws on the first one absent.
     */
    @NonNull
    public final TextView legendText1;
    @NonNull
    public final TextView legendText2;
    @NonNull
    public final TextView legendText3;
    @NonNull
    public final TextView legendText4;
    @NonNull
    public final TextView legendText5;
    @NonNull
    public final TextView legendText6;
    @NonNull
    public final TextView legendText7;
    @NonNull
    public final TextView legendText8;
    @NonNull
    public final TextView legendText9;
    @NonNull
    public final View legendDivider;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView emptyTitleText;
    @NonNull
    public final TextView emptyContentText;
    @NonNull
    public final MaterialButton retryButton;

    /**
     * Each find call searches the whole tree below rootView, so views nested in the app bar and in
     * the legend's scroll view are found without going through their parents.
     */
    public TrainPickBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        appBar = find(rootView, R.id.app_bar);
        toolbar = find(rootView, R.id.toolbar);
        routeText = find(rootView, R.id.textView_route);
        dateTimeText = find(rootView, R.id.textView_date_time);
        legendLayout = find(rootView, R.id.scrollView_legend);
        legendText1 = find(rootView, R.id.textView_legend1);
        legendText2 = find(rootView, R.id.textView_legend2);
        legendText3 = find(rootView, R.id.textView_legend3);
        legendText4 = find(rootView, R.id.textView_legend4);
        legendText5 = find(rootView, R.id.textView_legend5);
        legendText6 = find(rootView, R.id.textView_legend6);
        legendText7 = find(rootView, R.id.textView_legend7);
        legendText8 = find(rootView, R.id.textView_legend8);
        legendText9 = find(rootView, R.id.textView_legend9);
        legendDivider = find(rootView, R.id.view_legend_divider);
        recyclerView = find(rootView, R.id.recyclerView);
        progressBar = find(rootView, R.id.progressBar);
        emptyTitleText = find(rootView, R.id.textView_empty_title);
        emptyContentText = find(rootView, R.id.textView_empty_content);
        retryButton = find(rootView, R.id.button_retry);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout_width and layout_height attributes are dropped until the
     * view is attached somewhere.
     */
    @NonNull
    public static TrainPickBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrainPickBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against parent but never attached here. If attachToParent is true, parent must
        // be non-null for addView below.
        View root = inflater.inflate(R.layout.activity_train_pick_return, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrainPickBinding bind(@NonNull View rootView) {
        // The cast happens before any lookup, so a root that is not a LinearLayout throws a
        // ClassCastException first.
        return new TrainPickBinding((LinearLayout) rootView);
    }

    /**
     * The view with the id; the first one missing stops the binding with an exception that names
     * its id.
     */
    public static <T extends View> T find(View rootView, int id) {
        // The cast to T is unchecked. A view of the wrong type fails only at the caller's
        // assignment, as a ClassCastException.
        T view = rootView.findViewById(id);
        if (view == null) {
            // The message carries the full resource name of the id, not its number.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
