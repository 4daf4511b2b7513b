package eldevik.busplus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.PersistentCookieStore;

import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.ArrivalNoticeModel;
import eldevik.busplus.models.BikeModel;
import eldevik.busplus.models.BikeNearbyWidgetModel;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.CollectionStatusModel;
import eldevik.busplus.models.NearestStopModel;
import eldevik.busplus.models.PredictionModel;
import eldevik.busplus.models.ProfileModel;
import eldevik.busplus.models.RouteGeoJsonModel;
import eldevik.busplus.models.TrainBookResultModel;
import eldevik.busplus.models.TrainModel;
import eldevik.busplus.models.TrainStopModel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's client of its own backend: GET requests answered with JSON, base URL through
 * ServerUrl. Every answer and every failure (no connection, an error status, a body that does not
 * parse) reaches the caller's callback on the main thread.
 */
public class TrainApi {

    /**
     * Every request URL starts from this base plus a path and goes through ServerUrl.of in url().
     */
    public static final String BASE_URL = "https://apis.bus-plus.tw/v2/";

    /**
     * Built on the first getClient() call and shared by every request. railwayClient is derived
     * from it.
     */
    public static OkHttpClient client;
    public static final Gson gson = new Gson();
    /**
     * Every callback, success or failure, is posted through this main-looper handler, so callers
     * may touch views directly.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    // bus

    /**
     * Routes by name (fullRoutes) and, apart from them, by end stop (abbrevRoutes), each as area
     * sections, the given area first.
     */
    public static void searchRoutes(final Context context, String query, List<String> areaMask, final String area,
                                    final SearchResultCallback callback) {
        get(url("bus/search", "keyword", query, "areas", TextUtils.join(",", areaMask), "area", area),
                new TypeToken<Map<String, List<BusRouteModel>>>() {}.getType(),
                (Map<String, List<BusRouteModel>> result) -> {
                    // Filters are collected only for the full routes; the abbreviated sections get
                    // a list that is thrown away.
                    List<RouteFilter> filters = new ArrayList<>();
                    // A key missing from the answer gives null, which toSections treats as no
                    // routes.
                    List<Object> fullRoutes = toSections(context, result.get("routes"), area, filters);
                    List<Object> abbrevRoutes = toSections(context, result.get("abbrevRoutes"), area, new ArrayList<>());
                    callback.onSearchCompleted(fullRoutes, abbrevRoutes, filters, true);
                }, callback::onOnlineSearchFailed);
    }

    public static void fetchStops(Context context, int area, String routeId, int direction, boolean isV2,
                                  boolean isScienceParkBusRoute, final TimelineLoadCallback callback) {
        get(url("bus/stops", "area", area, "routeId", routeId, "direction", direction, "isV2", isV2,
                        "isScienceParkBusRoute", isScienceParkBusRoute), TimelineStop[].class,
                (TimelineStop[] stops) -> callback.onLoaded(new ArrayList<>(Arrays.asList(stops))), callback::onError);
    }

    /**
     * The buses on the road of one direction of a route.
     */
    public static void fetchArrivals(Context context, int area, String routeId, int direction, final RouteStopCallback callback) {
        get(url("bus/buses", "area", area, "routeId", routeId, "direction", direction), StopData[].class,
                (StopData[] buses) -> {
                    // titles runs parallel to buses: index i holds the plate of buses[i].
                    List<String> titles = new ArrayList<>();
                    for (StopData bus : buses) {
                        titles.add(bus.plate);
                    }
                    callback.onLoaded(new ArrayList<>(Arrays.asList(buses)), titles);
                }, callback::onError);
    }

    /**
     * The estimate at one stop of a route, as the stop's time (BusDataHelper.formatArrivalTime).
     */
    public static void fetchStopEta(final Context context, String area, String routeId, final String stopId, int direction,
                                    boolean isV2, boolean isScienceParkBusRoute, final BusStopCallback callback) {
        get(url("bus/eta", "area", area, "routeId", routeId, "stopId", stopId, "direction", direction, "isV2", isV2,
                        "isScienceParkBusRoute", isScienceParkBusRoute), TimelineStop.class,
                (TimelineStop stop) -> {
                    BusStopCollectionModel model = new BusStopCollectionModel();
                    model.stopID = stopId;
                    // Only the formatted time of the stop is kept; the rest of the answer is
                    // dropped.
                    model.time = BusDataHelper.formatArrivalTime(context, stop.statusText);
                    callback.onSuccess(model);
                }, callback::onFailure);
    }

    public static void getNearbyStops(Context context, double lat, double lng, final NearbyStopsCallback callback) {
        get(url("bus/nearby", "lat", lat, "lng", lng),
                new TypeToken<LinkedHashMap<String, List<NearestStopModel>>>() {}.getType(),
                callback::onStopsLoaded, callback::onNoNetwork);
    }

    /**
     * The route's line as GeoJSON; an error also when the server holds no newer one than version.
     */
    public static void fetchRouteGeoJson(Context context, final int area, final String routeId, final int direction, int version,
                                         final RouteGeoJsonCallback callback) {
        get(url("bus/geojson", "area", area, "routeId", routeId, "direction", direction, "version", version), JsonObject.class,
                (JsonObject result) -> {
                    // An answer without both fields counts as the error case, the same as a failed
                    // request.
                    if (!result.has("version") || !result.has("geoJson")) {
                        callback.onError();
                        return;
                    }
                    RouteGeoJsonModel model = new RouteGeoJsonModel();
                    model.setArea(area);
                    model.setRouteId(routeId);
                    model.setDirection(direction);
                    model.setVersion(result.get("version").getAsInt());
                    model.setGeoJson(result.get("geoJson").getAsString());
                    // Local time of the fetch, not a time from the server.
                    model.setTimestamp(System.currentTimeMillis());
                    callback.onSuccess(model);
                }, callback::onError);
    }

    /**
     * The route's line as an encoded polyline.
     */
    public static void fetchRouteShape(Context context, int area, String routeId, int direction, BookingCallback callback) {
        getText(url("bus/shape", "area", area, "routeId", routeId, "direction", direction), "shape", callback);
    }

    /**
     * The URL of the route's timetable page.
     */
    public static void fetchTimetable(Context context, String routeId, BookingCallback callback) {
        getText(url("bus/timetable", "routeId", routeId), "url", callback);
    }

    /**
     * The URL of a photo of the stop at the point.
     */
    public static void fetchStopImage(Context context, double lat, double lng, BookingCallback callback) {
        getText(url("bus/stop-image", "lat", lat, "lng", lng), "url", callback);
    }

    /**
     * The URL of a street-view image of the point.
     */
    public static void getStreetViewUrl(Context context, double lat, double lng, BookingCallback callback) {
        getText(url("bus/street-view", "lat", lat, "lng", lng), "url", callback);
    }

    // weather

    /**
     * The forecast of a weather area, named in Chinese (R.array.weatherAreaName in zh-TW).
     */
    public static void getWeatherForecast(Context context, String areaName, final WeatherForecastCallback callback) {
        get(url("weather/forecast", "area", areaName), WeatherForecast.class, callback::onResponse, callback::onFailure);
    }

    /**
     * What the station of a weather area (R.array.weatherAreaId) measures now.
     */
    public static void getWeatherObservation(Context context, String areaId, final WeatherObservationCallback callback) {
        get(url("weather/observation", "areaId", areaId), WeatherObservation.class, callback::onResponse, callback::onFailure);
    }

    // railway

    /**
     * The delays (minutes) of the trains on the road, by train number, as last fetched, and when.
     */
    public static final Map<String, Integer> trainDelays = new HashMap<>();
    /**
     * 0 means never fetched, so the next onActivityResumed always fetches.
     */
    public static long trainDelaysTime;

    /**
     * Starts a railway session: the delays of an earlier one are dropped.
     */
    public static void init(Context context) {
        trainDelays.clear();
        trainDelaysTime = 0;
    }

    /**
     * Fetches the delays of the trains on the road now.
     */
    public static void refreshData(Context context) {
        get(url("railway/live"), JsonObject.class, (JsonObject result) -> {
            // Cleared before refilling, so trains no longer listed lose their delay instead of
            // keeping a stale one.
            trainDelays.clear();
            for (Map.Entry<String, JsonElement> entry : result.getAsJsonObject("delays").entrySet()) {
                trainDelays.put(entry.getKey(), entry.getValue().getAsInt());
            }
            // Set only on success. A failed fetch keeps the old time, so the next resume tries
            // again.
            trainDelaysTime = System.currentTimeMillis();
        }, () -> {
        });
    }

    /**
     * A railway screen came to the front: delays older than a minute are fetched again.
     */
    public static void onActivityResumed(Activity activity) {
        // 60000 ms is one minute: a fetch at time t is reused until t + 60 s. The time changes
        // only when an answer arrives, so two resumes before it both fetch.
        if (System.currentTimeMillis() - trainDelaysTime > 60000) {
            refreshData(activity);
        }
    }

    /**
     * The trains from deptCode to destCode on date ("yyyy/MM/dd"): timingType 0 those leaving at
     * time ("HHmm") or later, 1 those arriving by then. Today's trains carry their delay.
     */
    public static void queryTrains(Context context, String date, int timingType, String time, String deptCode,
                                   String destCode, final TrainQueryCallback callback) {
        // The same zero-padded year/month/day-with-slashes form as the date parameter, because
        // train.getDate() is compared to it as text.
        final String today = String.format(Locale.getDefault(), "%1$tY/%1$tm/%1$td", Calendar.getInstance());
        get(url("railway/trains", "date", date, "timingType", timingType, "time", time, "dept", deptCode, "dest", destCode),
                TrainModel[].class, (TrainModel[] trains) -> {
                    for (TrainModel train : trains) {
                        // containsKey first, so a train with no known delay keeps its own value
                        // instead of getting a null unboxed.
                        if (today.equals(train.getDate()) && trainDelays.containsKey(train.getTrainId())) {
                            train.setDelayTime(trainDelays.get(train.getTrainId()));
                        }
                    }
                    callback.onSuccess(new ArrayList<>(Arrays.asList(trains)));
                }, callback::onFailure);
    }

    /**
     * The stops of a train on date ("yyyy/MM/dd") with its times there.
     */
    public static void fetchTrainSchedule(Context context, String trainId, String date, Answer<TrainStopModel[]> answer,
                                          Runnable error) {
        get(url("railway/schedule", "trainId", trainId, "date", date), TrainStopModel[].class, answer, error);
    }

    /**
     * The walking times from origin to destination ("lat,lng" each), shortest first.
     */
    public static void fetchWalkTime(Context context, String origin, String destination, final WalkTimeCallback callback) {
        get(url("bus/walk-time", "origin", origin, "destination", destination), String[].class,
                (String[] times) -> callback.onSuccess(new ArrayList<>(Arrays.asList(times))), callback::onFailure);
    }

    /**
     * Opens a session of the railway's booking service: its cookie and the form's tokens.
     */
    public static void openSession(Context context, final BaseSessionCallback callback) {
        railway(new Request.Builder().url(url("railway/book/session")).build(), (result, cookie) -> {
            // A session is usable only with a cookie and both tokens; anything less counts as
            // failure.
            if (cookie != null && result.has("csrfToken") && result.has("completeToken")) {
                callback.onSessionReady(cookie, result.get("csrfToken").getAsString(), result.get("completeToken").getAsString());
            } else {
                callback.onFailure();
            }
        }, callback::onFailure);
    }

    /**
     * Asks the booking service for count tickets of the train between two stations (booking codes)
     * on date for the ID number; answers the new complete token, or an error when the railway
     * refuses (no seats, a wrong ID number, an expired session).
     */
    public static void confirmBooking(Context context, String cookie, String deptCode, String destCode, String date,
                                      String trainId, int count, String idNumber, String csrfToken, String completeToken,
                                      final BookingCallback callback) {
        FormBody form = new FormBody.Builder().add("csrfToken", csrfToken).add("completeToken", completeToken)
                .add("startStation", deptCode).add("endStation", destCode).add("date", date).add("trainId", trainId)
                .add("count", Integer.toString(count)).add("pid", idNumber).build();
        // The session cookie goes in by hand, since railwayClient keeps no cookies.
        railway(new Request.Builder().url(url("railway/book/confirm")).header("Cookie", cookie).post(form).build(),
                (result, setCookie) -> {
                    // The refreshed completeToken replaces the old one for submitBooking. A
                    // missing token means the railway refused.
                    if (result.has("completeToken")) {
                        callback.onSuccess(result.get("completeToken").getAsString());
                    } else {
                        callback.onError();
                    }
                }, callback::onError);
    }

    /**
     * The reCAPTCHA page of a booking session.
     */
    public static String recaptchaUrl(String csrfToken, String completeToken) {
        return url("railway/book/recaptcha", "csrfToken", csrfToken, "completeToken", completeToken);
    }

    /**
     * Books what the session confirmed, with the reCAPTCHA token; the order, or why it was refused.
     */
    public static void submitBooking(Context context, String cookie, String csrfToken, String completeToken,
                                     String recaptchaToken, final TrainBookCallback callback) {
        FormBody form = new FormBody.Builder().add("csrfToken", csrfToken).add("completeToken", completeToken)
                .add("recaptchaToken", recaptchaToken).build();
        railway(new Request.Builder().url(url("railway/book/submit")).header("Cookie", cookie).post(form).build(),
                (result, setCookie) -> {
                    // An answer without "code" becomes -1 and falls to the generic booking error,
                    // as does any code not listed.
                    switch (result.has("code") ? result.get("code").getAsInt() : -1) {
                        case 0:
                            callback.onSuccess(gson.fromJson(result.get("result"), TrainBookResultModel.class));
                            break;
                        case 1301:
                            callback.onVerificationError();
                            break;
                        case 1302:
                            callback.onTimeout();
                            break;
                        case 1303:
                            // Code 1303 is expected to carry a "message" field, which is passed
                            // on.
                            callback.onBanned(result.get("message").getAsString());
                            break;
                        case 1304:
                            callback.onOverflow();
                            break;
                        case 1315:
                            callback.onNoTicket();
                            break;
                        case 1316:
                            callback.onDeptDestError();
                            break;
                        default:
                            callback.onBookingError();
                    }
                }, callback::onBookingError);
    }

    /**
     * A verification token for booking both legs of a round trip (dates "yyyy/MM/dd-<days ahead>").
     */
    public static void requestVerifyToken(String idNumber, String deptCode, String destCode, String date, String trainId,
                                          int count, String returnDate, String returnTrainId, int returnCount,
                                          final BookingCallback callback) {
        // A GET: the ID number and both legs travel in the query string.
        railway(new Request.Builder().url(url("railway/book/verify-token", "pid", idNumber, "startStation", deptCode,
                "endStation", destCode, "date", date, "trainId", trainId, "count", count, "returnDate", returnDate,
                "returnTrainId", returnTrainId, "returnCount", returnCount)).build(), (result, setCookie) -> {
            if (result.has("verifyToken")) {
                callback.onSuccess(result.get("verifyToken").getAsString());
            } else {
                callback.onError();
            }
        }, callback::onError);
    }

    /**
     * The picture of a new verification code for the token.
     */
    public static void fetchCaptcha(String verifyToken, final CaptchaCallback callback) {
        // Goes through the shared client with its cookie jar, not railwayClient, and reads an
        // image, not JSON.
        getClient().newCall(new Request.Builder().url(url("railway/book/captcha", "verifyToken", verifyToken)).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(callback::onFailure);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Bitmap bitmap = null;
                        // The body is decoded and closed on OkHttp's thread. A failed status, a
                        // missing body, or bytes that BitmapFactory cannot decode (null) all end
                        // as onFailure.
                        try (ResponseBody body = response.body()) {
                            if (response.isSuccessful() && body != null) {
                                bitmap = BitmapFactory.decodeStream(body.byteStream());
                            }
                        }
                        // A final copy so the posted lambda can capture it.
                        final Bitmap picture = bitmap;
                        handler.post(() -> {
                            if (picture != null) {
                                callback.onSuccess(picture);
                            } else {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }

    /**
     * Books both legs of a round trip with the code read from the picture. Each leg answers its
     * order, or the railway's error code (an Integer) when that leg was refused.
     */
    public static void bookRoundTrip(Context context, String verifyToken, String idNumber, String deptCode, String destCode,
                                     String date, String trainId, int count, String returnDate, String returnTrainId,
                                     int returnCount, String verifyCode, final VerifyCallback callback) {
        FormBody form = new FormBody.Builder().add("verifyToken", verifyToken).add("pid", idNumber)
                .add("startStation", deptCode).add("endStation", destCode).add("date", date).add("trainId", trainId)
                .add("count", Integer.toString(count)).add("returnDate", returnDate).add("returnTrainId", returnTrainId)
                .add("returnCount", Integer.toString(returnCount)).add("verifyCode", verifyCode).build();
        railway(new Request.Builder().url(url("railway/book/round-trip")).post(form).build(), (result, setCookie) -> {
            // A non-zero top-level code means the whole submission failed, such as a wrong
            // verification code, and neither leg is read.
            if (result.get("code").getAsInt() != 0) {
                callback.onVerifyFailed();
                return;
            }
            // Always exactly two legs, outbound then return; "results" must hold at least two
            // entries.
            Object[] legs = new Object[2];
            for (int i = 0; i < 2; i++) {
                JsonObject leg = result.getAsJsonArray("results").get(i).getAsJsonObject();
                // Each leg is either a TrainBookResultModel or an Integer error code, so callers
                // must check the type of each.
                legs[i] = leg.get("code").getAsInt() == 0 ? gson.fromJson(leg.get("result"), TrainBookResultModel.class)
                        : Integer.valueOf(leg.get("code").getAsInt());
            }
            callback.onSuccess(legs[0], legs[1]);
        }, callback::onFailure);
    }

    /**
     * The state of an order: unpaid, paid, canceled, refunded or expired.
     */
    public static void queryBooking(Context context, String idNumber, String orderCode, final BookCallback callback) {
        railway(new Request.Builder().url(url("railway/book/order", "pid", idNumber, "orderCode", orderCode)).build(),
                (result, setCookie) -> {
                    // Any status outside the four listed, "expired" included, ends as onExpired.
                    switch (result.get("status").getAsString()) {
                        case "unpaid":
                            callback.onUnpaid();
                            break;
                        case "paid":
                            callback.onPaid();
                            break;
                        case "canceled":
                            callback.onCanceled();
                            break;
                        case "refunded":
                            callback.onRefunded();
                            break;
                        default:
                            callback.onExpired();
                    }
                }, callback::onFailure);
    }

    /**
     * Cancels an unpaid order; its seats go back on sale.
     */
    public static void cancelBooking(Context context, String idNumber, String orderCode, final RequestCallback callback) {
        FormBody form = new FormBody.Builder().add("pid", idNumber).add("orderCode", orderCode).build();
        // The answer's content is ignored; any successful JSON object counts as cancelled.
        railway(new Request.Builder().url(url("railway/book/cancel")).post(form).build(),
                (result, setCookie) -> callback.onSuccess(), callback::onFailure);
    }

    /**
     * Area sections of routes: each area's name, then its routes by name; the given area first,
     * then the order of R.array.busAreaId. A filter is added for each section.
     */
    public static List<Object> toSections(Context context, List<BusRouteModel> routes, String area, List<RouteFilter> filters) {
        // Copied into ArrayLists because Arrays.asList is fixed-size and the remove/add below
        // would throw. busAreaId and busAreaName must be parallel arrays.
        List<String> areaIds = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.busAreaId)));
        List<String> areaNames = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.busAreaName)));
        // Index 0 is already first, and -1 (an area not in the list) leaves the resource order as
        // it is.
        int index = areaIds.indexOf(area);
        if (index > 0) {
            // The area moves to the front and the rest keep their order: ids [A, B, C] with area C
            // become [C, A, B]. The names move in step.
            areaIds.add(0, areaIds.remove(index));
            areaNames.add(0, areaNames.remove(index));
        }
        // Route names are ordered by Traditional Chinese collation, not by char value.
        Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        List<Object> sections = new ArrayList<>();
        for (int i = 0; i < areaIds.size(); i++) {
            List<BusRouteModel> inArea = new ArrayList<>();
            // A null routes list is treated as empty. Each area scans the whole list, and routes
            // whose area matches no id never appear.
            for (BusRouteModel route : routes == null ? new ArrayList<BusRouteModel>() : routes) {
                // The route's numeric area is compared to the id string as decimal text, e.g. 5
                // matches "5" but not "05".
                if (Integer.toString(route.getZAREA()).equals(areaIds.get(i))) {
                    inArea.add(route);
                }
            }
            // An area without routes gets no header and no filter, so filters stay one-to-one with
            // the section headers.
            if (inArea.isEmpty()) {
                continue;
            }
            inArea.sort((o1, o2) -> collator.compare(o1.getZROUTE_NAME_ZH(), o2.getZROUTE_NAME_ZH()));
            sections.add(areaNames.get(i));
            sections.addAll(inArea);
            RouteFilter filter = new RouteFilter();
            filter.areaId = areaIds.get(i);
            filter.areaName = areaNames.get(i);
            filters.add(filter);
        }
        return sections;
    }

    // bike

    /**
     * One station with its bikes and empty docks now.
     */
    public static void fetchBikeStation(Context context, int area, String stationId, final BikeStationListener listener) {
        get(url("bike/station", "area", area, "stationId", stationId), BikeModel.class, listener::onSuccess, listener::onFailure);
    }

    /**
     * Stations whose name or address holds the text, nearest to the point first.
     */
    public static void searchBikeStations(Context context, String text, double lat, double lng, final SearchCallback callback) {
        get(url("bike/search", "keyword", text, "lat", lat, "lng", lng), BikeModel[].class,
                (BikeModel[] bikes) -> callback.onSuccess(new ArrayList<>(Arrays.asList(bikes))), callback::onFailure);
    }

    /**
     * Stations within radius metres of the point, nearest first, at most limit of them.
     */
    public static void fetchNearbyBikes(Context context, double lat, double lng, int limit, int radius, final SearchCallback callback) {
        get(url("bike/nearby", "lat", lat, "lng", lng, "limit", limit, "radius", radius), BikeModel[].class,
                (BikeModel[] bikes) -> callback.onSuccess(new ArrayList<>(Arrays.asList(bikes))), callback::onFailure);
    }

    /**
     * An overload that differs only in the callback type, parsing the widget's model. A bare null
     * callback would be ambiguous and not compile.
     */
    public static void fetchNearbyBikes(Context context, double lat, double lng, int limit, int radius, final BikeNearbyCallback callback) {
        get(url("bike/nearby", "lat", lat, "lng", lng, "limit", limit, "radius", radius), BikeNearbyWidgetModel[].class,
                (BikeNearbyWidgetModel[] bikes) -> callback.onSuccess(new ArrayList<>(Arrays.asList(bikes))), callback::onFailure);
    }

    /**
     * Walking routes from origin to destination ("lat,lng" each), each as an encoded polyline;
     * departureTime and arrivalTime in seconds since the epoch, 0 for now.
     */
    public static void getBikeDirections(Context context, String origin, String destination, int departureTime, int arrivalTime,
                                         final DirectionsCallback callback) {
        get(url("bike/directions", "origin", origin, "destination", destination, "departureTime", departureTime,
                        "arrivalTime", arrivalTime), MapPolyline[].class,
                (MapPolyline[] routes) -> callback.onSuccess(new ArrayList<>(Arrays.asList(routes))), callback::onFailure);
    }

    // metro

    /**
     * The next trains at a metro station, by its id and its Chinese and English names (which tell
     * apart stations of one id in different systems), soonest first. The backend's arriving text
     * becomes the app's own.
     */
    public static void fetchMetroArrivals(final Context context, String name, String nameEn, String stationId,
                                          final MetroArrivalCallback callback) {
        get(url("metro/arrivals", "id", stationId, "name", name, "nameEn", nameEn), TimetableEntry[].class,
                (TimetableEntry[] trains) -> {
                    for (TimetableEntry train : trains) {
                        // Only an exact match is replaced; other time texts pass through
                        // unchanged.
                        if (METRO_ARRIVING.equals(train.time)) {
                            train.time = context.getString(R.string.arriving);
                        }
                    }
                    callback.onSuccess(new ArrayList<>(Arrays.asList(trains)));
                }, callback::onFailure);
    }

    /**
     * Compared for an exact match against the backend's time text.
     */
    public static final String METRO_ARRIVING = "進站中";

    // railway

    // account

    /**
     * The session token of the signed-in user as the cookie store keeps it (set by the login's
     * answer); null when no one is signed in.
     */
    public static String getCookieToken(PersistentCookieStore store) {
        // Returns the first unexpired cookie named exactly "token"; an expired one is skipped as
        // if absent.
        for (cz.msebera.android.httpclient.cookie.Cookie cookie : store.getCookies()) {
            if (cookie.getName().equals("token") && !cookie.isExpired(new Date())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * A new account; the email of an existing one is refused (onDuplicate). It does not sign in.
     */
    public static void signUpWithEmail(Context context, String name, String email, String password,
                                       final FacebookSignUpCallback callback) {
        send(post("account/signup", "name", name, "email", email, "password", password), JsonObject.class,
                (JsonObject profile) -> callback.onSuccess(),
                (Integer code) -> {
                    // Only status 409 means the email exists. Every other failure, including 0 for
                    // no connection, is a plain error.
                    if (code == 409) {
                        callback.onDuplicate();
                    } else {
                        callback.onError();
                    }
                });
    }

    /**
     * Signs up (or in) with the token a sign-in service (facebook, google) gave.
     */
    public static void signUpWithService(Context context, String service, String token, final FacebookSignUpCallback callback) {
        // service is appended to the path as given, without encoding.
        send(post("account/signup/" + service, "token", token), JsonObject.class,
                (JsonObject profile) -> callback.onSuccess(), (Integer code) -> callback.onError());
    }

    /**
     * Signs in: the answer sets the session cookie. A wrong email or password answers onEmpty.
     */
    public static void loginWithEmail(Context context, String email, String password, final ProfileCallback callback) {
        send(post("account/login", "email", email, "password", password), ProfileModel.class,
                (ProfileModel profile) -> callback.onSuccess(profile), (Integer code) -> profileFailed(code, callback));
    }

    /**
     * Asks for a mail to reset the password of the account of email.
     */
    public static void resetPassword(Context context, String email, final RequestCallback callback) {
        send(post("account/password/reset", "email", email), JsonObject.class,
                (JsonObject result) -> callback.onSuccess(), (Integer code) -> callback.onFailure());
    }

    /**
     * The signed-in user's profile; onEmpty when no one is signed in.
     */
    public static void fetchProfile(Context context, final ProfileCallback callback) {
        send(new Request.Builder().url(url("account/profile")).build(), ProfileModel.class,
                (ProfileModel profile) -> callback.onSuccess(profile), (Integer code) -> profileFailed(code, callback));
    }

    public static void updateName(Context context, int id, String name, final ProfileCallback callback) {
        // id is sent as its decimal text.
        send(post("account/name", "id", id, "name", name), ProfileModel.class,
                (ProfileModel profile) -> callback.onSuccess(profile), (Integer code) -> profileFailed(code, callback));
    }

    public static void profileFailed(int code, ProfileCallback callback) {
        // Status 401 means no valid session, or wrong credentials at login. Every other code, 0
        // included, is a failure.
        if (code == 401) {
            callback.onEmpty();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Makes the picture uploaded as file (ImageUploader.uploadImage) the user's avatar; answers the
     * avatar's URL.
     */
    public static void uploadAvatar(Context context, String file, final AbstractTextWriter callback) {
        // Through call, so the status of a failure is dropped.
        call(post("account/avatar", "avatar", file), JsonObject.class,
                (JsonObject result) -> callback.writeText(result.get("avatar").getAsString()), callback::onFailure);
    }

    /**
     * Places that match the query, as the backend finds them (the address screen's first try).
     */
    public static void getPlacePredictions(Context context, String query, final PredictionsCallback callback) {
        get(url("places/autocomplete", "query", query), new TypeToken<List<PredictionModel>>() {}.getType(),
                callback::onSuccess, callback::onFailure);
    }

    /**
     * Places that match the query for the stop map's search, with their coordinates.
     */
    public static void fetchPredictions(Context context, String query, final PredictionsCallback callback) {
        get(url("places/search", "query", query), new TypeToken<List<PredictionModel>>() {}.getType(),
                callback::onSuccess, callback::onFailure);
    }

    /**
     * The signed-in user's saved addresses (home, work).
     */
    public static void loadAddresses(Context context, final AddressCallback callback) {
        get(url("account/addresses"), new TypeToken<List<AddressModel>>() {}.getType(),
                (List<AddressModel> addresses) -> callback.onSuccess(addresses), callback::onFailure);
    }

    public static void createAddress(Context context, String type, String name, String description, String placeId,
                                     double lat, double lng, final AddressCallback callback) {
        // A null id makes editAddress create a new address.
        editAddress(context, null, type, name, description, placeId, lat, lng, callback);
    }

    /**
     * Saves the address under id (a new one when id is null) and answers it as stored.
     */
    public static void editAddress(Context context, String id, String type, String name, String description,
                                   String placeId, double lat, double lng, final AddressCallback callback) {
        // Coordinates go as Double.toString text: 25.0478 gives "25.0478", but values below 0.001
        // come out in exponent form, e.g. 1.0E-4.
        FormBody.Builder form = new FormBody.Builder().add("type", type).add("name", name)
                .add("lat", Double.toString(lat)).add("lng", Double.toString(lng));
        // Optional fields are left out of the form when null, not sent empty.
        if (id != null) {
            form.add("id", id);
        }
        if (description != null) {
            form.add("address", description);
        }
        if (placeId != null) {
            form.add("placeId", placeId);
        }
        call(new Request.Builder().url(url("account/addresses")).post(form.build()).build(), AddressModel.class,
                (AddressModel address) -> callback.onSuccess(address), callback::onFailure);
    }

    // backup

    /**
     * Replaces the signed-in user's backup with the collections (JSON array text); answers the
     * server's status of it.
     */
    public static void uploadBackup(Context context, String json, final BackupCallback callback) {
        call(post("account/backup", "data", json), CollectionStatusModel.class,
                (CollectionStatusModel status) -> callback.onSuccess(status), callback::onFail);
    }

    /**
     * The collections of the signed-in user's backup, empty when there is none.
     */
    public static void getBackup(Context context, final RestoreCallback callback) {
        get(url("account/backup"), JsonArray.class, (JsonArray backup) -> {
            try {
                // Gson's array is turned into an org.json JSONArray through its text. A parse
                // failure there is reported as onFail, like a failed request.
                callback.onSuccess(new JSONArray(backup.toString()));
            } catch (JSONException e) {
                callback.onFail();
            }
        }, callback::onFail);
    }

    public static void getBackupStatus(Context context, final BackupCallback callback) {
        get(url("account/backup/status"), CollectionStatusModel.class,
                (CollectionStatusModel status) -> callback.onSuccess(status), callback::onFail);
    }

    // push

    public static void registerPushToken(Context context, String token, String versionName, RequestCallback callback) {
        // Sent as a GET with the token in the query. A null callback is allowed (see request).
        request(url("push/token", "token", token, "version", versionName), callback);
    }

    /**
     * A reminder of the bus coming to a stop: pushed when it is interval minutes away, within the
     * window beginDate..endDate if given; repeat (the days a routine reminder repeats on) none for a
     * one-off. The server answers "ok" or "duplicate".
     */
    public static void addNotification(Context context, String token, int area, String stopId, String routeId,
                                       String routeName, String stopName, int interval, int direction,
                                       String beginDate, String endDate, String repeat, final ActionListener listener) {
        get(url("push/notifications/add", "token", token, "area", area, "stopId", stopId, "routeId", routeId,
                        "routeName", routeName, "stopName", stopName, "interval", interval, "direction", direction,
                        "beginDate", beginDate, "endDate", endDate, "repeat", repeat), JsonObject.class,
                (JsonObject result) -> {
                    // A missing "result" becomes "", which is neither answer and so ends as an
                    // error.
                    String answer = result.has("result") ? result.get("result").getAsString() : "";
                    if ("ok".equals(answer)) {
                        listener.onSuccess();
                    } else if ("duplicate".equals(answer)) {
                        listener.onDuplicate();
                    } else {
                        listener.onError();
                    }
                }, listener::onError);
    }

    /**
     * The token's reminders of one kind: "available", "ended" or "routine".
     */
    public static void getNotifications(Context context, String token, String type, final FetchCallback callback) {
        get(url("push/notifications", "token", token, "type", type), NotificationItem[].class,
                (NotificationItem[] items) -> callback.onSuccess(new ArrayList<>(Arrays.asList(items))), callback::onFail);
    }

    public static void updateNotification(Context context, String id, int interval, String beginDate, String endDate,
                                          RequestCallback callback) {
        request(url("push/notifications/update", "id", id, "interval", interval, "beginDate", beginDate,
                "endDate", endDate), callback);
    }

    public static void deleteNotification(Context context, String id, RequestCallback callback) {
        request(url("push/notifications/delete", "id", id), callback);
    }

    public static void deleteAllNotifications(Context context, String token, RequestCallback callback) {
        request(url("push/notifications/delete-all", "token", token), callback);
    }

    /**
     * The pushed reminder was dismissed: the server sends it no more.
     */
    public static void cancelBusNotification(Context context, String id, RequestCallback callback) {
        request(url("push/notifications/cancel", "id", id), callback);
    }

    // arrival notice

    public static void cancelArrivalNotice(Context context, String noticeId, RequestCallback callback) {
        request(url("arrival/cancel", "id", noticeId), callback);
    }

    /**
     * Succeeds only for a route whose buses carry the arrival notice beacon.
     */
    public static void checkArrivalNotice(Context context, String area, String routeId, RequestCallback callback) {
        request(url("arrival/check", "area", area, "routeId", routeId), callback);
    }

    public static void registerToken(Context context, String token, final ArrivalAddCallback callback) {
        get(url("arrival/token", "token", token), JsonObject.class, (JsonObject result) -> callback.onSuccess(),
                callback::onFailure);
    }

    /**
     * The token's notice that is running, if any, comes as onResult; with none the token may add one
     * (onLoggedIn). Without an answer the result is null.
     */
    public static void login(Context context, String token, final ArrivalAddCallback callback) {
        get(url("arrival/login", "token", token), JsonObject.class, (JsonObject result) -> {
            // A running notice comes back through onResult, and its absence means the token may
            // add one. A failed request also comes back through onResult, with null.
            if (result.has("notice")) {
                callback.onResult(gson.fromJson(result.get("notice"), ArrivalNoticeResult.class));
            } else {
                callback.onLoggedIn();
            }
        }, () -> callback.onResult(null));
    }

    /**
     * The stops the car has still to come to, each destination followed by its stops.
     */
    public static void getArrivals(Context context, String car, final ArrivalListCallback callback) {
        get(url("arrival/arrivals", "car", car), JsonElement[].class, (JsonElement[] items) -> {
            List<Object> arrivals = new ArrayList<>();
            for (JsonElement item : items) {
                // Text items are destination names and objects are stops, kept in the server's
                // order.
                arrivals.add(item.isJsonPrimitive() ? item.getAsString() : gson.fromJson(item, ArrivalNoticeModel.class));
            }
            // Fewer than two items cannot hold a destination and a stop, e.g. just ["name"], so
            // that counts as empty, like a failed request.
            if (arrivals.size() < 2) {
                callback.onEmpty();
            } else {
                callback.onLoaded(arrivals);
            }
        }, callback::onEmpty);
    }

    public static void getStopArrival(Context context, String requestId, String car, String stopId,
                                      final ArrivalListener listener) {
        get(url("arrival/stop", "requestId", requestId, "car", car, "stopId", stopId), ArrivalNoticeModel.class,
                listener::onUpdated, listener::onError);
    }

    public static void addArrivalNotice(Context context, String token, String routeId, int area, String car,
                                        String stopId, String stopName, int sequence, int direction,
                                        final ArrivalAddCallback callback) {
        get(url("arrival/add", "token", token, "routeId", routeId, "area", area, "car", car, "stopId", stopId,
                        "stopName", stopName, "sequence", sequence, "direction", direction), JsonObject.class,
                (JsonObject result) -> {
                    // Any "result" field marks a refusal. Otherwise the whole object is parsed as
                    // the new notice.
                    if (result.has("result")) {
                        callback.onRejected();
                    } else {
                        callback.onSuccess(gson.fromJson(result, ArrivalNoticeResult.class));
                    }
                }, callback::onFailure);
    }

    /**
     * A failure is ignored: the callback is not called at all.
     */
    public static void getRouteByCar(Context context, String car, final CarRouteCallback callback) {
        get(url("arrival/car", "car", car), BusRouteModel.class, callback::onRoute, () -> {
        });
    }

    // weather

    // requests

    public interface Answer<T> {
        void onAnswer(T value);
    }

    public interface RailwayAnswer {
        void onAnswer(JsonObject result, String cookie);
    }

    /**
     * The railway booking service's requests go through a client that keeps no cookies: the
     * service's session cookie is sent by hand, and no other cookie goes with it.
     */
    public static OkHttpClient railwayClient;

    /**
     * A request to the railway booking service, answered with a JSON object and the session cookie
     * it set (null when none); an error status or another body is a failure.
     */
    public static void railway(Request request, final RailwayAnswer answer, final Runnable error) {
        // Derived from the shared client, so it shares its timeouts and connection pool, but it
        // has its own NO_COOKIES jar.
        if (railwayClient == null) {
            railwayClient = getClient().newBuilder().cookieJar(CookieJar.NO_COOKIES).build();
        }
        railwayClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(error);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final JsonObject result;
                // Only the name=value part of one Set-Cookie header is kept: "sid=abc; Path=/"
                // gives "sid=abc". It is read even on an error status, but answer is not called
                // then.
                final String cookie = response.header("Set-Cookie") == null ? null : response.header("Set-Cookie").split(";")[0];
                try (ResponseBody body = response.body()) {
                    // Thrown so that a bad status and a body that does not parse share the one
                    // error path below.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A body that is not a JSON object throws and is caught below as a failure.
                    result = gson.fromJson(body.string(), JsonObject.class);
                    if (result == null) {
                        throw new IOException("empty answer");
                    }
                } catch (Exception e) {
                    handler.post(error);
                    return;
                }
                // Posted outside the try, so an exception in answer is never turned into a call to
                // error.
                handler.post(() -> answer.onAnswer(result, cookie));
            }
        });
    }

    public static OkHttpClient getClient() {
        // Connect and read each time out after 15 s. SessionCookieJar keeps the session cookie set
        // at login for later calls.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .cookieJar(new SessionCookieJar())
                    .build();
        }
        return client;
    }

    /**
     * The backend URL of path with the query parameters given as name, value pairs (null values
     * left out).
     */
    public static String url(String path, Object... params) {
        Uri.Builder builder = Uri.parse(ServerUrl.of(BASE_URL + path)).buildUpon();
        // Pairs are read two at a time; a trailing name with no value is ignored, and a pair with
        // a null value is skipped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                // Values go in through toString and are URL-encoded: true becomes "true" and 25.03
                // becomes "25.03".
                builder.appendQueryParameter(params[i].toString(), params[i + 1].toString());
            }
        }
        return builder.build().toString();
    }

    /**
     * Reads one text field of a JSON object answer.
     */
    public static void getText(String url, final String field, final BookingCallback callback) {
        get(url, JsonObject.class, (JsonObject result) -> {
            // Any primitive counts, so a number 12 comes back as "12". A missing field, an object,
            // or a JSON null gives onError.
            if (result.has(field) && result.get(field).isJsonPrimitive()) {
                callback.onSuccess(result.get(field).getAsString());
            } else {
                callback.onError();
            }
        }, callback::onError);
    }

    /**
     * A request whose answer carries no data; the callback may be null.
     */
    public static void request(String url, final RequestCallback callback) {
        get(url, JsonObject.class, (JsonObject result) -> {
            // The answer's content is ignored; any JSON object means success.
            if (callback != null) {
                callback.onSuccess();
            }
        }, () -> {
            if (callback != null) {
                callback.onFailure();
            }
        });
    }

    public static <T> void get(String url, final Type type, final Answer<T> answer, final Runnable error) {
        call(new Request.Builder().url(url).get().build(), type, answer, error);
    }

    public static <T> void call(Request request, final Type type, final Answer<T> answer, final Runnable error) {
        // The HTTP status is dropped: every failure runs error alike.
        send(request, type, answer, (Integer code) -> error.run());
    }

    /**
     * A POST of the form fields given as name, value pairs (null values left out).
     */
    public static Request post(String path, Object... fields) {
        FormBody.Builder form = new FormBody.Builder();
        // Same pairing as url(): a trailing odd name is ignored and null values are skipped.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                form.add(fields[i].toString(), fields[i + 1].toString());
            }
        }
        // The path goes through url(), so a POST hits the same base as a GET.
        return new Request.Builder().url(url(path)).post(form.build()).build();
    }

    /**
     * As call, the failure with the HTTP status of the answer (0 when there was none or it did not
     * parse).
     */
    public static <T> void send(Request request, final Type type, final Answer<T> answer, final Answer<Integer> error) {
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 0 stands for no answer at all (no connection or a timeout).
                handler.post(() -> error.onAnswer(0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final T value;
                try (ResponseBody body = response.body()) {
                    // An error status is reported with its code. The try closes the body on this
                    // path as well.
                    if (!response.isSuccessful() || body == null) {
                        final int code = response.code();
                        handler.post(() -> error.onAnswer(code));
                        return;
                    }
                    // A body that does not parse, or an empty one for which Gson gives null, is
                    // reported as 0, not as the status.
                    value = gson.fromJson(body.string(), type);
                    if (value == null) {
                        throw new IOException("empty answer");
                    }
                } catch (Exception e) {
                    handler.post(() -> error.onAnswer(0));
                    return;
                }
                // Posted outside the try, so an exception thrown by answer does not also trigger
                // error.
                handler.post(() -> answer.onAnswer(value));
            }
        });
    }
}
