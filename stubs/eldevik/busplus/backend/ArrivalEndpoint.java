// Part of the stand-in for the app's backend (see BackendServer): the on-bus arrival notice. A bus
// advertises its car number over Bluetooth LE (the device side is Robolectric's LE scanner shadow);
// here a car number is a plate of a bus on the road now (BusData.buses), so the stops still ahead of
// it and their estimates are worked out from the timetable. It holds one notice a push token: the
// stop to be told of, on that car, until it is cancelled or the bus has passed the stop.
package eldevik.busplus.backend;

import com.google.gson.JsonObject;

import eldevik.busplus.XmlAssetLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ArrivalEndpoint extends Endpoint {

    public static class Notice {
        public String id, requestId, token, routeId, stopId, title, carNumber;
        public int area, direction, sequence;
        public boolean success = true;
    }

    /**
     * A bus on the road: its route, direction and the minutes since it left the first stop.
     */
    public static class Car {
        public BusData.Route route;
        public int direction;
        public double position;
        public String plate;
    }

    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /**
     * id -> notice.
     */
    public final Map<String, Notice> notices = new LinkedHashMap<>();
    public final AtomicInteger ids = new AtomicInteger(5000);

    public ArrivalEndpoint(BackendServer server) {
        super(server);
        server.arrival = this;
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/arrival/"};
    }

    @Override
    public synchronized void serve(Request request) throws Exception {
        Car car = car(request.param("car"));
        switch (request.path) {
            case "/v2/arrival/check":
                // The routes whose buses carry the beacon: every route of the data that runs.
                BusData.Route route = server.bus.route(request.param("area"), request.param("routeId"));
                if (route == null || route.headway <= 0) {
                    request.notFound();
                    return;
                }
                request.json(PushEndpoint.result("ok"));
                return;
            case "/v2/arrival/token":
                tokens.add(request.param("token"));
                request.json(PushEndpoint.result("ok"));
                return;
            case "/v2/arrival/login":
                JsonObject state = new JsonObject();
                Notice current = current(request.param("token"));
                if (current != null) {
                    state.add("notice", gson.toJsonTree(current));
                }
                request.json(state);
                return;
            case "/v2/arrival/car":
                if (car == null) {
                    request.notFound();
                    return;
                }
                request.json(XmlAssetLoader.toRouteModel(new JSONObject(car.route.json.toString())));
                return;
            case "/v2/arrival/arrivals":
                request.json(car == null ? new ArrayList<>() : arrivals(car));
                return;
            case "/v2/arrival/stop":
                JsonObject stop = car == null ? null : stop(car, request.param("stopId"));
                if (stop == null) {
                    request.notFound();
                    return;
                }
                request.json(stop);
                return;
            case "/v2/arrival/add":
                if (car == null) {
                    request.notFound();
                    return;
                }
                if (current(request.param("token")) != null) {
                    request.json(PushEndpoint.result("rejected"));
                    return;
                }
                Notice notice = new Notice();
                notice.id = Integer.toString(ids.incrementAndGet());
                notice.requestId = "r" + notice.id;
                notice.token = request.param("token");
                notice.routeId = request.param("routeId");
                notice.area = request.intParam("area", 0);
                notice.carNumber = request.param("car");
                notice.stopId = request.param("stopId");
                notice.title = request.param("stopName");
                notice.sequence = request.intParam("sequence", 0);
                notice.direction = request.intParam("direction", 0);
                notices.put(notice.id, notice);
                request.json(notice);
                return;
            case "/v2/arrival/cancel":
                if (notices.remove(request.param("id")) == null) {
                    request.notFound();
                    return;
                }
                request.json(PushEndpoint.result("ok"));
                return;
            default:
                request.notFound();
        }
    }

    /**
     * The token's notice whose bus has not yet passed its stop; a notice past its stop ends.
     */
    public Notice current(String token) {
        for (Notice notice : new ArrayList<>(notices.values())) {
            if (notice.token.equals(token)) {
                Car car = car(notice.carNumber);
                JsonObject stop = car == null ? null : stop(car, notice.stopId);
                if (stop != null && stop.get("estimateTime").getAsInt() > 0) {
                    return notice;
                }
                notices.remove(notice.id);
            }
        }
        return null;
    }

    public Car car(String number) {
        if (number.isEmpty()) {
            return null;
        }
        double now = BusData.now();
        for (BusData.Route route : server.bus.routes) {
            for (int direction = 0; direction < route.stops.size(); direction++) {
                for (BusData.Bus bus : BusData.buses(route, direction)) {
                    if (bus.plate.equals(number)) {
                        Car car = new Car();
                        car.route = route;
                        car.direction = direction;
                        car.position = now - bus.departure;
                        car.plate = bus.plate;
                        return car;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The stops the car has still to come to, its destination first (the picker's header).
     */
    public List<Object> arrivals(Car car) {
        List<Object> list = new ArrayList<>();
        List<BusData.Stop> stops = BusData.stops(car.route, car.direction);
        list.add(stops.get(stops.size() - 1).nameZh);
        for (BusData.Stop stop : stops) {
            if (stop.offset >= car.position) {
                list.add(stop(car, stop));
            }
        }
        return list;
    }

    public JsonObject stop(Car car, String stopId) {
        for (BusData.Stop stop : BusData.stops(car.route, car.direction)) {
            if (stop.stopId.equals(stopId)) {
                return stop(car, stop);
            }
        }
        return null;
    }

    /**
     * A stop in the form of the app's ArrivalNoticeModel; the estimate in seconds (0 once passed).
     */
    public JsonObject stop(Car car, BusData.Stop stop) {
        JsonObject json = new JsonObject();
        json.addProperty("routeId", car.route.routeId);
        json.addProperty("area", car.route.area);
        json.addProperty("direction", car.direction);
        json.addProperty("stopId", stop.stopId);
        json.addProperty("stationId", stop.stationId);
        json.addProperty("stopName", stop.nameZh);
        json.addProperty("stopNameEn", stop.nameEn);
        json.addProperty("sequence", stop.sequence);
        json.addProperty("latitude", stop.lat);
        json.addProperty("longitude", stop.lng);
        json.addProperty("estimateTime", (int) Math.round(Math.max(0, stop.offset - car.position) * 60));
        json.addProperty("carPlateNumber", car.plate);
        return json;
    }
}
