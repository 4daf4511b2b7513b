/*
 * Robolectric tests of DbInitTask, which fills the LitePal route and stop tables either from the
 * bundled asset or from a stop database downloaded from the local BackendServer. Each test stores
 * a pref_db_version and seeds rows the task must handle: offline and online routes, and a user's
 * stop collection row. It then calls doInBackground directly on the test thread and checks the
 * tables by counting rows. setUp has to initialise LitePal before any test saves or queries,
 * because every step depends on the database being open.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.backend.BackendServer;
import eldevik.busplus.backend.BusEndpoint;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.util.SharedUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbInitTaskTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // LitePal needs the application context before any save() or where() call; without it the
        // seeding in each test fails at once.
        LitePal.initialize(context);
    }

    /**
     * Builds a minimal area-1, V2 route whose name is its id; the online flag decides its fate,
     * since the asset test expects offline rows to be replaced and online rows to be kept.
     */
    private static BusRouteModel route(String routeId, boolean online) {
        BusRouteModel route = new BusRouteModel();
        route.setZAREA(1);
        route.setZROUTE_ID(routeId);
        route.setZROUTE_NAME_ZH(routeId);
        route.setZIS_V2(1);
        route.setZIS_ONLINE(online);
        return route;
    }

    @Test
    public void assetInitReplacesTheRoutesAndKeepsTheUserRows() {
        // The same value is expected back from SharedUtil.getLastVersion at the end, so the task
        // carries the stored database version over to LitePal.
        PrefUtil.putInt(context, "pref_db_version", 68);
        route("stale", false).save();
        route("online", true).save();
        BusStopCollectionModel stop = new BusStopCollectionModel();
        stop.collectionId = "all";
        stop.routeID = "10912";
        stop.stopID = "10912003";
        stop.area = "1";
        stop.save();

        DbInitTask.DbInitListener listener = result -> { };
        // doInBackground runs synchronously here, so no executor or looper is involved and the
        // empty listener is never needed for the result.
        assertTrue(new DbInitTask(context, listener).doInBackground());

        // The 12 offline rows are the bundled set only: the seeded offline "stale" row is gone,
        // while the online row survives.
        assertEquals(12, LitePal.where("ZIS_ONLINE = 0").count(BusRouteModel.class));
        assertEquals(0, LitePal.where("ZROUTE_ID = ?", "stale").count(BusRouteModel.class));
        assertEquals(1, LitePal.where("ZROUTE_ID = ? and ZIS_ONLINE = 1", "online").count(BusRouteModel.class));
        BusRouteModel bundled = LitePal.where("ZAREA = ? and ZROUTE_ID = ?", "1", "10912").findFirst(BusRouteModel.class);
        assertEquals("忠孝幹線", bundled.getZROUTE_NAME_ZH());
        assertEquals("Taipei Main Station", bundled.getZDESTINATION_NAME_EN());
        assertEquals(1, bundled.getZISDOUBLESIDED());
        // The user's collection row is untouched by the route rebuild, still holding the stop id
        // it was saved with.
        List<BusStopCollectionModel> stops = LitePal.findAll(BusStopCollectionModel.class);
        assertEquals(1, stops.size());
        assertEquals("10912003", stops.get(0).stopID);
        assertEquals(68, SharedUtil.getLastVersion(null));
    }

    @Test
    public void downloadInstallsTheStopDatabaseAndKeepsTheUserRows() {
        BackendServer.start();
        PrefUtil.putInt(context, "pref_db_version", 68);
        BusStopCollectionModel stop = new BusStopCollectionModel();
        stop.collectionId = "all";
        stop.routeID = "10912";
        stop.save();

        List<Integer> progress = new ArrayList<>();
        DbInitTask.InstallProgressListener listener = new DbInitTask.InstallProgressListener() {
            @Override
            public void onResult(boolean result) {
            }

            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }
        };
        // Passing a URL chooses the download path instead of the bundled asset; the listener also
        // receives progress.
        DbInitTask task = new DbInitTask(context, BusEndpoint.STOP_DB_URL, listener);
        assertTrue(task.doInBackground());

        // 14 offline routes, unlike the asset test's 12, shows the tables were rebuilt from the
        // downloaded database and not from the asset.
        assertEquals(14, LitePal.where("ZIS_ONLINE = 0").count(BusRouteModel.class));
        assertEquals(1, LitePal.where("ZSTOP_ID = ? and ZSTOP_NAME_ZH = ?", "10912003", "永春").count(BusStopModel.class));
        assertEquals(1, LitePal.findAll(BusStopCollectionModel.class).size());
        // Progress reaches the listener through the main looper, so it has to be idled before the
        // last value, 100, can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }
}
