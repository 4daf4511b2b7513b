/*
 * Gives the search result screen typed, final references to the views of its layout, including a
 * nested binding for the keypad panel. Both inflate overloads inflate the layout, attach the root
 * only when asked to, and then hand it to bind. bind looks up every required view by id and builds
 * the instance only when all of them are found. The object holds nothing but these references, so
 * it can be created again from the same root at any time.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

/**
 * The views of R.layout.activity_search_result, SearchResultActivity, with the binding of its keypad.
 */
public final class ActivitySearchResultBinding {
    /**
     * Root of the layout; bind casts the view it receives to CoordinatorLayout, so the layout's
     * top element must be a CoordinatorLayout.
     */
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final LinearLayout layoutResultHeader;

    @NonNull
    public final TextView textViewResultCount;

    @NonNull
    public final TextView textViewFilterHint;

    @NonNull
    public final MaterialButton buttonFilterArea;

    @NonNull
    public final LinearLayout layoutFilterTags;

    @NonNull
    public final LinearLayout layoutAutoFound;

    /**
     * Typed only as View, so any kind of view carrying this id satisfies the lookup in bind.
     */
    @NonNull
    public final View viewAutoFoundDivider;

    @NonNull
    public final TextView textViewAutoFoundTitle;

    @NonNull
    public final TextView textViewAutoFoundContent;

    @NonNull
    public final LinearLayout layoutSuggestActions;

    @NonNull
    public final TextView textViewAutoFoundSubtitle;

    @NonNull
    public final MaterialButton buttonDirection;

    @NonNull
    public final LinearLayout layoutNotFound;

    /**
     * Like the other divider, this is a plain View, so the layout may change its element type
     * freely.
     */
    @NonNull
    public final View viewNotFoundDivider;

    @NonNull
    public final TextView textViewNotFoundTitle;

    @NonNull
    public final TextView textViewNotFoundContent;

    @NonNull
    public final MaterialButton buttonReport;

    @NonNull
    public final LinearLayout layoutAd;

    @NonNull
    public final TextView textViewAdLabel;

    @NonNull
    public final FrameLayout frameLayoutAd;

    /**
     * Resolved through the shared id recyclerView; findViewById returns the first match, so this
     * layout must hold exactly one view with that id.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView textViewReportHint;

    @NonNull
    public final MaterialButton buttonReportFooter;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FrameLayout layoutSearchPanel;

    /**
     * A binding object rather than a view: it is built from the container with id keyboard_panel,
     * and the keypad's own views are reached through it.
     */
    @NonNull
    public final BusPanelBinding keyboardPanel;

    /**
     * Stores the references as given, without null checks; the non-null guarantee holds only for
     * instances built by bind.
     */
    public ActivitySearchResultBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull AppBarLayout appBarLayout,
            @NonNull Toolbar toolbar,
            @NonNull NestedScrollView scrollView,
            @NonNull LinearLayout layoutResultHeader,
            @NonNull TextView textViewResultCount,
            @NonNull TextView textViewFilterHint,
            @NonNull MaterialButton buttonFilterArea,
            @NonNull LinearLayout layoutFilterTags,
            @NonNull LinearLayout layoutAutoFound,
            @NonNull View viewAutoFoundDivider,
            @NonNull TextView textViewAutoFoundTitle,
            @NonNull TextView textViewAutoFoundContent,
            @NonNull LinearLayout layoutSuggestActions,
            @NonNull TextView textViewAutoFoundSubtitle,
            @NonNull MaterialButton buttonDirection,
            @NonNull LinearLayout layoutNotFound,
            @NonNull View viewNotFoundDivider,
            @NonNull TextView textViewNotFoundTitle,
            @NonNull TextView textViewNotFoundContent,
            @NonNull MaterialButton buttonReport,
            @NonNull LinearLayout layoutAd,
            @NonNull TextView textViewAdLabel,
            @NonNull FrameLayout frameLayoutAd,
            @NonNull RecyclerView recyclerView,
            @NonNull TextView textViewReportHint,
            @NonNull MaterialButton buttonReportFooter,
            @NonNull ProgressBar progressBar,
            @NonNull FrameLayout layoutSearchPanel,
            @NonNull BusPanelBinding keyboardPanel) {
        // The thirty parameters are positional, and nine of them are TextViews, so a swap in
        // bind's argument list would still compile and silently wire the wrong views.
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
        this.scrollView = scrollView;
        this.layoutResultHeader = layoutResultHeader;
        this.textViewResultCount = textViewResultCount;
        this.textViewFilterHint = textViewFilterHint;
        this.buttonFilterArea = buttonFilterArea;
        this.layoutFilterTags = layoutFilterTags;
        this.layoutAutoFound = layoutAutoFound;
        this.viewAutoFoundDivider = viewAutoFoundDivider;
        this.textViewAutoFoundTitle = textViewAutoFoundTitle;
        this.textViewAutoFoundContent = textViewAutoFoundContent;
        this.layoutSuggestActions = layoutSuggestActions;
        this.textViewAutoFoundSubtitle = textViewAutoFoundSubtitle;
        this.buttonDirection = buttonDirection;
        this.layoutNotFound = layoutNotFound;
        this.viewNotFoundDivider = viewNotFoundDivider;
        this.textViewNotFoundTitle = textViewNotFoundTitle;
        this.textViewNotFoundContent = textViewNotFoundContent;
        this.buttonReport = buttonReport;
        this.layoutAd = layoutAd;
        this.textViewAdLabel = textViewAdLabel;
        this.frameLayoutAd = frameLayoutAd;
        this.recyclerView = recyclerView;
        this.textViewReportHint = textViewReportHint;
        this.buttonReportFooter = buttonReportFooter;
        this.progressBar = progressBar;
        this.layoutSearchPanel = layoutSearchPanel;
        this.keyboardPanel = keyboardPanel;
    }

    /**
     * Returns the same CoordinatorLayout that bind received; with attachToParent false, this is
     * the view the caller must attach or set as content itself.
     */
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root element's layout attributes are not turned into
     * LayoutParams until the caller places the view somewhere.
     */
    @NonNull
    public static ActivitySearchResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A non-null parent lets the inflater build LayoutParams for the root; attaching is done here
     * with addView, and attachToParent true with a null parent throws NullPointerException at
     * addView.
     */
    @NonNull
    public static ActivitySearchResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_search_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so if a view is missing the exception is thrown while the
        // root is already added to the parent.
        return bind(root);
    }

    /**
     * Accepts any root inflated from this layout, not only one from inflate; each found view must
     * match its field's type, because the generic findViewById result is cast on assignment.
     */
    @NonNull
    public static ActivitySearchResultBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it holds the id of the lookup that failed.
        int id;
        // Labeled block: a failed lookup breaks out to the error code below, while full success
        // returns from inside, so the code after the block runs only on failure.
        missingId: {
            id = R.id.appBarLayout;
            // findViewById checks the root itself and then its descendants, and returns the first
            // view found with this id.
            AppBarLayout appBarLayout = rootView.findViewById(id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // Lookups follow the order in which the fields are declared; that order decides which
            // id is reported, e.g. when both toolbar and scrollView are absent, only toolbar is
            // named.
            id = R.id.scrollView;
            NestedScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.layout_result_header;
            LinearLayout layoutResultHeader = rootView.findViewById(id);
            if (layoutResultHeader == null) {
                break missingId;
            }

            id = R.id.textView_result_count;
            TextView textViewResultCount = rootView.findViewById(id);
            if (textViewResultCount == null) {
                break missingId;
            }

            id = R.id.textView_filter_hint;
            TextView textViewFilterHint = rootView.findViewById(id);
            if (textViewFilterHint == null) {
                break missingId;
            }

            id = R.id.button_filter_area;
            MaterialButton buttonFilterArea = rootView.findViewById(id);
            if (buttonFilterArea == null) {
                break missingId;
            }

            id = R.id.layout_filter_tags;
            LinearLayout layoutFilterTags = rootView.findViewById(id);
            if (layoutFilterTags == null) {
                break missingId;
            }

            id = R.id.layout_auto_found;
            LinearLayout layoutAutoFound = rootView.findViewById(id);
            if (layoutAutoFound == null) {
                break missingId;
            }

            // The local type is View, so no subclass check applies to this lookup beyond its
            // presence.
            id = R.id.view_auto_found_divider;
            View viewAutoFoundDivider = rootView.findViewById(id);
            if (viewAutoFoundDivider == null) {
                break missingId;
            }

            id = R.id.textView_auto_found_title;
            TextView textViewAutoFoundTitle = rootView.findViewById(id);
            if (textViewAutoFoundTitle == null) {
                break missingId;
            }

            id = R.id.textView_auto_found_content;
            TextView textViewAutoFoundContent = rootView.findViewById(id);
            if (textViewAutoFoundContent == null) {
                break missingId;
            }

            id = R.id.layout_suggest_actions;
            LinearLayout layoutSuggestActions = rootView.findViewById(id);
            if (layoutSuggestActions == null) {
                break missingId;
            }

            id = R.id.textView_auto_found_subtitle;
            TextView textViewAutoFoundSubtitle = rootView.findViewById(id);
            if (textViewAutoFoundSubtitle == null) {
                break missingId;
            }

            id = R.id.button_direction;
            MaterialButton buttonDirection = rootView.findViewById(id);
            if (buttonDirection == null) {
                break missingId;
            }

            id = R.id.layout_not_found;
            LinearLayout layoutNotFound = rootView.findViewById(id);
            if (layoutNotFound == null) {
                break missingId;
            }

            id = R.id.view_not_found_divider;
            View viewNotFoundDivider = rootView.findViewById(id);
            if (viewNotFoundDivider == null) {
                break missingId;
            }

            id = R.id.textView_not_found_title;
            TextView textViewNotFoundTitle = rootView.findViewById(id);
            if (textViewNotFoundTitle == null) {
                break missingId;
            }

            id = R.id.textView_not_found_content;
            TextView textViewNotFoundContent = rootView.findViewById(id);
            if (textViewNotFoundContent == null) {
                break missingId;
            }

            id = R.id.button_report;
            MaterialButton buttonReport = rootView.findViewById(id);
            if (buttonReport == null) {
                break missingId;
            }

            id = R.id.layout_ad;
            LinearLayout layoutAd = rootView.findViewById(id);
            if (layoutAd == null) {
                break missingId;
            }

            id = R.id.textView_ad_label;
            TextView textViewAdLabel = rootView.findViewById(id);
            if (textViewAdLabel == null) {
                break missingId;
            }

            id = R.id.frameLayout_ad;
            FrameLayout frameLayoutAd = rootView.findViewById(id);
            if (frameLayoutAd == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.textView_report_hint;
            TextView textViewReportHint = rootView.findViewById(id);
            if (textViewReportHint == null) {
                break missingId;
            }

            id = R.id.button_report_footer;
            MaterialButton buttonReportFooter = rootView.findViewById(id);
            if (buttonReportFooter == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.layout_search_panel;
            FrameLayout layoutSearchPanel = rootView.findViewById(id);
            if (layoutSearchPanel == null) {
                break missingId;
            }

            // The keypad is bound in two steps: the container with this id must exist here, and
            // then its own binding is built from that container.
            id = R.id.keyboard_panel;
            View keyboardPanelView = rootView.findViewById(id);
            if (keyboardPanelView == null) {
                break missingId;
            }
            // Runs only after every other view of this layout was found, so a missing outer view
            // is always reported before anything concerning the keypad.
            BusPanelBinding keyboardPanel = BusPanelBinding.bind(keyboardPanelView);

            // The cast happens only here, after all the lookups; a root that is not a
            // CoordinatorLayout passes every lookup and then throws ClassCastException.
            return new ActivitySearchResultBinding((CoordinatorLayout) rootView, appBarLayout, toolbar, scrollView, layoutResultHeader, textViewResultCount, textViewFilterHint, buttonFilterArea, layoutFilterTags, layoutAutoFound, viewAutoFoundDivider, textViewAutoFoundTitle, textViewAutoFoundContent, layoutSuggestActions, textViewAutoFoundSubtitle, buttonDirection, layoutNotFound, viewNotFoundDivider, textViewNotFoundTitle, textViewNotFoundContent, buttonReport, layoutAd, textViewAdLabel, frameLayoutAd, recyclerView, textViewReportHint, buttonReportFooter, progressBar, layoutSearchPanel, keyboardPanel);
        }
        // Reached only through a break; getResourceName gives the id's full package:type/entry
        // name, e.g. a name ending in id/toolbar when the toolbar is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked exception, so callers compile without a try block and a layout mismatch
        // stops the screen when it is set up.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
