/*
 * Picks localized route, stop and area names from route models and turns lists of route changes
 * into text for the user. Every name getter follows one rule: it uses the Chinese field when the
 * Chinese flag is set, or when the English field is empty and empties are not allowed, and
 * otherwise the English field. The two message builders match area ids to area names by index in
 * two string-array resources, drop duplicate routes, and build either a one-line list or an HTML
 * summary grouped by change type and area. All methods are static and share no state.
 */
package eldevik.busplus;

import android.content.Context;
import android.text.TextUtils;

import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.RouteChangedModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RouteNameUtil {

    /**
     * Returns the destination name for direction 0, or whenever getZROUTE_GO_BACK() is 1. Any
     * other case gets the departure name; for example, direction 1 with go-back 0 gives the
     * departure.
     */
    public static String getDepartureNameByDirection(BusRouteModel route, int direction) {
        return direction == 0 || route.getZROUTE_GO_BACK() == 1 ? getDestinationName(route) : getDepartureName(route);
    }

    /**
     * Uses the same direction rule as getDepartureNameByDirection, but the caller chooses the
     * language and whether an empty English name may be returned.
     */
    public static String getDepartureNameWithFallback(BusRouteModel route, int direction, boolean isZh, boolean allowEmpty) {
        return direction == 0 || route.getZROUTE_GO_BACK() == 1 ? getDestinationNameInLocale(route, isZh, allowEmpty) : getDepartureNameInLocale(route, isZh, allowEmpty);
    }

    /**
     * Takes the language from LocaleUtils.isChinese() and passes allowEmpty false, so an empty
     * English departure name always falls back to the Chinese one.
     */
    public static String getDepartureName(BusRouteModel route) {
        return getDepartureNameInLocale(route, LocaleUtils.isChinese(), false);
    }

    /**
     * Because && binds tighter than ||, the test reads isZh || (English empty && !allowEmpty).
     * With isZh false and allowEmpty true, an empty English name is returned as it is. isZh is a
     * boxed Boolean and is unboxed here, so it must not be null.
     */
    public static String getDepartureNameInLocale(BusRouteModel route, Boolean isZh, boolean allowEmpty) {
        return isZh || TextUtils.isEmpty(route.getZDEPARTURE_NAME_EN()) && !allowEmpty
                ? route.getZDEPARTURE_NAME_ZH() : route.getZDEPARTURE_NAME_EN();
    }

    public static String getDestinationName(BusRouteModel route) {
        return getDestinationNameInLocale(route, LocaleUtils.isChinese(), false);
    }

    /**
     * Uses the same language and fallback rule as getDepartureNameInLocale, applied to the
     * destination fields.
     */
    public static String getDestinationNameInLocale(BusRouteModel route, Boolean isZh, boolean allowEmpty) {
        return isZh || TextUtils.isEmpty(route.getZDESTINATION_NAME_EN()) && !allowEmpty
                ? route.getZDESTINATION_NAME_ZH() : route.getZDESTINATION_NAME_EN();
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns the prefix string followed by
     * the listed routes, separated by 、.
     */
    public static String buildUpdatedRoutesMessage(Context context, List<RouteChangedModel> routes) {
        if (routes == null || routes.size() == 0) {
            return null;
        }
        // areaName and areaId are parallel arrays: the name at index i belongs to the id at index
        // i. Ids are kept as strings, so an int area must be turned into a string before lookup.
        String[] areaName = context.getResources().getStringArray(R.array.busAreaName);
        List<String> areaId = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.busAreaId)));

        // Removes duplicates by route name plus area, keeping the first occurrence. That first
        // entry's type then decides whether the route is listed at all.
        final List<RouteChangedModel> routesModel = new ArrayList<>();
        for (RouteChangedModel route : routes) {
            boolean isExist = false;
            for (RouteChangedModel existRoute : routesModel) {
                if (existRoute.getRouteName().equals(route.getRouteName()) && existRoute.getArea() == route.getArea()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                routesModel.add(route);
            }
        }

        StringBuilder updateRoutes = new StringBuilder(context.getString(R.string.update_routes_prefix));
        for (int i = 0; i < routesModel.size(); i++) {
            RouteChangedModel model = routesModel.get(i);

            // Only type 1 entries in a known area are listed. Every listed entry, including the last, is followed
            // by one 、, which the substring below removes.
            int areaIndex = areaId.indexOf(Integer.toString(model.getArea()));
            if (model.getType() == 1 && areaIndex >= 0) {
                // Uses the English route name only when the device is not Chinese and an English
                // name exists; otherwise it uses getRouteName(). The area name comes from the same
                // index that matched the id.
                updateRoutes.append(context.getString(R.string.update_routes_route,
                        !LocaleUtils.isChinese() && !TextUtils.isEmpty(model.getRouteNameEn()) ? model.getRouteNameEn() : model.getRouteName(),
                        areaName[areaIndex]));
                updateRoutes.append("、");
            }
        }
        // Drop the trailing separator
        return updateRoutes.toString().substring(0, updateRoutes.toString().length() - 1);
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns HTML markup with up to three
     * sections. It returns an empty string when no entry's area is in busAreaId, because the has*
     * flags are only set after the area check passes.
     */
    public static String buildRouteChangeSummary(Context context, List<RouteChangedModel> routes) {
        if (routes == null || routes.size() == 0) {
            return null;
        }

        boolean hasDeleteRoutes = false;
        boolean hasChangedRoutes = false;
        boolean hasNewRoutes = false;

        // One map per change type, keyed by area id string. Each map is pre-filled with an empty
        // list for every known id, so a null from get() means the area is unknown and the entry is
        // skipped.
        final HashMap<String, List<RouteChangedModel>> deleteRoutes = new HashMap<>();
        final HashMap<String, List<RouteChangedModel>> changedRoutes = new HashMap<>();
        final HashMap<String, List<RouteChangedModel>> newRoutes = new HashMap<>();

        String[] areaName = context.getResources().getStringArray(R.array.busAreaName);
        List<String> areaId = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.busAreaId)));

        for (String id : areaId) {
            deleteRoutes.put(id, new ArrayList<RouteChangedModel>());
            changedRoutes.put(id, new ArrayList<RouteChangedModel>());
            newRoutes.put(id, new ArrayList<RouteChangedModel>());
        }

        for (RouteChangedModel route : routes) {
            // Turns the int area into a string so it matches the resource ids; for example, area 3
            // looks up "3".
            String id = Integer.toString(route.getArea());
            // Type -1 means deleted, 0 means changed, and any other value, including 1, counts as
            // new. Duplicates are removed by route name within one area and one type only, so the
            // same route can appear in several sections.
            if (route.getType() == -1) {
                List<RouteChangedModel> routesInArea = deleteRoutes.get(id);
                if (routesInArea == null) {
                    continue;
                }
                boolean isExist = false;
                for (RouteChangedModel existRoute : routesInArea) {
                    if (existRoute.getRouteName().equals(route.getRouteName())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    routesInArea.add(route);
                }
                // Set even when the entry was a duplicate, as long as its area is known.
                hasDeleteRoutes = true;
            } else if (route.getType() == 0) {
                List<RouteChangedModel> routesInArea = changedRoutes.get(id);
                if (routesInArea == null) {
                    continue;
                }
                boolean isExist = false;
                for (RouteChangedModel existRoute : routesInArea) {
                    if (existRoute.getRouteName().equals(route.getRouteName())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    routesInArea.add(route);
                }
                hasChangedRoutes = true;
            } else {
                List<RouteChangedModel> routesInArea = newRoutes.get(id);
                if (routesInArea == null) {
                    continue;
                }
                boolean isExist = false;
                for (RouteChangedModel existRoute : routesInArea) {
                    if (existRoute.getRouteName().equals(route.getRouteName())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    routesInArea.add(route);
                }
                hasNewRoutes = true;
            }
        }

        StringBuilder content = new StringBuilder();

        // Sections are always written in the order new, changed, deleted. Within a section, areas
        // follow the order of the busAreaId array, not the order of the input list.
        if (hasNewRoutes) {
            content.append(String.format(Locale.getDefault(), "<font color=\"#00897B\"><b>\uD83D\uDE8C %s</b></font><br>", context.getString(R.string.new_routes)));
            for (int i = 0; i < areaId.size(); i++) {
                List<RouteChangedModel> routesInArea = newRoutes.get(areaId.get(i));
                if (routesInArea == null || routesInArea.size() <= 0) {
                    continue;
                }
                // Each area line is the bold area name and a full-width colon, then route names
                // joined by 、, ending with <br>.
                content.append(String.format(Locale.getDefault(), "<b>%s：</b>", areaName[i]));
                for (int j = 0; j < routesInArea.size(); j++) {
                    RouteChangedModel model = routesInArea.get(j);
                    if (LocaleUtils.isChinese() || TextUtils.isEmpty(model.getRouteNameEn())) {
                        content.append(model.getRouteName());
                    } else {
                        content.append(model.getRouteNameEn());
                    }
                    if (j == routesInArea.size() - 1) {
                        content.append("<br>");
                    } else {
                        content.append("、");
                    }
                }
            }
        }

        if (hasChangedRoutes) {
            // Adds a blank line only when an earlier section wrote something, so the first section
            // written never starts with a break.
            if (content.length() > 0) {
                content.append("<br>");
            }

            content.append(String.format(Locale.getDefault(), "<font color=\"#00897B\"><b>\uD83D\uDE8C %s</b></font><br>", context.getString(R.string.changed_routes)));
            for (int i = 0; i < areaId.size(); i++) {
                List<RouteChangedModel> routesInArea = changedRoutes.get(areaId.get(i));
                if (routesInArea == null || routesInArea.size() <= 0) {
                    continue;
                }
                content.append(String.format(Locale.getDefault(), "<b>%s：</b>", areaName[i]));
                for (int j = 0; j < routesInArea.size(); j++) {
                    RouteChangedModel model = routesInArea.get(j);
                    if (LocaleUtils.isChinese() || TextUtils.isEmpty(model.getRouteNameEn())) {
                        content.append(model.getRouteName());
                    } else {
                        content.append(model.getRouteNameEn());
                    }
                    if (j == routesInArea.size() - 1) {
                        content.append("<br>");
                    } else {
                        content.append("、");
                    }
                }
            }
        }

        if (hasDeleteRoutes) {
            if (content.length() > 0) {
                content.append("<br>");
            }

            content.append(String.format(Locale.getDefault(), "<font color=\"#00897B\"><b>\uD83D\uDE8C %s</b></font><br>", context.getString(R.string.delete_routes)));
            for (int i = 0; i < areaId.size(); i++) {
                List<RouteChangedModel> routesInArea = deleteRoutes.get(areaId.get(i));
                if (routesInArea == null || routesInArea.size() <= 0) {
                    continue;
                }
                content.append(String.format(Locale.getDefault(), "<b>%s：</b>", areaName[i]));
                for (int j = 0; j < routesInArea.size(); j++) {
                    RouteChangedModel model = routesInArea.get(j);
                    if (LocaleUtils.isChinese() || TextUtils.isEmpty(model.getRouteNameEn())) {
                        content.append(model.getRouteName());
                    } else {
                        content.append(model.getRouteNameEn());
                    }
                    if (j == routesInArea.size() - 1) {
                        // In the deleted section, the break after an area's last route is left out
                        // only when that area is last in busAreaId. So if the last area has no
                        // deletions, the output still ends with <br> from the last area that had
                        // some.
                        if (i != areaId.size() - 1) {
                            content.append("<br>");
                        }
                    } else {
                        content.append("、");
                    }
                }
            }
        }

        return content.toString();
    }

    public static String getDefaultRouteDescription(Context context, BusRouteModel route) {
        return RouteNameUtil.getRouteDescription(context, route, LocaleUtils.isChinese(), false);
    }

    /**
     * Order of preference: full path, then description, then the desc string built from departure
     * and destination, then whichever single name exists, then null. The first two are used only
     * in Chinese or when both names are empty. For example, with isZh false and English names "A"
     * and "B", the result is desc(A, B) even when a full path exists.
     */
    public static String getRouteDescription(Context context, BusRouteModel route, boolean isZh, boolean allowEmpty) {
        String departure = getDepartureNameInLocale(route, isZh, allowEmpty);
        String destination = getDestinationNameInLocale(route, isZh, allowEmpty);

        // With allowEmpty false, empty English names have already fallen back to Chinese. So this
        // is true only when both names are empty after that fallback.
        boolean isFallback = TextUtils.isEmpty(departure) && TextUtils.isEmpty(destination);

        if (!TextUtils.isEmpty(route.getZROUTE_FULL_PATH()) && (isZh || isFallback)) {
            return route.getZROUTE_FULL_PATH();
        } else if (!TextUtils.isEmpty(route.getZROUTE_DESCRIPTION()) && (isZh || isFallback)) {
            return route.getZROUTE_DESCRIPTION();
        } else if (!TextUtils.isEmpty(departure) && !TextUtils.isEmpty(destination)) {
            return context.getString(R.string.desc, departure, destination);
        } else if (!TextUtils.isEmpty(departure)) {
            return departure;
        } else if (!TextUtils.isEmpty(destination)) {
            return destination;
        } else {
            return null;
        }
    }

    public static String getRouteIdForDirection(BusRouteModel route, int direction) {
        // The subpath id is used only when AreaUtil.hasSubPath(area) is true, direction is 1 and a subpath
        // id exists. Every other case uses the route id.
        return !AreaUtil.hasSubPath(route.getZAREA()) || direction != 1 || TextUtils.isEmpty(route.getZSUBPATH_ID()) ? route.getZROUTE_ID() : route.getZSUBPATH_ID();
    }

    public static String getRouteName(BusRouteModel route) {
        return getRouteNameInLocale(route, LocaleUtils.isChinese(), false);
    }

    /**
     * Uses the same language and fallback rule as getDepartureNameInLocale, applied to the route
     * name fields.
     */
    public static String getRouteNameInLocale(BusRouteModel route, boolean isZh, boolean allowEmpty) {
        return isZh || TextUtils.isEmpty(route.getZROUTE_NAME_EN()) && !allowEmpty
                ? route.getZROUTE_NAME_ZH() : route.getZROUTE_NAME_EN();
    }
}
