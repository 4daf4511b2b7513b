// Part of the stand-in for the app's backend (see BackendServer): the metro endpoint
// (apis.bus-plus.tw/v2/metro/arrivals) over the lines and services of metro.json (the Taipei,
// Kaohsiung and Danhai light-rail stations, each service's first and last departure from its origin,
// the minutes between trains and the minutes from the origin to each station). The next train of
// each service at a station is computed at the current minute.
package eldevik.busplus.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MetroEndpoint extends Endpoint {

    /**
     * Within this many minutes a train counts as arriving; from an hour on its clock time is given.
     */
    public static final double ARRIVING = 1;
    public static final double CLOCK = 60;

    public final JsonObject systems;

    public MetroEndpoint(BackendServer server) {
        super(server);
        try {
            systems = JsonParser.parseString(BusData.read(new File("stubs/eldevik/busplus/backend/metro.json"))).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("metro.json", e);
        }
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/metro/"};
    }

    @Override
    public void serve(Request request) throws Exception {
        if (!request.path.equals("/v2/metro/arrivals")) {
            request.notFound();
            return;
        }
        String id = request.param("id");
        for (String key : systems.keySet()) {
            JsonObject system = systems.getAsJsonObject(key);
            JsonObject station = station(system, id, request.param("name"), request.param("nameEn"));
            if (station != null) {
                request.json(arrivals(system, station.get("node").getAsString(), BusData.now()));
                return;
            }
        }
        request.notFound();
    }

    /**
     * The station of that id whose name is given (ids repeat across systems); any name matches
     * when none is given.
     */
    public static JsonObject station(JsonObject system, String id, String name, String nameEn) {
        for (JsonElement element : system.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject();
            if (station.get("id").getAsString().equals(id) && (name.isEmpty() && nameEn.isEmpty()
                    || station.get("zh").getAsString().equals(name)
                    || station.get("en").getAsString().equals(nameEn.trim()))) {
                return station;
            }
        }
        return null;
    }

    /**
     * The next train of every service that calls at the station (and does not end there), soonest
     * first. After the last train of the day the next morning's first is given.
     */
    public static List<JsonObject> arrivals(JsonObject system, String node, double now) {
        List<JsonObject> answers = new ArrayList<>();
        List<Double> waits = new ArrayList<>();
        for (JsonElement element : system.getAsJsonArray("services")) {
            JsonObject service = element.getAsJsonObject();
            List<String> stations = new ArrayList<>();
            for (JsonElement s : service.getAsJsonArray("stations")) {
                stations.add(s.getAsString());
            }
            for (int k = 0; k < stations.size() - 1; k++) {
                if (!node(system, stations.get(k)).equals(node)) {
                    continue;
                }
                double offset = service.getAsJsonArray("minutes").get(k).getAsDouble();
                double next = nextArrival(service.get("first").getAsInt(), service.get("last").getAsInt(),
                        service.get("headway").getAsInt(), offset, now);
                JsonObject answer = entry(system, service, next - now);
                int at = 0;
                while (at < waits.size() && waits.get(at) <= next - now) {
                    at++;
                }
                waits.add(at, next - now);
                answers.add(at, answer);
            }
        }
        return answers;
    }

    /**
     * The minute (of today, past 1440 after midnight) the next train reaches a station offset
     * minutes from the origin. Trains leave the origin at first, every headway minutes, up to last.
     */
    public static double nextArrival(int first, int last, int headway, double offset, double now) {
        // Yesterday's late trains still run after midnight.
        for (double day : new double[]{-1440, 0, 1440}) {
            for (int departure = first; departure <= last; departure += headway) {
                double arrival = day + departure + offset;
                if (arrival >= now - ARRIVING / 2) {
                    return arrival;
                }
            }
        }
        return now;
    }

    public static JsonObject entry(JsonObject system, JsonObject service, double wait) {
        JsonObject line = line(system, service.get("line").getAsString());
        JsonObject destination = stationById(system, service.get("destination").getAsString());
        JsonObject answer = new JsonObject();
        String time;
        if (wait < ARRIVING) {
            time = "進站中";
        } else if (wait < CLOCK) {
            time = (int) Math.floor(wait) + "分";
        } else {
            time = BusData.clockTime(BusData.now() + wait);
        }
        answer.addProperty("time", time);
        answer.addProperty("destination", destination.get("zh").getAsString());
        answer.addProperty("destinationEn", destination.get("en").getAsString());
        answer.addProperty("destinationId", destination.get("id").getAsString());
        answer.addProperty("originId", service.get("origin").getAsString());
        answer.addProperty("route", line.get("nameZh").getAsString());
        answer.addProperty("routeEn", line.get("nameEn").getAsString());
        answer.addProperty("lineCode", line.get("badge").getAsString());
        answer.addProperty("lineColor", (int) Long.parseLong("FF" + line.get("color").getAsString().substring(1), 16));
        answer.addProperty("branchCode", "");
        answer.addProperty("branchColor", 0);
        return answer;
    }

    public static JsonObject line(JsonObject system, String code) {
        for (JsonElement element : system.getAsJsonArray("lines")) {
            if (element.getAsJsonObject().get("code").getAsString().equals(code)) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException(code);
    }

    public static JsonObject stationById(JsonObject system, String id) {
        for (JsonElement element : system.getAsJsonArray("stations")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException(id);
    }

    public static String node(JsonObject system, String id) {
        return stationById(system, id).get("node").getAsString();
    }
}
