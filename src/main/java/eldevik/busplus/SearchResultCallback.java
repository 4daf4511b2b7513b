package eldevik.busplus;

import java.util.List;

/**
 * Route search results: area names (section headers) each followed by its BusRouteModel rows.
 */
public interface SearchResultCallback {
    /**
     * Each list mixes header items and BusRouteModel rows, so a reader checks every item's type
     * before using it.
     */
    void onSearchCompleted(List<Object> fullRoutes, List<Object> abbrevRoutes, List<RouteFilter> routeFilters, boolean searchOffline);

    void onOnlineSearchFailed();
}
