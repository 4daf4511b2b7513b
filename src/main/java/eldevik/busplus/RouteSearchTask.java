/*
 * Searches the local LitePal database for stops whose Chinese or English name equals the keyword
 * and reports the routes serving them to a listener. With a destination stopName, it keeps only
 * routes where that stop comes later in the same direction, and records the stop-count distance
 * and the destination stop. Without one, it lists every route at the stop. doInBackground fills
 * the four list fields off the main thread, and onPostExecute hands them over. routes and
 * routeTermini are parallel by index, and so is stops in destination mode. Context and listener
 * are held weakly, and if either is gone the task ends before querying.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.models.TerminiModel;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

public class RouteSearchTask extends AsyncTask<Void, Integer, Boolean> {
    public WeakReference<Context> contextRef;
    public WeakReference<RouteSearchListener> callbackRef;
    public String keyword;
    public String stopName;
    /**
     * Parallel to routeTermini; every reorder swaps both at the same index.
     */
    public List<BusRouteModel> routes = new ArrayList<>();
    /**
     * In destination mode, one entry per area:route from the keyword match, without route names.
     * Otherwise it holds the same objects as routeTermini in their unsorted order.
     */
    public List<TerminiModel> termini = new ArrayList<>();
    public List<TerminiModel> routeTermini = new ArrayList<>();
    /**
     * Destination stops, filled only in destination mode and parallel to routes.
     */
    public List<BusStopModel> stops = new ArrayList<>();
    /**
     * Optional route-id filter, applied only in destination mode; null or empty means no filter.
     */
    public List<String> routeIds;

    public RouteSearchTask(Context context, RouteSearchListener callback,
                           String keyword, String stopName) {
        this(context, callback, keyword, stopName, null);
    }

    public RouteSearchTask(Context context, RouteSearchListener callback,
                           String keyword, String stopName, List<String> routeIds) {
        this.contextRef = new WeakReference<>(context);
        this.callbackRef = new WeakReference<>(callback);
        this.keyword = keyword;
        this.stopName = stopName;
        this.routeIds = routeIds;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        // Returning false here leaves every list empty.
        if (contextRef == null || contextRef.get() == null) {
            return false;
        }
        if (callbackRef == null || callbackRef.get() == null) {
            return false;
        }
        // Keys of the form area:routeId. A key's index matches its entry in termini in the first
        // loop, or in routeTermini and routes in the keyword-only branch.
        List<String> tempArea = new ArrayList<>();
        // Exact name match in either language; no matches leaves all lists empty and still returns
        // true.
        List<BusStopModel> searchResult = LitePal
                .where("ZSTOP_NAME_ZH = ? or ZSTOP_NAME_EN = ?",
                        keyword,
                        keyword)
                .find(BusStopModel.class);
        if (!TextUtils.isEmpty(stopName)) {
            // One entry per route; a repeated route records the other direction's sequence number
            for (BusStopModel stopModel : searchResult) {
                // For example, area 3 and route id "12" give the key "3:12".
                String check = stopModel.getZAREA() + ":" + stopModel.getZROUTE_ID();
                if (tempArea.contains(check)) {
                    int tempIndex = tempArea.indexOf(check);
                    TerminiModel temp = termini.get(tempIndex);

                    // When the stored entry is return direction, the current stop replaces it and
                    // the old sequence becomes backSeq. For example, stored seq 5 and current seq
                    // 12 give an entry with seq 12 and backSeq 5. Otherwise the current stop's
                    // sequence is recorded as backSeq.
                    if (temp.goBack == 1) {
                        TerminiModel terminiModel = buildTermini(stopModel, null);
                        terminiModel.backSeq = temp.seq;
                        termini.set(tempIndex, terminiModel);
                    } else {
                        temp.backSeq = stopModel.getZSEQUENCE_NUMBER();
                    }
                } else {
                    TerminiModel terminiModel = buildTermini(stopModel, null);
                    termini.add(terminiModel);
                    tempArea.add(check);
                }
            }
            // Cleared so the same list can mark routes already accepted in the next loop.
            tempArea.clear();

            for (BusStopModel stopModel : searchResult) {
                String check = stopModel.getZAREA() + ":" + stopModel.getZROUTE_ID();
                // Skips a route already accepted, or one outside a non-empty routeIds filter.
                if (tempArea.contains(check)
                        || (routeIds != null
                        && routeIds.size() > 0
                        && !routeIds.contains(stopModel.getZROUTE_ID()))) {
                    continue;
                }
                // Looks for the destination stop on the same route, direction and science-park
                // flag, with a higher sequence number, so only forward trips qualify.
                BusStopModel desStopModel = LitePal
                        .where("(ZSTOP_NAME_ZH = ? or ZSTOP_NAME_EN = ?)"
                                        + " and ZROUTE_ID = ?"
                                        + " and ZSEQUENCE_NUMBER > ?"
                                        + " and ZIS_V2 != 0"
                                        + " and ZIS_SCIENCE_PARK_BUS_ROUTE = ?"
                                        + " and ZGO_BACK_TYPE = ?",
                                stopName,
                                stopName,
                                stopModel.getZROUTE_ID(),
                                Integer.toString(stopModel.getZSEQUENCE_NUMBER()),
                                stopModel.isZIS_SCIENCE_PARK_BUS_ROUTE() ? "1" : "0",
                                Integer.toString(stopModel.getZGO_BACK_TYPE()))
                        .findFirst(BusStopModel.class);
                if (desStopModel != null) {
                    BusRouteModel route = findRoute(stopModel);
                    if (route == null) {
                        // The key is not recorded, so another stop of the same route can still be
                        // tried later in the loop.
                        continue;
                    }
                    // In areas with sub-paths, a branch route with the same name is paired with
                    // this one. A route whose go-back value is 0 is kept; otherwise the branch
                    // takes its place. Each records the other's id as its sub-path.
                    if (AreaUtil.hasSubPath(route.getZAREA())) {
                        BusRouteModel branchRoute = findBranchRoute(route);
                        if (branchRoute != null) {
                            if (route.getZROUTE_GO_BACK() == 0) {
                                route.setZSUBPATH_ID(branchRoute.getZROUTE_ID());
                            } else {
                                branchRoute.setZSUBPATH_ID(route.getZROUTE_ID());
                                route = branchRoute;
                            }
                        }
                    }

                    TerminiModel terminiModel = buildTermini(stopModel, route);
                    // Stops between origin and destination, always positive because of the query:
                    // origin seq 4 and destination seq 10 give 6.
                    terminiModel.distance = desStopModel.getZSEQUENCE_NUMBER()
                            - stopModel.getZSEQUENCE_NUMBER();
                    terminiModel.isCollected = RouteRepository.hasStopCollection(terminiModel);
                    routeTermini.add(terminiModel);

                    // The three lists grow together and the key is recorded, so each area:route
                    // appears at most once.
                    routes.add(route);
                    stops.add(desStopModel);
                    tempArea.add(check);
                }
            }

            // Order by route name, then by stop count, then collected routes first among equal counts
            Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
            // Exchange sort by Chinese route name under Traditional Chinese collation. Each swap
            // is mirrored in routeTermini, routes and stops to keep the indexes aligned.
            for (int i = 0; i < routes.size(); i++) {
                for (int j = i + 1; j < routes.size(); j++) {
                    if (collator.compare(
                            routes.get(i).getZROUTE_NAME_ZH(),
                            routes.get(j).getZROUTE_NAME_ZH()) > 0) {
                        Collections.swap(routeTermini, i, j);
                        Collections.swap(routes, i, j);
                        Collections.swap(stops, i, j);
                    }
                }
            }
            // Reorders by distance ascending; for example, distances 6, 2, 4 become 2, 4, 6.
            for (int i = 0; i < routeTermini.size(); i++) {
                for (int j = i + 1; j < routeTermini.size(); j++) {
                    if (routeTermini.get(i).distance > routeTermini.get(j).distance) {
                        Collections.swap(routeTermini, i, j);
                        Collections.swap(routes, i, j);
                        Collections.swap(stops, i, j);
                    }
                }
            }
            // Moves a collected entry ahead of an uncollected one only when their distances are
            // equal, so favourites never pass a shorter trip.
            for (int i = 0; i < routeTermini.size(); i++) {
                for (int j = i + 1; j < routeTermini.size(); j++) {
                    if (routeTermini.get(j).isCollected
                            && !routeTermini.get(i).isCollected
                            && routeTermini.get(i).distance == routeTermini.get(j).distance) {
                        Collections.swap(routeTermini, i, j);
                        Collections.swap(routes, i, j);
                        Collections.swap(stops, i, j);
                    }
                }
            }
        } else {
            // Keyword-only mode: tempArea indexes match routeTermini and routes.
            for (BusStopModel stopModel : searchResult) {
                String check = stopModel.getZAREA() + ":" + stopModel.getZROUTE_ID();
                if (tempArea.contains(check)) {
                    int tempIndex = tempArea.indexOf(check);
                    TerminiModel temp = routeTermini.get(tempIndex);

                    // An outbound stop replaces a stored return-direction entry, reusing the
                    // stored route. The old sequence becomes backSeq, and isCollected is
                    // recomputed because the stop changed. A second stop in the same direction
                    // changes nothing, so the first one wins.
                    if (temp.goBack == 1 && stopModel.getZGO_BACK_TYPE() == 0) {
                        TerminiModel terminiModel = buildTermini(stopModel, routes.get(tempIndex));
                        terminiModel.backSeq = temp.seq;
                        terminiModel.isCollected = RouteRepository.hasStopCollection(terminiModel);
                        routeTermini.set(tempIndex, terminiModel);
                    } else if (temp.goBack == 0 && stopModel.getZGO_BACK_TYPE() == 1) {
                        temp.backSeq = stopModel.getZSEQUENCE_NUMBER();
                    }
                } else {
                    BusRouteModel route = findRoute(stopModel);
                    if (route == null) {
                        // Skipped without recording the key, so a later stop of the same area and
                        // route can still add it.
                        continue;
                    }
                    if (AreaUtil.hasSubPath(route.getZAREA())) {
                        BusRouteModel branchRoute = findBranchRoute(route);
                        if (branchRoute != null) {
                            if (route.getZROUTE_GO_BACK() == 0) {
                                route.setZSUBPATH_ID(branchRoute.getZROUTE_ID());
                            } else {
                                branchRoute.setZSUBPATH_ID(route.getZROUTE_ID());
                                route = branchRoute;
                            }
                        }
                    }

                    TerminiModel terminiModel = buildTermini(stopModel, route);
                    terminiModel.isCollected = RouteRepository.hasStopCollection(terminiModel);
                    routeTermini.add(terminiModel);
                    routes.add(route);

                    tempArea.add(check);
                }
            }
            // termini shares these entry objects but keeps this unsorted order, because the sorts
            // below swap only routeTermini and routes.
            termini.addAll(routeTermini);

            // Order by route name, then collected routes first
            Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
            for (int i = 0; i < routes.size(); i++) {
                for (int j = i + 1; j < routes.size(); j++) {
                    if (collator.compare(
                            routes.get(i).getZROUTE_NAME_ZH(),
                            routes.get(j).getZROUTE_NAME_ZH()) > 0) {
                        Collections.swap(routeTermini, i, j);
                        Collections.swap(routes, i, j);
                    }
                }
            }
            // Exchange pass that moves collected entries ahead of uncollected ones, with no
            // distance condition in this mode.
            for (int i = 0; i < routes.size(); i++) {
                for (int j = i + 1; j < routes.size(); j++) {
                    if (routeTermini.get(j).isCollected
                            && !routeTermini.get(i).isCollected) {
                        Collections.swap(routeTermini, i, j);
                        Collections.swap(routes, i, j);
                    }
                }
            }
        }

        // Success is reported even when nothing matched.
        return true;
    }

    @Override
    public void onPostExecute(Boolean success) {
        if (callbackRef == null || callbackRef.get() == null) {
            return;
        }
        callbackRef.get().onRoutesLoaded(routes, termini, routeTermini, stops);
    }

    /**
     * First route row with the stop's route id, area, V2 flag and science-park flag, or null.
     */
    public final BusRouteModel findRoute(BusStopModel stopModel) {
        return LitePal.where("ZROUTE_ID = ?"
                        + " and ZAREA = ?"
                        + " and ZIS_V2 = ?"
                        + " and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                stopModel.getZROUTE_ID(),
                Integer.toString(stopModel.getZAREA()),
                Integer.toString(stopModel.getZIS_V2()),
                stopModel.isZIS_SCIENCE_PARK_BUS_ROUTE() ? "1" : "0")
                .findFirst(BusRouteModel.class);
    }

    /**
     * Queries only when the route has a non-empty branch and its area has sub-paths; otherwise
     * returns null. A match shares the area, Chinese name, branch and flags, but has a different
     * route id.
     */
    public final BusRouteModel findBranchRoute(BusRouteModel route) {
        return !TextUtils.isEmpty(route.getZROUTE_BRANCH())
                && AreaUtil.hasSubPath(route.getZAREA())
                ? LitePal.where("ZAREA = ?"
                        + " and ZROUTE_ID != ?"
                        + " and ZROUTE_NAME_ZH = ?"
                        + " and ZROUTE_BRANCH = ?"
                        + " and ZIS_V2 = ?"
                        + " and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                Integer.toString(route.getZAREA()),
                route.getZROUTE_ID(),
                route.getZROUTE_NAME_ZH(),
                route.getZROUTE_BRANCH(),
                Integer.toString(route.getZIS_V2()),
                route.isZIS_SCIENCE_PARK_BUS_ROUTE() ? "1" : "0").findFirst(BusRouteModel.class)
                : null;
    }

    /**
     * Copies the stop's identity, position, direction and names, with distance reset to 0.
     * Route-dependent fields are set only when a route is given.
     */
    public final TerminiModel buildTermini(BusStopModel stopModel, BusRouteModel route) {
        TerminiModel terminiModel = new TerminiModel();
        terminiModel.area = Integer.toString(stopModel.getZAREA());
        terminiModel.routeID = stopModel.getZROUTE_ID();
        terminiModel.stopID = stopModel.getZSTOP_ID();
        terminiModel.isV2 = stopModel.getZIS_V2() == 1;
        terminiModel.isScienceParkBusRoute = stopModel.isZIS_SCIENCE_PARK_BUS_ROUTE();
        terminiModel.lat = stopModel.getZLATITUDE();
        terminiModel.lng = stopModel.getZLONGITUDE();
        terminiModel.goBack = stopModel.getZGO_BACK_TYPE();
        terminiModel.seq = stopModel.getZSEQUENCE_NUMBER();
        terminiModel.distance = 0;
        terminiModel.stopName = stopModel.getZSTOP_NAME_ZH();
        terminiModel.stopNameEn = stopModel.getZSTOP_NAME_EN();
        if (route != null) {
            // Outbound entries show the route's destination; return-direction entries show its
            // departure name, since that is where they head.
            if (terminiModel.goBack == 0) {
                terminiModel.destination = route.getZDESTINATION_NAME_ZH();
                terminiModel.destinationEn = route.getZDESTINATION_NAME_EN();
            } else {
                terminiModel.destination = route.getZDEPARTURE_NAME_ZH();
                terminiModel.destinationEn = route.getZDEPARTURE_NAME_EN();
            }
            terminiModel.routeName = route.getZROUTE_NAME_ZH();
            terminiModel.routeNameEn = route.getZROUTE_NAME_EN();
        }
        return terminiModel;
    }

    /**
     * Receives, in order: matched routes, per-stop termini, route termini parallel to routes, and
     * destination stops.
     */
    public interface RouteSearchListener {
        void onRoutesLoaded(List<BusRouteModel> routes, List<TerminiModel> termini,
                            List<TerminiModel> routeTermini, List<BusStopModel> stops);
    }
}
