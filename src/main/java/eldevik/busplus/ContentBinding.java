/*
 * Gives the timeline sheet's code direct fields for its app bar, title views, toolbar, tabs and
 * pager. bind casts a CoordinatorLayout root, and the constructor finds every child view under it
 * by id once, so callers do not repeat the lookups.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * The timeline's sheet (content_timeline): the app bar with the route's titles and the direction
 * tabs, over the pager of directions.
 */
public final class ContentBinding {
    public final CoordinatorLayout rootView;
    public final AppBarLayout appBar;
    public final View headerView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final View expandedTitleView;
    public final TextView collapsedTitleView;
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    /**
     * Each field takes whatever findViewById returns under the root, with no check, so an id
     * absent from the layout leaves that field null rather than failing here.
     */
    public ContentBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        appBar = rootView.findViewById(R.id.appBar);
        headerView = rootView.findViewById(R.id.view_header);
        titleView = rootView.findViewById(R.id.textView_title);
        subtitleView = rootView.findViewById(R.id.textView_subtitle);
        expandedTitleView = rootView.findViewById(R.id.view_expanded_title);
        collapsedTitleView = rootView.findViewById(R.id.textView_collapsed_title);
        toolbar = rootView.findViewById(R.id.toolbar);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.view_pager);
    }

    /**
     * The view is cast to CoordinatorLayout, so a root of any other type throws ClassCastException
     * before any lookup is made.
     */
    public static ContentBinding bind(View view) {
        return new ContentBinding((CoordinatorLayout) view);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
