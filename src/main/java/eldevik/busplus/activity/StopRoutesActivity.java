package eldevik.busplus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import eldevik.busplus.Analytics2;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.NearbyStopsTask2;
import eldevik.busplus.R;
import eldevik.busplus.RouteListFragment;
import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.models.NearestStopModel;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * All routes at one stop (extras subtitle, query, index, area, lat, lng): the stops of that name
 * around the point, nearest first, one RouteListFragment page each.
 */
public class StopRoutesActivity extends BaseActivity implements NearbyStopsTask2.NearbyStopsListener {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public View fadingPanel;
    public View loadingView;
    public View emptyView;

    public List<NearestStopModel> nearestStops = new ArrayList<>();

    public String query;
    public int index;
    public int area;
    public double latitude;
    public double longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_routes);
        setTitle(R.string.timeline_sheet_all_routes);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(getIntent().getStringExtra("subtitle"));
        }
        Analytics2.logScreen(this, "Stop Routes Screen");

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        fadingPanel = findViewById(R.id.fading_panel);
        loadingView = findViewById(R.id.loading_view);
        emptyView = findViewById(R.id.empty_view);

        readIntentExtras();
        new NearbyStopsTask2(this, this, query, latitude, longitude).execute();
    }

    public final void readIntentExtras() {
        query = getIntent().getStringExtra("query");
        index = getIntent().getIntExtra("index", 0);
        area = getIntent().getIntExtra("area", 0);
        latitude = getIntent().getDoubleExtra("lat", 0);
        longitude = getIntent().getDoubleExtra("lng", 0);

        // Without a location (a collected stop not found in the stop database), the first stop of
        // that name in the area gives one.
        if (latitude == 0 || longitude == 0) {
            BusStopModel stop = LitePal.where("ZSTOP_NAME_ZH = ? and ZAREA = ? and ZIS_V2 != 0", query,
                    Integer.toString(area)).findFirst(BusStopModel.class);
            if (stop != null) {
                latitude = stop.getZLATITUDE();
                longitude = stop.getZLONGITUDE();
            }
        }
    }

    @Override
    public void onNearestStopsLoaded(List<NearestStopModel> stops) {
        if (isFinishing()) {
            return;
        }
        nearestStops = stops;
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(stops.isEmpty() ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(stops.size() > 1 ? View.VISIBLE : View.GONE);

        viewPager.setAdapter(new StopPagerAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(Math.max(1, stops.size()));
        tabLayout.setupWithViewPager(viewPager);
        // One place found is split by direction, so the timeline's direction index picks its page.
        viewPager.setCurrentItem(Math.min(index, Math.max(0, stops.size() - 1)), false);
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * Flashes the panel over the pages when a page's stop was collected or its notice set.
     */
    public void showMapPanel() {
        fadingPanel.setVisibility(View.VISIBLE);
        fadingPanel.clearAnimation();

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.precious);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                fadingPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        fadingPanel.startAnimation(anim);
    }

    public void showStreetViewPanel() {
        showMapPanel();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public class StopPagerAdapter extends FragmentPagerAdapter {

        public StopPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int position) {
            return new RouteListFragment().newInstance(position, nearestStops.get(position));
        }

        @Override
        public int getCount() {
            return nearestStops.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pages are lettered as the stop map letters its pins.
            return String.valueOf((char) ('A' + position % 26));
        }
    }
}
