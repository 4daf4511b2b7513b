/*
 * Builds a toolbar, a tab strip and a view pager with one page per entry of tabOrder; each entry's
 * value picks the page class and its title. The toolbar's navigation icon opens the activity's
 * drawer, and its menu forwards onLocationRequested to the current page. handleMetroEvent switches
 * pages only when the index is in range. The views are found in onCreateView and styled and wired
 * in onViewCreated, so the view fields are null before the view exists.
 */
package eldevik.busplus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import eldevik.busplus.activity.MainActivity;

/**
 * The metro tab: one page a metro map (tabOrder: Taipei, Kaohsiung, Danhai light rail) under the
 * map tabs, and a bar whose locate button asks the page shown to find the station nearest the
 * user.
 */
public class MainFragment extends BaseFragment2 implements ButtonType {
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public MetroPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_metro_main, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeHelper.ThemeStyle theme = ThemeHelper.getThemeStyle(context);
        toolbar.setBackground(theme.createGradientDrawable());
        toolbar.setTitle(R.string.metro_title);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        // The hosting activity must be a MainActivity, or this cast fails when the icon is tapped.
        toolbar.setNavigationOnClickListener(v -> ((MainActivity) activity).openDrawer());
        toolbar.inflateMenu(R.menu.menu_metro);
        // Any menu item triggers the request, and the flag passed tells the page whether its view
        // exists yet; the click is always reported as handled.
        toolbar.setOnMenuItemClickListener(item -> {
            Fragment page = getPage(getCurrentPage());
            if (page instanceof BaseFragment2) {
                ((BaseFragment2) page).onLocationRequested(page.getView() != null);
            }
            return true;
        });
        tabLayout.setBackground(theme.createGradientDrawable());
        // Selected tab text and the indicator use opaque white 0xFFFFFFFF; unselected text uses
        // the colour that AppUtils.withAlpha returns for white and 179.
        tabLayout.setTabTextColors(AppUtils.withAlpha(0xFFFFFFFF, 179), 0xFFFFFFFF);
        tabLayout.setSelectedTabIndicatorColor(0xFFFFFFFF);

        // The adapter reads tabOrder for its count and pages, so tabOrder must be filled before
        // this point.
        pagerAdapter = new MetroPagerAdapter();
        // Every map page stays alive, so its trains and bikes keep their refresh cycle.
        viewPager.setOffscreenPageLimit(tabOrder.size() - 1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public int getCurrentPage() {
        // Returns 0 before the view is created, so callers get the first page instead of a
        // failure.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    @Override
    public void handleMetroEvent(int index) {
        // Out-of-range indexes, and calls made before the view exists, are ignored; a valid switch
        // is animated.
        if (viewPager != null && index >= 0 && index < tabOrder.size()) {
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * The page at position, made by the adapter the first time it is needed.
     */
    public Fragment getPage(int position) {
        // instantiateItem between startUpdate and finishUpdate returns the fragment already
        // attached for that position, or creates one through getItem and commits it in
        // finishUpdate. This lets the menu handler reach a page without holding its own reference.
        pagerAdapter.startUpdate(viewPager);
        Fragment page = (Fragment) pagerAdapter.instantiateItem(viewPager, position);
        pagerAdapter.finishUpdate(viewPager);
        return page;
    }

    public class MetroPagerAdapter extends FragmentPagerAdapter {

        public MetroPagerAdapter() {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, off-screen pages are held at STARTED and
            // only the shown page is resumed; the child fragment manager ties the pages' lifecycle
            // to this fragment.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Entry value 1 gives a MetroFragment, 3 a MetroBikeFragment, and any other value a
            // MetroBottomSheetFragment. getPageTitle uses the same cases, so titles stay matched
            // to pages.
            switch (tabOrder.get(position)) {
                case 1:
                    return MetroFragment.newInstance(0, 0);
                case 3:
                    return MetroBikeFragment.newInstance(0, 0);
                default:
                    return MetroBottomSheetFragment.newInstance(0, 0);
            }
        }

        @Override
        public int getCount() {
            return tabOrder.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For example, a tabOrder of [0, 1, 3] gives the titles from metro_taipei,
            // metro_kaohsiung and metro_danhai, in that order.
            switch (tabOrder.get(position)) {
                case 1:
                    return getString(R.string.metro_kaohsiung);
                case 3:
                    return getString(R.string.metro_danhai);
                default:
                    return getString(R.string.metro_taipei);
            }
        }
    }
}
