/*
 * Finds the ten views of the stop sheet, its root included, in one pass and keeps them as final
 * fields. inflate inflates the layout unattached, adds the root to the parent if asked, then hands
 * it to bind. bind checks nine views in a fixed order and throws for the first one missing, naming
 * its resource. The root must be a LinearLayout.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

/**
 * The views of R.layout.sheet_stop_pager, the stop map's sheet of one stop name: a lettered page for each of its stops.
 */
public final class StopSheetBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * Bound to R.id.stop_handle and typed only as View, so any view class may sit at that id.
     */
    @NonNull
    public final View headerLayout;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final ImageButton helpButton;

    @NonNull
    public final ImageButton sortButton;

    /**
     * Bound to R.id.stop_walk_button, not to a view named for submit.
     */
    @NonNull
    public final ImageButton submitButton;

    /**
     * Bound to R.id.stop_close_button.
     */
    @NonNull
    public final ImageButton backButton;

    /**
     * Bound to R.id.stop_tab_container; tabLayout is looked up from the root, not from this
     * container.
     */
    @NonNull
    public final FrameLayout tabContainer;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager pager;

    public StopSheetBinding(@NonNull LinearLayout rootView, @NonNull View headerLayout, @NonNull TextView titleView, @NonNull ImageButton helpButton, @NonNull ImageButton sortButton, @NonNull ImageButton submitButton, @NonNull ImageButton backButton, @NonNull FrameLayout tabContainer, @NonNull TabLayout tabLayout, @NonNull ViewPager pager) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.titleView = titleView;
        this.helpButton = helpButton;
        this.sortButton = sortButton;
        this.submitButton = submitButton;
        this.backButton = backButton;
        this.tabContainer = tabContainer;
        this.tabLayout = tabLayout;
        this.pager = pager;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StopSheetBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached so that bind always receives the layout's own root; when
        // attachToParent is true, parent must not be null, or addView throws.
        View root = inflater.inflate(R.layout.sheet_stop_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StopSheetBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so at the throw it names the view that was not found.
        int id;
        missingId: {
            id = R.id.stop_handle;
            View headerLayout = rootView.findViewById(id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.stop_title;
            TextView titleView = rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.stop_help_button;
            ImageButton helpButton = rootView.findViewById(id);
            if (helpButton == null) {
                break missingId;
            }

            id = R.id.stop_sort_button;
            ImageButton sortButton = rootView.findViewById(id);
            if (sortButton == null) {
                break missingId;
            }

            // Example: if stop_walk_button is absent, the four views before it are found, the
            // block breaks here, and the message names stop_walk_button.
            id = R.id.stop_walk_button;
            ImageButton submitButton = rootView.findViewById(id);
            if (submitButton == null) {
                break missingId;
            }

            id = R.id.stop_close_button;
            ImageButton backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.stop_tab_container;
            FrameLayout tabContainer = rootView.findViewById(id);
            if (tabContainer == null) {
                break missingId;
            }

            id = R.id.stop_tab_layout;
            TabLayout tabLayout = rootView.findViewById(id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.stop_pager;
            ViewPager pager = rootView.findViewById(id);
            if (pager == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; the views found above are passed in the order
            // the fields are declared.
            return new StopSheetBinding((LinearLayout) rootView, headerLayout, titleView, helpButton, sortButton, submitButton, backButton, tabContainer, tabLayout, pager);
        }
        // Only a break out of missingId gets here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
