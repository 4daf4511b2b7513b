/*
 * Gives the train list screen typed, final references to the views of its layout: the station and
 * time texts, a horizontally scrolling row of nine header texts, the tabs with their pager, and
 * the empty-state views. The inflate overloads inflate the layout and optionally attach it, then
 * call bind. bind checks each view in declaration order and builds the instance only when all
 * twenty-two are present. The object holds only these references and no other state.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

/**
 * The views of the train list screen (activity_train): the station pair and time in the app bar, the legend of the train icons, the four tabs and the empty state.
 */
public final class ActivityTrainBinding {
    /**
     * Root of the layout; bind casts the view it receives to CoordinatorLayout, so the layout's
     * top element must be one.
     */
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Bound from the id textView_dept; the next field comes from textView_dest, and the two differ
     * by a single word, so check the id when editing.
     */
    @NonNull
    public final TextView textViewDept;

    @NonNull
    public final TextView textViewDest;

    @NonNull
    public final TextView textViewTime;

    /**
     * A HorizontalScrollView holds a single direct child; in this binding that child is expected
     * to be layoutHeader, which carries the nine header texts below.
     */
    @NonNull
    public final HorizontalScrollView scrollViewHeader;

    @NonNull
    public final LinearLayout layoutHeader;

    /**
     * The nine header fields are bound from textView_header1 to textView_header9 in numeric order,
     * and every one is required; removing one from the layout makes bind throw.
     */
    @NonNull
    public final TextView textViewHeader1;

    @NonNull
    public final TextView textViewHeader2;

    @NonNull
    public final TextView textViewHeader3;

    @NonNull
    public final TextView textViewHeader4;

    @NonNull
    public final TextView textViewHeader5;

    @NonNull
    public final TextView textViewHeader6;

    @NonNull
    public final TextView textViewHeader7;

    @NonNull
    public final TextView textViewHeader8;

    @NonNull
    public final TextView textViewHeader9;

    /**
     * The tabs and the pager are bound separately; linking them to each other is left to the
     * caller.
     */
    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView textViewEmptyTitle;

    @NonNull
    public final TextView textViewEmptyContent;

    @NonNull
    public final MaterialButton buttonRetry;

    /**
     * Stores the references without null checks; the twenty-three parameters are positional and
     * fourteen of them are TextViews, so a swapped argument in bind would still compile.
     */
    public ActivityTrainBinding(@NonNull CoordinatorLayout rootView,
            @NonNull AppBarLayout appBarLayout,
            @NonNull Toolbar toolbar,
            @NonNull TextView textViewDept,
            @NonNull TextView textViewDest,
            @NonNull TextView textViewTime,
            @NonNull HorizontalScrollView scrollViewHeader,
            @NonNull LinearLayout layoutHeader,
            @NonNull TextView textViewHeader1,
            @NonNull TextView textViewHeader2,
            @NonNull TextView textViewHeader3,
            @NonNull TextView textViewHeader4,
            @NonNull TextView textViewHeader5,
            @NonNull TextView textViewHeader6,
            @NonNull TextView textViewHeader7,
            @NonNull TextView textViewHeader8,
            @NonNull TextView textViewHeader9,
            @NonNull TabLayout tabLayout,
            @NonNull ViewPager viewPager,
            @NonNull ProgressBar progressBar,
            @NonNull TextView textViewEmptyTitle,
            @NonNull TextView textViewEmptyContent,
            @NonNull MaterialButton buttonRetry) {
        // The assignments mirror the parameter order, which must stay aligned with the argument
        // list at the end of bind.
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
        this.textViewDept = textViewDept;
        this.textViewDest = textViewDest;
        this.textViewTime = textViewTime;
        this.scrollViewHeader = scrollViewHeader;
        this.layoutHeader = layoutHeader;
        this.textViewHeader1 = textViewHeader1;
        this.textViewHeader2 = textViewHeader2;
        this.textViewHeader3 = textViewHeader3;
        this.textViewHeader4 = textViewHeader4;
        this.textViewHeader5 = textViewHeader5;
        this.textViewHeader6 = textViewHeader6;
        this.textViewHeader7 = textViewHeader7;
        this.textViewHeader8 = textViewHeader8;
        this.textViewHeader9 = textViewHeader9;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.progressBar = progressBar;
        this.textViewEmptyTitle = textViewEmptyTitle;
        this.textViewEmptyContent = textViewEmptyContent;
        this.buttonRetry = buttonRetry;
    }

    /**
     * Returns the CoordinatorLayout that bind received; when inflate ran with attachToParent
     * false, this is the view the caller must attach or set as content.
     */
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root element's layout attributes are not turned into
     * LayoutParams until the view is placed.
     */
    @NonNull
    public static ActivityTrainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is not annotated, but attachToParent true with a null parent throws
     * NullPointerException at addView.
     */
    @NonNull
    public static ActivityTrainBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passes false so that the inflater only builds LayoutParams from the parent and attaching
        // stays under the check below.
        View root = inflater.inflate(R.layout.activity_train, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the attach, so a failed lookup throws while the root is already a child
        // of the parent.
        return bind(root);
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static ActivityTrainBinding bind(@NonNull View rootView) {
        // id always holds the id of the current lookup; the first assignment covers the case where
        // appBarLayout itself is missing.
        int id = R.id.appBarLayout;
        AppBarLayout appBarLayout = rootView.findViewById(id);
        // Each level of nesting keeps the views found so far in scope for the constructor call at
        // the innermost level, twenty-three levels down counting the root.
        if (appBarLayout != null) {
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar != null) {
                id = R.id.textView_dept;
                TextView textViewDept = rootView.findViewById(id);
                if (textViewDept != null) {
                    id = R.id.textView_dest;
                    TextView textViewDest = rootView.findViewById(id);
                    if (textViewDest != null) {
                        id = R.id.textView_time;
                        TextView textViewTime = rootView.findViewById(id);
                        if (textViewTime != null) {
                            id = R.id.scrollView_header;
                            HorizontalScrollView scrollViewHeader = rootView.findViewById(id);
                            if (scrollViewHeader != null) {
                                id = R.id.layout_header;
                                LinearLayout layoutHeader = rootView.findViewById(id);
                                if (layoutHeader != null) {
                                    // Order decides which id is reported, e.g. if textView_header3
                                    // and textView_header7 are both absent, the message names
                                    // textView_header3.
                                    id = R.id.textView_header1;
                                    TextView textViewHeader1 = rootView.findViewById(id);
                                    if (textViewHeader1 != null) {
                                        id = R.id.textView_header2;
                                        TextView textViewHeader2 = rootView.findViewById(id);
                                        if (textViewHeader2 != null) {
                                            id = R.id.textView_header3;
                                            TextView textViewHeader3 = rootView.findViewById(id);
                                            if (textViewHeader3 != null) {
                                                id = R.id.textView_header4;
                                                TextView textViewHeader4 = rootView.findViewById(id);
                                                if (textViewHeader4 != null) {
                                                    id = R.id.textView_header5;
                                                    TextView textViewHeader5 = rootView.findViewById(id);
                                                    if (textViewHeader5 != null) {
                                                        id = R.id.textView_header6;
                                                        TextView textViewHeader6 = rootView.findViewById(id);
                                                        if (textViewHeader6 != null) {
                                                            id = R.id.textView_header7;
                                                            TextView textViewHeader7 = rootView.findViewById(id);
                                                            if (textViewHeader7 != null) {
                                                                id = R.id.textView_header8;
                                                                TextView textViewHeader8 = rootView.findViewById(id);
                                                                if (textViewHeader8 != null) {
                                                                    id = R.id.textView_header9;
                                                                    TextView textViewHeader9 = rootView.findViewById(id);
                                                                    if (textViewHeader9 != null) {
                                                                        // Lookups reach the tabs only after all nine header
                                                                        // texts were found, so a header problem hides any
                                                                        // problem with the views after it.
                                                                        id = R.id.tabLayout;
                                                                        TabLayout tabLayout = rootView.findViewById(id);
                                                                        if (tabLayout != null) {
                                                                            id = R.id.viewPager;
                                                                            ViewPager viewPager = rootView.findViewById(id);
                                                                            if (viewPager != null) {
                                                                                id = R.id.progressBar;
                                                                                ProgressBar progressBar = rootView.findViewById(id);
                                                                                if (progressBar != null) {
                                                                                    id = R.id.textView_empty_title;
                                                                                    TextView textViewEmptyTitle = rootView.findViewById(id);
                                                                                    if (textViewEmptyTitle != null) {
                                                                                        id = R.id.textView_empty_content;
                                                                                        TextView textViewEmptyContent = rootView.findViewById(id);
                                                                                        if (textViewEmptyContent != null) {
                                                                                            id = R.id.button_retry;
                                                                                            MaterialButton buttonRetry = rootView.findViewById(id);
                                                                                            if (buttonRetry != null) {
                                                                                                // The root is cast only here, after every lookup
                                                                                                // succeeded; a root of any other type throws
                                                                                                // ClassCastException instead of the missing-view
                                                                                                // exception.
                                                                                                return new ActivityTrainBinding((CoordinatorLayout) rootView, appBarLayout, toolbar, textViewDept, textViewDest, textViewTime, scrollViewHeader, layoutHeader, textViewHeader1, textViewHeader2, textViewHeader3, textViewHeader4, textViewHeader5, textViewHeader6, textViewHeader7, textViewHeader8, textViewHeader9, tabLayout, viewPager, progressBar, textViewEmptyTitle, textViewEmptyContent, buttonRetry);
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
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName produces the package:id/name form, and the exception is unchecked, so
        // callers need no try block.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
