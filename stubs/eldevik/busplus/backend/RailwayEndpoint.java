// Part of the stand-in for the app's backend (see BackendServer): the railway timetable. It holds the
// stations of src/main/assets/railway.json and the train services of railway.json beside this file
// (the lines they run on, stops, speeds, fares, departures and today's delays) and computes from
// them: the trains between two stations on a date (apis.bus-plus.tw/v2/railway/trains), one train's
// stops and times (railway/schedule) and the delays of the trains running now (railway/live).
package eldevik.busplus.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RailwayEndpoint extends Endpoint {
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    /**
     * Reserved-seat trains (Chu-Kuang, Tze-Chiang, Taroko, Puyuma) are booked from 28 days ahead.
     */
    public static final List<Integer> RESERVED = Arrays.asList(1, 2, 4, 6);
    public static final int BOOKING_DAYS = 28;

    public final Map<String, JsonObject> stations = new HashMap<>();
    public final JsonObject timetable;
    public final List<Run> runs = new ArrayList<>();

    /**
     * One train: its stops in order and the minutes after midnight it arrives at and leaves each.
     */
    public static class Run {
        public String trainId;
        public JsonObject service;
        public final List<String> stops = new ArrayList<>();
        public final List<Double> km = new ArrayList<>();
        public final List<Integer> arrival = new ArrayList<>();
        public final List<Integer> departure = new ArrayList<>();
    }

    public RailwayEndpoint(BackendServer server) {
        super(server);
        try {
            for (JsonElement area : JsonParser.parseString(read("src/main/assets/railway.json")).getAsJsonArray()) {
                for (JsonElement station : area.getAsJsonObject().getAsJsonArray("stations")) {
                    stations.put(station.getAsJsonObject().get("stationId").getAsString(), station.getAsJsonObject());
                }
            }
            timetable = JsonParser.parseString(read("stubs/eldevik/busplus/backend/railway.json")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("railway data", e);
        }
        for (JsonElement element : timetable.getAsJsonArray("services")) {
            JsonObject service = element.getAsJsonObject();
            List<String> path = new ArrayList<>();
            if (service.has("prefix")) {
                service.getAsJsonArray("prefix").forEach(code -> path.add(code.getAsString()));
            }
            service.getAsJsonArray("paths").forEach(name ->
                    timetable.getAsJsonObject("paths").getAsJsonArray(name.getAsString()).forEach(code -> path.add(code.getAsString())));
            List<String> line = path.subList(path.indexOf(service.get("from").getAsString()), path.indexOf(service.get("to").getAsString()) + 1);
            for (JsonElement train : service.getAsJsonArray("trains")) {
                runs.add(run(service, line, train.getAsJsonArray()));
            }
            List<String> back = new ArrayList<>(line);
            Collections.reverse(back);
            for (JsonElement train : service.getAsJsonArray("back")) {
                runs.add(run(service, back, train.getAsJsonArray()));
            }
        }
    }

    public static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Times along the line from the distance run (straight lines between neighbouring stations, a
     * sixth longer for the track's bends) at the train type's speed, a minute standing at each stop.
     */
    public Run run(JsonObject service, List<String> line, JsonArray train) {
        Run run = new Run();
        run.trainId = train.get(0).getAsString();
        run.service = service;
        double speed = timetable.getAsJsonObject("speeds").get(service.get("type").getAsString()).getAsDouble();
        boolean all = service.get("stops").isJsonPrimitive();
        List<String> stops = new ArrayList<>();
        if (!all) {
            service.getAsJsonArray("stops").forEach(code -> stops.add(code.getAsString()));
        }
        double km = 0;
        int start = BusData.minutes(train.get(1).getAsString());
        for (int i = 0; i < line.size(); i++) {
            if (i > 0) {
                km += distance(line.get(i - 1), line.get(i)) * 1.15;
            }
            if (all || stops.contains(line.get(i))) {
                int stopIndex = run.stops.size();
                int arrive = (int) Math.round(start + km / speed * 60 + stopIndex);
                run.stops.add(line.get(i));
                run.km.add(km);
                run.arrival.add(arrive);
                run.departure.add(stopIndex == 0 ? start : arrive + 1);
            }
        }
        return run;
    }

    public double distance(String from, String to) {
        JsonObject a = stations.get(from).getAsJsonObject("position");
        JsonObject b = stations.get(to).getAsJsonObject("position");
        double lat1 = Math.toRadians(a.get("latitude").getAsDouble());
        double lat2 = Math.toRadians(b.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.get("longitude").getAsDouble() - a.get("longitude").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    public static String clock(int minutes) {
        return String.format(Locale.US, "%02d:%02d", (minutes / 60) % 24, minutes % 60);
    }

    /**
     * Whether the train runs on the date: every day unless its service lists the days of the week
     * (1 Monday ... 7 Sunday).
     */
    public static boolean runsOn(Run run, LocalDate date) {
        if (!run.service.has("days")) {
            return true;
        }
        for (JsonElement day : run.service.getAsJsonArray("days")) {
            if (day.getAsInt() == date.getDayOfWeek().getValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/railway/"};
    }

    @Override
    public void serve(Request request) throws Exception {
        switch (request.path) {
            case "/v2/railway/trains":
                request.json(trains(LocalDate.parse(request.param("date"), DATE), request.intParam("timingType", 0),
                        request.param("time"), request.param("dept"), request.param("dest")));
                break;
            case "/v2/railway/schedule":
                request.json(schedule(request.param("trainId"), LocalDate.parse(request.param("date"), DATE)));
                break;
            case "/v2/railway/live":
                request.json(live());
                break;
            default:
                request.notFound();
        }
    }

    /**
     * The trains from dept to dest on the date in the order they leave: with timing type 0 those
     * leaving at time ("HHmm") or later, with 1 those arriving by then.
     */
    public JsonArray trains(LocalDate date, int timingType, String time, String dept, String dest) {
        int minutes = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(2));
        LocalDate today = LocalDate.now(BusData.clock);
        List<Map.Entry<Integer, JsonObject>> found = new ArrayList<>();
        for (Run run : runs) {
            int from = run.stops.indexOf(dept);
            int to = run.stops.indexOf(dest);
            if (from == -1 || to <= from || !runsOn(run, date)) {
                continue;
            }
            int leave = run.departure.get(from);
            int arrive = run.arrival.get(to);
            if (timingType == 0 ? leave < minutes : arrive > minutes) {
                continue;
            }
            JsonObject service = run.service;
            int type = service.get("type").getAsInt();
            JsonObject origin = stations.get(run.stops.get(0));
            JsonObject terminus = stations.get(run.stops.get(run.stops.size() - 1));
            JsonObject train = new JsonObject();
            train.addProperty("trainId", run.trainId);
            train.addProperty("date", date.format(DATE));
            train.addProperty("customTrainTypeCode", type);
            train.addProperty("travelRouteType", service.get("routeType").getAsString());
            train.addProperty("departureStationName", origin.get("stationName").getAsString());
            train.addProperty("departureStationNameEn", origin.get("stationNameEn").getAsString());
            train.addProperty("destinationStationName", terminus.get("stationName").getAsString());
            train.addProperty("destinationStationNameEn", terminus.get("stationNameEn").getAsString());
            train.addProperty("departureTime", clock(leave));
            train.addProperty("destinationTime", clock(arrive));
            train.addProperty("travelTime", (arrive - leave) * 60);
            train.addProperty("overnight", leave / 1440 != arrive / 1440);
            train.addProperty("additionalTrain", service.has("additional"));
            train.addProperty("dailyService", !service.has("days"));
            train.addProperty("price", (int) Math.round((run.km.get(to) - run.km.get(from))
                    * timetable.getAsJsonObject("fares").get(String.valueOf(type)).getAsDouble()));
            long daysAhead = today.until(date, ChronoUnit.DAYS);
            boolean reserved = RESERVED.contains(type);
            train.addProperty("isBookable", reserved && daysAhead >= 0 && daysAhead < BOOKING_DAYS);
            if (reserved && daysAhead >= BOOKING_DAYS) {
                train.addProperty("availableForBookDate", date.minusDays(BOOKING_DAYS).format(DATE));
            }
            for (JsonElement feature : service.getAsJsonArray("features")) {
                train.addProperty(feature.getAsString() + (feature.getAsString().endsWith("Car") ? "" : "Available"), true);
            }
            found.add(new AbstractMap.SimpleEntry<>(leave, train));
        }
        found.sort(Map.Entry.comparingByKey());
        JsonArray answer = new JsonArray();
        found.forEach(entry -> answer.add(entry.getValue()));
        return answer;
    }

    /**
     * The stops of the train on the date, empty when it does not run then.
     */
    public JsonArray schedule(String trainId, LocalDate date) {
        JsonArray answer = new JsonArray();
        for (Run run : runs) {
            if (!run.trainId.equals(trainId) || !runsOn(run, date)) {
                continue;
            }
            for (int i = 0; i < run.stops.size(); i++) {
                JsonObject station = stations.get(run.stops.get(i));
                JsonObject stop = new JsonObject();
                stop.addProperty("stationId", run.stops.get(i));
                stop.addProperty("stationName", station.get("stationName").getAsString());
                stop.addProperty("stationNameEn", station.get("stationNameEn").getAsString());
                if (i > 0) {
                    stop.addProperty("arrivalTime", clock(run.arrival.get(i)));
                }
                if (i < run.stops.size() - 1) {
                    stop.addProperty("departureTime", clock(run.departure.get(i)));
                }
                answer.add(stop);
            }
        }
        return answer;
    }

    /**
     * The delays (minutes) of the trains on the road now: those that have left their first station
     * and not yet reached their last.
     */
    public JsonObject live() {
        LocalDateTime now = LocalDateTime.now(BusData.clock);
        int minutes = now.getHour() * 60 + now.getMinute();
        Map<String, Integer> delays = new LinkedHashMap<>();
        JsonObject late = timetable.getAsJsonObject("delays");
        for (Run run : runs) {
            if (late.has(run.trainId) && runsOn(run, now.toLocalDate()) && run.departure.get(0) <= minutes
                    && minutes <= run.arrival.get(run.arrival.size() - 1)) {
                delays.put(run.trainId, late.get(run.trainId).getAsInt());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("delays", gson.toJsonTree(delays));
        return answer;
    }
}
