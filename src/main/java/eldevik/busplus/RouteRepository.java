package eldevik.busplus;

import android.content.Context;
import android.text.TextUtils;

import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.RouteChangedModel;
import eldevik.busplus.models.SuggestionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

/**
 * Static helpers over the LitePal database for bus routes, route changes, suggestions and
 * collected stops. Routes are keyed by area, route id, V2 flag and science-park flag. queryRoute
 * and findRouteById load a route asynchronously. For areas with sub paths, a route that has a
 * branch is first passed to linkOppositeDirection, which pairs it with its reverse-direction row
 * before the RouteCallback fires. saveRouteWithSubpath is the write side of that pairing. The
 * existence checks run synchronously and turn row counts into booleans.
 */
public class RouteRepository {

  /**
   * Save route with sub path.
   *
   * @param model BusRouteModel
   */
  public static void saveRouteWithSubpath(BusRouteModel model) {
    // A route is a duplicate when a row matches on V2 flag, area, route id and science-park flag.
    // The boolean is compared as the string "1" or "0".
    String[] conditions = {
        "ZIS_V2 = ? "
            + "and ZAREA = ? "
            + "and ZROUTE_ID = ? "
            + "and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
        Integer.toString(model.getZIS_V2()),
        Integer.toString(model.getZAREA()),
        model.getZROUTE_ID(),
        model.isZIS_SCIENCE_PARK_BUS_ROUTE() ? "1" : "0"
    };
    // If the main route already exists, nothing is written, including the sub path row.
    if (LitePal.where(conditions).count(BusRouteModel.class) == 0) {
      String subpathId = model.getZSUBPATH_ID();
      // The caller's model is changed here: it is saved with no sub path id. The id is kept only
      // to create the separate reverse-direction row.
      model.setZSUBPATH_ID(null);
      model.save();

      // Also add sub path
      if (!TextUtils.isEmpty(subpathId)) {
        // A null or empty sub path id skips the reverse row entirely.
        conditions = new String[]{
            "ZIS_V2 = ? "
                + "and ZAREA = ? "
                + "and ZROUTE_ID = ? "
                + "and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
            Integer.toString(model.getZIS_V2()),
            Integer.toString(model.getZAREA()),
            subpathId,
            model.isZIS_SCIENCE_PARK_BUS_ROUTE() ? "1" : "0"
        };
        // The reverse row is created only if no row with the same keys and the sub path id exists
        // yet.
        if (LitePal.where(conditions).count(BusRouteModel.class) == 0) {
          // The reverse-direction row, under the sub path id, copies the main route with
          // departure and destination swapped, go-back set to 1, and marked online.
          BusRouteModel subpath = new BusRouteModel();
          subpath.setZROUTE_ID(subpathId);
          subpath.setZROUTE_NAME_ZH(model.getZROUTE_NAME_ZH());
          subpath.setZROUTE_NAME_EN(model.getZROUTE_NAME_EN());
          // Swap name
          subpath.setZDEPARTURE_NAME_ZH(model.getZDESTINATION_NAME_ZH());
          subpath.setZDEPARTURE_NAME_EN(model.getZDESTINATION_NAME_EN());
          subpath.setZDESTINATION_NAME_ZH(model.getZDEPARTURE_NAME_ZH());
          subpath.setZDESTINATION_NAME_EN(model.getZDEPARTURE_NAME_EN());
          subpath.setZROUTE_FULL_PATH(model.getZROUTE_FULL_PATH());
          subpath.setZROUTE_DESCRIPTION(model.getZROUTE_DESCRIPTION());
          subpath.setZTICKET_DESCRIPTION_ZH(model.getZTICKET_DESCRIPTION_ZH());
          subpath.setZROUTE_GO_BACK(1);
          subpath.setZAREA(model.getZAREA());
          subpath.setZIS_V2(model.getZIS_V2());
          subpath.setZISDOUBLESIDED(model.getZISDOUBLESIDED());
          subpath.setZIS_SCIENCE_PARK_BUS_ROUTE(model.isZIS_SCIENCE_PARK_BUS_ROUTE());
          subpath.setZROUTE_BRANCH(model.getZROUTE_BRANCH());
          subpath.setZIS_ONLINE(true);
          subpath.save();
        }
      }
    }
  }

  /**
   * Query the route of the opposite direction and link it with the given route.
   *
   * @param routeModel target route
   */
  public static void linkOppositeDirection(BusRouteModel routeModel,
      RouteCallback callback) {
    // Finds a different route id in the same area that has the same Chinese name, branch, V2 flag
    // and science-park flag.
    String routeName = routeModel.getZROUTE_NAME_ZH();
    String branch = routeModel.getZROUTE_BRANCH();
    String[] conditions = {
        "ZAREA = ? and ZROUTE_ID != ? and ZROUTE_NAME_ZH = ? and ZROUTE_BRANCH = ? and ZIS_V2 = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
        Integer.toString(routeModel.getZAREA()),
        routeModel.getZROUTE_ID(),
        routeName,
        branch,
        Integer.toString(routeModel.getZIS_V2()),
        routeModel.isZIS_SCIENCE_PARK_BUS_ROUTE() ? "1" : "0"
    };
    LitePal.where(conditions).findFirstAsync(BusRouteModel.class).listen(r -> {
      if (r != null) {
        // When the given route has go-back 0, it is delivered with the match's id as its sub path.
        // Otherwise the match is delivered with the given id as its sub path. Example: route "12A"
        // with go-back 1 that matches "12" delivers "12" with sub path "12A".
        if (routeModel.getZROUTE_GO_BACK() == 0) {
          routeModel.setZSUBPATH_ID(r.getZROUTE_ID());
          callback.onRouteLoaded(routeModel);
        } else {
          r.setZSUBPATH_ID(routeModel.getZROUTE_ID());
          callback.onRouteLoaded(r);
        }
      } else {
        // With no opposite route, the given route is delivered unchanged.
        callback.onRouteLoaded(routeModel);
      }
    });
  }

  /**
   * Load recent route changes.
   *
   * @param callback Result processor
   */
  public static void loadRecentRouteChanges(RouteChangeListener callback) {
    // The cutoff is now minus seven days in milliseconds. Example: a clock of 1,000,000,000,000
    // gives a cutoff of 999,395,200,000.
    String[] conditions = {
        "timestamp > ?",
        Long.toString(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7))
    };
    LitePal.where(conditions).findAsync(RouteChangedModel.class).listen(models -> {
      List<RouteChangedModel> routeChangedModels = new ArrayList<>();
      // A null result becomes an empty list, so the listener always receives a non-null list.
      if (models != null) {
        routeChangedModels.addAll(models);
      }
      callback.onRoutesChanged(routeChangedModels);
    });
  }

  /**
   * Find route with route id and area.
   *
   * @param routeId Target route id
   * @param area    Area
   */
  public static void findRouteById(String routeId, int area, RouteCallback callback) {
    // Passing false twice excludes rows whose V2 flag is 0 and excludes science-park routes.
    queryRoute(
        routeId,
        Integer.toString(area),
        false,
        false,
        callback
    );
  }

  public static void queryRoute(String routeId, String area, boolean force,
      boolean scienceRoute, RouteCallback callback) {
    // The area is later parsed with Integer.parseInt. An area containing non-digits reports not
    // found without a query.
    if (!TextUtils.isDigitsOnly(area)) {
      callback.onNotFound();
      return;
    }

    // With force and scienceRoute both false, this builds "ZROUTE_ID = ? and ZAREA = ? and ZIS_V2
    // != 0 and ZIS_SCIENCE_PARK_BUS_ROUTE != 1". force=true drops the V2 filter, and
    // scienceRoute=true turns "!= 1" into "= 1".
    String[] conditions = {
        "ZROUTE_ID = ? " +
            "and ZAREA = ?" + (force ? "" : " and ZIS_V2 != 0") + " " +
            "and ZIS_SCIENCE_PARK_BUS_ROUTE " + (scienceRoute ? "" : "!") + "= 1",
        routeId,
        area
    };
    LitePal.where(conditions).findFirstAsync(BusRouteModel.class).listen(model -> {
      if (model != null) {
        String branch = model.getZROUTE_BRANCH();
        if (AreaUtil.hasSubPath(Integer.parseInt(area)) && !TextUtils.isEmpty(branch)) {
          // Branch routes of such areas are paired with their opposite direction
          linkOppositeDirection(model, callback);
        } else {
          callback.onRouteLoaded(model);
        }
      } else {
        // The callback fires once per query: either onRouteLoaded, directly or through
        // linkOppositeDirection, or onNotFound.
        callback.onNotFound();
      }
    });
  }

  /**
   * Check whether a suggestion exists for the route, area and route type.
   *
   * @param stopCollection Stop collection model
   * @return true if exists
   */
  public static boolean hasSuggestion(Context context, BusStopCollectionModel stopCollection) {
    // A suggestion may be stored under either the area's name or its alias, so both are matched.
    String[] conditions = {
        "(area = ? or area = ?) and routeId = ? and isScienceParkBusRoute = ?",
        AreaUtil.getAreaName(context, stopCollection.area),
        AreaUtil.getAreaAlias(context, stopCollection.area),
        stopCollection.routeID,
        stopCollection.isScienceParkBusRoute ? "1" : "0"
    };
    return LitePal.where(conditions)
        .count(SuggestionModel.class) > 0;
  }

  /**
   * Check field routeID, stopID, goBack and area is Exists.
   *
   * @param busStopCollectionModel BusStopCollectionModel
   * @return true if exists
   */
  public static boolean hasStopCollection(BusStopCollectionModel busStopCollectionModel) {
    // A collected stop is identified by route, stop, area, direction and science-park flag,
    // whatever set it belongs to.
    String[] conditions = {
        "routeID = ? and stopID = ? and area = ? and goBack = ? and isScienceParkBusRoute = ?",
        busStopCollectionModel.routeID,
        busStopCollectionModel.stopID,
        busStopCollectionModel.area,
        Integer.toString(busStopCollectionModel.goBack),
        busStopCollectionModel.isScienceParkBusRoute ? "1" : "0"
    };
    return LitePal.where(conditions).count(BusStopCollectionModel.class) > 0;
  }

  public static boolean hasStopCollectionInSet(BusStopCollectionModel busStopCollectionModel,
      String collectionId) {
    // Adding collectionId means the same stop saved in a different set does not count.
    String[] conditions = {
        "routeID = ? and stopID = ? and area = ? and goBack = ? and collectionId = ? and isScienceParkBusRoute = ?",
        busStopCollectionModel.routeID,
        busStopCollectionModel.stopID,
        busStopCollectionModel.area,
        Integer.toString(busStopCollectionModel.goBack),
        collectionId,
        busStopCollectionModel.isScienceParkBusRoute ? "1" : "0"
    };
    return LitePal.where(conditions).count(BusStopCollectionModel.class) > 0;
  }

  /**
   * Check if the stop is in collection.
   */
  public static boolean hasCollectedStop(TimelineStop brs, String routeID,
      int area, boolean isScienceParkBusRoute) {
    // Same match as hasStopCollection, built from a TimelineStop plus an explicit route id and area.
    String[] conditions = {
        "routeID = ? and stopID = ? and area = ? and goBack = ? and isScienceParkBusRoute = ?",
        routeID,
        brs.stopId,
        Integer.toString(area),
        Integer.toString(brs.direction),
        isScienceParkBusRoute ? "1" : "0"
    };
    return LitePal.where(conditions).count(BusStopCollectionModel.class) > 0;
  }
}
