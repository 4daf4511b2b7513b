/*
 * Checks RouteUpdater against the test backend: counting the server's routes, downloading the
 * route list, and merging it into the LitePal route table and the cached route file. setUp
 * initialises LitePal and loads the bundled routes, so each test starts from that table. The tests
 * then edit the cache file and rows to set up a stale state before calling the updater. Callbacks
 * run asynchronously; their results go into lists that BackendRule.await polls.
 */
package eldevik.busplus;

import static org.junit.Assert.*;

import android.content.Context;

import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.RouteChangedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteUpdaterTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The Robolectric application, shared by LitePal, the asset loader and RouteUpdater.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // LitePal has to be initialised before XmlAssetLoader.load fills the route table from the
        // assets.
        LitePal.initialize(context);
        XmlAssetLoader.load(context);
    }

    /**
     * Returns the first count reported; a failure is recorded as -1, so a down server gives -1
     * instead of a wait that never ends.
     */
    private int serverCount() throws Exception {
        final List<Integer> counts = new ArrayList<>();
        RouteUpdater.fetchRouteCount(context, new RouteCountCallback() {
            @Override
            public void onSuccess(int count) {
                counts.add(count);
            }

            @Override
            public void onFailure() {
                counts.add(-1);
            }
        });
        BackendRule.await(() -> !counts.isEmpty());
        return counts.get(0);
    }

    private static int localCount() {
        // Counts only rows with ZIS_V2 = 1, the set the server's total is compared with.
        return LitePal.where("ZIS_V2 = 1").count(BusRouteModel.class);
    }

    @Test
    public void updateBringsTheLocalRoutesInStepWithTheServer() throws Exception {
        // The app last saw a list without routes 6000 and 6060 but with a route 10999 the server
        // no longer has.
        JSONArray cache = new JSONArray(AssetUtils.readAsset(context, "update_routes_cache.txt"));
        JSONArray old = new JSONArray();
        for (int i = 0; i < cache.length(); i++) {
            String id = cache.getJSONObject(i).getString("routeId");
            if (!id.equals("6000") && !id.equals("6060")) {
                old.put(cache.getJSONObject(i));
            }
        }
        old.put(new JSONObject().put("routeId", "10999").put("routeNameZh", "999").put("area", 1));
        AssetUtils.writeFile(context, "update_routes_cache.txt", old.toString());
        LitePal.deleteAll(BusRouteModel.class, "ZROUTE_ID = ? or ZROUTE_ID = ?", "6000", "6060");
        // The last entry of old is route 10999, saved as a table row to match the cache.
        XmlAssetLoader.toRouteModel(old.getJSONObject(old.length() - 1)).save();

        // HomeFragment's check: the server counts two routes the app skips.
        int total = serverCount();
        // Before the update the two counts must differ, so that the final equality proves the
        // update brought them in step.
        assertNotEquals(total, localCount() + 2);

        final List<List<RouteChangedModel>> changes = new ArrayList<>();
        RouteUpdater.fetchRoutes(context, new RoutesCallback() {
            @Override
            public void onSuccess(JSONArray routes) {
                // updateRoutes applies the downloaded list and returns the changes it made.
                changes.add(RouteUpdater.updateRoutes(context, routes));
            }
        });
        BackendRule.await(() -> !changes.isEmpty());

        List<String> reported = new ArrayList<>();
        for (RouteChangedModel change : changes.get(0)) {
            reported.add(change.getType() + " " + change.getRouteName());
        }
        // The removed route 10999 is reported with type -1 and its name 999; the two added routes,
        // named 60 and 0南, have type 1. Each change is also saved as a RouteChangedModel row.
        assertEquals("[-1 999, 1 60, 1 0南]", reported.toString());
        assertEquals(3, LitePal.count(RouteChangedModel.class));
        assertEquals(1, LitePal.where("ZROUTE_ID = ?", "6000").count(BusRouteModel.class));
        assertEquals(0, LitePal.where("ZROUTE_ID = ?", "10999").count(BusRouteModel.class));
        // No row is kept for area 20.
        assertEquals(0, LitePal.where("ZAREA = 20").count(BusRouteModel.class));
        assertEquals(total, localCount() + 2);
    }

    /**
     * A route outside the v2 areas that the server renames updates its own row.
     */
    @Test
    public void aRenamedRouteOutsideTheV2AreasKeepsOneRow() throws Exception {
        JSONObject route = new JSONObject().put("routeId", "9001").put("routeNameZh", "9001").put("area", 9);
        AssetUtils.writeFile(context, "update_routes_cache.txt", new JSONArray().put(route).toString());
        XmlAssetLoader.toRouteModel(route).save();
        // A copy of the route with a new name; the update must rename the one row with ZROUTE_ID
        // 9001 instead of adding a second.
        RouteUpdater.updateRoutes(context, new JSONArray().put(new JSONObject(route.toString()).put("routeNameZh", "9001區")));
        List<BusRouteModel> rows = LitePal.where("ZROUTE_ID = ?", "9001").find(BusRouteModel.class);
        assertEquals(1, rows.size());
        assertEquals("9001區", rows.get(0).getZROUTE_NAME_ZH());
    }

    @Test
    public void withNoServerBothCallsFail() throws Exception {
        // With the server down, fetchRoutes reports "routes" through onFailure and serverCount
        // returns -1.
        backend.serverDown();
        final List<String> failures = new ArrayList<>();
        RouteUpdater.fetchRoutes(context, new RoutesCallback() {
            @Override
            public void onFailure() {
                failures.add("routes");
            }
        });
        assertEquals(-1, serverCount());
        BackendRule.await(() -> !failures.isEmpty());
        assertEquals("[routes]", failures.toString());
    }
}
