/*
 * An AsyncTask that, on a background thread, loads bus stops from LitePal within ±0.004 of a
 * point, optionally only those with a given Chinese name. It attaches each stop's route, reusing
 * routes through a cache keyed by area and route id. Stops closer than 1.0 to an existing group
 * join that group; other stops start a new group whose distance is measured from the query point.
 * It then splits a single group by direction, sorts, and passes the groups to the listener on the
 * main thread.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.models.NearestStopModel;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

public class NearbyStopsTask2 extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Weak references keep the task from holding on to the caller. If either referent has been
     * collected, the task returns false and does nothing.
     */
    public WeakReference<Context> contextRef;
    public WeakReference<NearbyStopsListener> callbackRef;
    
    public String stopName;
    public double latitude;
    public double longitude;
    
    /**
     * Keys have the form "area:routeId". The cache is filled only after a route has been resolved,
     * so it never holds null.
     */
    public HashMap<String, BusRouteModel> routeCache = new HashMap<>();
    public List<NearestStopModel> nearestStops = new ArrayList<>();

    public NearbyStopsTask2(Context context, NearbyStopsListener callback, String stopName, double latitude, double longitude) {
        contextRef = new WeakReference<>(context);
        callbackRef = new WeakReference<>(callback);
        this.stopName = stopName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        if (contextRef == null || contextRef.get() == null)
            return false;

        if (callbackRef == null || callbackRef.get() == null)
            return false;

        List<BusStopModel> stops = queryStopsAtLocation();
        for (BusStopModel stop : stops) {
            String key = stop.getZAREA() + ":" + stop.getZROUTE_ID();

            BusRouteModel route = null;
            if (routeCache.containsKey(key))
                route = routeCache.get(key);

            if (route == null) {
                // Only routes with ZIS_V2 non-zero are used, the same filter as the stop query.
                route = LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZIS_V2 != 0", Integer.toString(stop.getZAREA()), stop.getZROUTE_ID()).findFirst(BusRouteModel.class);
                // Some areas keep the two directions as separate routes with the same name; share one route ID between them
                if (AreaUtil.hasSubPath(stop.getZAREA()) && route != null) {
                    // Looks for another route in the same area with the same Chinese name but a
                    // different id.
                    BusRouteModel goBackRoute = LitePal.where("ZAREA = ? and ZROUTE_NAME_ZH = ? and ZROUTE_ID != ? and ZIS_V2 != 0", Integer.toString(stop.getZAREA()), route.getZROUTE_NAME_ZH(), stop.getZROUTE_ID()).findFirst(BusRouteModel.class);
                    if (goBackRoute != null) {
                        // If the matched route has a non-zero ZROUTE_GO_BACK, the other route
                        // takes its id and is used in its place. Otherwise the matched route takes
                        // the other route's id. Either way, both share one id.
                        if (route.getZROUTE_GO_BACK() != 0) {
                            goBackRoute.setZROUTE_ID(route.getZROUTE_ID());
                            route = goBackRoute;
                        } else {
                            route.setZROUTE_ID(goBackRoute.getZROUTE_ID());
                        }
                    }
                }
            }

            // Stops whose route cannot be resolved are skipped and never form a group.
            if (route == null)
                continue;

            NearestStopModel nearestStop = null;
            double distance = 0.0d;
            for (NearestStopModel s : nearestStops) {
                double dist = GeoUtils.distanceBetween(new LatLng(stop.getZLATITUDE(), stop.getZLONGITUDE()), new LatLng(s.latitude, s.longitude));
                // Among the groups whose anchor is closer than 1.0, the stop joins the nearest
                // one. A group's anchor is the position of the stop that created it.
                if (dist < 1.0d) {
                    if (nearestStop == null || dist < distance) {
                        nearestStop = s;
                        distance = dist;
                    }
                }
            }

            boolean isNewStop = false;
            if (nearestStop == null) {
                isNewStop = true;
                nearestStop = new NearestStopModel();
                nearestStop.stopId = stop.getZSTOP_ID();
                nearestStop.stopName = stop.getZSTOP_NAME_ZH();
                nearestStop.stopNameEn = stop.getZSTOP_NAME_EN();
                nearestStop.latitude = stop.getZLATITUDE();
                nearestStop.longitude = stop.getZLONGITUDE();
                nearestStop.distance = GeoUtils.distanceBetween(new LatLng(latitude, longitude), new LatLng(stop.getZLATITUDE(), stop.getZLONGITUDE()));
            }

            NearestStopModel.stop s = new NearestStopModel.stop();
            s.routeID = stop.getZROUTE_ID();
            s.stopID = stop.getZSTOP_ID();
            s.stopName = stop.getZSTOP_NAME_ZH();
            s.stopNameEn = stop.getZSTOP_NAME_EN();
            s.goBack = stop.getZGO_BACK_TYPE();
            s.lat = stop.getZLATITUDE();
            s.lng = stop.getZLONGITUDE();
            // Only the value 1 counts as V2, although the queries accept any non-zero ZIS_V2.
            s.isV2 = (stop.getZIS_V2() == 1);
            s.area = Integer.toString(stop.getZAREA());
            s.isScienceParkBusRoute = stop.isZIS_SCIENCE_PARK_BUS_ROUTE();
            s.routeModel = route;
            s.routeName = s.routeModel.getZROUTE_NAME_ZH();
            s.routeNameEn = s.routeModel.getZROUTE_NAME_EN();
            // goBack 0 shows the route's destination. Any other value shows its departure name,
            // meaning the reverse direction.
            s.destination = s.goBack == 0 ? s.routeModel.getZDESTINATION_NAME_ZH() : s.routeModel.getZDEPARTURE_NAME_ZH();
            s.destinationEn = s.goBack == 0 ? s.routeModel.getZDESTINATION_NAME_EN() : s.routeModel.getZDEPARTURE_NAME_EN();

            if (!routeCache.containsKey(key))
                routeCache.put(key, route);

            nearestStop.stops.add(s);
            // A new group is added only after its first entry is in it.
            if (isNewStop)
                nearestStops.add(nearestStop);
        }

        // When everything fell into one group with several entries, the entries with goBack 1 are
        // moved to a second group built through clone from the first.
        if (nearestStops.size() == 1 && nearestStops.get(0).stops.size() > 1) {
            NearestStopModel subModel = new NearestStopModel();
            subModel.clone(nearestStops.get(0));

            for (NearestStopModel.stop s : nearestStops.get(0).stops) {
                if (s.goBack != 1) {
                    continue;
                }
                subModel.stops.add(s);
            }

            if (subModel.stops.size() > 0) {
                nearestStops.get(0).stops.removeAll(subModel.stops);
                // If every entry had goBack 1, the original group becomes empty and is dropped,
                // leaving only the new group.
                if (nearestStops.get(0).stops.isEmpty())
                    nearestStops.remove(0);

                nearestStops.add(subModel);
            }
        }

        // Entries within each group are ordered by Chinese route name using Traditional Chinese
        // collation.
        Comparator<Object> chineseComparator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        for (NearestStopModel stop : nearestStops) {
            Collections.sort(stop.stops, (stop1, stop2) -> chineseComparator.compare(stop1.routeName, stop2.routeName));
        }

        if (nearestStops.size() > 1) {
            LatLng currentLatLng = new LatLng(latitude, longitude);
            Collections.sort(nearestStops, (stop1, stop2) -> {
                double distance1 = GeoUtils.distanceBetween(currentLatLng, new LatLng(stop1.latitude, stop1.longitude));
                double distance2 = GeoUtils.distanceBetween(currentLatLng, new LatLng(stop2.latitude, stop2.longitude));
                // Scaling by 1000 before truncating to int means groups whose distances differ by
                // less than 0.001 compare as equal. Example: 0.0004*1000 = 0.4 truncates to 0.
                return (int) ((distance1 - distance2) * 1000);
            });
        }

        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Runs on the main thread. If the listener has been collected, the results are discarded.
        if (callbackRef == null || callbackRef.get() == null)
            return;

        callbackRef.get().onNearestStopsLoaded(nearestStops);
    }

    public final List<BusStopModel> queryStopsAtLocation() {
        // Without a stop name, every stop around the point is found.
        if (stopName == null) {
            // The box is ±0.004 in both latitude and longitude, so it is square in degrees, not in
            // distance.
            return LitePal.where("ZLATITUDE between ? and ? and ZLONGITUDE between ? and ? and ZIS_V2 != 0",
                    Double.toString(latitude - 0.004), Double.toString(latitude + 0.004),
                    Double.toString(longitude - 0.004), Double.toString(longitude + 0.004)).find(BusStopModel.class);
        }
        return LitePal.where(
                "ZSTOP_NAME_ZH = ? and " +
                        "ZLATITUDE between ? and ? and " +
                        "ZLONGITUDE between ? and ? and ZIS_V2 != 0",
                stopName,
                
                Double.toString(latitude - 0.004),
                Double.toString(latitude + 0.004),
                
                Double.toString(longitude - 0.004),
                Double.toString(longitude + 0.004)
        ).find(BusStopModel.class);
    }
    
    public interface NearbyStopsListener {
        void onNearestStopsLoaded(List<NearestStopModel> nearestStops);
    }
}
