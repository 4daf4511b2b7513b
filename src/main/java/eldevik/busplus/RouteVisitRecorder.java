package eldevik.busplus;

import android.content.Context;

/**
 * Counts the timelines opened in each area (pref_route_visit_AREA) and logs the visit.
 */
public class RouteVisitRecorder {
    public static void recordVisit(Context context, int area) {
        // One counter per area, e.g. area 3 uses pref_route_visit_3.
        String key = "pref_route_visit_" + area;
        PrefUtil.putInt(context, key, PrefUtil.getInt(context, key, 0) + 1);
        Analytics2.logEvent(context, "timeline", "visit", Integer.toString(area));
    }
}
