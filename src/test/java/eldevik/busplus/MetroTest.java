/*
 * Runs the metro screens of MainActivity end to end under Robolectric, with the backend rule's
 * clock set to a morning and a GPS fix beside Taipei Main Station. Each test opens the metro tab
 * through an intent and reaches one of three map pages through MainFragment: Taipei at 0,
 * Kaohsiung at 1 and Danhai at 2. After each step it waits with await, which advances the main
 * looper until a condition holds. Helpers lay a RecyclerView out tall enough to bind every row,
 * check row types after folding, advance the looper by whole seconds, and hold back one station's
 * network answers so the tests can see late replies dropped.
 */
package eldevik.busplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.PhotoActivity;
import eldevik.busplus.libs.metro.DanhaiMetroView;
import eldevik.busplus.libs.metro.KaohsiungMetroView;
import eldevik.busplus.libs.metro.TaipeiMetroView;
import eldevik.busplus.models.BikeNearbyWidgetModel;
import eldevik.busplus.models.MetroPredictionModel;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics and a fixed screen size keep the layout and the saved screenshots the same on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp")
public class MetroTest {

    @Rule
    public BackendRule backend = new BackendRule().at("2024-05-06T08:00:00");

    public Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // The permission and the GPS provider are set up before any activity starts, so the metro
        // page can pick the station nearest the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // beside Taipei Main Station
        here.setLatitude(25.0468);
        here.setLongitude(121.5168);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        // StartApp.save writes screenshots into this directory; mkdirs does nothing when it
        // already exists.
        new File("target/screens").mkdirs();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s of wall time without failing; the assertion that follows then fails
        // instead.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round runs the main-looper tasks due in the next 50 ms of Robolectric's clock,
            // then sleeps 10 ms so that network threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // One last idle runs whatever the final change to the condition posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Lays the whole list out, every row on screen.
     */
    public static RecyclerView layoutAll(RecyclerView list) {
        // Exact specs of 1080 by 20000 px make the list tall enough for every row to be bound.
        // findViewHolderForAdapterPosition then returns a holder for any position instead of null
        // for rows off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /**
     * The Metro shortcut opens the metro tab on the Taipei map.
     */
    public MainFragment openMetroTab(MainActivity[] out) throws Exception {
        // The "page" extra set to "metro" asks MainActivity to start on the metro tab.
        Intent intent = new Intent(app, MainActivity.class).putExtra("page", "metro");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // The activity is handed back through the one-slot array because the return value is the
        // fragment, and callers need both: the activity for screenshots and started intents.
        out[0] = main;
        // Fragment transactions run on the looper, so this waits until a MainFragment is current
        // and its view exists.
        await(() -> main.getCurrentFragment() instanceof MainFragment && main.getCurrentFragment().getView() != null);
        return (MainFragment) main.getCurrentFragment();
    }

    /**
     * Taipei: the map opens at the station nearest the user with its next trains and nearby
     * bikes; the map shows the minutes, then the fares, to every other station; a station is found by
     * name; its photo opens full screen from the backend.
     */
    @Test
    public void taipeiMap() throws Exception {
        MainActivity[] main = new MainActivity[1];
        MainFragment tab = openMetroTab(main);
        assertEquals(0, tab.getCurrentPage());
        MetroBottomSheetFragment page = (MetroBottomSheetFragment) tab.getPage(0);
        // Arrivals and bikes load on separate requests, so both are awaited.
        await(() -> page.arrivals != null && page.bikeList != null);
        int[] taipeiMain = TaipeiMetroView.findStation("台北車站");
        assertEquals(taipeiMain[0], page.selectedStation[0]);
        assertEquals(taipeiMain[1], page.selectedStation[1]);
        assertEquals("Taipei Main Station", page.layout.textViewStation.getText().toString());
        assertEquals(4, page.arrivals.size());
        assertEquals(4, page.timetable.length);
        assertEquals("500101001", page.bikeList.get(0).getStationId());
        StartApp.save(main[0], "target/screens/metro-taipei.png");
        page.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        await(() -> page.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        StartApp.save(main[0], "target/screens/metro-taipei-station.png");

        int[] tamsui = TaipeiMetroView.findStation("淡水");
        // fareTimes is indexed by the station's two map coordinates, as findStation gives them,
        // and then by the view type. From Taipei Main to Tamsui the value is 38 at type 0, 50 once
        // viewSpend sets type 1, and 20 once the switch's second choice sets type 2.
        assertEquals(38, page.binding.metroView.fareTimes[tamsui[0]][tamsui[1]][page.binding.metroView.getType()]);
        page.layout.viewSpend.performClick();
        assertEquals(1, page.binding.metroView.getType());
        assertEquals(50, page.binding.metroView.fareTimes[tamsui[0]][tamsui[1]][page.binding.metroView.getType()]);
        page.layout.amazingSwitch.setSelection(1);
        assertEquals(2, page.binding.metroView.getType());
        assertEquals(20, page.binding.metroView.fareTimes[tamsui[0]][tamsui[1]][page.binding.metroView.getType()]);
        // Puts the switch back on its first choice before the screenshot.
        page.layout.amazingSwitch.setSelection(0);
        StartApp.save(main[0], "target/screens/metro-taipei-fares.png");

        page.layout.imageViewClose.performClick();
        page.layout.editText.setText("Daan");
        // The English query "Daan" gives two results, and the first one's stored name is 大安.
        await(() -> page.searchResults.size() == 2);
        assertEquals("大安", page.searchResults.get(0).getName());
        // layoutAll makes sure row 0 has a bound holder to click.
        layoutAll(page.layout.recyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> page.selectedStation[0] != -1 && page.arrivals != null);
        assertEquals("Daan", page.layout.textViewStation.getText().toString());
    }

    /**
     * The station's photo: the information row opens it full screen from the backend's image host.
     */
    @Test
    public void stationPhoto() throws Exception {
        MainActivity[] main = new MainActivity[1];
        MetroBottomSheetFragment page = (MetroBottomSheetFragment) openMetroTab(main).getPage(0);
        await(() -> page.arrivals != null);
        MetroBottomSheetFragment.MetroAdapter adapter = page.adapter;
        // The information row is the last item of the adapter, with view type 3.
        int info = adapter.getItemCount() - 1;
        assertEquals(3, adapter.getItemViewType(info));
        RecyclerView list = layoutAll(page.layout.recyclerView);
        ((MetroBottomSheetFragment.MetroAdapter.MetroInfoViewHolder) list.findViewHolderForAdapterPosition(info))
                .binding.viewClickArea.performClick();
        // The shadow records the started intent instead of launching PhotoActivity.
        Intent photo = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        // The photo URL is built on the backend's base URL, read from the ServerUrl.PROPERTY
        // system property, so the image comes from the local backend.
        assertTrue(photo.getStringExtra("urls").contains(System.getProperty(ServerUrl.PROPERTY) + "/i.imgur.com/taipei_R10.png"));
        // The activity is built from the recorded intent to check that it shows exactly one photo.
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, photo).setup().visible().get();
        assertEquals(1, activity.viewPager.getAdapter().getCount());
        StartApp.save(activity, "target/screens/metro-photo.png");
    }

    /**
     * Kaohsiung: with the user in Taipei no station is near; set at Formosa Boulevard, the
     * interchange shows the trains of both lines, its nearby bikes, and the fare by ticket to a
     * second station.
     */
    @Test
    public void kaohsiungMap() throws Exception {
        // a station once picked, no longer on the map, is not listed
        MetroPredictionModel gone = new MetroPredictionModel();
        gone.setName("舊站");
        gone.setArea(1);
        // A saved station row in area 1 whose name is not on the Kaohsiung map; the empty state
        // must still show.
        gone.save();
        MainActivity[] main = new MainActivity[1];
        MainFragment tab = openMetroTab(main);
        tab.handleMetroEvent(1);
        MetroFragment page = (MetroFragment) tab.getPage(1);
        // Seen from the Taipei fix, no Kaohsiung station is near, so the empty view shows instead
        // of the saved row.
        await(() -> page.layout != null && page.layout.viewEmpty.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.metro_station_not_found), page.layout.textViewEmpty.getText().toString());

        // Moves the page's fix to near Formosa Boulevard. The page then selects station 2, with
        // four arrivals covering both lines.
        page.setLocation(22.6314, 120.3019);
        await(() -> page.arrivals != null && page.nearbyBikes != null);
        assertEquals(2, page.selectedStation[0]);
        assertEquals(4, page.arrivals.size());
        assertEquals("5002", page.nearbyBikes.get(0).getStationId());

        page.layout.viewSpend.performClick();
        int[] siaogang = KaohsiungMetroView.findStationById("R3");
        // With viewSpend on, fareTimes for R3 reads 30; after the switch's second choice it reads
        // 26.
        assertEquals(30, page.binding.metroView.fareTimes[siaogang[0]][siaogang[1]][page.binding.metroView.getType()]);
        page.layout.amazingSwitch.setSelection(1);
        assertEquals(26, page.binding.metroView.fareTimes[siaogang[0]][siaogang[1]][page.binding.metroView.getType()]);
        StartApp.save(main[0], "target/screens/metro-kaohsiung.png");
    }

    /**
     * Danhai: the light-rail badge on the Taipei map opens the Danhai page; Hongshulin, found
     * by name, shows the next train of both lines (one arriving now, the other in ten minutes).
     */
    @Test
    public void danhaiMap() throws Exception {
        MainActivity[] main = new MainActivity[1];
        MainFragment tab = openMetroTab(main);
        MetroBottomSheetFragment taipei = (MetroBottomSheetFragment) tab.getPage(0);
        await(() -> taipei.arrivals != null);
        TaipeiMetroView map = taipei.binding.metroView;
        // The badge's map coordinates are scaled and offset like the map drawing, then mapped
        // through displayMatrix to get the screen point to touch.
        float[] badge = {map.badge[0] * map.scale + map.offsetX, map.badge[1] * map.scale + map.offsetY};
        map.displayMatrix.mapPoints(badge);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap. The 500 ms idle that
        // follows lets the page switch run.
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, badge[0], badge[1], 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, badge[0], badge[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, tab.getCurrentPage());

        MetroBikeFragment page = (MetroBikeFragment) tab.getPage(2);
        await(() -> page.views != null);
        page.views.editText.setText("Hongshulin");
        await(() -> page.searchResults.size() == 1);
        layoutAll(page.views.recyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> page.timetables != null && page.bikeList != null);
        // getStationIdsAt returns the labels drawn at a map cell; here the line letter and the
        // number sit on separate lines.
        assertEquals("V\n01", DanhaiMetroView.getStationIdsAt(page.selectedStation[0], page.selectedStation[1])[0]);
        assertEquals(2, page.timetables.size());
        // Hongshulin's two entries are a train arriving now toward 崁頂 and one in 10 minutes toward
        // 淡水漁人碼頭; no bike station is near it.
        assertEquals(app.getString(R.string.arriving), page.timetables.get(0).getTime());
        assertEquals("崁頂", page.timetables.get(0).getDestination());
        assertEquals("10分", page.timetables.get(1).getTime());
        assertEquals("淡水漁人碼頭", page.timetables.get(1).getDestination());
        assertTrue(page.bikeList.isEmpty());
        StartApp.save(main[0], "target/screens/metro-danhai.png");
    }

    /**
     * Folding the next trains while the ad row shows takes the ad row with them, on each map: every
     * row left on screen is of the type its position has.
     */
    @Test
    public void foldArrivalsWithAd() throws Exception {
        MainActivity[] main = new MainActivity[1];
        MainFragment tab = openMetroTab(main);
        MetroBottomSheetFragment taipei = (MetroBottomSheetFragment) tab.getPage(0);
        // The native ad is awaited too, so that the ad row is in the list before folding.
        await(() -> taipei.arrivals != null && taipei.nativeAd != null);
        foldArrivals(taipei.layout.recyclerView);

        tab.handleMetroEvent(1);
        MetroFragment kaohsiung = (MetroFragment) tab.getPage(1);
        await(() -> kaohsiung.layout != null);
        kaohsiung.setLocation(22.6314, 120.3019);
        await(() -> kaohsiung.arrivals != null && kaohsiung.nativeAd != null);
        foldArrivals(kaohsiung.layout.recyclerView);

        tab.handleMetroEvent(2);
        MetroBikeFragment danhai = (MetroBikeFragment) tab.getPage(2);
        await(() -> danhai.views != null);
        // Picks map cell (0, 0), Hongshulin, directly, since the Danhai page gets no location in
        // this test.
        danhai.binding.metroView.selectStation(0, 0, false, false);
        await(() -> danhai.timetables != null && danhai.nativeAd != null);
        foldArrivals(danhai.views.recyclerView);
    }

    /**
     * A map page that is not shown stops its countdowns and loads, and goes on when shown again.
     */
    @Test
    public void pagesRestWhileNotShown() throws Exception {
        MainActivity[] main = new MainActivity[1];
        MainFragment tab = openMetroTab(main);
        MetroBottomSheetFragment taipei = (MetroBottomSheetFragment) tab.getPage(0);
        await(() -> taipei.arrivals != null && taipei.bikeList != null);
        tab.handleMetroEvent(2);
        MetroBikeFragment danhai = (MetroBikeFragment) tab.getPage(2);
        await(() -> danhai.views != null);
        danhai.binding.metroView.selectStation(0, 0, false, false);
        await(() -> danhai.timetables != null && danhai.bikeList != null);
        tab.handleMetroEvent(1);
        MetroFragment kaohsiung = (MetroFragment) tab.getPage(1);
        await(() -> kaohsiung.layout != null);
        kaohsiung.setLocation(22.6314, 120.3019);
        await(() -> kaohsiung.arrivals != null && kaohsiung.nearbyBikes != null);

        // Captures each page's lists and countdowns while Kaohsiung is the page shown. After 20 s,
        // unchanged references show that the hidden pages neither reloaded nor replaced their
        // countdowns.
        Object[] taipeiShown = {taipei.arrivals, taipei.bikeList, taipei.metroCountdown, taipei.bikeCountdown};
        Object[] danhaiShown = {danhai.timetables, danhai.bikeList, danhai.timetableCountdown, danhai.bikeCountdown};
        idleSeconds(20);
        assertArrayEquals(taipeiShown, new Object[]{taipei.arrivals, taipei.bikeList, taipei.metroCountdown, taipei.bikeCountdown});
        assertArrayEquals(danhaiShown, new Object[]{danhai.timetables, danhai.bikeList, danhai.timetableCountdown, danhai.bikeCountdown});

        // Showing Taipei again puts Kaohsiung to rest, so its values must now stay the same while
        // Taipei's lists are replaced by a reload.
        tab.handleMetroEvent(0);
        Object[] kaohsiungShown = {kaohsiung.arrivals, kaohsiung.nearbyBikes, kaohsiung.bikeCountdown, kaohsiung.countdown};
        idleSeconds(20);
        assertArrayEquals(kaohsiungShown, new Object[]{kaohsiung.arrivals, kaohsiung.nearbyBikes, kaohsiung.bikeCountdown, kaohsiung.countdown});
        // assertNotSame compares identity: a reload gives new list objects even when their content
        // is equal.
        assertNotSame(taipeiShown[0], taipei.arrivals);
        assertNotSame(taipeiShown[1], taipei.bikeList);
        tab.handleMetroEvent(2);
        idleSeconds(20);
        assertNotSame(danhaiShown[0], danhai.timetables);
        tab.handleMetroEvent(1);
        idleSeconds(20);
        assertNotSame(kaohsiungShown[0], kaohsiung.arrivals);
        assertNotSame(kaohsiungShown[1], kaohsiung.nearbyBikes);
    }

    public static void idleSeconds(int seconds) throws InterruptedException {
        // Runs seconds * 2 steps of 500 ms of looper time, each followed by a 20 ms sleep for
        // network replies; for 20 that is 40 steps, or 20 s on Robolectric's clock.
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    public static void foldArrivals(RecyclerView list) {
        // Clicking row 0 folds the next trains; laying out again rebinds the rows that are left.
        layoutAll(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        layoutAll(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
            // Rows with NO_POSITION are being removed and are skipped; every other row must have
            // the view type the adapter now gives for its position.
            if (row.getAdapterPosition() != RecyclerView.NO_POSITION) {
                assertEquals(list.getAdapter().getItemViewType(row.getAdapterPosition()), row.getItemViewType());
            }
        }
    }

    /**
     * A station picked while the last one's trains and bikes are on their way shows its own: the
     * late answers for the last station are dropped, on each map.
     */
    @Test
    public void pickStationWhileLoading() throws Exception {
        MainActivity[] main = new MainActivity[1];
        MainFragment tab = openMetroTab(main);
        MetroBottomSheetFragment taipei = (MetroBottomSheetFragment) tab.getPage(0);
        await(() -> taipei.arrivals != null && taipei.bikeList != null);
        int[] xiangshan = TaipeiMetroView.findStation("象山");
        int[] taipeiMain = TaipeiMetroView.findStation("台北車站");
        // Xiangshan is picked first and Taipei Main second, so Xiangshan's answers arrive last.
        answerLate(() -> taipei.binding.metroView.selectStation(xiangshan[0], xiangshan[1], false, false),
                () -> taipei.binding.metroView.selectStation(taipeiMain[0], taipeiMain[1], false, false),
                () -> taipei.arrivals != null && taipei.bikeList != null);
        // Taipei Main's counts, not Xiangshan's, show that the late answers were dropped.
        assertEquals(4, taipei.arrivals.size());
        assertEquals("500101001", taipei.bikeList.get(0).getStationId());

        tab.handleMetroEvent(1);
        MetroFragment kaohsiung = (MetroFragment) tab.getPage(1);
        await(() -> kaohsiung.layout != null && kaohsiung.layout.viewEmpty.getVisibility() == View.VISIBLE);
        int[] formosa = KaohsiungMetroView.findStationById("R10");
        // Kaohsiung cell (0, 0) first, then R10, whose nearby bike station must come out as 5002.
        answerLate(() -> kaohsiung.binding.metroView.selectStation(0, 0, false, false),
                () -> kaohsiung.binding.metroView.selectStation(formosa[0], formosa[1], false, false),
                () -> kaohsiung.arrivals != null && kaohsiung.nearbyBikes != null);
        assertEquals(4, kaohsiung.arrivals.size());
        assertEquals("5002", kaohsiung.nearbyBikes.get(0).getStationId());

        tab.handleMetroEvent(2);
        MetroBikeFragment danhai = (MetroBikeFragment) tab.getPage(2);
        await(() -> danhai.views != null);
        // Kanding, the end of the line, then Hongshulin; no bikes stand near either, so the trains tell
        answerLate(() -> danhai.binding.metroView.selectStation(0, 10, false, false),
                () -> danhai.binding.metroView.selectStation(0, 0, false, false),
                () -> danhai.timetables != null);
        assertEquals(2, danhai.timetables.size());
        assertEquals("崁頂", danhai.timetables.get(0).getDestination());
    }

    /**
     * Picks a station, then another while the first one's answers are held back, and lets those
     * answers come once the second one's are shown.
     */
    public static void answerLate(Runnable first, Runnable second, BooleanSupplier secondShown) throws Exception {
        // Keeps the shared client so it can be restored. newBuilder shares the dispatcher, so
        // runningCallsCount on the original also counts the held calls.
        OkHttpClient client = TrainApi.getClient();
        CountDownLatch held = new CountDownLatch(1);
        TrainApi.client = client.newBuilder().addInterceptor(chain -> {
            try {
                // Every call made through this client blocks here for up to 10 s. An interrupt
                // becomes an IOException, which OkHttp reports as a failed call.
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        }).build();
        first.run();
        // Lets the first pick start its requests, which then block. The plain client is put back
        // before the second pick, so its requests go straight through.
        shadowOf(Looper.getMainLooper()).idle();
        TrainApi.client = client;
        second.run();
        await(secondShown);
        // Releases the held calls only once the second station's results are on screen.
        held.countDown();
        // Waits until the released calls are done, then idles so that their callbacks run before
        // the caller's assertions.
        while (client.dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After the last train the next one is the first of the morning, as a clock time; just after
     * midnight the late trains of the day before still come.
     */
    @Test
    public void nextTrainsAroundMidnight() throws Exception {
        // A generic one-slot array, filled by the callback with the first answer.
        List<TimetableEntry>[] answer = new List[1];
        // At 01:30 the last train has gone, so Hongshulin's next trains come as the clock times
        // 06:00 and 06:10.
        backend.at("2024-05-07T01:30:00");
        TrainApi.fetchMetroArrivals(app, "紅樹林", "Hongshulin", "V01", new MetroArrivalCallback() {
            @Override
            public void onSuccess(List<TimetableEntry> success) {
                answer[0] = success;
            }
        });
        await(() -> answer[0] != null);
        assertEquals("06:00", answer[0].get(0).getTime());
        assertEquals("06:10", answer[0].get(1).getTime());

        answer[0] = null;
        // At 00:15 a late train toward 象山 is still 5 minutes away, while 淡水 shows its first
        // morning train at 06:14. Entries to other destinations are not checked.
        backend.at("2024-05-07T00:15:00");
        TrainApi.fetchMetroArrivals(app, "台北車站", "Taipei Main Station", "R10", new MetroArrivalCallback() {
            @Override
            public void onSuccess(List<TimetableEntry> success) {
                answer[0] = success;
            }
        });
        await(() -> answer[0] != null);
        for (TimetableEntry train : answer[0]) {
            if (train.getDestination().equals("象山")) {
                assertEquals("5分", train.getTime());
            } else if (train.getDestination().equals("淡水")) {
                assertEquals("06:14", train.getTime());
            }
        }
    }
}
