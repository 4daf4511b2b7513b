package eldevik.busplus;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * What the app knows of each bus area (ids and names in R.array.busAreaId / busAreaName).
 */
public class AreaUtil {

    /**
     * The city areas whose routes are v2 (RouteUpdater.v2AreaIds).
     */
    public static final List<String> v2AreaIds = Arrays.asList("7", "1", "2", "5", "4", "8", "6");

    /**
     * Ids are compared as strings, so "07" is no match. Int callers pass through Integer.toString.
     */
    public static boolean isV2Area(String area) {
        return v2AreaIds.contains(area);
    }

    /**
     * Outside the v2 areas each direction of a route is a route of its own, and the way back is
     * linked to the way there as its sub path.
     */
    public static boolean hasSubPath(int area) {
        // This is true for every area outside the v2 list, including 9 and ids the app does not
        // know.
        return !isV2Area(Integer.toString(area));
    }

    /**
     * The area's name in the app's language, null for an unknown area.
     */
    public static String getAreaName(Context context, String area) {
        // busAreaId and busAreaName must be parallel arrays, because the index found in one picks
        // the name from the other.
        int index = Arrays.asList(context.getResources().getStringArray(R.array.busAreaId)).indexOf(area);
        return index == -1 ? null : context.getResources().getStringArray(R.array.busAreaName)[index];
    }

    /**
     * The area's Chinese name, which data saved under a Chinese locale carries.
     */
    public static String getAreaAlias(Context context, String area) {
        // The configuration is copied so that the context's own locale stays unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.TAIWAN);
        return getAreaName(context.createConfigurationContext(configuration), area);
    }

    /**
     * Intercity routes (area 9) and the counties on the same national network (taiwanbus):
     * stops and estimates come from its query service (RouteShapeLoader).
     */
    public static boolean isTaiwanBusArea(int area) {
        // These are area 9, area 3 and areas 10 to 18.
        return area == 9 || area == 3 || area == 10 || area == 11 || area == 12 || area == 13 || area == 14
                || area == 15 || area == 16 || area == 17 || area == 18;
    }

    /**
     * Areas whose timeline is loaded along the route's shape (RouteShapeLoader).
     */
    public static boolean isShapeArea(int area) {
        return isTaiwanBusArea(area);
    }

    public static boolean isTainanArea(int area) {
        return area == 8;
    }

    /**
     * The city areas, whose route info pages the app's own site has (Tainan has its own).
     */
    public static boolean hasBusPlusRouteInfo(int area) {
        // This is true for 7, 1, 2, 5, 4 and 6: the v2 areas without Tainan (8).
        return isV2Area(Integer.toString(area)) && !isTainanArea(area);
    }

    /**
     * Tainan's page, the national network's weekly timetable, or the backend's timetable.
     */
    public static boolean hasTimetable(int area) {
        // This is true for area 8 and for every area outside the v2 list.
        return isTainanArea(area) || !isV2Area(Integer.toString(area));
    }

    /**
     * Areas with v2 routes, whose ids and stops differ from the older data.
     */
    public static boolean hasSpecialRoutes(int area) {
        return isV2Area(Integer.toString(area));
    }

    /**
     * Areas where arrival reminders work only for v2 routes.
     */
    public static boolean isNoticeArea(int area) {
        // This is the same set as hasSubPath, that is, every non-v2 area.
        return hasSubPath(area);
    }
}
