/*
 * Looks up a bus route in the local LitePal database on a background thread and passes the best
 * match to a listener. doInBackground calls queryRoute, which normalizes routeName through
 * encodeRouteName. It then tries looser and looser queries: exact name, then the departure and
 * destination taken from the description, then a name prefix, then a character wildcard. These are
 * limited to the area when needNumber is true, and are finally repeated across all areas.
 * Candidates are ordered by sortByDistance and the first is taken. For areas with sub-paths,
 * findReturnRoute finds the opposite direction and the pair is linked through ZSUBPATH_ID.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import eldevik.busplus.models.BusRouteModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

public class RouteFetchTask extends AsyncTask<Void, Integer, BusRouteModel> {
    /**
     * Weak references let the task run without keeping the context or listener from being garbage
     * collected, so every use checks them for null first.
     */
    public WeakReference<RouteResultListener> listenerRef;
    public WeakReference<Context> contextRef;
    public String area;
    public String routeName;
    /**
     * Set only by encodeRouteName; holds a %-separated wildcard pattern of the normalized name.
     */
    public String encodedName;
    public String routeDescription;

    public RouteFetchTask(Context context, RouteResultListener listener,
                          String routeName, String routeDescription, String area) {
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
        this.routeName = routeName;
        this.routeDescription = routeDescription;
        this.area = area;
    }

    @Override
    public BusRouteModel doInBackground(Void... arg) {
        if (contextRef != null && contextRef.get() != null) {
            if (listenerRef != null && listenerRef.get() != null) {
                long start = System.currentTimeMillis();

                BusRouteModel routeModel = queryRoute();
                if (routeModel != null) {
                    Analytics2.logEvent(contextRef.get(), "direction", "query success",
                            routeModel.getZROUTE_NAME_ZH());
                    if (AreaUtil.hasSubPath(routeModel.getZAREA())) {
                        BusRouteModel returnRouteModel = findReturnRoute(Integer.toString(routeModel.
                                        getZAREA()), routeModel.getZROUTE_ID(), routeModel.getZROUTE_NAME_ZH(),
                                routeModel.getZROUTE_BRANCH(), Integer.toString(routeModel.getZIS_V2()),
                                Integer.toString(routeModel.getZROUTE_GO_BACK()),
                                routeModel.isZIS_SCIENCE_PARK_BUS_ROUTE());

                        if (returnRouteModel != null) {
                            // When the found route has ZROUTE_GO_BACK 0, it stays the result and
                            // points to the return route. Otherwise the return route becomes the
                            // result and points back to the found one.
                            if (routeModel.getZROUTE_GO_BACK() == 0) {
                                routeModel.setZSUBPATH_ID(returnRouteModel.getZROUTE_ID());
                            } else {
                                returnRouteModel.setZSUBPATH_ID(routeModel.getZROUTE_ID());
                                routeModel = returnRouteModel;
                            }
                        }
                    }
                    // Elapsed time is logged only on success, measured from before queryRoute to
                    // after the return-route lookup.
                    Analytics2.logEvent(contextRef.get(), "direction", "query time", Long.toString((System.currentTimeMillis()
                            - start)));

                    return routeModel;
                }
            }
            Analytics2.logEvent(contextRef.get(), "direction", "query fail", routeName);
        }
        return null;
    }

    /**
     * Rewrites the routeName field in place, then builds encodedName from it. area must not be
     * null, and an empty area matches none of the area-specific rules.
     */
    public final void encodeRouteName(String area) {
        // Every occurrence of a fixed three-character sequence is cut to its first character, and
        // one special 617 name becomes plain "617".
        routeName = routeName.replace("\u5340\u9593\u8eca", "\u5340");
        if (routeName.equals("617\u7e5e\u4e09\u7e3d")) {
            routeName = "617";
        }
        // In area 11 every "H" in the name is replaced, not only the leading one.
        if (area.equals(Integer.toString(11)) && routeName.startsWith("H")) {
            routeName = routeName.replace("H", "\u5feb\u6377");
        }
        if (area.equals(Integer.toString(5)) &&
                (routeName.equals("112\u5357") || routeName.equals("112\u5317"))) {
            routeName = routeName.substring(0, routeName.length() - 1) + (routeName.endsWith(
                    "\u5317") ? "N" : "S");
        }
        // In area 8, one trailing character of either of two kinds is dropped.
        if (area.equals(Integer.toString(8)) &&
                (routeName.endsWith("\u5ef6") || routeName.endsWith("\u7e5e"))) {
            routeName = routeName.substring(0, routeName.length() - 1);
        }
        // Wildcard pattern matching the name's characters in order
        StringBuilder stringBuilder = new StringBuilder();
        // Each character is preceded by % and a final % closes the pattern, so "617" becomes
        // "%6%1%7%", which matches names containing those characters in that order.
        for (int i = 0; i < routeName.length(); i++) {
            stringBuilder.append("%");
            stringBuilder.append(routeName.charAt(i));
        }
        stringBuilder.append("%");
        encodedName = stringBuilder.toString();
    }

    @Override
    public void onPostExecute(BusRouteModel routeModel) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRouteResult(routeModel);
        }
    }

    /**
     * needNumber and areaQuery are computed from the raw name and area before encodeRouteName
     * rewrites routeName, while every query uses the rewritten name. For example, area "3" with
     * "617" gives needNumber true, while "1234" gives false and is searched in every area.
     */
    public final BusRouteModel queryRoute() {
        boolean needNumber = !TextUtils.isEmpty(area) && !(TextUtils.isDigitsOnly(routeName) &&
                routeName.length() == 4);
        // Areas 1 and 2 are searched together, and an empty area adds no filter.
        String areaQuery = TextUtils.isEmpty(area) ? "" : (area.equals("1") || area.equals("2")) ?
        " and (ZAREA = 1 or ZAREA = 2)" : " and ZAREA = " + area;
        encodeRouteName(area);
        List<BusRouteModel> results = new ArrayList<>();
        // When needNumber is true, only the first area-filtered row is kept. Otherwise every match
        // from all areas is kept for distance sorting.
        if (needNumber) {
            BusRouteModel routeModel = LitePal.where("(ZROUTE_NAME_ZH = ? or ZROUTE_NAME_EN = ?)" +
                    " and ZIS_V2 != 0" + areaQuery, routeName, routeName).findFirst(
                            BusRouteModel.class);
            if (routeModel != null) {
                results.add(routeModel);
            }
        } else {
            results = LitePal.where("(ZROUTE_NAME_ZH = ? or ZROUTE_NAME_EN = ?) and" +
                    " ZIS_V2 != 0", routeName, routeName).find(BusRouteModel.class);
        }

        if (results.size() == 0) {
            String from = null;
            String destination = null;
            // The description is used only when it splits into exactly two parts, trying " - "
            // before "-". "A - B" gives from A and destination B, while "A-B-C" gives nothing.
            // routeDescription must be non-null once this stage runs.
            if (routeDescription.contains(" - ") && routeDescription.split(" - ").length == 2) {
                from = routeDescription.split(" - ")[0];
                destination = routeDescription.split(" - ")[1];
            } else if (routeDescription.contains("-") && routeDescription.split("-").length == 2) {
                from = routeDescription.split("-")[0];
                destination = routeDescription.split("-")[1];
            }

            if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(destination)) {
                // This stage has no area filter. Each end is tried with one character variant
                // swapped each way in the Chinese column, and as given in the English column.
                BusRouteModel routeModel = LitePal.where("(ZDEPARTURE_NAME_ZH = ? or " +
                        "ZDEPARTURE_NAME_ZH = ? or ZDEPARTURE_NAME_EN = ?) and (ZDESTINATION_NAME" +
                        "_ZH = ? or ZDESTINATION_NAME_ZH = ? or ZDESTINATION_NAME_EN = ?) and " +
                        "ZIS_V2 != 0", from.replace("\u53f0", "\u81fa"),
                        from.replace("\u81fa", "\u53f0"), from,
                        destination.replace("\u53f0", "\u81fa"),
                        destination.replace("\u81fa", "\u53f0"), destination).
                        findFirst(BusRouteModel.class);
                if (routeModel != null) {
                    results.add(routeModel);
                }
            }
        }

        // Prefix matching comes first, then the wildcard, each with the same area handling as the
        // exact match.
        if (results.size() == 0) {
            if (!needNumber) {
                results = LitePal.where("(ZROUTE_NAME_ZH like ? or ZROUTE_NAME_EN like ?) and" +
                        " ZIS_V2 != 0", routeName + "%", routeName + "%").find(BusRouteModel.
                        class);
            } else {
                BusRouteModel routeModel = LitePal.where("(ZROUTE_NAME_ZH like ? or" +
                        " ZROUTE_NAME_EN like ?) and ZIS_V2 != 0" + areaQuery, routeName + "%",
                        routeName + "%").findFirst(BusRouteModel.class);
                if (routeModel != null) {
                    results.add(routeModel);
                }
            }

            if (results.size() == 0) {
                if (!needNumber) {
                    results = LitePal.where("(ZROUTE_NAME_ZH like ? or" +
                            " ZROUTE_NAME_EN like ?) and ZIS_V2 != 0", encodedName, encodedName).
                            find(BusRouteModel.class);
                } else {
                    BusRouteModel routeModel = LitePal.where("(ZROUTE_NAME_ZH like ? or" +
                            " ZROUTE_NAME_EN like ?) and ZIS_V2 != 0" + areaQuery, encodedName,
                            encodedName).findFirst(BusRouteModel.class);
                    if (routeModel != null) {
                        results.add(routeModel);
                    }
                }
            }
        }

        // Fallback for when area filtering found nothing: exact, prefix and wildcard matching
        // again without an area filter, keeping every row.
        if (results.size() == 0) {
            results = LitePal.where("(ZROUTE_NAME_ZH = ? or ZROUTE_NAME_EN = ?) and" +
                    " ZIS_V2 != 0", routeName, routeName).find(BusRouteModel.class);

            if (results.size() == 0) {
                results.addAll(LitePal.where("(ZROUTE_NAME_ZH like ? or ZROUTE_NAME_EN like ?)" +
                        " and ZIS_V2 != 0", routeName + "%", routeName + "%").find(BusRouteModel.
                        class));
                if (results.size() == 0) {
                    results.addAll(LitePal.where("(ZROUTE_NAME_ZH like ? or" +
                            " ZROUTE_NAME_EN like ?) and ZIS_V2 != 0", encodedName, encodedName).
                            find(BusRouteModel.class));
                }
            }
        }

        // Several rows arise only from the unfiltered queries, and sorting moves the one nearest
        // the requested area to the front.
        sortByDistance(results);

        return results.size() == 0 ? null : results.get(0);
    }

    /**
     * Finds the opposite direction: a different ZROUTE_ID with the same area, ZROUTE_NAME_ZH,
     * branch, V2 flag and science-park flag, but a different ZROUTE_GO_BACK. Returns null without
     * querying when routeBranch is empty.
     */
    public final BusRouteModel findReturnRoute(String area, String routeID, String routeName, String routeBranch, String v2, String goBack, boolean isScienceRoute) {
        if (TextUtils.isEmpty(routeBranch)) {
            return null;
        }

        return LitePal.where("ZAREA = ? and ZROUTE_ID != ? and ZROUTE_NAME_ZH = ? and " +
                "ZROUTE_BRANCH = ? and ZIS_V2 = ? and ZROUTE_GO_BACK != ? and " +
                "ZIS_SCIENCE_PARK_BUS_ROUTE = ?", area, routeID, routeName, routeBranch, v2,
                goBack, isScienceRoute ? "1" : "0").findFirst(BusRouteModel.class);
    }

    /**
     * Skipped for an empty area or fewer than two rows. Otherwise area must be numeric for
     * Integer.parseInt.
     */
    public final void sortByDistance(List<BusRouteModel> routeModelList) {
        if (TextUtils.isEmpty(area) || routeModelList == null || routeModelList.size() <= 1) {
            return;
        }

        LatLng areaLatLng = LocationHelper.getCityCenter(Integer.parseInt(area));

        // Orders rows by the distance from the requested area's city center to each row's area
        // center, nearest first. The float difference is rounded to an int, so rows within half a
        // unit compare equal, and because Collections.sort is stable they keep their query order.
        Collections.sort(routeModelList, (routeModel, routeModelCompare) -> {
            LatLng latLng1 = LocationHelper.getCityCenter(routeModel.getZAREA());
            LatLng latLng2 = LocationHelper.getCityCenter(routeModelCompare.getZAREA());
            return Math.round(Math.abs((float) GeoUtils.distanceBetween(areaLatLng, latLng1)) - Math.abs((float)
                    GeoUtils.distanceBetween(areaLatLng, latLng2)));
        });
    }

    /**
     * Receives the result on the main thread; null means no match or that the context was gone.
     */
    public interface RouteResultListener {
        void onRouteResult(BusRouteModel routeModel);
    }
}
