// Part of the stand-in for the app's backend (see BackendServer): the bus data set it holds, the
// routes and stops of src/main/assets/update_routes_cache.txt plus the timetables, areas and extra
// routes of bus.json beside this file, and the arrival estimates and bus positions computed from
// the timetables at the current time.
package eldevik.busplus.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BusData {

    /**
     * The timetables are in Taiwan's time. A test may fix the clock.
     */
    public static Clock clock = Clock.system(ZoneId.of("Asia/Taipei"));

    /**
     * Minutes a bus stands at a stop, and its speed between stops in km/h.
     */
    public static final double DWELL = 0.5;
    public static final double SPEED = 20;

    public final List<Route> routes = new ArrayList<>();
    public final List<JsonObject> areas = new ArrayList<>();

    public static class Route {
        /**
         * The route in the route-list API's form, without its stops.
         */
        public JsonObject json;
        public int area;
        public String routeId, nameZh, nameEn, departureZh, destinationZh, ticket;
        /**
         * One stop list a direction (one for a loop).
         */
        public List<List<Stop>> stops = new ArrayList<>();
        /**
         * First and last departure in minutes of the day, and minutes between buses.
         */
        public int first, last, headway;
    }

    public static class Stop {
        public String stopId, stationId, nameZh, nameEn;
        public double lat, lng;
        public int direction, sequence;
        /**
         * Minutes from the first stop to this one.
         */
        public double offset;
        public Route route;
    }

    public static class Bus {
        public String plate;
        public boolean lowFloor;
        /**
         * The stop the bus stands at, or the next one it comes to.
         */
        public int stop;
        public boolean atStop;
        public double lat, lng;
        public float bearing;
        /**
         * The minute of the day it left the first stop.
         */
        public double departure;
    }

    public BusData(File routesFile, File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(read(dataFile)).getAsJsonObject();
        JsonArray all = JsonParser.parseString(read(routesFile)).getAsJsonArray();
        all.addAll(data.getAsJsonArray("routes"));
        for (JsonElement element : data.getAsJsonArray("areas")) {
            areas.add(element.getAsJsonObject());
        }
        for (JsonElement element : all) {
            JsonObject json = element.getAsJsonObject().deepCopy();
            Route route = new Route();
            route.area = json.get("area").getAsInt();
            route.routeId = json.get("routeId").getAsString();
            route.nameZh = json.get("routeNameZh").getAsString();
            route.nameEn = json.get("routeNameEn").getAsString();
            route.departureZh = json.get("departureStopNameZh").getAsString();
            route.destinationZh = json.get("destinationStopNameZh").getAsString();
            route.ticket = json.get("ticketPriceDescription").getAsString();
            JsonArray directions = json.remove("stops").getAsJsonArray();
            route.json = json;
            for (int d = 0; d < directions.size(); d++) {
                List<Stop> stops = new ArrayList<>();
                for (JsonElement s : directions.get(d).getAsJsonArray()) {
                    JsonObject o = s.getAsJsonObject();
                    Stop stop = new Stop();
                    stop.stopId = o.get("stopId").getAsString();
                    stop.stationId = o.get("stationId").getAsString();
                    stop.nameZh = o.get("nameZh").getAsString();
                    stop.nameEn = o.get("nameEn").getAsString();
                    stop.lat = o.get("lat").getAsDouble();
                    stop.lng = o.get("lng").getAsDouble();
                    stop.direction = d;
                    stop.sequence = stops.size() + 1;
                    stop.route = route;
                    if (!stops.isEmpty()) {
                        Stop previous = stops.get(stops.size() - 1);
                        stop.offset = previous.offset + DWELL + distance(previous.lat, previous.lng, stop.lat, stop.lng) / 1000 / SPEED * 60;
                    }
                    stops.add(stop);
                }
                route.stops.add(stops);
            }
            for (JsonElement t : data.getAsJsonArray("timetables")) {
                JsonObject o = t.getAsJsonObject();
                if (o.get("area").getAsInt() == route.area && o.get("routeId").getAsString().equals(route.routeId)) {
                    route.first = minutes(o.get("first").getAsString());
                    route.last = minutes(o.get("last").getAsString());
                    route.headway = o.get("headway").getAsInt();
                }
            }
            routes.add(route);
        }
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static int minutes(String time) {
        LocalTime t = LocalTime.parse(time);
        return t.getHour() * 60 + t.getMinute();
    }

    /**
     * The current minute of the day, with its fraction.
     */
    public static double now() {
        LocalTime t = LocalTime.now(clock);
        return t.getHour() * 60 + t.getMinute() + t.getSecond() / 60.0;
    }

    public static String clockTime(double minutes) {
        int m = (int) Math.round(minutes);
        return String.format(Locale.US, "%02d:%02d", m / 60 % 24, m % 60);
    }

    public Route route(String area, String routeId) {
        for (Route route : routes) {
            if (route.routeId.equals(routeId) && (area == null || area.isEmpty() || area.equals(Integer.toString(route.area)))) {
                return route;
            }
        }
        return null;
    }

    /**
     * The stops of one direction; empty for a direction the route lacks.
     */
    public static List<Stop> stops(Route route, int direction) {
        return route == null || direction < 0 || direction >= route.stops.size() ? new ArrayList<>() : route.stops.get(direction);
    }

    public List<Stop> allStops() {
        List<Stop> all = new ArrayList<>();
        for (Route route : routes) {
            for (List<Stop> stops : route.stops) {
                all.addAll(stops);
            }
        }
        return all;
    }

    /**
     * Minutes until the next bus reaches the stop: 0 while one stands there, -1 before the day's
     * first bus has left (then the time it comes is in at), -3 after the last bus has passed.
     */
    public static int estimate(Stop stop, double[] at) {
        Route route = stop.route;
        double now = now();
        for (int departure = route.first; departure <= route.last; departure += route.headway) {
            double arrive = departure + stop.offset;
            if (arrive + DWELL < now) {
                continue;
            }
            at[0] = arrive;
            if (departure == route.first && departure > now) {
                return -1;
            }
            return (int) Math.round(Math.max(0, arrive - now));
        }
        return -3;
    }

    /**
     * The buses on the road now, in the order they left.
     */
    public static List<Bus> buses(Route route, int direction) {
        List<Bus> buses = new ArrayList<>();
        List<Stop> stops = stops(route, direction);
        if (stops.isEmpty()) {
            return buses;
        }
        double now = now();
        double end = stops.get(stops.size() - 1).offset + DWELL;
        int trip = 0;
        for (int departure = route.first; departure <= route.last; departure += route.headway, trip++) {
            double position = now - departure;
            if (position < 0 || position > end) {
                continue;
            }
            Bus bus = new Bus();
            bus.plate = String.format(Locale.US, "%03d-U%d", Math.floorMod(route.routeId.hashCode() + trip * 37, 1000), direction + 1);
            bus.lowFloor = trip % 3 != 2;
            bus.departure = departure;
            int i = 0;
            while (i + 1 < stops.size() && stops.get(i + 1).offset <= position) {
                i++;
            }
            Stop from = stops.get(i);
            Stop to = stops.get(Math.min(i + 1, stops.size() - 1));
            bus.atStop = position <= from.offset + DWELL || from == to;
            bus.stop = bus.atStop ? i : i + 1;
            double f = bus.atStop ? 0 : (position - from.offset - DWELL) / (to.offset - from.offset - DWELL);
            bus.lat = from.lat + (to.lat - from.lat) * f;
            bus.lng = from.lng + (to.lng - from.lng) * f;
            Stop a = from == to && i > 0 ? stops.get(i - 1) : from;
            bus.bearing = (float) Math.toDegrees(Math.atan2((to.lng - a.lng) * Math.cos(Math.toRadians(a.lat)), to.lat - a.lat));
            buses.add(bus);
        }
        return buses;
    }

    /**
     * The area whose stop lies nearest to the point, within 20 km; null when none does.
     */
    public JsonObject area(double lat, double lng) {
        Stop nearest = null;
        for (Stop stop : allStops()) {
            if (nearest == null || distance(lat, lng, stop.lat, stop.lng) < distance(lat, lng, nearest.lat, nearest.lng)) {
                nearest = stop;
            }
        }
        if (nearest == null || distance(lat, lng, nearest.lat, nearest.lng) > 20000) {
            return null;
        }
        for (JsonObject area : areas) {
            if (area.get("area").getAsInt() == nearest.route.area) {
                return area;
            }
        }
        return null;
    }

    /**
     * Metres between two points.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * The stops' points in the encoded polyline format (1e5 precision).
     */
    public static String polyline(List<Stop> stops) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (Stop stop : stops) {
            long lat = Math.round(stop.lat * 1e5), lng = Math.round(stop.lng * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
