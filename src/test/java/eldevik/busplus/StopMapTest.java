package eldevik.busplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import eldevik.busplus.activity.AddressActivity;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.backend.BusEndpoint;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.NearestStopModel;

import java.io.File;
import java.text.Collator;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StopMapTest {

    @Rule
    public BackendRule backend = new BackendRule().at("2024-05-06T08:00:00");

    public Application app;

    /**
     * The device as the start leaves it (the bundled route database, the intro seen), with location
     * on at a point set on the device: beside Taipei Main Station unless a test moves it.
     */
    @Before
    public void device() {
        // The sheets' animations run only as the clock moves (frames), as in TimelineTest.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        LitePal.initialize(app);
        assertTrue(new DbInitTask(app, result -> { }).doInBackground());
        PrefUtil.putBoolean(app, "pref_intro", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locate(25.0468, 121.5168);
    }

    public void locate(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /**
     * Steps the main looper's clock in 16 ms frames until the condition holds (at most 30 s).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
        frames(500);
    }

    public static void frames(int ms) {
        for (int i = 0; i < ms / 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * The app's main screen with the stop map tab picked from the bottom bar, once the stops near
     * the device are in.
     */
    public AddressSearchFragment openTab(MainActivity[] main) throws Exception {
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main[0].bottomBar.setSelectedItemId(main[0].bottomBar.getMenu().getItem(MainActivity.TAB_STOP_MAP).getItemId());
        frames(100);
        AddressSearchFragment fragment = (AddressSearchFragment) main[0].getCurrentFragment();
        await(() -> !fragment.stopsByRoute.isEmpty());
        return fragment;
    }

    /**
     * The first stop of the nearby list, opened: its page of routes once every estimate is in.
     */
    public static RouteListFragment openFirstStop(AddressSearchFragment fragment) throws Exception {
        BikeActivityTest.row(fragment.panelHelper.recyclerView, AddressSearchFragment.DirectionStepAdapter.StopViewHolder.class)
                .performClick();
        await(() -> !fragment.getChildFragmentManager().getFragments().isEmpty());
        RouteListFragment page = (RouteListFragment) fragment.getChildFragmentManager().getFragments().get(0);
        await(() -> {
            for (NearestStopModel.stop stop : page.nearestStop.stops) {
                if (stop.time.equals("－")) {
                    return false;
                }
            }
            return true;
        });
        return page;
    }

    public static List<String> routeNames(RouteListFragment page) {
        List<String> names = new ArrayList<>();
        for (NearestStopModel.stop stop : page.nearestStop.stops) {
            names.add(stop.routeName);
        }
        return names;
    }

    /**
     * The tab lists the stops near the device; a stop opens its routes, both ways, each with
     * its estimate from the backend.
     */
    @Test
    public void nearbyStopsListTheirRoutesWithEstimates() throws Exception {
        MainActivity[] main = new MainActivity[1];
        AddressSearchFragment fragment = openTab(main);
        assertEquals(Arrays.asList("臺北車站"), new ArrayList<>(fragment.stopsByRoute.keySet()));
        View row = BikeActivityTest.row(fragment.panelHelper.recyclerView, AddressSearchFragment.DirectionStepAdapter.StopViewHolder.class);
        ItemStopMapBinding stopRow = ItemStopMapBinding.bind(row);
        assertEquals("Taipei Main Station", stopRow.stopName.getText().toString());
        assertEquals("82m", stopRow.distance.getText().toString());

        RouteListFragment page = openFirstStop(fragment);
        List<String> names = routeNames(page);
        assertEquals(8, names.size());
        for (String name : Arrays.asList("0東", "307", "忠孝幹線", "信義幹線")) {
            assertEquals(2, names.stream().filter(name::equals).count());
        }
        // The rows show each route with its estimate as the backend computes it at 08:00.
        RecyclerView list = page.binding.recyclerView;
        layout(list);
        RouteListFragment.StopMapAdapter.StopViewHolder first = (RouteListFragment.StopMapAdapter.StopViewHolder)
                list.getChildViewHolder(BikeActivityTest.row(list, RouteListFragment.StopMapAdapter.StopViewHolder.class));
        NearestStopModel.stop shown = page.adapter.getStop(first.getBindingAdapterPosition());
        assertEquals(shown.routeNameEn, first.binding.routeNameText.getText().toString());
        assertEquals(StopSortUtil.formatTime(app, page.theme, shown.time)[0].toString(), first.binding.timeText.getText().toString());
        new File("target/screens").mkdirs();
        StartApp.save(main[0], "target/screens/StopMap.png");

        // From the stop map: a long press on the row opens the reminder sheet; done adds a 3-minute reminder
        first.itemView.performLongClick();
        ActivityResultHandler.dialog.findViewById(R.id.button_done).performClick();
        String token = com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().getResult();
        await(() -> eldevik.busplus.backend.BackendServer.running.push.list(token, "available").size() == 1);
        assertEquals(shown.stopID, eldevik.busplus.backend.BackendServer.running.push.list(token, "available").get(0).stopId);
        assertEquals(3, eldevik.busplus.backend.BackendServer.running.push.list(token, "available").get(0).notifyInterval);
    }

    /**
     * After a move: located again in Taichung while the Taipei stop is still open, the list
     * reloads and the nearest stop opens with its own routes, not those of the stop opened before.
     */
    @Test
    public void afterAMoveTheNearestStopOpensItsOwnRoutes() throws Exception {
        MainActivity[] main = new MainActivity[1];
        AddressSearchFragment fragment = openTab(main);
        assertTrue(routeNames(openFirstStop(fragment)).contains("0東"));

        locate(24.1459, 120.6753);
        fragment.binding.locateButton.performClick();
        await(() -> fragment.stopsByRoute.containsKey("五權路口"));
        RouteListFragment page = openFirstStop(fragment);
        assertEquals("Wuquan Road Intersection", fragment.mapHelper.titleView.getText().toString());
        assertEquals(Arrays.asList("300", "300"), routeNames(page));
    }

    /** The sheet tells location off apart from location not allowed. */
    @Test
    public void theSheetSaysWhetherLocationIsOffOrNotAllowed() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.bottomBar.setSelectedItemId(main.bottomBar.getMenu().getItem(MainActivity.TAB_STOP_MAP).getItemId());
        frames(500);
        AddressSearchFragment fragment = (AddressSearchFragment) main.getCurrentFragment();
        assertEquals(app.getString(R.string.stop_map_no_gps_content), fragment.panelHelper.messageText.getText().toString());

        shadowOf(manager).setLocationEnabled(true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fragment.binding.locateButton.performClick();
        frames(500);
        assertEquals(app.getString(R.string.stop_map_no_permission_content), fragment.panelHelper.messageText.getText().toString());
    }

    /**
     * pref_stop_routes_sort: the sort button puts the soonest bus first (a collected stop first
     * between equal times) and is kept for the next visit; off again, routes go by name.
     */
    @Test
    public void theSortButtonPutsTheSoonestBusFirst() throws Exception {
        MainActivity[] main = new MainActivity[1];
        AddressSearchFragment fragment = openTab(main);
        RouteListFragment page = openFirstStop(fragment);
        page.nearestStop.stops.get(3).isCollected = true;

        fragment.mapHelper.sortButton.performClick();
        assertTrue(PrefUtil.getBoolean(app, "pref_stop_routes_sort", false));
        assertTrue(fragment.mapHelper.sortButton.isActivated());
        assertEquals(app.getString(R.string.sort_on_hint), ShadowToast.getTextOfLatestToast());
        await(() -> sortedByTime(page));
        assertTrue(sortedByTime(page));
        assertEquals("進站中", page.nearestStop.stops.get(0).time);
        assertFalse(routeNames(page).equals(byName(routeNames(page))));

        fragment.mapHelper.sortButton.performClick();
        assertFalse(PrefUtil.getBoolean(app, "pref_stop_routes_sort", true));
        // The collected stop leads; the rest go by name.
        await(() -> page.nearestStop.stops.get(0).isCollected && sortedByName(page));
        assertTrue(page.nearestStop.stops.get(0).isCollected);
        assertTrue(sortedByName(page));
    }

    public boolean sortedByTime(RouteListFragment page) {
        Calendar now = Calendar.getInstance();
        for (int i = 1; i < page.nearestStop.stops.size(); i++) {
            NearestStopModel.stop before = page.nearestStop.stops.get(i - 1);
            NearestStopModel.stop after = page.nearestStop.stops.get(i);
            if (StopSortUtil.getTimeRank(app, before.time, before.isCollected, now)
                    < StopSortUtil.getTimeRank(app, after.time, after.isCollected, now)) {
                return false;
            }
        }
        return true;
    }

    public static boolean sortedByName(RouteListFragment page) {
        List<String> rest = routeNames(page).subList(1, page.nearestStop.stops.size());
        return byName(rest).equals(rest);
    }

    public static List<String> byName(List<String> names) {
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(Collator.getInstance(Locale.TRADITIONAL_CHINESE));
        return sorted;
    }

    /**
     * Without a network the tab finds the stops around the device in the installed stop database,
     * grouped by name, the nearest first.
     */
    @Test
    public void offlineTheStopDatabaseGivesTheNearestStopFirst() throws Exception {
        assertTrue(new DbInitTask(app, BusEndpoint.STOP_DB_URL, new DbInitTask.InstallProgressListener() {
            @Override
            public void onResult(boolean result) {
            }

            @Override
            public void onProgress(int percent) {
            }
        }).doInBackground());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // 145 m from Ren'ai Dunhua Roundabout, 280 m from Zhongxiao Dunhua (whose routes the
        // database lists first)
        locate(25.0390, 121.5494);
        MainActivity[] main = new MainActivity[1];
        AddressSearchFragment fragment = openTab(main);
        assertEquals(Arrays.asList("仁愛敦化圓環", "忠孝敦化"), new ArrayList<>(fragment.stopsByRoute.keySet()));
        RouteListFragment page = openFirstStop(fragment);
        assertEquals(Arrays.asList("敦化幹線", "敦化幹線"), routeNames(page));
    }

    /**
     * A field of the direction panel opens the search bar; the place typed is searched and its
     * first result picked.
     */
    public static void pick(AddressSearchFragment fragment, View field, String query) throws Exception {
        field.performClick();
        await(fragment::isSearching);
        fragment.binding.searchEditText.setText(query);
        fragment.onEditorAction(fragment.binding.searchEditText, EditorInfo.IME_ACTION_SEARCH, null);
        await(() -> !fragment.predictions.isEmpty() && query.equals(fragment.predictions.get(0).name));
        layout(fragment.binding.resultsRecycler);
        fragment.binding.resultsRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** A picked place goes to the search history, and a long press there removes it for good. */
    @Test
    public void aPickedPlaceLeavesTheHistoryWhenRemoved() throws Exception {
        MainActivity[] main = new MainActivity[1];
        AddressSearchFragment fragment = openTab(main);
        fragment.binding.actionButton.performClick();
        await(() -> fragment.originModel != null);
        pick(fragment, fragment.binding.originText, "臺北車站");
        await(() -> "臺北車站".equals(fragment.originModel.name));
        assertEquals(1, LitePal.count(eldevik.busplus.models.PredictionModel.class));

        fragment.binding.destinationText.performClick();
        await(fragment::isSearching);
        fragment.binding.searchEditText.setText("");
        layout(fragment.binding.resultsRecycler);
        fragment.binding.resultsRecycler.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(100);
        assertEquals(0, LitePal.count(eldevik.busplus.models.PredictionModel.class));
    }

    /**
     * Directions from one searched place to another list routes by bus, quickest first; a
     * route shows its steps, and the bus step opens that route's timeline between the step's ends.
     */
    @Test
    public void directionsBetweenTwoPlacesAndABusStepOpensItsTimeline() throws Exception {
        MainActivity[] main = new MainActivity[1];
        AddressSearchFragment fragment = openTab(main);
        fragment.binding.actionButton.performClick();
        await(() -> fragment.originModel != null);
        pick(fragment, fragment.binding.originText, "臺北車站");
        await(() -> "臺北車站".equals(fragment.originModel.name));
        pick(fragment, fragment.binding.destinationText, "國父紀念館");
        await(() -> !fragment.routes.isEmpty());
        // The search panel is closed: the bottom bar is back in view.
        await(() -> main[0].bottomBar.getTranslationY() == 0f);
        assertEquals(0f, main[0].bottomBar.getTranslationY(), 0f);
        assertEquals(Arrays.asList("忠孝幹線", "0東", "信義幹線"),
                Arrays.asList(fragment.routes.get(0).title, fragment.routes.get(1).title, fragment.routes.get(2).title));
        new File("target/screens").mkdirs();
        StartApp.save(main[0], "target/screens/StopMapDirections.png");

        layout(fragment.binding.routeList);
        fragment.binding.routeList.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> fragment.selectedPosition == 0);
        StartApp.save(main[0], "target/screens/StopMapRoute.png");
        RecyclerView steps = fragment.bottomBinding.recyclerViewDirection;
        layout(steps);
        View bus = null;
        for (int i = 0; i < steps.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = steps.getChildViewHolder(steps.getChildAt(i));
            if (holder instanceof AddressSearchFragment.RouteAdapter.StepHolder
                    && ((AddressSearchFragment.RouteAdapter.StepHolder) holder).binding.actionButton.getVisibility() == View.VISIBLE) {
                assertNull(bus);
                bus = ((AddressSearchFragment.RouteAdapter.StepHolder) holder).binding.actionButton;
            }
        }
        bus.performClick();
        await(() -> shadowOf(main[0]).peekNextStartedActivity() != null);
        Intent timeline = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        BusRouteModel route = new Gson().fromJson(timeline.getStringExtra("route"), BusRouteModel.class);
        assertEquals("10912", route.getZROUTE_ID());
        RouteInfo.RouteStep step = fragment.routes.get(0).steps.get(1);
        assertEquals(step.startLocation.latitude, timeline.getDoubleExtra("startLat", 0), 1e-6);
        assertEquals(step.endLocation.longitude, timeline.getDoubleExtra("endLng", 0), 1e-6);
    }

    /**
     * The trip's time: "Leave at" gives the buses from then on, "Arrive by" the last that gets
     * there in time (the backend's timetables are in Taiwan's time, 10:30 tomorrow here).
     */
    @Test
    public void directionsLeaveAtOrArriveByAChosenTime() throws Exception {
        MainActivity[] main = new MainActivity[1];
        AddressSearchFragment fragment = openTab(main);
        fragment.binding.actionButton.performClick();
        await(() -> fragment.originModel != null);
        pick(fragment, fragment.binding.originText, "臺北車站");
        await(() -> "臺北車站".equals(fragment.originModel.name));
        pick(fragment, fragment.binding.destinationText, "國父紀念館");
        await(() -> !fragment.routes.isEmpty());
        ZoneId taipei = ZoneId.of("Asia/Taipei");
        ZonedDateTime time = ZonedDateTime.of(LocalDate.now(taipei).plusDays(1), LocalTime.of(10, 30), taipei)
                .withZoneSameInstant(ZoneId.systemDefault());
        for (int timing = 0; timing < 2; timing++) {
            fragment.binding.departureTimeText.performClick();
            frames(300);
            ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            items.performItemClick(items.getChildAt(timing), timing, timing);
            frames(300);
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.getDatePicker().updateDate(time.getYear(), time.getMonthValue() - 1, time.getDayOfMonth());
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            frames(300);
            TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
            clock.updateTime(time.getHour(), time.getMinute());
            fragment.routes.clear();
            clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> !fragment.routes.isEmpty());
            // "hh:mm → hh:mm": the bus leaves by 11:00 after 10:30, or arrives between 10:00 and 10:30
            String[] times = fragment.routes.get(0).subtitle.split(" → ");
            String at = times[timing == 0 ? 0 : 1];
            assertTrue(at, timing == 0 ? at.compareTo("10:30") >= 0 && at.compareTo("11:00") < 0
                    : at.compareTo("10:00") >= 0 && at.compareTo("10:30") <= 0);
        }
    }

    /**
     * From the stop map: signed in, the search's Home row (no address yet) opens AddressActivity;
     * the place saved there comes back as home and is picked, with the stops around it.
     */
    @Test
    public void theHomeRowSavesAHomeAddress() throws Exception {
        AccountTest.signIn("stopmap@example.com");
        MainActivity[] main = new MainActivity[1];
        AddressSearchFragment fragment = openTab(main);
        fragment.showSearchBar(false);
        await(() -> fragment.homeAddress != null);
        layout(fragment.binding.resultsRecycler);
        assertEquals(app.getString(R.string.click_to_input), fragment.homeAddress.address);
        fragment.binding.resultsRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(main[0]).getNextStartedActivity();
        assertEquals("home", started.getStringExtra("type"));
        AddressActivity address = AddressTest.search(started, "台北101");
        frames(100);
        layout(address.binding.recyclerView);
        address.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(address::isFinishing);
        shadowOf(main[0]).receiveResult(started, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        await(() -> fragment.stopsByRoute.containsKey("台北101/世貿"));
        assertEquals("pl-taipei-101", fragment.homeAddress.placeId);
        assertEquals(app.getString(R.string.prediction_home), fragment.destinationModel.name);
    }
}
