/*
 * Rebuilds the route database from bundled assets. load reads the route JSON array, deletes the
 * existing BusData.db file and saves one BusRouteModel per array element through LitePal.
 * toRouteModel maps each JSON field to a model column, with defaults for the fields that are
 * absent. openStream separately exposes litepal.xml from the assets of LitePal's context.
 */
package eldevik.busplus;

import android.content.Context;

import eldevik.busplus.models.BusRouteModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * The bundled route database: litepal.xml names its version, update_routes_cache.txt holds the
 * route list (the route-list API's JSON) it is filled from.
 */
public class XmlAssetLoader {

    /**
     * The caller owns the returned stream and must close it.
     */
    public static InputStream openStream() throws IOException {
        return LitePal.getContext().getAssets().open("litepal.xml");
    }

    /**
     * Replaces the route database with a new one holding the bundled routes, all offline
     * (ZIS_ONLINE = 0). Returns true when routes were stored.
     */
    public static boolean load(Context context) {
        try {
            // The asset is read and parsed before anything is deleted. A missing or malformed file
            // returns false and leaves the existing database in place.
            JSONArray routes = new JSONArray(AssetUtils.readAsset(context, "update_routes_cache.txt"));
            LitePal.useDefault();
            // From here on the old data is gone. An element that is not a JSON object makes
            // getJSONObject throw, which also returns false, but after the deletion. An empty
            // array stores nothing and likewise returns false.
            context.deleteDatabase("BusData.db");

            List<BusRouteModel> busRouteModels = new ArrayList<>();
            for (int i = 0; i < routes.length(); i++) {
                busRouteModels.add(toRouteModel(routes.getJSONObject(i)));
            }
            LitePal.saveAll(busRouteModels);
            return !busRouteModels.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A route of the route-list API's JSON as a route row.
     */
    public static BusRouteModel toRouteModel(JSONObject route) {
        int area = route.optInt("area");
        BusRouteModel busRouteModel = new BusRouteModel();
        busRouteModel.setZAREA(area);
        // routeId is preferred whenever the key exists, and subRouteId is used only when it is
        // absent.
        busRouteModel.setZROUTE_ID(route.has("routeId") ? route.optString("routeId") : route.optString("subRouteId"));
        // Unlike the fields below, which fall back to null, a missing routeNameZh becomes an empty
        // string.
        busRouteModel.setZROUTE_NAME_ZH(route.optString("routeNameZh"));
        busRouteModel.setZROUTE_NAME_EN(route.optString("routeNameEn", null));
        busRouteModel.setZDEPARTURE_NAME_ZH(route.optString("departureStopNameZh", null));
        busRouteModel.setZDEPARTURE_NAME_EN(route.optString("departureStopNameEn", null));
        busRouteModel.setZDESTINATION_NAME_ZH(route.optString("destinationStopNameZh", null));
        busRouteModel.setZDESTINATION_NAME_EN(route.optString("destinationStopNameEn", null));
        busRouteModel.setZROUTE_FULL_PATH(route.optString("routePath", null));
        busRouteModel.setZROUTE_DESCRIPTION(route.optString("headSign", null));
        busRouteModel.setZPROVIDER_NAME(route.optString("department", null));
        busRouteModel.setZTICKET_DESCRIPTION_ZH(route.optString("ticketPriceDescription", null));
        busRouteModel.setZROUTE_BRANCH(route.optString("routeBranch", null));
        // A missing direction becomes 0, a missing isDoubleSided becomes 0, and a missing area
        // becomes 0.
        busRouteModel.setZROUTE_GO_BACK(route.optInt("direction"));
        busRouteModel.setZISDOUBLESIDED(route.optBoolean("isDoubleSided") ? 1 : 0);
        // An explicit isV2 wins. Without it, the area decides, e.g. area 0 when area itself is
        // missing, checked as the string "0".
        busRouteModel.setZIS_V2(route.optBoolean("isV2", AreaUtil.isV2Area(Integer.toString(area))) ? 1 : 0);
        busRouteModel.setZIS_SCIENCE_PARK_BUS_ROUTE(route.optBoolean("isScienceParkBusRoute"));
        return busRouteModel;
    }
}
