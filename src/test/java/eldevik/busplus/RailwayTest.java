/*
 * Tests the railway screens end to end under Robolectric, with BackendRule applied around each
 * test. The main test picks two stations and a time, opens the train list and checks its four
 * tabs. It then saves the station pair from the menu, opens one train's stops and reopens the
 * railway screen. A second test fakes a GPS fix for the picker's nearby button, and a third sets a
 * time on the rule and reads train delays. The helpers work the picker as a user would and read
 * each tab's visible rows back into TrainModel objects, saving screenshots under target/screens.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;

import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.RailwayActivity;
import eldevik.busplus.activity.TrainActivity;
import eldevik.busplus.activity.TrainScheduleActivity;
import eldevik.busplus.models.TrainModel;
import eldevik.busplus.models.TrainRouteModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RailwayTest {
    /**
     * JUnit applies this public rule around every test; the delay test also calls its at method to
     * fix the date-time before refreshing data.
     */
    @Rule
    public final BackendRule backend = new BackendRule();
    final Application app = RuntimeEnvironment.getApplication();

    /** Picks a station in the railway screen's picker as a user scrolls its two wheels. */
    static void pickStation(RailwayActivity railway, boolean from, String area, String station) {
        // The dialog has to be shown first, because stationDialog and its two wheels exist only
        // once it is open.
        railway.showStationPicker(from);
        WheelView areaWheel = railway.stationDialog.findViewById(R.id.wheelView_area);
        WheelView stationWheel = railway.stationDialog.findViewById(R.id.wheelView_station);
        // The area and the station are looked up by their labels, so the test does not depend on
        // where they sit in the wheel lists.
        int areaIndex = areaWheel.getAdapter().indexOf(area);
        areaWheel.setCurrentItem(areaIndex);
        // Calling the listener by hand acts like the end of a scroll, so the station wheel is
        // refilled with the chosen area's stations before it is searched.
        areaWheel.listener.onItemSelected(areaIndex);
        stationWheel.setCurrentItem(stationWheel.getAdapter().indexOf(station));
        // The confirm button applies both wheel selections to the departure or destination field,
        // chosen by the from flag.
        railway.stationDialog.findViewById(R.id.button).performClick();
    }

    /** The trains each tab of the train screen lists. */
    static List<List<TrainModel>> tabs(TrainActivity activity) {
        // There are four slots because the train screen has four tabs. Each slot is filled by the
        // fragment's "index" argument, so the order does not depend on the fragment manager. A tab
        // without an attached fragment stays null.
        List<List<TrainModel>> tabs = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            tabs.add(null);
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TrainListFragment) {
                // getView is non-null only for fragments that have been created, so this must run
                // after the activity's setup.
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
                tabs.set(fragment.getArguments().getInt("index"), trainsOf(activity, list));
            }
        }
        return tabs;
    }

    static List<TrainModel> trainsOf(TrainActivity activity, RecyclerView list) {
        List<TrainModel> shown = new ArrayList<>();
        // The list is measured and laid out by hand, 1080 px wide and up to 20000 px tall, because
        // RecyclerView creates child rows only for the area it lays out. Rows beyond that height
        // would not be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.textView_train_title);
            if (title != null) {
                // The train ID is the text before the first space of the title, so "113 Local"
                // gives "113". Rows with no title view are skipped, and a duplicate ID adds every
                // matching train.
                String id = title.getText().toString().split(" ")[0];
                for (TrainModel train : activity.getTrains()) {
                    if (train.getTrainId().equals(id)) {
                        shown.add(train);
                    }
                }
            }
        }
        return shown;
    }

    @Test
    public void pickTwoStationsGetTheDaysTrainsInFourTabsSaveThePairAndOpenATrainsStops() throws Exception {
        // Creates the output directory that every StartApp.save call below writes its screenshot
        // into.
        new java.io.File("target/screens").mkdirs();
        PrefUtil.putString(app, "pref_subscribe", "[\"ads_free\"]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_railway).performClick();
        // Robolectric records the started intent instead of launching it, so the next activity is
        // built from that intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RailwayActivity.class.getName(), next.getComponent().getClassName());
        RailwayActivity railway = Robolectric.buildActivity(RailwayActivity.class, next).setup().get();
        // No route has been saved yet, so the departure field shows the fixed pair's Taipei.
        assertEquals("the fixed pair while no route is the default", "Taipei", railway.binding.deptText.getText().toString());

        pickStation(railway, true, "Taipei/Keelung", "Banqiao");
        pickStation(railway, false, "Hsinchu", "Hsinchu");
        assertEquals("Banqiao", railway.binding.deptText.getText().toString());
        assertEquals("Hsinchu", railway.binding.destText.getText().toString());

        // tomorrow, leaving from 08:00
        railway.binding.timeButton.performClick();
        // The time button opens a dialog; getLatestDialog returns it so its wheels can be set
        // directly.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((WheelView) sheet.findViewById(R.id.wheelView_date)).setCurrentItem(1);
        ((WheelView) sheet.findViewById(R.id.wheelView_hour)).setCurrentItem(8);
        ((WheelView) sheet.findViewById(R.id.wheelView_min)).setCurrentItem(0);
        // Only checks that the spinner is still on its first entry; the test does not change it.
        assertEquals(0, ((Spinner) sheet.findViewById(R.id.spinner)).getSelectedItemPosition());
        sheet.findViewById(R.id.button).performClick();
        StartApp.save(railway, "target/screens/railway-1-RailwayActivity.png");

        railway.binding.scheduleButton.performClick();
        next = shadowOf(app).getNextStartedActivity();
        // The picked stations reach the train screen as codes in the intent extras, not as their
        // names.
        assertEquals("1011", next.getStringExtra("deptCode"));
        assertEquals("1025", next.getStringExtra("destCode"));
        TrainActivity trains = Robolectric.buildActivity(TrainActivity.class, next).setup().get();
        // Trains load in the background, so the test polls until the list is non-empty.
        BackendRule.await(() -> !trains.getTrains().isEmpty());
        List<TrainModel> all = trains.getTrains();
        for (TrainModel train : all) {
            // The times are zero-padded HH:mm strings, so string order equals time order. A search
            // from 08:00 minus 30 minutes gives 07:30 as the earliest departure.
            assertTrue("departure search starts 30 minutes early", train.getDepartureTime().compareTo("07:30") >= 0);
            // A train counts as overnight exactly when its arrival string sorts before its
            // departure, as with a 23:40 departure and a 00:15 arrival.
            assertEquals(train.isOvernight(), train.getDestinationTime().compareTo(train.getDepartureTime()) < 0);
        }
        List<List<TrainModel>> tabs = tabs(trains);
        // The first tab must show every train, which also confirms the 20000 px layout in trainsOf
        // reached all rows.
        assertEquals("the all tab", all.size(), tabs.get(0).size());
        assertFalse(tabs.get(1).isEmpty());
        for (TrainModel train : tabs.get(1)) {
            // The second tab holds only type codes 2, 4 and 6, and the third holds only 3 and 5.
            assertTrue(train.getCustomTrainTypeCode() == 2 || train.getCustomTrainTypeCode() == 4 || train.getCustomTrainTypeCode() == 6);
        }
        assertFalse(tabs.get(2).isEmpty());
        for (TrainModel train : tabs.get(2)) {
            assertTrue(train.getCustomTrainTypeCode() == 3 || train.getCustomTrainTypeCode() == 5);
        }
        // The wheelchair tab must be strictly smaller than the full list, so its filter really
        // drops some trains.
        assertTrue(tabs.get(3).size() < all.size());
        for (TrainModel train : tabs.get(3)) {
            assertTrue(train.isWheelChairAvailable());
        }
        StartApp.save(trains, "target/screens/railway-2-TrainActivity.png");

        // save the pair: the first saved route becomes the default
        shadowOf(trains).clickMenuItem(R.id.collect1);
        // The first row is taken as the saved pair; the reopened screen later shows exactly one
        // route.
        TrainRouteModel saved = LitePal.findAll(TrainRouteModel.class).get(0);
        assertEquals("1011", saved.getDeptCode());
        assertTrue(saved.isDefault());

        // a train's row opens its stops
        RecyclerView list = trains.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        // The first RecyclerView under the pager is treated as the all tab, so row 0 is
        // all.get(0), as the checks below assume. The holder exists because trainsOf already laid
        // this list out.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(TrainScheduleActivity.class.getName(), next.getComponent().getClassName());
        TrainScheduleActivity schedule = Robolectric.buildActivity(TrainScheduleActivity.class, next).setup().get();
        BackendRule.await(() -> !schedule.stops.isEmpty());
        // The departure time at deptIndex and the arrival time at destIndex must equal that
        // train's times from the list.
        assertTrue(schedule.isOnTrip(schedule.deptIndex));
        assertEquals(all.get(0).getDepartureTime(), schedule.stops.get(schedule.deptIndex).departureTime);
        assertEquals(all.get(0).getDestinationTime(), schedule.stops.get(schedule.destIndex).arrivalTime);
        StartApp.save(schedule, "target/screens/railway-3-TrainScheduleActivity.png");

        // back on the railway screen the saved pair is listed and is the default pair
        RailwayActivity again = Robolectric.buildActivity(RailwayActivity.class).setup().get();
        assertEquals("Banqiao", again.binding.deptText.getText().toString());
        assertEquals(1, again.routes.size());
        StartApp.save(again, "target/screens/railway-4-RailwayActivity.png");
    }

    @Test
    public void theNearbyButtonTurnsThePickerToTheStationNearestTheLocation() {
        // Permission, location service and GPS provider are all enabled, and a fix is simulated
        // before the activity starts. This lets the nearby button read that location.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(24.139);
        here.setLongitude(120.684);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        RailwayActivity railway = Robolectric.buildActivity(RailwayActivity.class).setup().get();
        railway.showStationPicker(true);
        railway.stationDialog.findViewById(R.id.button_nearby).performClick();
        // Runs the work the nearby click posted to the main looper before the wheels are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WheelView areaWheel = railway.stationDialog.findViewById(R.id.wheelView_area);
        WheelView stationWheel = railway.stationDialog.findViewById(R.id.wheelView_station);
        // For this fix the test expects Taichung on both the area wheel and the station wheel.
        assertEquals("Taichung", areaWheel.getAdapter().getItem(areaWheel.getCurrentItem()));
        assertEquals("Taichung", stationWheel.getAdapter().getItem(stationWheel.getCurrentItem()));
    }

    @Test
    public void todaysTrainsOnTheRoadCarryTheirDelay() throws Exception {
        // Today's date is taken in the Asia/Taipei zone, so the 09:00 set on the rule falls on the
        // current service day there.
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Taipei"));
        backend.at(today + "T09:00:00");
        TrainApi.init(app);
        TrainApi.refreshData(app);
        // Polls until trainDelaysTime is above zero, which the test takes as the point when the
        // delay map has been filled.
        BackendRule.await(() -> TrainApi.trainDelaysTime > 0);
        // Only train 113 has an entry, mapped to 6 minutes; a train that has not left gets no
        // entry at all.
        assertEquals("113 left Taipei at 08:30 and runs 6 minutes late; 2133 has not left yet",
                "{113=6}", TrainApi.trainDelays.toString());
    }
}
