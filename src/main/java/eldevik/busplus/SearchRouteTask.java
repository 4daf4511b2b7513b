/*
 * Searches locally stored bus routes for a keyword across bus areas off the main thread, falls
 * back to bus stops, and reports to a listener. doInBackground puts the preferred area first, runs
 * addRoutesForArea over the selected areas, retries over the remaining areas, then may fall back
 * to addStopsForArea; findRoutes and findStops run the LitePal queries. All output accumulates in
 * the shared fields results, stopResults and areas, which onPostExecute passes to the listener.
 * The Context and listener are held weakly, so the search is skipped if either has been collected.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopModel;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

public class SearchRouteTask extends AsyncTask<Void, Integer, Boolean> {

    public WeakReference<Context> contextRef;
    public WeakReference<SearchResultCallback> listenerRef;
    public String keyword;
    public String areaId;
    /**
     * Areas searched first. This must not be null, since doInBackground and the add methods call
     * contains on it.
     */
    public List<String> selectedAreaIds;

    /**
     * Mixed list in which each area section is an area-name String header followed by that area's
     * BusRouteModel entries.
     */
    public List<Object> results = new ArrayList<>();
    /**
     * Receives routes found only in areas outside the selection; doInBackground moves them here.
     */
    public List<Object> stopResults = new ArrayList<>();
    /**
     * One RouteFilter for each area that produced a route or stop section.
     */
    public List<RouteFilter> areas = new ArrayList<>();

    public SearchRouteTask(Context context, SearchResultCallback listener, String keyword, List<String> selectedAreaIds, String areaId) {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
        this.keyword = keyword;
        this.selectedAreaIds = selectedAreaIds;
        this.areaId = areaId;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        Context context = contextRef.get();
        // The weak references may have been cleared by the time this runs; returning false skips
        // all queries.
        if (listenerRef == null || listenerRef.get() == null || context == null) {
            return false;
        }
        // Area ids and names come from parallel resource arrays and must stay index-aligned
        // through the reordering below.
        List<String> areaIds = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.busAreaId)));
        List<String> areaNames = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.busAreaName)));
        // Moves the preferred area to the front of both lists, e.g. ids [A, B, C] with areaId C
        // become [C, A, B]; an unknown id leaves the order unchanged.
        if (!TextUtils.isEmpty(areaId)) {
            int index = areaIds.indexOf(areaId);
            if (index >= 0) {
                areaNames.add(0, areaNames.remove(index));
                areaIds.remove(index);
                areaIds.add(0, areaId);
            }
        }
        addRoutesForArea(areaIds, areaNames, selectedAreaIds);

        List<String> excludedAreaIds = new ArrayList<>();
        // With no route match in the selected areas, the same route search runs over every other
        // area.
        if (results.size() == 0) { // search the remaining areas
            for (String areaId : areaIds) {
                if (!selectedAreaIds.contains(areaId)) {
                    excludedAreaIds.add(areaId);
                }
            }
            if (excludedAreaIds.size() != 0) {
                addRoutesForArea(areaIds, areaNames, excludedAreaIds);
                // Those routes go to stopResults and results is emptied, so the check below still
                // sees no routes and may run the stop search.
                stopResults.addAll(results);
                results.clear();
            }
        }
        // The stop search covers the selected areas only and is skipped for all-digit keywords.
        if (results.size() == 0 && !TextUtils.isDigitsOnly(keyword)) {
            addStopsForArea(areaIds, areaNames, selectedAreaIds);
        }
        // Returns true whenever the search ran, even if every list is empty.
        return true;
    }

    @Override
    public void onPostExecute(final Boolean success) {
        // Runs on the main thread; the listener is read again because it may have been collected
        // while the search ran.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onSearchCompleted(results, stopResults, areas, false);
        }
    }

    public final List<BusRouteModel> findRoutes(String areaId) {
        // Wrapping the keyword in % makes LIKE match it anywhere in the route name, departure or
        // destination columns; the query is also limited to the area and to rows whose ZIS_V2 is
        // not 0.
        String value = "%" + keyword + "%";
        return LitePal.where("(ZROUTE_NAME_ZH like ?" +
                        " or ZROUTE_NAME_EN like ?" +
                        " or ZDEPARTURE_NAME_ZH like ?" +
                        " or ZDEPARTURE_NAME_ZH like ?" +
                        " or ZDEPARTURE_NAME_EN like ?" +
                        " or ZDESTINATION_NAME_ZH like ?" +
                        " or ZDESTINATION_NAME_ZH like ?" +
                        " or ZDESTINATION_NAME_EN like ?)" +
                        " and ZAREA = ?" +
                        " and ZIS_V2 != 0"
                , value
                , value
                , value.replace("", "")
                , value.replace("", "")
                , value
                , value.replace("", "")
                , value.replace("", "")
                , value
                , areaId)
                .find(BusRouteModel.class);
    }

    public final void addRoutesForArea(List<String> areaIds, List<String> areaNames, List<String> selectedAreaIds) {
        List<BusRouteModel> routes;
        // Sorts routes by their Chinese names using Traditional Chinese collation, so each ranking
        // pass below emits routes in that order.
        Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        for (int areaIndex = 0; areaIndex < areaIds.size(); areaIndex += 1) {
            // Visits selected areas in areaIds order, so the preferred area's section comes first;
            // areas with no routes get neither a header nor a filter.
            if (selectedAreaIds.contains(areaIds.get(areaIndex))) {
                boolean isV3 = !AreaUtil.isV2Area(areaIds.get(areaIndex));
                routes = findRoutes(areaIds.get(areaIndex));
                if (routes != null && routes.size() > 0) {
                    // sort
                    Collections.sort(routes, (o1, o2) -> collator.compare(o1.getZROUTE_NAME_ZH(), o2.getZROUTE_NAME_ZH()));
                    // add section header
                    results.add(areaNames.get(areaIndex));
                    // filterIds stops a route id from being emitted by more than one pass. For
                    // areas that are not V2, filterNames and v3s grow together, so an index in one
                    // finds the route in the other.
                    List<String> filterIds = new ArrayList<>();
                    List<String> filterNames = new ArrayList<>();
                    List<BusRouteModel> v3s = new ArrayList<>();
                    // search
                    for (BusRouteModel route : routes) { // search same
                        // Four passes rank matches by route name: exact, then prefix, then
                        // substring, then routes matched only through other columns. For example,
                        // keyword 1 with names 1, 10, 21 and 3 gives that order, one route per
                        // pass.
                        if (!filterIds.contains(route.getZROUTE_ID()) && !filterNames.contains(route.getZROUTE_NAME_ZH() + route.getZROUTE_BRANCH())) {
                            if (route.getZROUTE_NAME_ZH().equals(keyword)) {
                                filterIds.add(route.getZROUTE_ID());
                                // Only outbound routes (ZROUTE_GO_BACK 0) are kept here, one per
                                // name and branch; return routes are marked in filterIds and
                                // skipped, then paired after the passes.
                                if (isV3) {
                                    if (route.getZROUTE_GO_BACK() != 0) {
                                        continue;
                                    }
                                    filterNames.add(route.getZROUTE_NAME_ZH() + route.getZROUTE_BRANCH());
                                    v3s.add(route);
                                } else {
                                    results.add(route);
                                }
                            }
                        }
                    }
                    for (BusRouteModel route : routes) { // search start with
                        if (!filterIds.contains(route.getZROUTE_ID()) && !filterNames.contains(route.getZROUTE_NAME_ZH() + route.getZROUTE_BRANCH())) {
                            if (route.getZROUTE_NAME_ZH().startsWith(keyword)) {
                                filterIds.add(route.getZROUTE_ID());
                                if (isV3) {
                                    if (route.getZROUTE_GO_BACK() != 0) {
                                        continue;
                                    }
                                    filterNames.add(route.getZROUTE_NAME_ZH() + route.getZROUTE_BRANCH());
                                    v3s.add(route);
                                } else {
                                    results.add(route);
                                }
                            }
                        }
                    }
                    for (BusRouteModel route : routes) { // search contains
                        if (!filterIds.contains(route.getZROUTE_ID()) && !filterNames.contains(route.getZROUTE_NAME_ZH() + route.getZROUTE_BRANCH())) {
                            if (route.getZROUTE_NAME_ZH().contains(keyword)) {
                                filterIds.add(route.getZROUTE_ID());
                                if (isV3) {
                                    if (route.getZROUTE_GO_BACK() != 0) {
                                        continue;
                                    }
                                    filterNames.add(route.getZROUTE_NAME_ZH() + route.getZROUTE_BRANCH());
                                    v3s.add(route);
                                } else {
                                    results.add(route);
                                }
                            }
                        }
                    }
                    // Routes that matched only through their departure or destination names.
                    for (BusRouteModel route : routes) { // search else
                        if (!filterIds.contains(route.getZROUTE_ID()) && !filterNames.contains(route.getZROUTE_NAME_ZH() + route.getZROUTE_BRANCH())) {
                            // get raw result
                            filterIds.add(route.getZROUTE_ID());
                            if (isV3) {
                                if (route.getZROUTE_GO_BACK() != 0) {
                                    continue;
                                }
                                filterNames.add(route.getZROUTE_NAME_ZH() + route.getZROUTE_BRANCH());
                                v3s.add(route);
                            } else {
                                results.add(route);
                            }
                        }
                    }
                    // Each return route is attached as ZSUBPATH_ID to the outbound route with the
                    // same name and branch. A return route with no such outbound route is added on
                    // its own, ahead of the paired outbound routes appended next.
                    if (isV3) { // update back to v3s
                        for (BusRouteModel route : routes) {
                            if (route.getZROUTE_GO_BACK() != 0) { // back
                                int indexBack = filterNames.indexOf(route.getZROUTE_NAME_ZH() + route.getZROUTE_BRANCH());
                                if (indexBack == -1) {
                                    results.add(route);
                                } else {
                                    v3s.get(indexBack).setZSUBPATH_ID(route.getZROUTE_ID());
                                }
                            }
                        }
                        results.addAll(v3s);
                    }
                    // add filter
                    RouteFilter filter = new RouteFilter();
                    filter.areaId = areaIds.get(areaIndex);
                    filter.areaName = areaNames.get(areaIndex);
                    areas.add(filter);
                }
            }
        }
    }

    /**
     * Builds route sections from stops whose name equals the keyword. Stops are reduced to
     * distinct route ids, each id is looked up as a route, duplicates by name and branch are
     * dropped, and the remaining routes are sorted and appended to results under an area header.
     */
    public final void addStopsForArea(List<String> areaIds, List<String> areaNames, List<String> selectedAreaIds) {
        BusRouteModel route;
        List<BusStopModel> stops;
        Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        for (int areaIndex = 0; areaIndex < areaIds.size(); areaIndex += 1) {
            if (selectedAreaIds.contains(areaIds.get(areaIndex))) {
                String areaId = areaIds.get(areaIndex);
                boolean isV3 = !AreaUtil.isV2Area(areaId);

                stops = findStops(areaId);
                if (stops != null && stops.size() > 0) {
                    // routeIds, providerId and isScienceParkRoute are parallel: index i describes
                    // the same route in each.
                    List<String> routeIds = new ArrayList<>();
                    List<String> providerId = new ArrayList<>();
                    List<Boolean> isScienceParkRoute = new ArrayList<>();
                    List<String> routeStopNames = new ArrayList<>();
                    List<BusRouteModel> result = new ArrayList<>();

                    // stop=>route
                    for (BusStopModel stopModel : stops) {
                        String routeId = stopModel.getZROUTE_ID();
                        // The first stop seen for a route decides its provider id and science-park
                        // flag; later stops on that route are ignored.
                        if (!routeIds.contains(routeId)) {
                            routeIds.add(routeId);

                            // The provider id joins the stop's go-back type and stop id, e.g. type
                            // 0 and stop 123 give 0:123.
                            providerId.add(stopModel.getZGO_BACK_TYPE() + ":" + stopModel.getZSTOP_ID());
                            isScienceParkRoute.add(stopModel.isZIS_SCIENCE_PARK_BUS_ROUTE());
                        }
                    }
                    // routeId=>route
                    for (int i = 0; i < routeIds.size(); i += 1) {
                        String routeId = routeIds.get(i);
                        boolean isScienceRoute = isScienceParkRoute.get(i);
                        // The science-park flag must match too, as 1 or 0, so a route id found
                        // through stops resolves to a route of the same kind.
                        route = LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZIS_V2 != 0 and ZIS_SCIENCE_PARK_BUS_ROUTE = ?", areaId, routeId, isScienceRoute ? "1" : "0")
                                .findFirst(BusRouteModel.class);
                        if (route != null) {
                            String rtn = route.getZROUTE_NAME_ZH() + ":" + route.getZROUTE_BRANCH();
                            // Keeps one entry per route name and branch, so the opposite direction
                            // reached through another stop is not added again.
                            if (!routeStopNames.contains(rtn)) {
                                int goBack = route.getZROUTE_GO_BACK();

                                // For branched routes in areas that are not V2, the
                                // opposite-direction route is fetched. When it exists, the
                                // outbound route is the one shown, carrying the return route's id
                                // as ZSUBPATH_ID; if the fetched route is the outbound one, the
                                // two are swapped.
                                if (!TextUtils.isEmpty(route.getZROUTE_BRANCH()) && isV3) {
                                    BusRouteModel backRoute = LitePal.where("ZAREA = ? and ZROUTE_NAME_ZH = ? and ZROUTE_BRANCH = ? and ZIS_V2 != 0 and ZROUTE_GO_BACK = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                                            areaId,
                                            route.getZROUTE_NAME_ZH(),
                                            route.getZROUTE_BRANCH(),
                                            goBack == 0 ? "1" : "0",
                                            isScienceRoute ? "1" : "0")
                                            .findFirst(BusRouteModel.class);
                                    if (backRoute != null) {
                                        if (goBack == 0) {
                                            route.setZSUBPATH_ID(backRoute.getZROUTE_ID());
                                        } else {
                                            backRoute.setZSUBPATH_ID(route.getZROUTE_ID());
                                            route = backRoute;
                                        }
                                    }
                                }

                                // Index i still refers to the stop-derived entry, even when route
                                // was swapped for its outbound twin.
                                route.setZPROVIDER_ID(providerId.get(i));
                                routeStopNames.add(rtn);
                                result.add(route);
                            }
                        }
                    }
                    // sort
                    Collections.sort(result, (o1, o2) -> collator.compare(o1.getZROUTE_NAME_ZH(), o2.getZROUTE_NAME_ZH()));

                    // The header, filter and sorted routes are added only when at least one route
                    // remains.
                    if (result.size() > 0) {
                        results.add(areaNames.get(areaIndex));
                        // add bus filter
                        RouteFilter filter = new RouteFilter();
                        filter.areaId = areaIds.get(areaIndex);
                        filter.areaName = areaNames.get(areaIndex);
                        areas.add(filter);

                        results.addAll(result);
                    }
                }
            }
        }
    }

    public final List<BusStopModel> findStops(String areaId) {
        // Unlike findRoutes, the stop name must equal the keyword exactly, in either name column,
        // within the area.
        return LitePal.where("(ZSTOP_NAME_ZH = ? or ZSTOP_NAME_ZH = ? or ZSTOP_NAME_EN = ?) and ZAREA = ?"
                , keyword.replace("", "")
                , keyword.replace("", "")
                , keyword
                , areaId)
                .find(BusStopModel.class);
    }
}
