/*
 * Tests RouteRepository against a LitePal database loaded from assets by XmlAssetLoader. It covers
 * saving a route with a subpath, finding routes with and without the V2 filter, and checking stop
 * collections. Lookups answer through a RouteCallback that appends each result, including null, to
 * loaded. lastLoaded drains the query executor and the main looper before reading the latest
 * answer.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopCollectionModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.FluentQuery;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteRepositoryTest {

    private final List<BusRouteModel> loaded = new ArrayList<>();

    /**
     * Every delivered route is appended, null included, so the last element is always the most
     * recent answer.
     */
    private final RouteCallback callback = new RouteCallback() {
        @Override
        public void onRouteLoaded(BusRouteModel route) {
            loaded.add(route);
        }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The database is initialised before the assets are loaded into it, and the load must
        // report success.
        LitePal.initialize(context);
        assertTrue(XmlAssetLoader.load(context));
    }

    /**
     * Waits for the background queries, then delivers their results on the main thread.
     */
    private BusRouteModel lastLoaded() throws Exception {
        // An empty task is submitted and awaited after the queued queries, then idling the main
        // looper delivers the callbacks they posted.
        FluentQuery.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Throws if no callback has run yet.
        return loaded.get(loaded.size() - 1);
    }

    @Test
    public void saveRouteWithSubpathAddsTheWayBackOnce() {
        // The same route is saved twice to show that the second save adds no copies.
        for (int i = 0; i < 2; i++) {
            BusRouteModel route = new BusRouteModel();
            route.setZAREA(9);
            route.setZROUTE_ID("181300");
            route.setZSUBPATH_ID("181301");
            route.setZROUTE_NAME_ZH("1813");
            route.setZDEPARTURE_NAME_ZH("臺北");
            route.setZDESTINATION_NAME_ZH("基隆");
            route.setZIS_V2(1);
            route.setZIS_ONLINE(true);
            RouteRepository.saveRouteWithSubpath(route);
        }

        assertEquals(1, LitePal.where("ZROUTE_ID = ?", "181300").count(BusRouteModel.class));
        // The return route is stored under the subpath ID with departure and destination swapped,
        // go-back set to 1, and the online flag carried over.
        List<BusRouteModel> back = LitePal.where("ZROUTE_ID = ?", "181301").find(BusRouteModel.class);
        assertEquals(1, back.size());
        assertEquals("基隆", back.get(0).getZDEPARTURE_NAME_ZH());
        assertEquals(1, back.get(0).getZROUTE_GO_BACK());
        assertTrue(back.get(0).isZIS_ONLINE());
    }

    @Test
    public void queryRouteFindsV2RoutesOnlyUnlessForced() throws Exception {
        RouteRepository.findRouteById("10912", 1, callback);
        assertEquals("忠孝幹線", lastLoaded().getZROUTE_NAME_ZH());

        BusRouteModel old = new BusRouteModel();
        old.setZAREA(1);
        old.setZROUTE_ID("old");
        old.save();
        // This route has no V2 flag, so it is found only when the third argument is true.
        RouteRepository.queryRoute("old", "1", false, false, callback);
        assertNull(lastLoaded());
        RouteRepository.queryRoute("old", "1", true, false, callback);
        assertEquals("old", lastLoaded().getZROUTE_ID());

        // Route 10912, found above with area 1, yields null when the area argument is "Taipei".
        RouteRepository.queryRoute("10912", "Taipei", false, false, callback);
        assertNull(lastLoaded());
    }

    @Test
    public void stopCollectionChecksMatchTheCollection() {
        BusStopCollectionModel stop = new BusStopCollectionModel();
        stop.collectionId = "work";
        stop.routeID = "10912";
        stop.stopID = "10912003";
        stop.area = "1";
        stop.save();

        // A match needs the same collection ID, since "all" does not match "work". Changing goBack
        // to 1 also breaks the match, so goBack is part of the lookup.
        assertTrue(RouteRepository.hasStopCollection(stop));
        assertTrue(RouteRepository.hasStopCollectionInSet(stop, "work"));
        assertFalse(RouteRepository.hasStopCollectionInSet(stop, "all"));
        stop.goBack = 1;
        assertFalse(RouteRepository.hasStopCollection(stop));
    }
}
