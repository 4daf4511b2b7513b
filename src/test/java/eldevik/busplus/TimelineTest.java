package eldevik.busplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.activity.SplashActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.activity.WebActivity;
import eldevik.busplus.backend.BackendServer;
import eldevik.busplus.backend.BusData;
import eldevik.busplus.backend.BusEndpoint;
import eldevik.busplus.models.BusRouteModel;

import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class TimelineTest {

    @Rule
    public BackendRule backend = new BackendRule().at("2024-05-06T08:00:00");

    public final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The loading bar's indeterminate animation never ends: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    public static BusRouteModel route(int area, String routeId, String name, int v2) {
        BusRouteModel route = new BusRouteModel();
        route.setZAREA(area);
        route.setZROUTE_ID(routeId);
        route.setZROUTE_NAME_ZH(name);
        route.setZROUTE_NAME_EN(name);
        route.setZISDOUBLESIDED(1);
        route.setZIS_V2(v2);
        return route;
    }

    public TimelineActivity open(Intent intent) throws Exception {
        TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        await(() -> {
            for (int page = 0; page < activity.pagerAdapter.getCount(); page++) {
                if (fragment(activity, page) == null || !fragment(activity, page).dataLoaded) {
                    return false;
                }
            }
            return activity.map != null;
        });
        return activity;
    }

    /**
     * Lets the clock run (frame by frame, at most 30 s of real time) until the condition holds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean()
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            frames(6);
        }
        assertTrue(condition.getAsBoolean());
        // the new rows are laid out and faded in
        frames(30);
    }

    /**
     * Runs the clock on frame by frame (16 ms each).
     */
    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    public static TimelineFragment fragment(TimelineActivity activity, int page) {
        return (TimelineFragment) activity.pagerAdapter.findFragment(page);
    }

    public static List<Integer> estimates(List<TimelineStop> stops) {
        List<Integer> estimates = new ArrayList<>();
        for (TimelineStop stop : stops) {
            estimates.add(stop.estimate);
        }
        return estimates;
    }

    /**
     * The time label the fragment's list shows for a stop.
     */
    public static String label(TimelineFragment fragment, TimelineStop stop) {
        fragment.stops.clear();
        fragment.stops.add(stop);
        RecyclerView.ViewHolder holder = fragment.adapter.createViewHolder(fragment.binding.recyclerView,
                fragment.adapter.viewTypeStop);
        fragment.adapter.bindViewHolder(holder, 0);
        return ((TimelineFragment.TimelineAdapter.StopViewHolder) holder).binding.timeText.getText().toString();
    }

    public static TimelineStop stop(int estimate, String statusText) {
        TimelineStop stop = new TimelineStop();
        stop.stopId = "1";
        stop.name = "站";
        stop.estimate = estimate;
        stop.statusText = statusText;
        return stop;
    }

    public static Intent menu(TimelineActivity activity, int item) throws InterruptedException {
        PopupMenu popup = new PopupMenu(activity, activity.binding.moreButton);
        popup.inflate(R.menu.menu_timeline_more);
        activity.onMenuItemClick(popup.getMenu().findItem(item));
        return nextStarted(activity);
    }

    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end;
                Thread.sleep(10)) {
            frames(1);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    /**
     * A push about a stop opens the route from the start: both directions' stops with the
     * stand-in's estimates, the route shape, stops and buses on the map, and the estimates fetched
     * again every pref_freq seconds.
     */
    @Test
    public void pushOpensTheRouteWithBothDirectionsEstimatesAndTheMapAndRefreshesThem() throws Exception {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        BusRouteModel route = route(1, "10912", "忠孝幹線", 1);
        route.setZDEPARTURE_NAME_ZH("昆陽");
        route.setZDESTINATION_NAME_ZH("臺北車站");
        route.save();
        PrefUtil.putInt(app, "pref_freq", 5);
        Intent push = new Intent(app, SplashActivity.class).putExtra("type", "bus_notification")
                .putExtra("routeId", "10912").putExtra("stopId", "10912004").putExtra("area", "1")
                .putExtra("direction", "0");
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class, push).setup().get());
        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());

        TimelineActivity activity = open(next);
        BusData.Route served = BackendServer.running.bus.route("1", "10912");
        for (int page = 0; page < 2; page++) {
            List<TimelineStop> expected = BusEndpoint.timeline(served, page);
            TimelineFragment fragment = fragment(activity, page);
            assertEquals(expected.get(0).name, fragment.stops.get(0).name);
            assertEquals(estimates(expected), estimates(fragment.stops));
            assertEquals(expected.size(), activity.markers.get(page).size());
        }
        // the rows show the minutes
        int shown = 0;
        for (int i = 0; i < fragment(activity, 0).stops.size(); i++) {
            int estimate = fragment(activity, 0).stops.get(i).estimate;
            RecyclerView.ViewHolder row = fragment(activity, 0).binding.recyclerView.findViewHolderForItemId((i + 1) * 100);
            if (row != null && estimate > 2 && estimate < 60) {
                assertEquals(estimate + " min", ((TimelineFragment.TimelineAdapter.StopViewHolder) row).binding.timeText.getText().toString());
                shown++;
            }
        }
        assertTrue(shown > 0);
        await(() -> !activity.map.polylines.isEmpty());
        await(() -> activity.busMarkers.get(0).size() == BusData.buses(served, 0).size()
                && !activity.busMarkers.get(0).isEmpty());
        new File("target/screens").mkdirs();
        StartApp.save(activity, "target/screens/TimelineActivity.png");

        // three minutes on, the next load (pref_freq = 5 s) brings the new estimates
        BusData.clock = Clock.offset(BusData.clock, Duration.ofMinutes(3));
        List<Integer> later = estimates(BusEndpoint.timeline(served, 0));
        assertFalse(later.equals(estimates(fragment(activity, 0).stops)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(later.equals(estimates(fragment(activity, 0).stops)));
        await(() -> later.equals(estimates(fragment(activity, 0).stops)));
    }

    /**
     * The more menu opens the route's info page (WebActivity, served by the stand-in), the
     * fare page and the timetable; a long press on a stop's info window asks for walking
     * directions to it.
     */
    @Test
    public void menuOpensRouteInfoFareTimetableAndWalkingDirections() throws Exception {
        TimelineActivity activity = open(TimelineActivity.createIntent(app, route(4, "4300", "300", 1), 0, "4300005",
                0, 0, 0, 0, false));

        Intent info = menu(activity, R.id.info);
        assertEquals(WebActivity.class.getName(), info.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, info).setup().get();
        String page = shadowOf(web.webView).getLastLoadedUrl();
        assertEquals(BackendServer.running.url + "/transit-app.example/route_info/4/4300", page);
        String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("臺中車站 - 靜宜大學") && html.contains("10公里免費"));

        Intent fare = menu(activity, R.id.money);
        assertEquals("https://citybus.taichung.gov.tw/ebus/fare/4300", fare.getDataString());

        Marker stop = activity.markers.get(0).get(2);
        activity.map.onMarkerClickListener.onMarkerClick(stop);
        activity.map.onInfoWindowLongClickListener.onInfoWindowLongClick(stop);
        Intent walk = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, walk.getAction());
        assertTrue(walk.getDataString(), walk.getDataString().endsWith(String.format("daddr=%f,%f&dirflg=w",
                stop.getPosition().latitude, stop.getPosition().longitude)));

        // outside the city areas the route info is the backend's timetable page
        TimelineActivity intercity = open(TimelineActivity.createIntent(app, route(20, "31", "3", 0), 0, null,
                0, 0, 0, 0, false));
        Intent timetable = menu(intercity, R.id.info);
        String url = timetable.getDataString();
        assertEquals(BackendServer.running.url + "/apis.bus-plus.tw/v2/bus/timetable/page?routeId=31", url);
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("06:30 07:00"));
    }

    /**
     * The estimate labels: arriving, approaching (by status or 1-2 minutes), not departed (before
     * the first bus, or a zero estimate without status once loaded), last bus passed, traffic
     * control, minutes.
     */
    @Test
    public void rowsLabelEstimatesAsArrivingApproachingNotDepartedLastBusPassedOrMinutes() throws Exception {
        TimelineActivity activity = open(TimelineActivity.createIntent(app, route(1, "10912", "忠孝幹線", 1), 0, null,
                0, 0, 0, 0, false));
        TimelineFragment fragment = fragment(activity, 0);
        assertEquals("Arriving", label(fragment, stop(0, "進站中")));
        assertEquals("Approaching", label(fragment, stop(5, "將到站")));
        assertEquals("Approaching", label(fragment, stop(2, "2分")));
        assertEquals("Not departed", label(fragment, stop(-1, "05:30")));
        assertEquals("Not departed", label(fragment, stop(0, "")));
        assertEquals("Last bus passed", label(fragment, stop(-3, "末班已過")));
        assertEquals("Traffic control", label(fragment, stop(-2, "交管不停")));
        assertEquals("12 min", label(fragment, stop(12, "12分")));
        fragment.dataLoaded = false;
        assertEquals("－", label(fragment, stop(12, "12分")));
    }

    /**
     * Loads answering after the page was paused and resumed again count down once a second
     * together, and one answering while it is paused counts nothing, found or failed.
     */
    @Test
    public void loadsAnsweringAfterPauseAndResumeCountDownOnceASecondAndNotWhilePaused() throws Exception {
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class,
                TimelineActivity.createIntent(app, route(1, "10912", "忠孝幹線", 1), 0, null, 0, 0, 0, 0, false)).setup();
        await(() -> fragment(controller.get(), 0) != null && fragment(controller.get(), 0).dataLoaded);
        TimelineFragment fragment = fragment(controller.get(), 0);
        // two loads on the way when the page is resumed
        controller.pause().resume().pause().resume();
        assertEquals(4, countdownAfterAnswers(fragment));
        // one answering while the page is paused
        controller.pause().resume().pause();
        assertEquals(0, countdownAfterAnswers(fragment));
        // failing
        backend.serverDown();
        controller.resume().pause().resume();
        assertEquals(4, countdownAfterAnswers(fragment));
        controller.pause().resume().pause();
        assertEquals(0, countdownAfterAnswers(fragment));
    }

    /**
     * The countdown 4.5 s after the loads on the way have answered (they wait for the frame a
     * resume asks for), run half a second at a time: one idleFor runs each chain's tick only once.
     */
    public static int countdownAfterAnswers(TimelineFragment fragment) throws InterruptedException {
        Thread.sleep(1000);
        frames(1);
        for (int i = 0; i < 9; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return fragment.countdown;
    }
}
