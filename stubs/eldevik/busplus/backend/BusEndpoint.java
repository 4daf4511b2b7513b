// Part of the stand-in for the app's backend (see BackendServer): the bus endpoints. TrainApi's bus
// calls and RouteUpdater's route list and count (apis.bus-plus.tw/v2/bus/...), the intercity-bus
// query RouteShapeLoader reads (www.taiwanbus.tw getRData.ashx type=4/5), and the downloadable stop
// database and the route information page (transit-app.example/route_info), all answered from
// BusData at the current time.
package eldevik.busplus.backend;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eldevik.busplus.StopData;
import eldevik.busplus.TimelineStop;
import eldevik.busplus.XmlAssetLoader;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.models.NearestStopModel;

import java.io.File;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.tablemanager.model.TableModel;

public class BusEndpoint extends Endpoint {

    /**
     * Where the stop database is downloaded from: the value the remote config key
     * android_db_with_stop_location_v2 holds.
     */
    public static final String STOP_DB_URL = "https://apis.bus-plus.tw/v2/bus/db/BusData_with_stop.db";

    public BusEndpoint(BackendServer server) {
        super(server);
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/bus/", "/www.taiwanbus.tw/eBUSPage/Query/ws/", "/transit-app.example/route_info/"};
    }

    @Override
    public void serve(Request request) throws Exception {
        BusData data = server.bus;
        BusData.Route route = data.route(request.param("area"), request.param("routeId"));
        int direction = request.intParam("direction", 0);
        switch (request.path) {
            case "/v2/bus/routes/new": {
                JsonArray routes = new JsonArray();
                for (BusData.Route r : data.routes) {
                    routes.add(r.json);
                }
                request.json(routes);
                return;
            }
            case "/v2/bus/routes/count": {
                JsonObject count = new JsonObject();
                count.addProperty("count", data.routes.size());
                request.json(count);
                return;
            }
            case "/v2/bus/search":
                request.json(search(data, request.param("keyword"), Arrays.asList(request.param("areas").split(","))));
                return;
            case "/v2/bus/stops":
                if (route == null) {
                    request.notFound();
                } else {
                    request.json(timeline(route, direction));
                }
                return;
            case "/v2/bus/eta":
                for (TimelineStop stop : route == null ? new ArrayList<TimelineStop>() : timeline(route, direction)) {
                    if (stop.stopId.equals(request.param("stopId"))) {
                        request.json(stop);
                        return;
                    }
                }
                request.notFound();
                return;
            case "/v2/bus/buses":
                request.json(buses(route, direction));
                return;
            case "/v2/bus/nearby":
                request.json(nearby(data, request.doubleParam("lat"), request.doubleParam("lng")));
                return;
            case "/v2/bus/geojson":
                geoJson(request, route, direction);
                return;
            case "/v2/bus/shape":
                if (BusData.stops(route, direction).isEmpty()) {
                    request.notFound();
                } else {
                    request.json(url("shape", BusData.polyline(BusData.stops(route, direction))));
                }
                return;
            case "/v2/bus/timetable":
                request.json(url("url", server.url + "/apis.bus-plus.tw/v2/bus/timetable/page?routeId=" + request.param("routeId")));
                return;
            case "/v2/bus/timetable/page":
                timetablePage(request, data.route(null, request.param("routeId")));
                return;
            case "/v2/bus/stop-image":
            case "/v2/bus/street-view":
                request.json(url("url", String.format(Locale.US, "%s/img/%s_%.5f_%.5f.png", server.url,
                        request.path.substring(8), request.doubleParam("lat"), request.doubleParam("lng"))));
                return;
            case "/v2/bus/walk-time":
                request.json(walkTimes(request.param("origin"), request.param("destination")));
                return;
            case "/v2/bus/db/BusData_with_stop.db":
                request.send(200, "application/octet-stream", stopDatabase(data));
                return;
            case "/eBUSPage/Query/ws/getRData.ashx":
                intercity(request, data.route(null, request.param("key")), request.intParam("type", 0));
                return;
            default:
                if (request.path.startsWith("/route_info/")) {
                    String[] parts = request.path.split("/");
                    routeInfoPage(request, parts.length < 4 ? null : data.route(parts[2], parts[3]));
                    return;
                }
                request.notFound();
        }
    }

    public static JsonObject url(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    /**
     * Routes whose name holds the keyword, and apart from them the routes whose end stops do, in the
     * areas asked for.
     */
    public static Map<String, List<BusRouteModel>> search(BusData data, String keyword, List<String> areas) throws Exception {
        Map<String, List<BusRouteModel>> result = new HashMap<>();
        result.put("routes", new ArrayList<>());
        result.put("abbrevRoutes", new ArrayList<>());
        for (BusData.Route route : data.routes) {
            if (keyword.isEmpty() || !areas.contains(Integer.toString(route.area))) {
                continue;
            }
            BusRouteModel model = XmlAssetLoader.toRouteModel(new JSONObject(route.json.toString()));
            model.setZIS_ONLINE(true);
            if (route.nameZh.contains(keyword) || route.nameEn.toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US))) {
                result.get("routes").add(model);
            } else if (route.departureZh.contains(keyword) || route.destinationZh.contains(keyword)) {
                result.get("abbrevRoutes").add(model);
            }
        }
        return result;
    }

    /**
     * The stops of one direction with the estimate at each and the buses at or after it. Routes
     * with a two-section fare change section at the middle stop, and the stops either side of it
     * form the buffer zone.
     */
    public static List<TimelineStop> timeline(BusData.Route route, int direction) {
        List<BusData.Stop> stops = BusData.stops(route, direction);
        List<TimelineStop> timeline = new ArrayList<>();
        int middle = route.ticket.startsWith("兩段") ? stops.size() / 2 : -1;
        for (BusData.Stop stop : stops) {
            TimelineStop item = new TimelineStop();
            item.stopId = stop.stopId;
            item.name = stop.nameZh;
            item.nameEn = stop.nameEn;
            item.lat = stop.lat;
            item.lng = stop.lng;
            item.sequence = stop.sequence;
            item.direction = direction;
            double[] at = new double[1];
            item.estimate = BusData.estimate(stop, at);
            item.statusText = item.estimate == -1 ? BusData.clockTime(at[0]) : item.estimate == -3 ? "末班已過"
                    : item.estimate == 0 ? "進站中" : item.estimate <= 2 ? "將到站" : item.estimate + "分";
            item.segment = timeline.size() == middle;
            item.bufferStart = timeline.size() == middle - 1;
            item.bufferEnd = timeline.size() == middle + 1;
            item.bufferZone = middle != -1 && Math.abs(timeline.size() - middle) <= 1;
            timeline.add(item);
        }
        for (BusData.Bus bus : BusData.buses(route, direction)) {
            TimelineStop.TimelineItem car = new TimelineStop.TimelineItem();
            car.carNo = bus.plate;
            car.hasIcon = bus.lowFloor;
            if (bus.atStop) {
                timeline.get(bus.stop).cars.add(car);
            } else {
                timeline.get(bus.stop - 1).passingCars.add(car);
            }
        }
        return timeline;
    }

    public static List<StopData> buses(BusData.Route route, int direction) {
        List<StopData> buses = new ArrayList<>();
        String now = OffsetDateTime.now(BusData.clock).truncatedTo(ChronoUnit.SECONDS).toString();
        for (BusData.Bus bus : BusData.buses(route, direction)) {
            StopData data = new StopData();
            data.plate = bus.plate;
            data.lat = bus.lat;
            data.lng = bus.lng;
            data.bearing = bus.bearing;
            data.time = now;
            buses.add(data);
        }
        return buses;
    }

    /**
     * The stops within 500 m, one entry a station with the routes that stop there, grouped by
     * stop name, nearest first.
     */
    public static Map<String, List<NearestStopModel>> nearby(BusData data, double lat, double lng) throws Exception {
        List<BusData.Stop> near = new ArrayList<>();
        for (BusData.Stop stop : data.allStops()) {
            if (BusData.distance(lat, lng, stop.lat, stop.lng) <= 500) {
                near.add(stop);
            }
        }
        near.sort((a, b) -> Double.compare(BusData.distance(lat, lng, a.lat, a.lng), BusData.distance(lat, lng, b.lat, b.lng)));
        Map<String, List<NearestStopModel>> byName = new LinkedHashMap<>();
        Map<String, NearestStopModel> stations = new HashMap<>();
        for (BusData.Stop stop : near) {
            NearestStopModel station = stations.get(stop.stationId);
            if (station == null) {
                station = new NearestStopModel();
                station.stopId = stop.stationId;
                station.stopName = stop.nameZh;
                station.stopNameEn = stop.nameEn;
                station.latitude = stop.lat;
                station.longitude = stop.lng;
                station.distance = BusData.distance(lat, lng, stop.lat, stop.lng);
                stations.put(stop.stationId, station);
                byName.computeIfAbsent(stop.nameZh, name -> new ArrayList<>()).add(station);
            }
            List<BusData.Stop> stops = stop.route.stops.get(stop.direction);
            NearestStopModel.stop entry = new NearestStopModel.stop();
            entry.routeModel = XmlAssetLoader.toRouteModel(new JSONObject(stop.route.json.toString()));
            entry.area = Integer.toString(stop.route.area);
            entry.routeID = stop.route.routeId;
            entry.routeName = stop.route.nameZh;
            entry.routeNameEn = stop.route.nameEn;
            entry.stopID = stop.stopId;
            entry.stopName = stop.nameZh;
            entry.stopNameEn = stop.nameEn;
            entry.goBack = stop.direction;
            entry.destination = stops.get(stops.size() - 1).nameZh;
            entry.destinationEn = stops.get(stops.size() - 1).nameEn;
            entry.lat = stop.lat;
            entry.lng = stop.lng;
            entry.isV2 = entry.routeModel.getZIS_V2() == 1;
            station.stops.add(entry);
        }
        return byName;
    }

    /**
     * The route's line as GeoJSON with its version; 304 when the app holds that version already.
     */
    public static void geoJson(Request request, BusData.Route route, int direction) throws Exception {
        List<BusData.Stop> stops = BusData.stops(route, direction);
        if (stops.isEmpty()) {
            request.notFound();
            return;
        }
        JsonArray coordinates = new JsonArray();
        for (BusData.Stop stop : stops) {
            JsonArray point = new JsonArray();
            point.add(stop.lng);
            point.add(stop.lat);
            coordinates.add(point);
        }
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "LineString");
        geometry.add("coordinates", coordinates);
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("geometry", geometry);
        feature.add("properties", new JsonObject());
        JsonArray features = new JsonArray();
        features.add(feature);
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        // The version changes with the line itself.
        int version = Math.floorMod(collection.toString().hashCode(), 100000) + 1;
        if (request.intParam("version", 0) == version) {
            request.send(304, "application/json", new byte[0]);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("version", version);
        body.addProperty("geoJson", collection.toString());
        request.json(body);
    }

    public static void timetablePage(Request request, BusData.Route route) throws Exception {
        if (route == null) {
            request.notFound();
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h1>" + route.nameZh + " " + route.nameEn + "</h1><p>");
        for (int departure = route.first; departure <= route.last; departure += route.headway) {
            html.append(BusData.clockTime(departure)).append(' ');
        }
        request.send(200, "text/html; charset=utf-8", html.append("</p></body></html>").toString());
    }

    /**
     * transit-app.example/route_info/<area>/<routeId>: the route's ends, fare, service hours and
     * stops.
     */
    public static void routeInfoPage(Request request, BusData.Route route) throws Exception {
        if (route == null) {
            request.notFound();
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h1>" + route.nameZh + " " + route.nameEn + "</h1><p>"
                + route.departureZh + " - " + route.destinationZh + "</p><p>" + route.ticket + "</p><p>"
                + BusData.clockTime(route.first) + " - " + BusData.clockTime(route.last) + ", " + route.headway
                + " min</p>");
        for (List<BusData.Stop> stops : route.stops) {
            html.append("<ol>");
            for (BusData.Stop stop : stops) {
                html.append("<li>").append(stop.nameZh).append(' ').append(stop.nameEn).append("</li>");
            }
            html.append("</ol>");
        }
        request.send(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    /**
     * getRData.ashx: type 5 gives the route's line (encoded) and stop points, type 4 a row a stop
     * with the arrival text and the bus coming to it. The key is the route id; the way there.
     */
    public static void intercity(Request request, BusData.Route route, int type) throws Exception {
        List<BusData.Stop> stops = BusData.stops(route, 0);
        if (stops.isEmpty()) {
            request.notFound();
            return;
        }
        JsonObject root = new JsonObject();
        if (type == 5) {
            JsonObject data = new JsonObject();
            JsonArray line = new JsonArray();
            line.add(url("li", BusData.polyline(stops)));
            JsonArray points = new JsonArray();
            for (BusData.Stop stop : stops) {
                JsonObject point = new JsonObject();
                point.addProperty("lat", Double.toString(stop.lat));
                point.addProperty("lon", Double.toString(stop.lng));
                points.add(point);
            }
            data.add("line", line);
            data.add("stop", points);
            root.add("data", data);
        } else {
            Map<Integer, BusData.Bus> coming = new HashMap<>();
            for (BusData.Bus bus : BusData.buses(route, 0)) {
                coming.putIfAbsent(bus.stop, bus);
            }
            JsonArray rows = new JsonArray();
            for (BusData.Stop stop : stops) {
                double[] at = new double[1];
                int minutes = BusData.estimate(stop, at);
                BusData.Bus bus = coming.get(stop.sequence - 1);
                JsonObject row = new JsonObject();
                row.addProperty("idx", Integer.toString(stop.sequence));
                row.addProperty("ptime", minutes == -1 ? BusData.clockTime(at[0]) : minutes == -3 ? "末班車駛離"
                        : minutes == 0 ? "進站中" : minutes <= 2 ? "即將進站"
                        : minutes < 60 ? minutes + "分" : minutes / 60 + "時" + minutes % 60 + "分");
                row.addProperty("sid", stop.stopId);
                row.addProperty("na", stop.nameZh);
                row.addProperty("ena", stop.nameEn);
                row.addProperty("lat", Double.toString(stop.lat));
                row.addProperty("lon", Double.toString(stop.lng));
                row.addProperty("car", bus == null ? "" : bus.plate);
                row.addProperty("t", bus != null && bus.lowFloor ? "1" : "0");
                rows.add(row);
            }
            root.add("data", rows);
        }
        request.json(root);
    }

    /**
     * The walk between two points ("lat,lng"): the straight line and a fifth more, at 80 m a
     * minute.
     */
    public static JsonArray walkTimes(String origin, String destination) {
        String[] from = origin.split(",");
        String[] to = destination.split(",");
        double metres = BusData.distance(Double.parseDouble(from[0]), Double.parseDouble(from[1]),
                Double.parseDouble(to[0]), Double.parseDouble(to[1])) * 1.2;
        JsonArray times = new JsonArray();
        times.add(Math.max(1, (int) Math.ceil(metres / 80)) + " min");
        return times;
    }

    /**
     * A route database holding every route (offline, ZIS_ONLINE = 0) and every stop, as an SQLite
     * file in LitePal's layout; the app's own tables are added on first open.
     */
    public static byte[] stopDatabase(BusData data) throws Exception {
        File file = File.createTempFile("BusData_with_stop", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            TableModel routes = TableModel.of(BusRouteModel.class);
            TableModel stops = TableModel.of(BusStopModel.class);
            for (TableModel table : new TableModel[]{routes, stops}) {
                for (String sql : table.getCreateOrUpgradeSQLs(db)) {
                    db.execSQL(sql);
                }
            }
            for (BusData.Route route : data.routes) {
                BusRouteModel model = XmlAssetLoader.toRouteModel(new JSONObject(route.json.toString()));
                db.insert(routes.tableName, null, routes.toValues(model));
                for (List<BusData.Stop> list : route.stops) {
                    for (BusData.Stop stop : list) {
                        BusStopModel row = new BusStopModel();
                        row.setZAREA(route.area);
                        row.setZROUTE_ID(route.routeId);
                        row.setZSTOP_ID(stop.stopId);
                        row.setZSTATION_ID(stop.stationId);
                        row.setZSTOP_NAME_ZH(stop.nameZh);
                        row.setZSTOP_NAME_EN(stop.nameEn);
                        row.setZLATITUDE((float) stop.lat);
                        row.setZLONGITUDE((float) stop.lng);
                        row.setZSEQUENCE_NUMBER(stop.sequence);
                        row.setZGO_BACK_TYPE(stop.direction);
                        row.setZIS_V2(model.getZIS_V2());
                        db.insert(stops.tableName, null, stops.toValues(row));
                    }
                }
            }
        } finally {
            db.close();
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }
}
