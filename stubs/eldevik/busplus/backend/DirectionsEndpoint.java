// Part of the stand-in for the app's backend (see BackendServer): transit directions between two
// places, computed from the bus routes and stops BusData holds: walk to a stop of a route, ride it
// to a stop near the destination, walk the rest. The best three routes, quickest first.
package eldevik.busplus.backend;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.PlaceList;

import eldevik.busplus.RouteInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DirectionsEndpoint extends Endpoint {

    /**
     * The farthest walk to or from a stop, in metres, and the walking speed in metres a minute.
     */
    public static final double WALK = 800;
    public static final double WALK_SPEED = 80;

    public DirectionsEndpoint(BackendServer server) {
        super(server);
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/directions"};
    }

    @Override
    public void serve(Request request) throws Exception {
        Place from = place(request.param("origin"));
        Place to = place(request.param("destination"));
        // The trip leaves now, at departureTime or arrives by arrivalTime (ms; 0 when not given).
        double depart = minutesOfDay(request.param("departureTime"), BusData.now());
        double arriveBy = minutesOfDay(request.param("arrivalTime"), -1);
        if (from == null || to == null) {
            request.notFound();
            return;
        }
        List<RouteInfo> routes = new ArrayList<>();
        List<Double> minutes = new ArrayList<>();
        for (BusData.Route route : server.bus.routes) {
            for (List<BusData.Stop> stops : route.stops) {
                double best = Double.MAX_VALUE;
                int board = -1, alight = -1;
                for (int i = 0; i < stops.size(); i++) {
                    double walkIn = distance(from.latLng, stops.get(i));
                    for (int j = i + 1; j < stops.size() && walkIn <= WALK; j++) {
                        double walkOut = distance(to.latLng, stops.get(j));
                        double total = (walkIn + walkOut) / WALK_SPEED + stops.get(j).offset - stops.get(i).offset;
                        if (walkOut <= WALK && total < best) {
                            best = total;
                            board = i;
                            alight = j;
                        }
                    }
                }
                if (board >= 0) {
                    RouteInfo info = route(route, stops.get(board), stops.get(alight), stops, from, to, depart, arriveBy);
                    if (info != null) {
                        int at = 0;
                        while (at < routes.size() && minutes.get(at) <= best) {
                            at++;
                        }
                        routes.add(at, info);
                        minutes.add(at, best);
                    }
                }
            }
        }
        request.json(routes.subList(0, Math.min(3, routes.size())));
    }

    public static RouteInfo route(BusData.Route route, BusData.Stop board, BusData.Stop alight, List<BusData.Stop> stops,
                                  Place from, Place to, double depart, double arriveBy) {
        double walkIn = distance(from.latLng, board) / WALK_SPEED;
        double walkOut = distance(to.latLng, alight) / WALK_SPEED;
        double ride = alight.offset - board.offset;
        // The first bus that comes once the walk to the stop is over, or the last one that gets
        // there by the arrival time.
        double leave = -1;
        for (int departure = route.first; departure <= route.last; departure += route.headway) {
            double at = departure + board.offset;
            if (arriveBy >= 0 ? at + ride + walkOut <= arriveBy : at >= depart + walkIn) {
                leave = at;
                if (arriveBy < 0) {
                    break;
                }
            }
        }
        if (leave < 0) {
            return null;
        }
        double arrive = leave + ride + walkOut;
        if (arriveBy >= 0) {
            depart = leave - walkIn;
        }

        RouteInfo info = new RouteInfo();
        info.title = route.nameZh;
        info.subtitle = String.format(Locale.TAIWAN, "%s → %s", BusData.clockTime(leave), BusData.clockTime(arrive));
        info.duration = minutes(arrive - depart);
        info.startAddress = from.name;
        info.endAddress = to.name;
        info.destination = to.latLng;
        int sections = route.ticket.equals("一段票") ? 1 : route.ticket.equals("兩段票") ? 2 : 0;
        if (sections > 0) {
            info.label = new RouteInfo.Label();
            info.label.text = "全票";
            info.label.count = 15 * sections;
        }
        info.steps.add(walk(from.latLng, latLng(board), "步行到 " + board.nameZh, walkIn));

        RouteInfo.RouteStep bus = new RouteInfo.RouteStep();
        bus.travelMode = "TRANSIT";
        bus.vehicleType = "BUS";
        bus.lineName = route.nameZh;
        bus.lineId = route.routeId;
        bus.lineHeadsign = route.departureZh + " - " + route.destinationZh;
        bus.departureStop = board.nameZh;
        bus.arrivalStop = alight.nameZh;
        bus.htmlInstructions = String.format("%s 往 %s，在 %s 上車，%s 下車", route.nameZh,
                stops.get(stops.size() - 1).nameZh, board.nameZh, alight.nameZh);
        bus.durationText = minutes(ride);
        bus.polyline = BusData.polyline(stops.subList(stops.indexOf(board), stops.indexOf(alight) + 1));
        bus.startLocation = latLng(board);
        bus.endLocation = latLng(alight);
        info.steps.add(bus);

        info.steps.add(walk(latLng(alight), to.latLng, "步行到 " + to.name, walkOut));
        return info;
    }

    public static RouteInfo.RouteStep walk(LatLng from, LatLng to, String instructions, double minutes) {
        RouteInfo.RouteStep step = new RouteInfo.RouteStep();
        step.travelMode = "WALKING";
        step.htmlInstructions = instructions;
        step.durationText = minutes(minutes);
        BusData.Stop a = new BusData.Stop(), b = new BusData.Stop();
        a.lat = from.latitude;
        a.lng = from.longitude;
        b.lat = to.latitude;
        b.lng = to.longitude;
        step.polyline = BusData.polyline(Arrays.asList(a, b));
        step.startLocation = from;
        step.endLocation = to;
        return step;
    }

    /**
     * A time in ms as minutes of the day in the timetables' zone; the fallback when it is 0 or missing.
     */
    public static double minutesOfDay(String millis, double fallback) {
        if (millis == null || Long.parseLong(millis) == 0) {
            return fallback;
        }
        java.time.LocalTime t = java.time.Instant.ofEpochMilli(Long.parseLong(millis)).atZone(BusData.clock.getZone()).toLocalTime();
        return t.getHour() * 60 + t.getMinute();
    }

    public static String minutes(double minutes) {
        return Math.max(1, Math.round(minutes)) + " 分鐘";
    }

    public static LatLng latLng(BusData.Stop stop) {
        return new LatLng(stop.lat, stop.lng);
    }

    public static double distance(LatLng point, BusData.Stop stop) {
        return BusData.distance(point.latitude, point.longitude, stop.lat, stop.lng);
    }

    public static class Place {
        public String name;
        public LatLng latLng;
    }

    /**
     * A place as the app names it: "lat,lng", "place_id:<id>" or a text to look up.
     */
    public static Place place(String text) {
        Place place = new Place();
        PlaceList.Entry entry = null;
        if (text.startsWith("place_id:")) {
            entry = PlaceList.find(text.substring(9));
        } else if (text.matches("-?[0-9.]+,-?[0-9.]+")) {
            String[] parts = text.split(",");
            place.name = text;
            place.latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
            return place;
        } else if (!PlaceList.search(text).isEmpty()) {
            entry = PlaceList.search(text).get(0);
        }
        if (entry == null) {
            return null;
        }
        place.name = entry.name;
        place.latLng = entry.latLng;
        return place;
    }
}
