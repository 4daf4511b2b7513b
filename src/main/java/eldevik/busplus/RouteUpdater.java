/*
 * Keeps the local bus route table in step with the server's route list. fetchRoutes and
 * fetchRouteCount call the API asynchronously through one lazily built OkHttp client. updateRoutes
 * compares the downloaded array with the previous list, which is kept in a cache file that a
 * bundled asset seeds on first use. Routes missing from the new list are deleted through
 * collectRemovedRoutes, and new or changed routes are matched to existing rows and written. Each
 * change is saved as a RouteChangedModel with one shared timestamp, and the cache is replaced by
 * the new list when something changed or the JSON could not be read.
 */
package eldevik.busplus;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.RouteChangedModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class RouteUpdater {

    /**
     * Areas whose routes count as v2 when a route has no isV2 field, and whose branch is read from
     * routeBranch instead of being cut from the route id.
     */
    public static final List<Integer> v2AreaIds = Arrays.asList(7, 1, 2, 5, 4, 8, 6);

    public static final List<Integer> areaIds = Arrays.asList(7, 1, 2, 5, 4, 8, 6, 9);

    public static OkHttpClient httpClient;
    public static List<String> routeKeys = new ArrayList<>();

    /**
     * Compares old keys with the new list on area, route id and science park flag only. It deletes
     * the v2 database row of each route that has vanished and returns one type -1 record per
     * deleted row. The caller's oldRouteKeys list is changed in place: keys of vanished routes are
     * removed whether or not a row was found.
     */
    public static List<RouteChangedModel> collectRemovedRoutes(JSONArray newRoutes, long timestamp, List<String> oldRouteKeys) {
        List<RouteChangedModel> routeChangedModelList = new ArrayList<>();
        List<String> removeKeys = new ArrayList<>();
        try {
            List<String> newRouteKeys = new ArrayList<>();
            for (int i = 0; i < newRoutes.length(); i++) {
                JSONObject route = newRoutes.getJSONObject(i);
                int area = route.optInt("area");
                String routeKey;
                if (route.has("routeId"))
                    routeKey = route.optString("routeId");
                else
                    routeKey = route.optString("subRouteId");
                boolean isScienceParkBusRoute = route.optBoolean("isScienceParkBusRoute");
                // New keys have three parts, area:id:flag, such as 7:1234:1, while the old keys
                // built by updateRoutes also carry the name as their third part.
                newRouteKeys.add(area + ":" + routeKey + ":" + (isScienceParkBusRoute ? "1" : "0"));
            }

            for (String oldRouteKey : oldRouteKeys) {
                // Only the first two parts and the last character are read, so an old key
                // 7:1234:307:1 is looked up as 7:1234:1, and a renamed route is not treated as
                // removed here.
                String[] split = oldRouteKey.split(":");
                String areaStr = split[0];
                String routeKey = split[1];
                boolean isScienceParkBusRoute = oldRouteKey.endsWith("1");

                if (!newRouteKeys.contains(areaStr + ":" + routeKey + ":" + (isScienceParkBusRoute ? "1" : "0"))) {
                    BusRouteModel busRouteModel = LitePal.where(
                            "ZAREA = ? and ZROUTE_ID = ? and ZIS_V2 = 1 and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                            areaStr,
                            routeKey,
                            isScienceParkBusRoute ? "1" : "0"
                    ).findFirst(BusRouteModel.class);

                    if (busRouteModel != null) {
                        RouteChangedModel removeRouteChangedModel = new RouteChangedModel();
                        removeRouteChangedModel.setArea(busRouteModel.getZAREA());
                        removeRouteChangedModel.setRouteName(busRouteModel.getZROUTE_NAME_ZH());
                        removeRouteChangedModel.setRouteNameEn(busRouteModel.getZROUTE_NAME_EN());
                        removeRouteChangedModel.setType(-1);
                        removeRouteChangedModel.setTimestamp(timestamp);
                        routeChangedModelList.add(removeRouteChangedModel);

                        busRouteModel.delete();
                    }

                    removeKeys.add(oldRouteKey);
                }
            }
        } catch (JSONException ignored) {
        }

        // Runs even after a JSON error: rows deleted before it stay deleted and are still
        // returned, and their keys still leave oldRouteKeys. An error while building newRouteKeys
        // stops before anything is deleted.
        oldRouteKeys.removeAll(removeKeys);
        return routeChangedModelList;
    }

    /**
     * Requests the full route list and hands the parsed array to onSuccess. A network error, a
     * status other than 200 or a body that can't be parsed calls onFailure instead, and both run
     * on OkHttp's background callback thread.
     */
    public static void fetchRoutes(final Context context, final RoutesCallback callback) {
        Request request = new Request.Builder()
                .header("User-Agent", getUserAgent(context))
                .url(ServerUrl.of("https://apis.bus-plus.tw/v2/bus/routes/new?isScienceParkBusRoute=true"))
                .get()
                .build();

        FirebasePerfOkHttpClient.enqueue(getHttpClient().newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() != 200) {
                        callback.onFailure();
                        return;
                    }

                    // peekBody with Long.MAX_VALUE reads the whole body with no size cap; the
                    // finally block still closes the response.
                    String body = response.peekBody(Long.MAX_VALUE).string();
                    JSONArray newRoutes = new JSONArray(body);

                    callback.onSuccess(newRoutes);
                } catch (Exception e) {
                    callback.onFailure();
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Builds the shared client on first use and reuses it for every later request.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            createHttpClient();
        }

        return httpClient;
    }

    /**
     * Same request pattern as fetchRoutes, but the body must be a JSON object with an integer
     * count field; a missing count throws JSONException and ends in onFailure.
     */
    public static void fetchRouteCount(final Context context, final RouteCountCallback callback) {
        Request request = new Request.Builder()
                .header("User-Agent", getUserAgent(context))
                .url(ServerUrl.of("https://apis.bus-plus.tw/v2/bus/routes/count?isScienceParkBusRoute=true"))
                .get()
                .build();

        FirebasePerfOkHttpClient.enqueue(getHttpClient().newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() != 200) {
                        callback.onFailure();
                        return;
                    }

                    String body = response.peekBody(Long.MAX_VALUE).string();
                    JSONObject routeCount = new JSONObject(body);
                    callback.onSuccess(routeCount.getInt("count"));
                } catch (Exception e) {
                    callback.onFailure();
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Sent as the User-Agent header: the app's version name, a semicolon and space, then the
     * system http.agent property.
     */
    public static String getUserAgent(Context context) {
        return AppUtils.getVersionName(context) + "; " + System.getProperty("http.agent");
    }

    public static void createHttpClient() {
        // Retries on connection failure, follows redirects, and gives up after 30 seconds of
        // connecting, writing or reading.
        httpClient = new OkHttpClient().newBuilder()
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns the records of this run, removals first and then one type 1 record per added or
     * changed route; an empty list means nothing changed or the JSON could not be parsed.
     */
    public static List<RouteChangedModel> updateRoutes(Context context, JSONArray newRoutes) {
        long timestamp = System.currentTimeMillis();

        String oldRoutes = AssetUtils.readFile(context, "update_routes_cache.txt");
        // With no cache file yet, the bundled asset stands in for the previous list and is also
        // copied into the cache file.
        if (TextUtils.isEmpty(oldRoutes)) {
            oldRoutes = AssetUtils.readAsset(context, "update_routes_cache.txt");
            AssetUtils.writeFile(context, "update_routes_cache.txt", oldRoutes);
        }

        try {
            JSONArray oldJson = new JSONArray(oldRoutes);

            List<String> oldRouteKeys = new ArrayList<>();
            for (int i = 0; i < oldJson.length(); i++) {
                JSONObject route = oldJson.getJSONObject(i);
                int area = route.optInt("area");
                String routeKey;
                if (route.has("routeId"))
                    routeKey = route.optString("routeId");
                else
                    routeKey = route.optString("subRouteId");
                String routeName;
                // The name prefers routeDisplayName, then routeNameZh, then routeName; the new
                // routes use the same order so their keys compare alike.
                if (route.has("routeDisplayName"))
                    routeName = route.optString("routeDisplayName");
                else if (route.has("routeNameZh"))
                    routeName = route.optString("routeNameZh");
                else
                    routeName = route.optString("routeName");
                boolean isScienceParkBusRoute = route.optBoolean("isScienceParkBusRoute");
                // Old keys include the name so that a rename counts as a change: old 7:1234:307:0
                // against a new name 307A is updated below, while collectRemovedRoutes still sees
                // id 1234 and keeps it.
                oldRouteKeys.add(area + ":" + routeKey + ":" + routeName + ":" + (isScienceParkBusRoute ? "1" : "0"));
            }

            // Removals run first and prune oldRouteKeys before the new routes are checked against
            // it.
            List<RouteChangedModel> routeChangedModelList = new ArrayList<>(
                    collectRemovedRoutes(newRoutes, timestamp, oldRouteKeys)
            );
            List<BusRouteModel> busRouteModelList = new ArrayList<>();
            for (int i = 0; i < newRoutes.length(); i++) {
                JSONObject route = newRoutes.getJSONObject(i);
                String routeKey;
                if (route.has("routeId"))
                    routeKey = route.optString("routeId");
                else
                    routeKey = route.optString("subRouteId");
                String routeName;
                if (route.has("routeDisplayName"))
                    routeName = route.optString("routeDisplayName");
                else if (route.has("routeNameZh"))
                    routeName = route.optString("routeNameZh");
                else
                    routeName = route.optString("routeName");
                String routeDepartureZhName = route.optString("departureStopNameZh");
                String routeDepartureEnName = route.optString("departureStopNameEn");
                String routeDestinationZhName = route.optString("destinationStopNameZh");
                String routeDestinationEnName = route.optString("destinationStopNameEn");
                String routePath = route.optString("routePath");
                String headSign = route.optString("headSign");
                int area = route.optInt("area");
                boolean isScienceParkBusRoute = route.optBoolean("isScienceParkBusRoute");

                // A route whose area, id, name and flag all match the previous list is left
                // untouched and produces no record.
                if (oldRouteKeys.contains(area + ":" + routeKey + ":" + routeName + ":" + (isScienceParkBusRoute ? "1" : "0"))) {
                    continue;
                }
                // These two ids in area 20 are always skipped.
                if (area == 20 && (routeKey.equals("31") || routeKey.equals("21041"))) {
                    continue;
                }
                // A route with no id or no name is never written.
                if (TextUtils.isEmpty(routeKey) || TextUtils.isEmpty(routeName)) {
                    continue;
                }

                int direction = route.optInt("direction");
                boolean isDoubleSided = route.optBoolean("isDoubleSided");
                String department = route.optString("department");
                String ticketPriceDescription = route.optString("ticketPriceDescription");

                // For a non-v2 area, a six-character id 123456 gives branch 5, its fifth
                // character; areas 20 and 21 and shorter double-sided ids get no branch. v2 areas
                // take routeBranch only when ColorHelper.isNullOrMissing reports false.
                String branch = null;
                if (v2AreaIds.contains(area)) {
                    if (!ColorHelper.isNullOrMissing(route, "routeBranch")) {
                        branch = route.optString("routeBranch");
                    }
                } else if (isDoubleSided || routeKey.length() == 6) {
                    if (routeKey.length() == 6 && area != 20 && area != 21) {
                        branch = routeKey.substring(4, 5);
                    }
                }

                BusRouteModel busRouteModel;
                // A match by id comes first. Failing that, the route is matched by Chinese name,
                // direction and branch, so a route whose id changed updates its old row instead of
                // adding a duplicate. The id match keeps to rows of the v2 flag the route is saved
                // with below, so a changed non-v2 route updates its own row.
                String isV2 = (route.has("isV2") ? route.optBoolean("isV2") : v2AreaIds.contains(area)) ? "1" : "0";
                if (LitePal.where(
                        "ZAREA = ? and ZROUTE_ID = ? and ZIS_V2 = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                        Integer.toString(area),
                        routeKey,
                        isV2,
                        isScienceParkBusRoute ? "1" : "0"
                ).count(BusRouteModel.class) > 0) {
                    busRouteModel = LitePal.where(
                            "ZAREA = ? and ZROUTE_ID = ? and ZIS_V2 = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                            Integer.toString(area),
                            routeKey,
                            isV2,
                            isScienceParkBusRoute ? "1" : "0"
                    ).findFirst(BusRouteModel.class);
                } else if (TextUtils.isEmpty(branch)) {
                    busRouteModel = LitePal.where(
                            "ZAREA = ? and ZROUTE_NAME_ZH = ? and ZROUTE_GO_BACK = ? and ZIS_V2 = 1 and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                            Integer.toString(area),
                            routeName,
                            Integer.toString(direction),
                            isScienceParkBusRoute ? "1" : "0"
                    ).findFirst(BusRouteModel.class);
                } else {
                    busRouteModel = LitePal.where(
                            "ZAREA = ? and ZROUTE_NAME_ZH = ? and ZROUTE_GO_BACK = ? and ZROUTE_BRANCH = ? and ZIS_V2 = 1 and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                            Integer.toString(area),
                            routeName,
                            Integer.toString(direction),
                            branch,
                            isScienceParkBusRoute ? "1" : "0"
                    ).findFirst(BusRouteModel.class);
                }

                // When neither the id lookup nor the name lookup matches, a new row is created.
                if (busRouteModel == null) {
                    busRouteModel = new BusRouteModel();
                }

                // set route id after all lookups have completed.
                busRouteModel.setZROUTE_ID(routeKey);
                busRouteModel.setZROUTE_NAME_ZH(routeName);

                // Id, name, direction, area, both flags and double-sided are always written. The
                // fields below are set only when isNullOrMissing reports false for their key, so
                // otherwise an existing row keeps its stored value.
                if (!ColorHelper.isNullOrMissing(route, "routeNameEn"))
                    busRouteModel.setZROUTE_NAME_EN(route.optString("routeNameEn"));

                if (!ColorHelper.isNullOrMissing(route, "departureStopNameZh"))
                    busRouteModel.setZDEPARTURE_NAME_ZH(routeDepartureZhName);
                if (!ColorHelper.isNullOrMissing(route, "departureStopNameEn"))
                    busRouteModel.setZDEPARTURE_NAME_EN(routeDepartureEnName);
                if (!ColorHelper.isNullOrMissing(route, "destinationStopNameZh"))
                    busRouteModel.setZDESTINATION_NAME_ZH(routeDestinationZhName);
                if (!ColorHelper.isNullOrMissing(route, "destinationStopNameEn"))
                    busRouteModel.setZDESTINATION_NAME_EN(routeDestinationEnName);

                if (!ColorHelper.isNullOrMissing(route, "routePath"))
                    busRouteModel.setZROUTE_FULL_PATH(routePath);
                if (!ColorHelper.isNullOrMissing(route, "headSign"))
                    busRouteModel.setZROUTE_DESCRIPTION(headSign);
                if (!ColorHelper.isNullOrMissing(route, "department"))
                    busRouteModel.setZPROVIDER_NAME(department);
                if (!ColorHelper.isNullOrMissing(route, "ticketPriceDescription"))
                    busRouteModel.setZTICKET_DESCRIPTION_ZH(ticketPriceDescription);

                busRouteModel.setZROUTE_GO_BACK(direction);
                busRouteModel.setZAREA(area);
                // Follows the same rule as isV2 above, so the row is saved with the flag its id
                // lookup filtered on.
                if (route.has("isV2")) {
                    if (route.optBoolean("isV2")) busRouteModel.setZIS_V2(1);
                    else busRouteModel.setZIS_V2(0);
                } else {
                    if (v2AreaIds.contains(area)) busRouteModel.setZIS_V2(1);
                    else busRouteModel.setZIS_V2(0);
                }
                busRouteModel.setZIS_SCIENCE_PARK_BUS_ROUTE(isScienceParkBusRoute);
                busRouteModel.setZISDOUBLESIDED(isDoubleSided ? 1 : 0);

                // An empty branch leaves any stored branch unchanged.
                if (!TextUtils.isEmpty(branch)) {
                    busRouteModel.setZROUTE_BRANCH(branch);
                }

                // The name lookups above filter on ZIS_V2 = 1, so v2 rows held in this list stay
                // out of later matches in the same run until saveAll below. Non-v2 rows are saved
                // at once.
                if (busRouteModel.getZIS_V2() == 1) {
                    busRouteModelList.add(busRouteModel);
                } else {
                    busRouteModel.save();
                }

                // Type 1 marks an added or updated route, against -1 for removals.
                RouteChangedModel routeChangedModel = new RouteChangedModel();
                routeChangedModel.setArea(busRouteModel.getZAREA());
                routeChangedModel.setRouteName(busRouteModel.getZROUTE_NAME_ZH());
                routeChangedModel.setRouteNameEn(busRouteModel.getZROUTE_NAME_EN());
                routeChangedModel.setType(1);
                routeChangedModel.setTimestamp(timestamp);
                routeChangedModelList.add(routeChangedModel);
            }

            // The cache moves to the new list only when something changed, so an unchanged run
            // leaves the file as it was.
            if (routeChangedModelList.size() > 0) {
                LitePal.saveAll(routeChangedModelList);
                AssetUtils.writeFile(context, "update_routes_cache.txt", newRoutes.toString());
            }

            if (busRouteModelList.size() > 0) {
                // Writes the v2 rows held back in the loop in one batch.
                LitePal.saveAll(busRouteModelList);
            }

            return routeChangedModelList;
        } catch (JSONException e) {
            // On a JSON error, including an unreadable previous list, the cache is replaced by the
            // new list and no records are stored or returned. Deletions and non-v2 saves already
            // made stand, while held v2 rows are never saved.
            AssetUtils.writeFile(context, "update_routes_cache.txt", newRoutes.toString());
            return new ArrayList<>();
        }
    }
}
