// Part of the stand-in for the app's backend (see BackendServer): the public-bike endpoints
// (apis.bus-plus.tw/v2/bike/...) over the stations of bike.json. Available bikes follow the time of
// day (bikes), so each answer is computed at the current minute; walking routes go along a street
// grid from the origin to the station.
package eldevik.busplus.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BikeEndpoint extends Endpoint {

    /**
     * Walking speed, metres a minute.
     */
    public static final double WALK = 80;

    public final List<JsonObject> stations = new ArrayList<>();

    public BikeEndpoint(BackendServer server) {
        super(server);
        try {
            JsonObject data = JsonParser.parseString(BusData.read(new File("stubs/eldevik/busplus/backend/bike.json"))).getAsJsonObject();
            for (JsonElement station : data.getAsJsonArray("stations")) {
                stations.add(station.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("bike.json", e);
        }
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/bike/"};
    }

    @Override
    public void serve(Request request) throws Exception {
        double lat = request.doubleParam("lat");
        double lng = request.doubleParam("lng");
        switch (request.path) {
            case "/v2/bike/station":
                for (JsonObject station : stations) {
                    if (station.get("area").getAsString().equals(request.param("area"))
                            && station.get("stationId").getAsString().equals(request.param("stationId"))) {
                        request.json(live(station, station.get("latitude").getAsDouble(), station.get("longitude").getAsDouble()));
                        return;
                    }
                }
                request.notFound();
                return;
            case "/v2/bike/search": {
                String keyword = request.param("keyword").toLowerCase(Locale.ROOT);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject station : stations) {
                    if (!keyword.isEmpty() && (station.get("nameZh").getAsString().contains(keyword)
                            || station.get("nameEn").getAsString().toLowerCase(Locale.ROOT).contains(keyword)
                            || station.get("description").getAsString().contains(keyword))) {
                        found.add(live(station, lat, lng));
                    }
                }
                request.json(nearest(found, 20));
                return;
            }
            case "/v2/bike/nearby": {
                int radius = request.intParam("radius", 1000);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject station : stations) {
                    JsonObject answer = live(station, lat, lng);
                    if (answer.get("distance").getAsInt() <= radius) {
                        found.add(answer);
                    }
                }
                request.json(nearest(found, request.intParam("limit", 0)));
                return;
            }
            case "/v2/bike/directions":
                request.json(directions(request.param("origin"), request.param("destination")));
                return;
            default:
                request.notFound();
        }
    }

    /**
     * Bikes to lend at a minute of the day: the stations fill and empty over three hours, each at its
     * own phase, standing empty or full for a while at the ends; an inactive station has none.
     */
    public static int bikes(JsonObject station, double minute) {
        if (!station.get("active").getAsBoolean()) {
            return 0;
        }
        double phase = (station.get("stationId").getAsString().hashCode() & 0xffff) / 65536.0 * 2 * Math.PI;
        double fill = 0.5 + 0.6 * Math.sin(2 * Math.PI * minute / 180 + phase);
        return (int) Math.round(Math.max(0, Math.min(1, fill)) * station.get("docks").getAsInt());
    }

    /**
     * The station as the app reads it (BikeModel), at the current minute, with its distance from a
     * point.
     */
    public static JsonObject live(JsonObject station, double lat, double lng) {
        OffsetDateTime now = OffsetDateTime.now(BusData.clock).truncatedTo(ChronoUnit.MINUTES);
        int bikes = bikes(station, now.getHour() * 60 + now.getMinute());
        boolean active = station.get("active").getAsBoolean();
        JsonObject answer = station.deepCopy();
        answer.remove("docks");
        answer.addProperty("availableBikes", bikes);
        answer.addProperty("emptySpaces", active ? station.get("docks").getAsInt() - bikes : 0);
        answer.addProperty("lastUpdate", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")));
        answer.addProperty("distance", (int) Math.round(BusData.distance(lat, lng,
                station.get("latitude").getAsDouble(), station.get("longitude").getAsDouble())));
        return answer;
    }

    /**
     * Nearest first, at most limit of them (all for 0).
     */
    public static JsonArray nearest(List<JsonObject> found, int limit) {
        found.sort(Comparator.comparingInt(station -> station.get("distance").getAsInt()));
        JsonArray answer = new JsonArray();
        for (JsonObject station : found) {
            if (limit > 0 && answer.size() == limit) {
                break;
            }
            answer.add(station);
        }
        return answer;
    }

    /**
     * The walking route between two points ("lat,lng"): north or south first, then east or west,
     * as one encoded polyline; none for more than 10 km.
     */
    public static JsonArray directions(String origin, String destination) {
        String[] from = origin.split(",");
        String[] to = destination.split(",");
        double[] start = {Double.parseDouble(from[0]), Double.parseDouble(from[1])};
        double[] end = {Double.parseDouble(to[0]), Double.parseDouble(to[1])};
        double[] corner = {end[0], start[1]};
        double metres = BusData.distance(start[0], start[1], corner[0], corner[1])
                + BusData.distance(corner[0], corner[1], end[0], end[1]);
        JsonArray routes = new JsonArray();
        if (metres > 10000) {
            return routes;
        }
        List<BusData.Stop> points = new ArrayList<>();
        for (double[] point : new double[][]{start, corner, end}) {
            BusData.Stop stop = new BusData.Stop();
            stop.lat = point[0];
            stop.lng = point[1];
            points.add(stop);
        }
        JsonObject route = new JsonObject();
        route.addProperty("encodedPolyline", BusData.polyline(points));
        route.addProperty("distance", (int) Math.round(metres));
        route.addProperty("duration", (int) Math.ceil(metres / WALK * 60));
        routes.add(route);
        return routes;
    }
}
