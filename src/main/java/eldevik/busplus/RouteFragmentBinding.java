/*
 * Holds typed references to every required view of the route fragment layout, from the app bar and
 * tabs to the weather and news panels, plus bindings for three included sub-layouts. inflate
 * builds the layout and hands it to bind. bind looks up each child in a fixed order, binds the
 * included layouts through their own bind methods, and throws at the first missing view, naming
 * its resource. Once built, the object only exposes the found views through final fields and keeps
 * no other state.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import eldevik.busplus.libs.AutoResizeTextView;
import eldevik.busplus.libs.FuckPaddingTextView;

public final class RouteFragmentBinding
{

    /**
     * Stores the views that bind found, with no checks of its own. The argument order must match
     * the call in bind: several neighbouring parameters share a type, such as the three
     * AutoResizeTextView and several TextView and ImageView parameters, so a swap would still
     * compile but wire the wrong view. The first and seventh arguments receive the same root
     * DrawerLayout.
     */
    public RouteFragmentBinding(DrawerLayout drawerlayout, AppBarLayout appbarlayout, BusPanelBinding buspanelbinding, CardView cardview, CollapsingToolbarLayout collapsingtoolbarlayout, 
            CoordinatorLayout coordinatorlayout, DrawerLayout drawerlayout1, ImageView imageview, Space space1, TabLayout tablayout, TextView textview, 
            AutoResizeTextView autoresizetextview, TextView textview1, TextView textview2, AutoResizeTextView autoresizetextview1, FuckPaddingTextView fuckpaddingtextview, FuckPaddingTextView fuckpaddingtextview1, AutoResizeTextView autoresizetextview2, Toolbar toolbar1, 
            ImageView imageview1, View view, ImageView imageview2, ViewPager viewpager, SearchBarBinding searchbarbinding, RouteSearchBinding searchbarresultbinding, ConstraintLayout constraintlayout)
    {
        // root and drawerLayout end up as the same object, so either name reaches the top-level
        // drawer.
        root = drawerlayout;
        appBar = appbarlayout;
        // The bus panel binding is stored under the name bottomSheetKeyboard, after the layout ID
        // it came from.
        bottomSheetKeyboard = buspanelbinding;
        cardViewNews = cardview;
        collapsingToolbar = collapsingtoolbarlayout;
        coordinatorLayout = coordinatorlayout;
        drawerLayout = drawerlayout1;
        weatherIcon = imageview;
        space = space1;
        tabLayout = tablayout;
        areaView = textview;
        ciView = autoresizetextview;
        newsView = textview1;
        newsContentView = textview2;
        popView = autoresizetextview1;
        tempView = fuckpaddingtextview;
        tempMaxMinView = fuckpaddingtextview1;
        wxView = autoresizetextview2;
        toolbar = toolbar1;
        closeNewsView = imageview1;
        dividerView = view;
        notificationView = imageview2;
        viewPager = viewpager;
        searchBarBinding = searchbarbinding;
        searchBarResultBinding = searchbarresultbinding;
        weatherLayout = constraintlayout;
    }

    /**
     * Walks the required children in one fixed order: app bar, keyboard panel, news card,
     * collapsing toolbar and coordinator, then the weather, text, toolbar and pager views, and
     * last the two search bars and the weather layout. The first null result ends the walk, and
     * the exception names that view, so when several views are missing only the earliest in this
     * order is reported. view must be the root of fragment_route, because it is cast to
     * DrawerLayout.
     */
    public static RouteFragmentBinding bind(View view)
    {
        // i is overwritten just before each lookup, so it always holds the ID of the view being
        // checked and, after a failure, the ID of the one that is missing.
        int i = R.id.app_bar;
        AppBarLayout appbarlayout = (AppBarLayout)view.findViewById(R.id.app_bar);
        if (appbarlayout != null)
        {
            i = R.id.bottom_sheet_keyboard;
            // Included layouts are fetched as plain Views and converted right after the null
            // check, so a missing include is reported here by its own ID.
            View keyboardView = view.findViewById(R.id.bottom_sheet_keyboard);
            if (keyboardView != null)
            {
                // BusPanelBinding.bind runs before the news card is checked, so anything it throws
                // stops this walk early.
                BusPanelBinding buspanelbinding = BusPanelBinding.bind(keyboardView);
                i = R.id.cardView_news;
                CardView cardview = (CardView)view.findViewById(R.id.cardView_news);
                if (cardview != null)
                {
                    i = R.id.collapsing_toolbar;
                    CollapsingToolbarLayout collapsingtoolbarlayout = (CollapsingToolbarLayout)view.findViewById(R.id.collapsing_toolbar);
                    if (collapsingtoolbarlayout != null)
                    {
                        i = R.id.coordinatorLayout;
                        CoordinatorLayout coordinatorlayout = (CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);
                        if (coordinatorlayout != null)
                        {
                            // The root is cast here, after five lookups; if it is not a
                            // DrawerLayout, this raises ClassCastException rather than the
                            // missing-view error.
                            DrawerLayout drawerlayout = (DrawerLayout)view;
                            i = R.id.imageView_weather_icon;
                            ImageView imageview = (ImageView)view.findViewById(R.id.imageView_weather_icon);
                            if (imageview != null)
                            {
                                i = R.id.space;
                                // android.widget.Space draws nothing, but it is still a required
                                // view and is checked like the others.
                                Space space1 = (Space)view.findViewById(R.id.space);
                                if (space1 != null)
                                {
                                    i = R.id.tabLayout;
                                    TabLayout tablayout = (TabLayout)view.findViewById(R.id.tabLayout);
                                    if (tablayout != null)
                                    {
                                        i = R.id.textView_area;
                                        TextView textview = (TextView)view.findViewById(R.id.textView_area);
                                        if (textview != null)
                                        {
                                            i = R.id.textView_Ci;
                                            // The Ci, Pop and Wx views must be AutoResizeTextView,
                                            // and the two temperature views must be their own
                                            // custom type, so a layout that declares plain
                                            // TextView for them fails these casts.
                                            AutoResizeTextView autoresizetextview = (AutoResizeTextView)view.findViewById(R.id.textView_Ci);
                                            if (autoresizetextview != null)
                                            {
                                                i = R.id.textView_news;
                                                TextView textview1 = (TextView)view.findViewById(R.id.textView_news);
                                                if (textview1 != null)
                                                {
                                                    i = R.id.textView_news_content;
                                                    TextView textview2 = (TextView)view.findViewById(R.id.textView_news_content);
                                                    if (textview2 != null)
                                                    {
                                                        i = R.id.textView_Pop;
                                                        AutoResizeTextView autoresizetextview1 = (AutoResizeTextView)view.findViewById(R.id.textView_Pop);
                                                        if (autoresizetextview1 != null)
                                                        {
                                                            i = R.id.textView_temp;
                                                            FuckPaddingTextView fuckpaddingtextview = (FuckPaddingTextView)view.findViewById(R.id.textView_temp);
                                                            if (fuckpaddingtextview != null)
                                                            {
                                                                i = R.id.textView_temp_max_min;
                                                                FuckPaddingTextView fuckpaddingtextview1 = (FuckPaddingTextView)view.findViewById(R.id.textView_temp_max_min);
                                                                if (fuckpaddingtextview1 != null)
                                                                {
                                                                    i = R.id.textView_Wx;
                                                                    AutoResizeTextView autoresizetextview2 = (AutoResizeTextView)view.findViewById(R.id.textView_Wx);
                                                                    if (autoresizetextview2 != null)
                                                                    {
                                                                        i = R.id.toolbar;
                                                                        Toolbar toolbar1 = (Toolbar)view.findViewById(R.id.toolbar);
                                                                        if (toolbar1 != null)
                                                                        {
                                                                            i = R.id.view_close_news;
                                                                            ImageView imageview1 = (ImageView)view.findViewById(R.id.view_close_news);
                                                                            if (imageview1 != null)
                                                                            {
                                                                                i = R.id.view_divider;
                                                                                // The divider needs no cast because it is stored as
                                                                                // a plain View.
                                                                                View view3 = view.findViewById(R.id.view_divider);
                                                                                if (view3 != null)
                                                                                {
                                                                                    i = R.id.view_notification;
                                                                                    ImageView imageview2 = (ImageView)view.findViewById(R.id.view_notification);
                                                                                    if (imageview2 != null)
                                                                                    {
                                                                                        i = R.id.viewPager;
                                                                                        // This is the androidx.viewpager ViewPager class, so
                                                                                        // a layout that uses ViewPager2 would fail the cast.
                                                                                        ViewPager viewpager = (ViewPager)view.findViewById(R.id.viewPager);
                                                                                        if (viewpager != null)
                                                                                        {
                                                                                            i = R.id.view_search_bar;
                                                                                            View searchBarView = view.findViewById(R.id.view_search_bar);
                                                                                            if (searchBarView != null)
                                                                                            {
                                                                                                // SearchBarBinding.bind and, further down,
                                                                                                // RouteSearchBinding.bind receive the included
                                                                                                // roots; the result layout's binding is stored as
                                                                                                // searchBarResultBinding.
                                                                                                SearchBarBinding searchbarbinding = SearchBarBinding.bind(searchBarView);
                                                                                                i = R.id.view_search_bar_result;
                                                                                                View searchBarResultView = view.findViewById(R.id.view_search_bar_result);
                                                                                                if (searchBarResultView != null)
                                                                                                {
                                                                                                    RouteSearchBinding searchbarresultbinding = RouteSearchBinding.bind(searchBarResultView);
                                                                                                    i = R.id.view_weather;
                                                                                                    // The weather layout is the last of twenty-four
                                                                                                    // lookups; reaching the return means every one of
                                                                                                    // them succeeded.
                                                                                                    ConstraintLayout constraintlayout = (ConstraintLayout)view.findViewById(R.id.view_weather);
                                                                                                    if (constraintlayout != null)
                                                                                                    {
                                                                                                        // The cast root is passed twice, as root and as
                                                                                                        // drawerLayout, and view3 goes to dividerView; the
                                                                                                        // 26 arguments follow the constructor's order.
                                                                                                        return new RouteFragmentBinding(drawerlayout, appbarlayout, buspanelbinding, cardview, collapsingtoolbarlayout, coordinatorlayout, drawerlayout, imageview, space1, tablayout, textview, autoresizetextview, textview1, textview2, autoresizetextview1, fuckpaddingtextview, fuckpaddingtextview1, autoresizetextview2, toolbar1, imageview1, view3, imageview2, viewpager, searchbarbinding, searchbarresultbinding, constraintlayout);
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
            }
        }
        // Runs only after a failed lookup. For example, a layout without the toolbar fails at the
        // seventeenth lookup and reports the toolbar ID's name, even if later views are missing
        // too.
        String s = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(s));
    }

    /**
     * Inflates fragment_route and binds it. If flag is true, the root is added to viewgroup, which
     * must then be non-null. If flag is false, the caller adds the view itself; viewgroup may then
     * be null, but in that case the root's XML layout parameters are not applied.
     */
    public static RouteFragmentBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        // attachToRoot is always false, so inflate returns the layout root itself, which bind
        // needs, while viewgroup still supplies the layout parameters.
        View view = layoutinflater.inflate(R.layout.fragment_route, viewgroup, false);
        if (flag)
        {
            // The view is added before bind runs, so if a view is missing, the layout is already
            // attached to viewgroup when the exception is thrown.
            viewgroup.addView(view);
        }
        return bind(view);
    }

    /**
     * Returns the same DrawerLayout that the root and drawerLayout fields hold.
     */
    public DrawerLayout getRoot()
    {
        return root;
    }

    /**
     * Each field holds a view that bind found and never changes; when the object is built through
     * bind, none of them is null.
     */
    public final AppBarLayout appBar;
    public final CardView cardViewNews;
    public final CoordinatorLayout coordinatorLayout;
    public final DrawerLayout drawerLayout;
    public final Space space;
    public final TabLayout tabLayout;
    public final ImageView weatherIcon;
    public final AutoResizeTextView wxView;
    public final DrawerLayout root;
    public final TextView areaView;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final AutoResizeTextView ciView;
    public final ImageView closeNewsView;
    public final View dividerView;
    public final AutoResizeTextView popView;
    public final TextView newsContentView;
    public final TextView newsView;
    public final ImageView notificationView;
    public final ViewPager viewPager;
    /**
     * The three binding fields hold wrappers for the included sub-layouts, not views.
     */
    public final BusPanelBinding bottomSheetKeyboard;
    public final SearchBarBinding searchBarBinding;
    public final RouteSearchBinding searchBarResultBinding;
    public final FuckPaddingTextView tempMaxMinView;
    public final FuckPaddingTextView tempView;
    public final Toolbar toolbar;
    public final ConstraintLayout weatherLayout;
}
