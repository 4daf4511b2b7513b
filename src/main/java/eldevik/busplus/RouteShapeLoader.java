/*
 * Fetches bus route data from a remote query service on one shared OkHttp client: a route's stop
 * names and coordinates, the arrival text for one stop, and a timeline of stops with their cars.
 * Each fetch sends a GET with the device user agent, runs it asynchronously, and reports through a
 * callback. When the arrival or stop-list request fails, those methods pass the same arguments on
 * to TrainApi. With no shape, fetchStopList first calls fetchRouteCoordinates, and its listener
 * calls fetchStopList again with the coordinates. convertArrivalText turns the server's arrival
 * text into shorter labels or minute counts for both paths.
 */
package eldevik.busplus;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import eldevik.busplus.models.BusStopCollectionModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads route shapes, arrival times and stop lists from the taiwanbus.tw query endpoint, and hands
 * any failed request or parse over to the TrainApi equivalents.
 */
public class RouteShapeLoader {
    /**
     * Shared by all three fetch methods. getClient creates it on first use, and createClient
     * replaces it whenever it is called.
     */
    public static OkHttpClient client;

    /**
     * Used by both arrival paths so their text goes through the same conversion. For example,
     * "1時5分" becomes "65分".
     */
    public static String parseArrivalText(String rawText) {
        return convertArrivalText(rawText);
    }

    /**
     * Builds the client lazily, so no client exists until the first request.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            createClient();
        }
        return client;
    }

    /**
     * Sends a type=5 query. Stop names from the "line" array go to callback.onSuccess before the
     * "stop" array is read. The coordinates then go to listener.onSuccess. A bad status, a parse
     * error or a network error calls callback.onFailure.
     */
    public static void fetchRouteCoordinates(String routeKey, RouteShapeCallback callback, ShapeListener listener) {
        Request request = new Request.Builder()
                .header("User-Agent", getUserAgent())
                .url(ServerUrl.of(String.format(Locale.getDefault(), "https://www.taiwanbus.tw/eBUSPage/Query/ws/getRData.ashx?type=5&key=%s", routeKey)))
                .get()
                .build();
        FirebasePerfOkHttpClient.enqueue(getClient().newCall(request), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() == 200 && response.body() != null) {
                        // peekBody reads the whole body without consuming it, and the finally
                        // block closes the response on every path.
                        String result = response.peekBody(Long.MAX_VALUE).string();
                        JSONObject rootObj = new JSONObject(result);
                        JSONArray lineArray = rootObj.getJSONObject("data").getJSONArray("line");
                        List<String> stopNames = new ArrayList<>();
                        for (int i = 0; i < lineArray.length(); i++) {
                            // Each line entry must have an "li" string. If one lacks it, getString
                            // throws and the catch calls callback.onFailure.
                            stopNames.add(lineArray.getJSONObject(i).getString("li"));
                        }
                        callback.onSuccess(stopNames);

                        JSONArray stopArray = rootObj.getJSONObject("data").getJSONArray("stop");
                        List<LatLng> coordinates = new ArrayList<>();
                        for (int i = 0; i < stopArray.length(); i++) {
                            JSONObject item = stopArray.getJSONObject(i);
                            // A value such as "121.5.3" splits into three parts and parses as
                            // 121.5. A value with one dot or none parses directly. A non-numeric
                            // value throws, which ends in callback.onFailure.
                            String latStr = item.getString("lat");
                            String lonStr = item.getString("lon");
                            // Values with more than one dot keep only the integer and first fractional part
                            double lat = latStr.contains(".") && latStr.split("\\.").length > 2 ?
                                    Double.parseDouble(
                                            latStr.split("\\.")[0] + "." + latStr.split("\\.")[1]
                                    ) : Double.parseDouble(latStr);
                            double lon = lonStr.contains(".") && lonStr.split("\\.").length > 2 ?
                                    Double.parseDouble(
                                            lonStr.split("\\.")[0] + "." + lonStr.split("\\.")[1]
                                    ) : Double.parseDouble(lonStr);
                            coordinates.add(new LatLng(lat, lon));
                        }
                        // The coordinates come in the order of the stop array. fetchStopList
                        // depends on that order to pair them with its stops by index.
                        listener.onSuccess(coordinates);
                    } else {
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    callback.onFailure();
                } finally {
                    // Closing here frees the connection after success, a bad status or a parse
                    // error.
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and the 3-second timeouts set in createClient both arrive here.
                callback.onFailure();
            }
        });
    }

    /**
     * Looks up the arrival text for one stop, matching by stop id first and then by stop title. A
     * non-200 response, a parse error, a network failure or no match all defer to
     * TrainApi.fetchStopEta with the same arguments.
     */
    public static void fetchArrivalTime(Context context, String routeId, String routeKey, String stopId, String stopTitle,
                                        int direction, boolean showEntire, boolean debug, BusStopCallback callback) {
        Request request = new Request.Builder()
                .header("User-Agent", getUserAgent())
                .url(ServerUrl.of(String.format(Locale.getDefault(), "https://www.taiwanbus.tw/eBUSPage/Query/ws/getRData.ashx?type=4&key=%s", routeKey)))
                .get()
                .build();
        FirebasePerfOkHttpClient.enqueue(getClient().newCall(request), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Set once a stop matches, so the name pass and the TrainApi fallback are
                    // skipped.
                    boolean jumped = false;
                    if (response.code() == 200 && response.body() != null) {
                        String result = response.peekBody(Long.MAX_VALUE).string();
                        JSONObject rootObj = new JSONObject(result);
                        JSONArray dataArray = rootObj.getJSONArray("data");
                        // last holds the ptime of the first row in the current idx group, and
                        // later rows with the same idx reuse it. For rows with idx "1", "1", "2",
                        // the second row reports the first row's ptime.
                        String last = "";
                        String lastIndex = "";
                        // Match by stop id first, then fall back to the stop name
                        for (int i = 0; i < dataArray.length(); ++i) {
                            JSONObject item = dataArray.getJSONObject(i);
                            String mainIndex = item.getString("idx");
                            if (!lastIndex.equals(mainIndex)) {
                                lastIndex = mainIndex;
                                last = item.getString("ptime");
                            }
                            // The id is compared exactly, and the first matching row wins.
                            if (item.getString("sid").equals(stopId)) {
                                BusStopCollectionModel model = new BusStopCollectionModel();
                                model.stopID = stopId;
                                model.time = BusDataHelper.formatArrivalTime(context, parseArrivalText(last));
                                callback.onSuccess(model);
                                jumped = true;
                                break;
                            }
                        }

                        // Reset so the name pass rebuilds the group times from the first row,
                        // without carrying over state from the id pass.
                        last = "";
                        lastIndex = "";
                        // The !jumped condition skips this whole pass when the id pass already
                        // found a match.
                        for (int i = 0; i < dataArray.length() && !jumped; ++i) {
                            JSONObject item = dataArray.getJSONObject(i);
                            String mainIndex = item.getString("idx");
                            if (!lastIndex.equals(mainIndex)) {
                                lastIndex = mainIndex;
                                last = item.getString("ptime");
                            }
                            if (item.getString("na").equals(stopTitle)) {
                                BusStopCollectionModel model = new BusStopCollectionModel();
                                // The caller's stopId is reported even when the match was made by
                                // name. The model therefore keeps the id the caller asked for.
                                model.stopID = stopId;
                                model.time = BusDataHelper.formatArrivalTime(context, parseArrivalText(last));
                                callback.onSuccess(model);
                                jumped = true;
                                break;
                            }
                        } // can't find

                        // The stop is missing from both passes, so TrainApi gets a chance to
                        // answer.
                        if (!jumped) {
                            TrainApi.fetchStopEta(context, routeId, routeKey, stopId, direction, showEntire, debug, callback);
                        }
                    } else {
                        TrainApi.fetchStopEta(context, routeId, routeKey, stopId, direction, showEntire, debug, callback);
                    }
                } catch (Exception e) {
                    // Any JSON error, such as a missing "idx", "sid" or "ptime", ends up here.
                    TrainApi.fetchStopEta(context, routeId, routeKey, stopId, direction, showEntire, debug, callback);
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                TrainApi.fetchStopEta(context, routeId, routeKey, stopId, direction, showEntire, debug, callback);
            }
        });
    }

    /**
     * Builds the ordered stop list with the cars at or approaching each stop. With no route shape,
     * the shape is fetched first and this method runs again with it. Every failure path defers to
     * TrainApi.fetchStops.
     */
    public static void fetchStopList(Context context, int carsCol, String routeKey, int direction, boolean showEntire,
                                     boolean debug, List<LatLng> routeShape, TimelineLoadCallback callback) {
        // Without a shape, one coordinate request runs first. Only a successful one comes back
        // here, with a non-null list, so the shape request is made at most once per call.
        if (routeShape == null) {
            fetchRouteCoordinates(routeKey, new RouteShapeCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();

                    // Without a shape, the whole stop list comes from TrainApi instead.
                    TrainApi.fetchStops(context, carsCol, routeKey, direction, showEntire, debug, callback);
                }
            }, new ShapeListener() {
                @Override
                public void onSuccess(List<LatLng> latLngs) {
                    super.onSuccess(latLngs);

                    // Calling this method again with the coordinates takes the else branch below.
                    fetchStopList(context, carsCol, routeKey, direction, showEntire, debug, latLngs, callback);
                }
            });
        } else {
            // Uses the same type=4 query as fetchArrivalTime, but reads every row instead of
            // searching for one stop.
            Request request = new Request.Builder()
                    .header("User-Agent", getUserAgent())
                    .url(ServerUrl.of(String.format(Locale.getDefault(), "https://www.taiwanbus.tw/eBUSPage/Query/ws/getRData.ashx?type=4&key=%s", routeKey)))
                    .get()
                    .build();
            FirebasePerfOkHttpClient.enqueue(getClient().newCall(request), new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (response.code() == 200 && response.body() != null) {
                            String result = response.peekBody(Long.MAX_VALUE).string();
                            JSONObject rootObj = new JSONObject(result);
                            JSONArray dataArray = rootObj.getJSONArray("data");
                            List<TimelineStop> items = new ArrayList<>();
                            // Holds every car number already placed, so a car listed on several
                            // rows is attached to just one stop.
                            List<String> addedCar = new ArrayList<>();
                            String lastIndex = "";
                            // Sequence numbers start at 1 and go up once per idx group, not once
                            // per row.
                            int stopIndex = 1;
                            for (int i = 0; i < dataArray.length(); ++i) {
                                TimelineStop item = new TimelineStop();
                                JSONObject o = dataArray.getJSONObject(i);
                                String mainIndex = o.getString("idx");
                                // Only the first row of each idx group becomes a TimelineStop, and
                                // later rows with the same idx are ignored.
                                if (!mainIndex.equals(lastIndex)) {
                                    lastIndex = mainIndex;
                                    // optString gives an empty string when "na" is missing. The
                                    // other fields use getString, so a missing one throws and the
                                    // whole list falls back to TrainApi.
                                    item.name = o.optString("na");
                                    item.nameEn = o.getString("ena");
                                    item.stopId = o.getString("sid");
                                    item.sequence = stopIndex;
                                    ++stopIndex;
                                    item.direction = direction;

                                    String latStr = o.getString("lat");
                                    String lonStr = o.getString("lon");
                                    // Values with more than one dot keep only the integer and first fractional part
                                    if (latStr.contains(".") && latStr.split("\\.").length > 2) {
                                        item.lat = Double.parseDouble(
                                                latStr.split("\\.")[0] + "." + latStr.split("\\.")[1]
                                        );
                                    } else {
                                        item.lat = Double.parseDouble(latStr);
                                    }
                                    if (lonStr.contains(".") && lonStr.split("\\.").length > 2) {
                                        item.lng = Double.parseDouble(
                                                lonStr.split("\\.")[0] + "." + lonStr.split("\\.")[1]
                                        );
                                    } else {
                                        item.lng = Double.parseDouble(lonStr);
                                    }
                                    // Each stop takes its status from the first row of its group,
                                    // the same rule fetchArrivalTime uses.
                                    item.statusText = parseArrivalText(o.getString("ptime"));
                                    item.estimate = BusDataHelper.parseArrivalMinutes(item.statusText);

                                    item.cars = new ArrayList<>();
                                    item.passingCars = new ArrayList<>();
                                    String car = o.getString("car");
                                    // A car is placed only on the first row that lists it, whether
                                    // or not that row is used.
                                    if (!TextUtils.isEmpty(car) && !addedCar.contains(car)) {
                                        TimelineStop.TimelineItem carInfo = new TimelineStop.TimelineItem();
                                        carInfo.carNo = car;
                                        // The icon flag is true only when "t" is exactly "1".
                                        carInfo.hasIcon = o.getString("t").equals("1");
                                        // A car with an estimate of 0 counts as at this stop.
                                        // Otherwise it is added to the previous stop's
                                        // passingCars. On the first row there is no previous stop,
                                        // so the car is recorded in addedCar but shown nowhere.
                                        if (item.estimate == 0) {
                                            item.cars.add(carInfo);
                                        } else if (i > 0) {
                                            items.get(items.size() - 1).passingCars.add(carInfo);
                                        }
                                        addedCar.add(car);
                                    }
                                    // This runs after the cars are placed, so a car on such a stop
                                    // still goes to the previous stop as passing.
                                    if (item.estimate == -5) {
                                        item.estimate = 0;
                                    }
                                    items.add(item);
                                }
                            }

                            // Use the route shape coordinates when they line up with the stops
                            if (routeShape.size() == items.size()) {
                                // With 30 stops and 30 shape points, each stop takes the point at
                                // its own index. With 29 points, every stop keeps the lat and lng
                                // from its row.
                                for (int i = 0; i < items.size(); ++i) {
                                    items.get(i).lat = routeShape.get(i).latitude;
                                    items.get(i).lng = routeShape.get(i).longitude;
                                }
                            }
                            // This is called once, with the stops in server order. An empty data
                            // array gives an empty list rather than a fallback.
                            callback.onLoaded(items);
                        } else {
                            // A bad status, a parse error or a network failure here all give the
                            // full TrainApi stop list with the same arguments.
                            TrainApi.fetchStops(context, carsCol, routeKey, direction, showEntire, debug, callback);
                        }
                    } catch (Exception e) {
                        TrainApi.fetchStops(context, carsCol, routeKey, direction, showEntire, debug, callback);
                    } finally {
                        response.close();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    TrainApi.fetchStops(context, carsCol, routeKey, direction, showEntire, debug, callback);
                }
            });
        }
    }

    /**
     * Returns the JVM's "http.agent" system property, which is sent as the User-Agent header on
     * every request.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Any call replaces the shared client. The builder follows redirects, including switches
     * between HTTP and HTTPS.
     */
    public static void createClient() {
        // Timeouts of 3 seconds keep a slow server from delaying the TrainApi fallback for
        // long.
        client = new OkHttpClient().newBuilder().followRedirects(true).followSslRedirects(true)
                .connectTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
    }

    /**
     * A switch on a String throws NullPointerException when the text is null, so callers must pass
     * non-null text. Four exact texts map to fixed labels, and any other text is handled by the
     * default branch.
     */
    public static String convertArrivalText(String text) {
        switch (text) {
            case "不停靠":
                return "交管不停";
            case "尚未發車":
                return "未發車";
            case "即將進站":
                return "將到站";
            case "末班車駛離":
                return "末班已過";
            default:
                // Any text that contains this phrase gets the same label as the exact last-bus
                // case above.
                if (text.contains("末班資訊")) {
                    return "末班已過";
                }
                // The suffix is removed first, so text with no hour marker is returned without it.
                text = text.replace("發車", "");
                if (text.contains("時")) {
                    // The part before the hour marker must be an integer, or a
                    // NumberFormatException reaches the caller's catch. For "2時" this gives
                    // "120分".
                    int sum = Integer.parseInt(text.split("時")[0]) * 60;
                    if (text.contains("分")) {
                        // The part after the hour marker has the minute marker removed and is
                        // added to the total. So "1時5分" sums to 65.
                        sum += Integer.parseInt(text.split("時")[1].replace("分", ""));
                    }
                    return sum + "分";
                } else {
                    return text;
                }
        }
    }
}
