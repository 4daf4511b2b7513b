/*
 * Binds the fragment_home layout. bind looks up each required view in a fixed order, including
 * three included sub-layouts whose roots it hands to RouteSearchBinding, SearchBarBinding and
 * BusPanelBinding. It builds one binding holding the plain views and those nested bindings. The
 * first id that cannot be found stops the process with a NullPointerException naming it. inflate
 * only builds the tree and delegates to bind, and the finished binding exposes the views without
 * keeping other state.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

/**
 * The views of R.layout.fragment_home, the Home tab, with the bindings of its search bar, suggestion panel and keypad.
 */
public final class HomeFragmentBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    /**
     * Not looked up separately: bind passes the root itself here, so coordinatorLayout and
     * rootView are the same view.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;

    /**
     * statusBarSpace is a plain View, so any view class in the layout satisfies this id.
     */
    @NonNull
    public final View statusBarSpace;

    @NonNull
    public final LinearLayout weatherLayout;

    @NonNull
    public final ImageView weatherImageView;

    @NonNull
    public final TextView temperatureTextView;

    @NonNull
    public final TextView weatherTextView;

    @NonNull
    public final TextView temperatureRangeTextView;

    @NonNull
    public final TextView weatherDescriptionTextView;

    @NonNull
    public final TextView weatherAreaTextView;

    @NonNull
    public final TextView rainProbabilityTextView;

    @NonNull
    public final MaterialCardView newsCard;

    @NonNull
    public final TextView newsTitleTextView;

    @NonNull
    public final ImageView newsCloseView;

    @NonNull
    public final TextView newsContentTextView;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final ImageView notificationImageView;

    /**
     * Bindings of included layouts; each wraps the view found under its include id, not the
     * fragment root.
     */
    @NonNull
    public final RouteSearchBinding routeSearch;

    @NonNull
    public final SearchBarBinding searchBar;

    @NonNull
    public final BusPanelBinding keyboardPanel;

    /**
     * Stores the arguments as given without checking them; bind is the path that verifies each
     * view exists.
     */
    public HomeFragmentBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull CoordinatorLayout coordinatorLayout,
            @NonNull AppBarLayout appBarLayout,
            @NonNull CollapsingToolbarLayout collapsingToolbar,
            @NonNull View statusBarSpace,
            @NonNull LinearLayout weatherLayout,
            @NonNull ImageView weatherImageView,
            @NonNull TextView temperatureTextView,
            @NonNull TextView weatherTextView,
            @NonNull TextView temperatureRangeTextView,
            @NonNull TextView weatherDescriptionTextView,
            @NonNull TextView weatherAreaTextView,
            @NonNull TextView rainProbabilityTextView,
            @NonNull MaterialCardView newsCard,
            @NonNull TextView newsTitleTextView,
            @NonNull ImageView newsCloseView,
            @NonNull TextView newsContentTextView,
            @NonNull TabLayout tabLayout,
            @NonNull ViewPager viewPager,
            @NonNull ImageView notificationImageView,
            @NonNull RouteSearchBinding routeSearch,
            @NonNull SearchBarBinding searchBar,
            @NonNull BusPanelBinding keyboardPanel) {
        this.rootView = rootView;
        this.coordinatorLayout = coordinatorLayout;
        this.appBarLayout = appBarLayout;
        this.collapsingToolbar = collapsingToolbar;
        this.statusBarSpace = statusBarSpace;
        this.weatherLayout = weatherLayout;
        this.weatherImageView = weatherImageView;
        this.temperatureTextView = temperatureTextView;
        this.weatherTextView = weatherTextView;
        this.temperatureRangeTextView = temperatureRangeTextView;
        this.weatherDescriptionTextView = weatherDescriptionTextView;
        this.weatherAreaTextView = weatherAreaTextView;
        this.rainProbabilityTextView = rainProbabilityTextView;
        this.newsCard = newsCard;
        this.newsTitleTextView = newsTitleTextView;
        this.newsCloseView = newsCloseView;
        this.newsContentTextView = newsContentTextView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.notificationImageView = notificationImageView;
        this.routeSearch = routeSearch;
        this.searchBar = searchBar;
        this.keyboardPanel = keyboardPanel;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent nothing is attached, and the root's layout params are not taken from any
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the layout's own root comes back; attachToParent true then
        // needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeFragmentBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, which is the one reported if the block is left
        // through a break.
        int id;
        // Each failed lookup breaks out of this labelled block, skipping the return and falling
        // through to the throw after it.
        missingId: {
            // coordinatorLayout is not looked up, because bind uses the root itself for it; the
            // checks start with appBarLayout.
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = rootView.findViewById(id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.collapsingToolbar;
            CollapsingToolbarLayout collapsingToolbar = rootView.findViewById(id);
            if (collapsingToolbar == null) {
                break missingId;
            }

            id = R.id.view_status_bar_space;
            View statusBarSpace = rootView.findViewById(id);
            if (statusBarSpace == null) {
                break missingId;
            }

            // view_weather has to be a LinearLayout, since the local and field are typed that way.
            id = R.id.view_weather;
            LinearLayout weatherLayout = rootView.findViewById(id);
            if (weatherLayout == null) {
                break missingId;
            }

            id = R.id.imageView_weather;
            ImageView weatherImageView = rootView.findViewById(id);
            if (weatherImageView == null) {
                break missingId;
            }

            id = R.id.textView_temperature;
            TextView temperatureTextView = rootView.findViewById(id);
            if (temperatureTextView == null) {
                break missingId;
            }

            id = R.id.textView_weather;
            TextView weatherTextView = rootView.findViewById(id);
            if (weatherTextView == null) {
                break missingId;
            }

            id = R.id.textView_temperature_range;
            TextView temperatureRangeTextView = rootView.findViewById(id);
            if (temperatureRangeTextView == null) {
                break missingId;
            }

            id = R.id.textView_weather_description;
            TextView weatherDescriptionTextView = rootView.findViewById(id);
            if (weatherDescriptionTextView == null) {
                break missingId;
            }

            id = R.id.textView_weather_area;
            TextView weatherAreaTextView = rootView.findViewById(id);
            if (weatherAreaTextView == null) {
                break missingId;
            }

            id = R.id.textView_rain_probability;
            TextView rainProbabilityTextView = rootView.findViewById(id);
            if (rainProbabilityTextView == null) {
                break missingId;
            }

            // card_news is declared as MaterialCardView; a view of another class under that id
            // throws ClassCastException at this assignment rather than taking the missing-id path.
            id = R.id.card_news;
            MaterialCardView newsCard = rootView.findViewById(id);
            if (newsCard == null) {
                break missingId;
            }

            id = R.id.textView_news_title;
            TextView newsTitleTextView = rootView.findViewById(id);
            if (newsTitleTextView == null) {
                break missingId;
            }

            id = R.id.imageView_news_close;
            ImageView newsCloseView = rootView.findViewById(id);
            if (newsCloseView == null) {
                break missingId;
            }

            id = R.id.textView_news_content;
            TextView newsContentTextView = rootView.findViewById(id);
            if (newsContentTextView == null) {
                break missingId;
            }

            // This class does not link the tabs to the pager; it only finds both.
            id = R.id.tabLayout;
            TabLayout tabLayout = rootView.findViewById(id);
            if (tabLayout == null) {
                break missingId;
            }

            // The field is the androidx.viewpager ViewPager, so the layout's view under this id
            // has to be that class.
            id = R.id.viewPager;
            ViewPager viewPager = rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }

            id = R.id.imageView_notification;
            ImageView notificationImageView = rootView.findViewById(id);
            if (notificationImageView == null) {
                break missingId;
            }

            // Only the include's root is checked here; the views inside it are bound by
            // RouteSearchBinding.bind on that root.
            id = R.id.route_search;
            View routeSearchView = rootView.findViewById(id);
            if (routeSearchView == null) {
                break missingId;
            }
            // The nested bind runs before the search bar lookup, so anything it throws comes
            // before any later id is checked.
            RouteSearchBinding routeSearch = RouteSearchBinding.bind(routeSearchView);

            id = R.id.search_bar;
            View searchBarView = rootView.findViewById(id);
            if (searchBarView == null) {
                break missingId;
            }
            // As with the route search include, only the search bar's root is checked here.
            SearchBarBinding searchBar = SearchBarBinding.bind(searchBarView);

            // keyboard_panel is the last required id; once its nested bind returns, every lookup
            // above has produced a view.
            id = R.id.keyboard_panel;
            View keyboardPanelView = rootView.findViewById(id);
            if (keyboardPanelView == null) {
                break missingId;
            }
            BusPanelBinding keyboardPanel = BusPanelBinding.bind(keyboardPanelView);

            // The root is cast to CoordinatorLayout twice, once as rootView and once as
            // coordinatorLayout; a root of another type fails here.
            return new HomeFragmentBinding((CoordinatorLayout) rootView, (CoordinatorLayout) rootView, appBarLayout, collapsingToolbar, statusBarSpace, weatherLayout, weatherImageView, temperatureTextView, weatherTextView, temperatureRangeTextView, weatherDescriptionTextView, weatherAreaTextView, rainProbabilityTextView, newsCard, newsTitleTextView, newsCloseView, newsContentTextView, tabLayout, viewPager, notificationImageView, routeSearch, searchBar, keyboardPanel);
        }
        // For example, if every view up to the news card is found but textView_news_title is
        // missing, id still holds R.id.textView_news_title and its full resource name ends the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
