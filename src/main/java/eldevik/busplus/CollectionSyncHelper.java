/*
 * Keeps the user's collections, saved bus stops, bike stations and widget entries in step with a
 * remote backup held as a JSON array. buildBackupJson turns the LitePal tables into one JSON
 * object per collection with a positioned payload, importCollections empties those tables and
 * rebuilds them from such an array, and isBackupSameAsLocal compares an array with the tables
 * while upgrading stored route flags. The backup, restore and start-up flows call TrainApi, run
 * some database work on new threads and post SyncCallback results to the main thread through a
 * Handler. Every flow shares one static ProgressDialog and the loadingCancelled flag, so flows
 * that show progress reset the flag before showProgress and dismiss through dismissProgressDialog.
 * Non-cancelable AlertDialogs pass the user between retry, restore and keep-local prompts until
 * one of them starts a transfer.
 */
package eldevik.busplus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.appcompat.app.AlertDialog;

import eldevik.busplus.models.BikeCollectionModel;
import eldevik.busplus.models.BusCollectionModel;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.models.BusStopWidgetModel;
import eldevik.busplus.models.CollectionStatusModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * All members are static; the class holds no instance state, and the flows coordinate only through
 * the two static fields below and the shared preferences.
 */
public class CollectionSyncHelper {
    /**
     * The single progress dialog shared by every flow; callbacks fetch it through
     * getProgressDialog to dismiss it. It keeps pointing at the last dialog created even after
     * dismissal, and showProgress replaces it only when it is no longer showing.
     */
    public static ProgressDialog progressDialog;
    /**
     * Set false at the start of each flow that shows progress, and set true by
     * dismissProgressDialog when no dialog exists yet; showProgress reads it on the main thread so
     * a dismiss that arrives before the dialog is built suppresses the show.
     */
    public static boolean loadingCancelled;

    /**
     * Builds one JSON object per BusCollectionModel, in the order LitePal.findAll returns them,
     * with that index written as "position". Each payload lists the collection's bus stops first
     * and then its bike stations. Returns null if any JSONObject.put throws, which autoSyncBackup
     * reports as a failed backup.
     */
    public static JSONArray buildBackupJson() {
        JSONArray result = new JSONArray();
        List<BusCollectionModel> busCollectionModels = LitePal.findAll(BusCollectionModel.class);
        // Widgets are loaded once and scanned for every stop below; a widget's index in this list
        // is what gets written as widgetPosition.
        List<BusStopWidgetModel> busStopWidgetModels = LitePal.findAll(BusStopWidgetModel.class);

        try {
            for (int i = 0; i < busCollectionModels.size(); i++) {
                BusCollectionModel busCollectionModel = busCollectionModels.get(i);
                JSONObject collection = new JSONObject();
                collection.put("name", busCollectionModel.Name);
                collection.put("position", i);
                JSONArray data = new JSONArray();

                // Stops and bike stations belong to a collection only through their collectionId
                // column.
                List<BusStopCollectionModel> busStopCollectionModels = LitePal.where("collectionId = ?", busCollectionModel.CollectionId).find(BusStopCollectionModel.class);
                List<BikeCollectionModel> bikeCollectionModels = LitePal.where("collectionId = ?", busCollectionModel.CollectionId).find(BikeCollectionModel.class);

                for (int j = 0; j < busStopCollectionModels.size(); j++) {
                    BusStopCollectionModel busStopCollectionModel = busStopCollectionModels.get(j);
                    JSONObject bus = new JSONObject();
                    // -1 means no widget matches. The first widget whose area, routeID, stopID and
                    // goBack all equal the stop's wins, so with duplicate widgets only the lowest
                    // index is recorded, and the same widget index can be recorded for a matching
                    // stop in several collections.
                    int widgetPosition = -1;
                    for (int k = 0; k < busStopWidgetModels.size(); k++) {
                        BusStopWidgetModel busStopWidgetModel = busStopWidgetModels.get(k);
                        if (busStopWidgetModel.area.equals(busStopCollectionModel.area)
                                && busStopWidgetModel.routeID.equals(busStopCollectionModel.routeID)
                                && busStopWidgetModel.stopID.equals(busStopCollectionModel.stopID)
                                && busStopWidgetModel.goBack == busStopCollectionModel.goBack) {
                            widgetPosition = k;
                            break;
                        }
                    }
                    // isWidget is always written but widgetPosition only when a widget matched;
                    // both readers use optInt with a default of -1, so the missing key reads as no
                    // widget.
                    bus.put("isWidget", widgetPosition > -1);
                    if (widgetPosition > -1) {
                        bus.put("widgetPosition", widgetPosition);
                    }
                    bus.put("position", j);
                    bus.put("type", "busStop");
                    // The area is stored as text locally but written as a number; Integer.parseInt
                    // needs numeric text, and a NumberFormatException is not a JSONException, so
                    // the catch below does not handle it.
                    bus.put("area", Integer.parseInt(busStopCollectionModel.area));
                    bus.put("routeId", busStopCollectionModel.routeID);
                    bus.put("stopId", busStopCollectionModel.stopID);
                    // goBack is exported under the key "direction"; both readers map it back with
                    // getInt.
                    bus.put("direction", busStopCollectionModel.goBack);
                    bus.put("routeName", busStopCollectionModel.routeName);
                    bus.put("destinationStopName", busStopCollectionModel.destination);
                    bus.put("stopName", busStopCollectionModel.stopName);
                    bus.put("isV2", busStopCollectionModel.isV2);
                    bus.put("isScienceParkBusRoute", busStopCollectionModel.isScienceParkBusRoute);
                    data.put(bus);
                }

                for (int j = 0; j < bikeCollectionModels.size(); j++) {
                    BikeCollectionModel bikeCollectionModel = bikeCollectionModels.get(j);
                    JSONObject bikeStation = new JSONObject();
                    // Bike positions continue after the stops: with 3 stops and 2 bike stations
                    // the bikes get positions 3 and 4. importCollections keeps bike positions in
                    // their own list, so the offset only keeps positions unique within one
                    // payload.
                    bikeStation.put("position", busStopCollectionModels.size() + j);
                    bikeStation.put("type", "publicBike");
                    bikeStation.put("area", bikeCollectionModel.getArea());
                    bikeStation.put("stationId", bikeCollectionModel.getStationId());
                    bikeStation.put("stationName", bikeCollectionModel.getNameZh());
                    bikeStation.put("stationNameEn", bikeCollectionModel.getNameEn());
                    data.put(bikeStation);
                }

                collection.put("payload", data);
                result.put(collection);
            }
            return result;
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Returns true only when every collection, stop, bike station and capped widget entry in the
     * array has a matching local row. It also writes: when the local route table flags a route as
     * science-park or V2 but the backup did not, the matching local stop and widget rows are
     * upgraded and saved during the check, and if any upgrade happened and everything matched,
     * autoBackup uploads a fresh backup. Any JSONException means no match.
     */
    public static boolean isBackupSameAsLocal(Context context, JSONArray data) {
        boolean needUpdate = false;
        // A differing number of collections is a mismatch before anything is read from the array
        // or written.
        if (data.length() != LitePal.count(BusCollectionModel.class)) {
            return false;
        } else {
            // widgetPositions keeps the first stop seen for each widget position across all
            // collections; the sparse array holds a detached copy of that stop's keys and flags
            // for the widget check after the loop.
            List<Integer> widgetPositions = new ArrayList<>();
            SparseArray<BusStopCollectionModel> busStopCollectionModelSparseArray = new SparseArray<>();

            try {
                collectionLoop:
                for (int i = 0; i < data.length(); i++) {
                    JSONObject collection = data.getJSONObject(i);
                    String collectionName = collection.getString("name");
                    String collectionId;
                    // The collection at position 0 is always matched as id "all" whatever its
                    // name; other collections are matched by name only, so with two local
                    // collections of the same name the one findFirst returns is used.
                    if (collection.getInt("position") == 0) {
                        collectionId = "all";
                    } else {
                        BusCollectionModel busCollectionModel = LitePal.where("Name = ?", collectionName).findFirst(BusCollectionModel.class);
                        if (busCollectionModel == null) {
                            return false;
                        }
                        collectionId = busCollectionModel.CollectionId;
                    }

                    JSONArray data_ = collection.getJSONArray("payload");
                    // Counts must agree before entries are matched one by one: 4 entries against 3
                    // local stops and 1 bike station pass, against 3 stops and 2 bike stations
                    // they fail.
                    if (data_.length() != LitePal.where("collectionId = ?", collectionId).count(BusStopCollectionModel.class) + LitePal.where("collectionId = ?", collectionId).count(BikeCollectionModel.class)) {
                        return false;
                    }

                    for (int j = 0; j < data_.length(); j++) {
                        JSONObject item = data_.getJSONObject(j);
                        switch (item.getString("type")) {
                            case "busStop": {
                                // The area is read as a number and turned back into text to match
                                // the string column.
                                String area = Integer.toString(item.getInt("area"));
                                String routeId = item.getString("routeId");
                                String stopId = item.getString("stopId");
                                boolean isWidget = item.optBoolean("isWidget");
                                int widgetPosition = item.optInt("widgetPosition", -1);
                                int goBack = item.getInt("direction");

                                // whether this stop's stored flags have to be upgraded
                                boolean needUpdateItem = false;
                                // A false flag from the backup is raised to 1 when the local route
                                // table has this area and route flagged; a true flag is kept as
                                // is. needUpdate makes the method upload a new backup at the end.
                                int isScienceParkBusRoute = item.optBoolean("isScienceParkBusRoute") ? 1 : 0;
                                if (isScienceParkBusRoute == 0 && LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?", area, routeId, "1").count(BusRouteModel.class) > 0) {
                                    needUpdate = true;
                                    needUpdateItem = true;
                                    isScienceParkBusRoute = 1;
                                }
                                int isV2 = item.optBoolean("isV2") ? 1 : 0;
                                // The V2 upgrade is only considered for areas AreaUtil.isV2Area
                                // accepts; elsewhere the backup's isV2 is kept even if a route row
                                // is flagged.
                                if (isV2 == 0 && AreaUtil.isV2Area(area) && LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZIS_V2 = ?", area, routeId, "1").count(BusRouteModel.class) > 0) {
                                    needUpdate = true;
                                    needUpdateItem = true;
                                    isV2 = 1;
                                }

                                if (needUpdateItem) {
                                    // The stop is looked up without the flags, since its stored
                                    // flags are what may be outdated; only the first match is
                                    // upgraded, and this save persists even if the method later
                                    // returns false.
                                    BusStopCollectionModel busStopCollectionModel = LitePal.where("area = ? and routeID = ? and stopID = ? and goBack = ? and collectionId = ?",
                                            area, routeId, stopId, Integer.toString(goBack), collectionId).findFirst(BusStopCollectionModel.class);
                                    if (busStopCollectionModel != null) {
                                        busStopCollectionModel.isV2 = isV2 == 1;
                                        busStopCollectionModel.isScienceParkBusRoute = isScienceParkBusRoute == 1;
                                        busStopCollectionModel.save();
                                    }
                                }

                                // The match now includes the possibly upgraded flags as "1"/"0"
                                // text, so an entry whose flags differ from the stored row counts
                                // as missing.
                                if (LitePal.where("area = ? and routeID = ? and stopID = ? and goBack = ? and collectionId = ? and isV2 = ? and isScienceParkBusRoute = ?",
                                        area, routeId, stopId, Integer.toString(goBack), collectionId, Integer.toString(isV2), Integer.toString(isScienceParkBusRoute)).count(BusStopCollectionModel.class) == 0) {
                                    return false;
                                } else {
                                    // Widget positions below 0, or already claimed by an earlier
                                    // stop in array order, are ignored, so for a duplicate
                                    // position only the first stop is checked.
                                    if (isWidget && widgetPosition >= 0 && !widgetPositions.contains(widgetPosition)) {
                                        // A new, unsaved model is used only to carry the widget's
                                        // lookup keys and flags to the loop after this one.
                                        BusStopCollectionModel busStopCollectionModel = new BusStopCollectionModel();
                                        busStopCollectionModel.area = area;
                                        busStopCollectionModel.routeID = routeId;
                                        busStopCollectionModel.stopID = stopId;
                                        busStopCollectionModel.goBack = goBack;
                                        busStopCollectionModel.isV2 = isV2 == 1;
                                        busStopCollectionModel.isScienceParkBusRoute = isScienceParkBusRoute == 1;
                                        busStopCollectionModelSparseArray.put(widgetPosition, busStopCollectionModel);
                                        widgetPositions.add(widgetPosition);
                                    }
                                }
                                break;

                            }
                            // Any type other than "busStop" is treated as a bike station, which
                            // needs area and stationId and a local row in the same collection.
                            default: {
                                int area = item.getInt("area");
                                String stationId = item.getString("stationId");

                                if (LitePal.where("area = ? and stationId = ? and collectionId = ?", Integer.toString(area), stationId, collectionId)
                                        .count(BikeCollectionModel.class) == 0) {
                                    return false;
                                }
                                break;
                            }
                        }
                    }
                }

                // Sorting before the cap means the lowest widget positions are the ones checked.
                // The cap is 8 when NativeAdHelper.isAdEnabled and 9 otherwise, the same limit
                // importCollections uses when saving widgets; positions 0 to 10 with ads on check
                // 0 to 7 and ignore 8 to 10.
                Collections.sort(widgetPositions);
                List<Integer> subWidgetPositions = widgetPositions;
                int widgetLimit = NativeAdHelper.isAdEnabled(context) ? 8 : 9;
                if (widgetPositions.size() > widgetLimit) {
                    subWidgetPositions = widgetPositions.subList(0, Math.min(widgetPositions.size(), widgetLimit));
                }

                for (int widgetPosition : subWidgetPositions) {
                    // Every position in the list was added together with its sparse-array entry,
                    // so this lookup finds it.
                    if (busStopCollectionModelSparseArray.indexOfKey(widgetPosition) > -1) {
                        BusStopCollectionModel collectionModel = busStopCollectionModelSparseArray.get(widgetPosition);
                        // Flags on an existing widget are aligned with the collection entry and
                        // saved before the match, the widget counterpart of the stop upgrade
                        // above.
                        BusStopWidgetModel widgetModel = LitePal.where("area = ? and routeID = ? and stopID = ? and goBack = ?",
                                collectionModel.area, collectionModel.routeID, collectionModel.stopID, Integer.toString(collectionModel.goBack)).findFirst(BusStopWidgetModel.class);
                        if (widgetModel != null && (widgetModel.isV2 != collectionModel.isV2 || widgetModel.isScienceParkBusRoute != collectionModel.isScienceParkBusRoute)) {
                            widgetModel.isV2 = collectionModel.isV2;
                            widgetModel.isScienceParkBusRoute = collectionModel.isScienceParkBusRoute;
                            widgetModel.save();
                        }

                        // Each widget the backup lists must exist locally with the same keys and
                        // flags; local widgets that the backup does not list are not checked.
                        if (LitePal.where("area = ? and routeID = ? and stopID = ? and goBack = ? and isV2 = ? and isScienceParkBusRoute = ?",
                                collectionModel.area, collectionModel.routeID, collectionModel.stopID, Integer.toString(collectionModel.goBack),
                                collectionModel.isV2 ? "1" : "0", collectionModel.isScienceParkBusRoute ? "1" : "0")
                                .count(BusStopWidgetModel.class) == 0) {
                            return false;
                        }
                    }
                }

                // The upload happens only after a full match; on an early false the upgrades stay
                // saved but are not uploaded.
                if (needUpdate) {
                    autoBackup(context);
                }

                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }

    /**
     * Replaces all collections, stops, bike stations and widgets with the contents of the array.
     * The four tables are emptied first; each collection gets a new id, its stops and bike
     * stations are saved as it is read, and the collection rows and up to 8 or 9 widgets are saved
     * at the end. Stop flags and names are refreshed from the local route and stop tables, and
     * broken collections or items are skipped instead of failing the import.
     */
    public static void importCollections(Context context, JSONArray data) {
        // Set for the whole rebuild and cleared only on the last line.
        PrefUtil.putBoolean(context, "pref_is_updating_db", true);

        // Everything is deleted before any JSON is read, so a broken array still leaves the old
        // data gone.
        LitePal.deleteAll(BusCollectionModel.class);
        LitePal.deleteAll(BusStopCollectionModel.class);
        LitePal.deleteAll(BikeCollectionModel.class);
        LitePal.deleteAll(BusStopWidgetModel.class);

        // insertPositions and the collection sparse array span the whole import;
        // widgetInsertPositions is shared by all collections, so each widget position is claimed
        // by the first stop that names it.
        List<Integer> insertPositions = new ArrayList<>();
        List<Integer> widgetInsertPositions = new ArrayList<>();

        SparseArray<BusCollectionModel> busCollectionModelSparseArray = new SparseArray<>();
        SparseArray<BusStopCollectionModel> busStopWidgetModelSparseArray = new SparseArray<>();

        for (int i = 0; i < data.length(); i++) {
            String collectionId;
            JSONArray payload;
            try {
                JSONObject collection = data.getJSONObject(i);
                String collectionName = collection.getString("name");
                int position = collection.getInt("position");
                if (position == 0) {
                    collectionId = "all";
                } else {
                    // Collections other than position 0 get a fresh UUID on every import, so ids
                    // never carry over from the backup or an earlier import.
                    collectionId = UUID.randomUUID().toString();
                }

                payload = collection.getJSONArray("payload");

                BusCollectionModel busCollectionModel = new BusCollectionModel();
                // The position-0 collection takes the localized R.string.collection_all name; the
                // backup's name is kept only for the others.
                busCollectionModel.Name = position == 0 ? context.getString(R.string.collection_all) : collectionName;
                busCollectionModel.CollectionId = collectionId;

                // A taken position is bumped to the next free one: backup positions 0, 2, 2, 3 end
                // up as 0, 2, 3, 4, so the sparse array holds one collection per position.
                int insertPosition = position;
                while (insertPositions.contains(insertPosition)) {
                    insertPosition++;
                }
                busCollectionModelSparseArray.put(insertPosition, busCollectionModel);
                insertPositions.add(insertPosition);
            } catch (JSONException ignored) {
                // a broken collection is skipped
                continue;
            }

            // Per-collection lists: stop and bike positions are bumped independently, so a stop
            // and a bike station may share a number.
            List<Integer> insertPositions_ = new ArrayList<>();
            List<Integer> bikeInsertPositions_ = new ArrayList<>();
            SparseArray<BusStopCollectionModel> busStopCollectionModelSparseArray = new SparseArray<>();
            SparseArray<BikeCollectionModel> bikeModelSparseArray = new SparseArray<>();

            try {
                for (int j = 0; j < payload.length(); j++) {
                    JSONObject item = payload.getJSONObject(j);
                    // Each item has its own try, so a missing required key drops only that item.
                    try {
                        String type = item.getString("type");
                        if (type.equals("busStop")) {
                            BusStopCollectionModel busStopModel = new BusStopCollectionModel();
                            boolean isWidget = item.optBoolean("isWidget");
                            // A missing widgetPosition or position reads as -1.
                            int widgetPosition = item.optInt("widgetPosition", -1);
                            int insertPosition_ = item.optInt("position", -1);

                            busStopModel.collectionId = collectionId;
                            // area, routeId, routeName, stopId, stopName, direction and
                            // destinationStopName are all required; any one missing throws and
                            // skips the stop, even though the names may be replaced below.
                            busStopModel.area = Integer.toString(item.getInt("area"));
                            busStopModel.routeID = item.getString("routeId");
                            busStopModel.routeName = item.getString("routeName");
                            busStopModel.stopID = item.getString("stopId");
                            busStopModel.stopName = item.getString("stopName");
                            busStopModel.goBack = item.getInt("direction");
                            busStopModel.destination = item.getString("destinationStopName");

                            // As in isBackupSameAsLocal, a false flag from the backup is raised
                            // when the route table has this area and route flagged, and isV2 is
                            // only raised in areas AreaUtil.isV2Area accepts.
                            busStopModel.isScienceParkBusRoute = item.optBoolean("isScienceParkBusRoute");
                            if (!busStopModel.isScienceParkBusRoute) {
                                busStopModel.isScienceParkBusRoute = LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?", busStopModel.area, busStopModel.routeID, "1").count(BusRouteModel.class) > 0;
                            }
                            busStopModel.isV2 = item.optBoolean("isV2");
                            if (!busStopModel.isV2 && AreaUtil.isV2Area(busStopModel.area)) {
                                busStopModel.isV2 = LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZIS_V2 = ?", busStopModel.area, busStopModel.routeID, "1").count(BusRouteModel.class) > 0;
                            }

                            // With the final flags, the matching route row supplies the current
                            // names; English names are taken only when non-empty, otherwise the
                            // English fields stay unset.
                            BusRouteModel busRouteModel = LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZIS_V2 = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                                    busStopModel.area, busStopModel.routeID, busStopModel.isV2 ? "1" : "0", busStopModel.isScienceParkBusRoute ? "1" : "0")
                                    .findFirst(BusRouteModel.class);
                            if (busRouteModel != null) {
                                busStopModel.routeName = busRouteModel.getZROUTE_NAME_ZH();
                                if (!TextUtils.isEmpty(busRouteModel.getZROUTE_NAME_EN())) {
                                    busStopModel.routeNameEn = busRouteModel.getZROUTE_NAME_EN();
                                }
                                // goBack 0, or any area for which AreaUtil.hasSubPath is true,
                                // uses the route's destination; other directions use its departure
                                // as the destination. The area came from getInt, so parseInt gets
                                // numeric text.
                                if (busStopModel.goBack == 0 || AreaUtil.hasSubPath(Integer.parseInt(busStopModel.area))) {
                                    busStopModel.destination = busRouteModel.getZDESTINATION_NAME_ZH();
                                    if (!TextUtils.isEmpty(busRouteModel.getZDESTINATION_NAME_EN())) {
                                        busStopModel.destinationEn = busRouteModel.getZDESTINATION_NAME_EN();
                                    }
                                } else {
                                    busStopModel.destination = busRouteModel.getZDEPARTURE_NAME_ZH();
                                    if (!TextUtils.isEmpty(busRouteModel.getZDEPARTURE_NAME_EN())) {
                                        busStopModel.destinationEn = busRouteModel.getZDEPARTURE_NAME_EN();
                                    }
                                }
                            }

                            // The stop row is matched on all keys and both flags; without a match
                            // the stop name from the backup stays.
                            BusStopModel busStopModel1 = LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZSTOP_ID = ? and ZGO_BACK_TYPE = ? and ZIS_V2 = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                                    busStopModel.area, busStopModel.routeID, busStopModel.stopID, Integer.toString(busStopModel.goBack),
                                    busStopModel.isV2 ? "1" : "0", busStopModel.isScienceParkBusRoute ? "1" : "0").findFirst(BusStopModel.class);
                            if (busStopModel1 != null) {
                                busStopModel.stopName = busStopModel1.getZSTOP_NAME_ZH();

                                if (!TextUtils.isEmpty(busStopModel1.getZSTOP_NAME_EN())) {
                                    busStopModel.stopNameEn = busStopModel1.getZSTOP_NAME_EN();
                                }
                            }

                            // This check comes before the position check, so a stop without a
                            // position can still become a widget; the widget copy is saved at the
                            // end independently of the stop.
                            if (isWidget && widgetPosition > -1 && !widgetInsertPositions.contains(widgetPosition)) {
                                busStopWidgetModelSparseArray.put(widgetPosition, busStopModel);
                                widgetInsertPositions.add(widgetPosition);
                            }

                            // A stop without a position never enters the sparse array and so is
                            // never saved.
                            if (insertPosition_ > -1) {
                                int insertPosition__ = insertPosition_;
                                while (insertPositions_.contains(insertPosition__)) {
                                    insertPosition__++;
                                }
                                // Same bumping as for collections: stop positions 1, 1, 2 become
                                // 1, 2, 3.
                                busStopCollectionModelSparseArray.put(insertPosition__, busStopModel);
                                insertPositions_.add(insertPosition__);
                            }
                        } else {
                            // Any type other than "busStop" ends up here. area, stationId and
                            // stationName are required; a missing stationNameEn becomes the empty
                            // string from optString.
                            BikeCollectionModel bikeCollectionModel = new BikeCollectionModel();
                            int insertPosition_ = item.optInt("position", -1);

                            bikeCollectionModel.setCollectionId(collectionId);
                            bikeCollectionModel.setArea(item.getInt("area"));
                            bikeCollectionModel.setStationId(item.getString("stationId"));
                            bikeCollectionModel.setNameZh(item.getString("stationName"));
                            bikeCollectionModel.setNameEn(item.optString("stationNameEn"));

                            if (insertPosition_ > -1) {
                                int insertPosition__ = insertPosition_;
                                while (bikeInsertPositions_.contains(insertPosition__)) {
                                    insertPosition__++;
                                }
                                bikeModelSparseArray.put(insertPosition__, bikeCollectionModel);
                                bikeInsertPositions_.add(insertPosition__);
                            }
                        }
                    } catch (JSONException ignored) {
                        // a broken item is skipped
                    }
                }
            } catch (JSONException ignored) {
                // a payload entry that is not an object drops the items of this collection
                continue;
            }

            // Rows are saved in ascending position so insertion order follows the backup's
            // positions; buildBackupJson writes positions from the index in the lists it reads
            // back. Every listed position has a sparse-array entry, so each row is saved once.
            Collections.sort(insertPositions_);
            for (int insertPosition__ = 0; insertPosition__ < insertPositions_.size(); insertPosition__++) {
                if (busStopCollectionModelSparseArray.indexOfKey(insertPositions_.get(insertPosition__)) > -1) {
                    busStopCollectionModelSparseArray.get(insertPositions_.get(insertPosition__)).save();
                }
            }

            // Bike stations are saved after all stops of the same collection, in their own
            // position order.
            Collections.sort(bikeInsertPositions_);
            for (int insertPosition__ = 0; insertPosition__ < bikeInsertPositions_.size(); insertPosition__++) {
                if (bikeModelSparseArray.indexOfKey(bikeInsertPositions_.get(insertPosition__)) > -1) {
                    bikeModelSparseArray.get(bikeInsertPositions_.get(insertPosition__)).save();
                }
            }
        }

        Collections.sort(insertPositions);
        // Only after every collection has been read can the lowest position be told; if no entry
        // had position 0, the lowest surviving collection is renamed to "all" and its already
        // saved stops and bike stations are moved there. An empty or fully broken array leaves insertPositions
        // empty, so get(0) throws.
        if (insertPositions.get(0) != 0 && busCollectionModelSparseArray.indexOfKey(insertPositions.get(0)) > -1) {
            // The UUID must be read before it is replaced, since it is the key of the rows already
            // saved under it.
            String collectionId = busCollectionModelSparseArray.get(insertPositions.get(0)).CollectionId;
            busCollectionModelSparseArray.get(insertPositions.get(0)).CollectionId = "all";

            // Rows are read back from the database because their in-memory models were saved under
            // the UUID; each is rewritten with "all".
            List<BusStopCollectionModel> busStopCollectionModels = LitePal.where("collectionId = ?", collectionId).find(BusStopCollectionModel.class);
            for (BusStopCollectionModel m : busStopCollectionModels) {
                m.collectionId = "all";
                m.save();
            }

            List<BikeCollectionModel> bikeCollectionModels = LitePal.where("collectionId = ?", collectionId).find(BikeCollectionModel.class);
            for (BikeCollectionModel b : bikeCollectionModels) {
                b.setCollectionId("all");
                b.save();
            }
        }

        // Collections are saved last, in ascending position and after the possible rename, so each
        // saved row carries its final id.
        for (int i = 0; i < insertPositions.size(); i++) {
            if (busCollectionModelSparseArray.indexOfKey(insertPositions.get(i)) > -1) {
                busCollectionModelSparseArray.get(insertPositions.get(i)).save();
            }
        }

        // Sorting before the cap keeps the lowest widget positions: with ads enabled the limit is
        // 8, so positions 0 to 10 keep 0 to 7. Math.min makes subList also work with fewer widgets
        // than the limit, including none.
        Collections.sort(widgetInsertPositions);
        int widgetLimit = NativeAdHelper.isAdEnabled(context) ? 8 : 9;
        List<Integer> subWidgetInsertPositions = widgetInsertPositions.subList(0, Math.min(widgetInsertPositions.size(), widgetLimit));
        for (int i = 0; i < subWidgetInsertPositions.size(); i++) {
            if (busStopWidgetModelSparseArray.indexOfKey(subWidgetInsertPositions.get(i)) > -1) {
                BusStopWidgetModel busStopWidgetModel = new BusStopWidgetModel();
                // The widget model is filled through clone from the collection stop model gathered
                // above, whose flags and names were refreshed during the item pass.
                busStopWidgetModel.clone(busStopWidgetModelSparseArray.get(subWidgetInsertPositions.get(i)));
                busStopWidgetModel.save();
            }
        }

        // Reached only if nothing above threw; otherwise the flag set at the start stays true.
        PrefUtil.putBoolean(context, "pref_is_updating_db", false);
    }

    /**
     * Upload used after local data changes: the outcome is only logged and recorded in
     * pref_backup_fail, with no dialog. Nothing happens when not signed in or auto sync is off,
     * because autoSyncBackup checks that first.
     */
    public static void autoBackup(Context context) {
        autoSyncBackup(context, new BackupCallback() {
            @Override
            public void onFail() {
                super.onFail();
                Analytics2.logEvent(context, "backup", "auto", "fail");
                PrefUtil.putBoolean(context, "pref_backup_fail", true);
            }

            @Override
            public void onSuccess(CollectionStatusModel response) {
                super.onSuccess(response);
                Analytics2.logEvent(context, "backup", "auto", "success");
                PrefUtil.putBoolean(context, "pref_backup_fail", false);
            }
        });
    }

    /**
     * Thin entry point that goes straight to backupCollections.
     */
    public static void startBackup(Context context, SyncCallback callback) {
        backupCollections(context, callback);
    }

    /**
     * Thin entry point to restoreBackup; a null or empty array makes it download the backup
     * instead.
     */
    public static void restoreFromJson(Context context, JSONArray data, SyncCallback callback) {
        restoreBackup(context, data, callback);
    }

    /**
     * Shows a progress dialog and uploads a backup. When not signed in or auto sync is off,
     * no dialog is shown and the failure callback is reported.
     */
    public static void backupCollections(Context context, SyncCallback callback) {
        // autoSyncBackup checks the same two conditions but would then call nothing back; checking
        // here lets the caller receive onBackupFailed. pref_auto_sync counts as on when unset.
        if (!AppUtils.isLoggedIn(context) || !PrefUtil.getBoolean(context, "pref_auto_sync", true)) {
            runOnUiThread(() -> {
                if (callback != null) {
                    callback.onBackupFailed();
                }
            });
            return;
        }
        // Reset before showProgress so a cancellation left from an earlier flow does not suppress
        // this flow's dialog.
        loadingCancelled = false;
        showProgress(context, R.string.backing_up);

        autoSyncBackup(context, new BackupCallback() {
            @Override
            public void onFail() {
                super.onFail();
                Analytics2.logAction(context, "backup", "first fail");
                // Dismissal goes through dismissProgressDialog: if the dialog has not been created
                // yet, loadingCancelled is set so the pending show is skipped.
                hideProgressDialog(getProgressDialog());

                // The callback is posted to the main thread because onFail can arrive on the
                // worker thread that autoSyncBackup starts.
                PrefUtil.putBoolean(context, "pref_backup_fail", true);
                runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onBackupFailed();
                    }
                });
            }

            @Override
            public void onSuccess(CollectionStatusModel response) {
                super.onSuccess(response);
                // autoSyncBackup has already stored this status before calling onSuccess; it is
                // stored again here.
                PrefUtil.putObject(context, "pref_backup_status", response);
                Analytics2.logAction(context, "backup", "first success");
                hideProgressDialog(getProgressDialog());

                PrefUtil.putBoolean(context, "pref_backup_fail", false);
                runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onBackupSuccess();
                    }
                });
            }
        });
    }

    /**
     * Imports the given array, or when it is null or empty downloads the backup first and
     * re-enters itself through restoreFromJson with the result. After an import it resets the
     * deprecated-collections and first-restore-fail flags and refreshes names in the background
     * before onRestoreSuccess.
     */
    public static void restoreBackup(Context context, JSONArray backupJson, SyncCallback callback) {
        loadingCancelled = false;
        showProgress(context, R.string.restoring);

        if (backupJson != null && backupJson.length() != 0) {
            // importCollections runs on the calling thread; when reached from the download, that
            // is the thread TrainApi calls onSuccess on.
            importCollections(context, backupJson);
            Analytics2.logAction(context, "restore", "first success");

            PrefUtil.putBoolean(context, "pref_has_checked_deprecated_collections", false);
            PrefUtil.putBoolean(context, "pref_first_restore_fail", false);
            // The progress dialog stays up until the background name refresh finishes; onComplete
            // is posted to the main thread, so the dismissal and onRestoreSuccess run there.
            refreshStopDataAsync(context, new RequestCallback() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    AppUtils.dismissSafely(getProgressDialog());
                    if (callback != null) {
                        callback.onRestoreSuccess();
                    }
                }
            });
        } else {
            TrainApi.getBackup(context, new RestoreCallback() {
                @Override
                public void onFail() {
                    super.onFail();
                    Analytics2.logAction(context, "restore", "first fail");

                    PrefUtil.putBoolean(context, "pref_first_restore_fail", true);
                    runOnUiThread(() -> {
                        AppUtils.dismissSafely(getProgressDialog());
                        if (callback != null) {
                            callback.onRestoreFailed();
                        }
                    });
                }

                @Override
                public void onSuccess(JSONArray response) {
                    super.onSuccess(response);
                    // A non-empty download re-enters this method with data, so the import branch
                    // runs and showProgress only changes the message of the dialog already
                    // showing. An empty download hides the dialog and calls nothing back.
                    if (response != null && response.length() != 0) {
                        restoreFromJson(context, response, callback);
                    } else {
                        hideProgressDialog(getProgressDialog());
                    }
                }
            });
        }
    }

    /**
     * Shows a loading dialog and asks whether a remote backup exists, then picks a flow: no backup
     * but local items means upload them; a backup and local items means compare through
     * restoreOnStart; a backup and no local items means download and import it. With neither, the
     * dialog is dismissed and no callback runs.
     */
    public static void checkAndRestore(Context context, SyncCallback callback) {
        loadingCancelled = false;
        showProgress(context, R.string.loading);

        TrainApi.getBackupStatus(context, new BackupCallback() {
            @Override
            public void onFail() {
                super.onFail();
                Analytics2.logAction(context, "restore", "first check fail");

                PrefUtil.putBoolean(context, "pref_first_restore_fail", true);
                runOnUiThread(() -> {
                    AppUtils.dismissSafely(getProgressDialog());
                    if (callback != null) {
                        callback.onError(R.string.something_error);
                    }
                });
            }

            @Override
            public void onSuccess(CollectionStatusModel response) {
                super.onSuccess(response);
                Analytics2.logAction(context, "restore", "first check success");
                hideProgressDialog(getProgressDialog());

                // A backup counts as absent when the date is empty or the text "null", or the
                // amount is 0; isEmpty is tested first, so a null date never reaches equals.
                if (TextUtils.isEmpty(response.lastBackupDate) || response.amount == 0 || response.lastBackupDate.equals("null")) {
                    // Local items are stops plus bike stations; collections alone do not count.
                    if (LitePal.count(BusStopCollectionModel.class) + LitePal.count(BikeCollectionModel.class) > 0) {
                        startBackup(context, callback);
                    }
                } else {
                    PrefUtil.putObject(context, "pref_backup_status", response);

                    if (LitePal.count(BusStopCollectionModel.class) + LitePal.count(BikeCollectionModel.class) > 0) {
                        restoreOnStart(context, callback);
                    } else {
                        // Passing null makes restoreBackup download the backup before importing.
                        restoreFromJson(context, null, callback);
                    }
                }
            }
        });
    }

    /**
     * Compares the remote backup with local data without showing a dialog: an empty backup
     * triggers an upload, otherwise the result is posted as onSameAsLocal or onDifferentFromLocal.
     * Only onSuccess uses the callback, so a failed download reaches no SyncCallback method from
     * here.
     */
    public static void syncOnStart(Context context, SyncCallback callback) {
        TrainApi.getBackup(context, new RestoreCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                if (response == null || response.length() == 0) {
                    startBackup(context, callback);
                } else {
                    // The comparison runs on the download's callback thread and, through
                    // isBackupSameAsLocal, may save upgraded flags and start an autoBackup.
                    if (matchesLocalCollections(context, response)) {
                        if (callback != null) {
                            runOnUiThread(callback::onSameAsLocal);
                        }
                    } else {
                        if (callback != null) {
                            runOnUiThread(callback::onDifferentFromLocal);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same comparison as syncOnStart, but it also reports a failed download and dismisses the
     * shared progress dialog before reporting failure or a difference.
     */
    public static void restoreOnStart(Context context, SyncCallback callback) {
        TrainApi.getBackup(context, new RestoreCallback() {
            @Override
            public void onFail() {
                super.onFail();
                Analytics2.logAction(context, "restore", "first fail");

                PrefUtil.putBoolean(context, "pref_first_restore_fail", true);
                runOnUiThread(() -> {
                    AppUtils.dismissSafely(getProgressDialog());
                    if (callback != null) {
                        callback.onRestoreFailed();
                    }
                });
            }

            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                // An empty backup leads to uploading local data; the current dialog is hidden
                // first and backupCollections shows its own.
                if (response == null || response.length() == 0) {
                    hideProgressDialog(getProgressDialog());
                    startBackup(context, callback);
                } else {
                    if (!matchesLocalCollections(context, response)) {
                        runOnUiThread(() -> {
                            AppUtils.dismissSafely(getProgressDialog());
                            if (callback != null) {
                                callback.onDifferentFromLocal();
                            }
                        });
                    } else {
                        if (callback != null) {
                            runOnUiThread(callback::onSameAsLocal);
                        }
                    }
                }
            }
        });
    }

    /**
     * Uploads local data on a new thread, but only when signed in and pref_auto_sync (on when
     * unset) is on; otherwise nothing runs and the callback is never called. A null callback is
     * routed through autoBackup, which passes a non-null one back, so the recursion stops after
     * one step.
     */
    public static void autoSyncBackup(Context context, BackupCallback callback) {
        if (AppUtils.isLoggedIn(context) && PrefUtil.getBoolean(context, "pref_auto_sync", true)) {
            if (callback == null) {
                autoBackup(context);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Building the JSON reads every table, and it runs here on the new thread;
                        // onFail for a null result is called on this thread too.
                        JSONArray data = getBackupJson();
                        if (data == null) {
                            callback.onFail();
                        } else {
                            TrainApi.uploadBackup(context, data.toString(), new BackupCallback() {
                                @Override
                                public void onFail() {
                                    super.onFail();
                                    callback.onFail();
                                }

                                @Override
                                public void onSuccess(CollectionStatusModel status) {
                                    super.onSuccess(status);
                                    // The status is stored even when the amount check below
                                    // reports failure.
                                    PrefUtil.putObject(context, "pref_backup_status", status);

                                    // amount is compared with the number of collections sent, not
                                    // stops: sending 3 collections and getting amount 2 back
                                    // reports failure.
                                    if (data.length() != status.amount) {
                                        callback.onFail();
                                    } else {
                                        callback.onSuccess(status);
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Non-cancelable, so the user must choose: retry the upload, or go to the conflict prompt that
     * offers a restore instead.
     */
    public static void showBackupFailDialog(Context context, SyncCallback callback) {
        ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);

        new AlertDialog.Builder(context, themeStyle.getAlertDialogStyle())
                .setTitle(R.string.backup_fail_title)
                .setMessage(HtmlUtils.fromHtml(context.getString(R.string.backup_fail_content)))
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    Analytics2.logEvent(context, "backup", "click", "first retry");
                    backupCollections(context, callback);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    Analytics2.logEvent(context, "backup", "click", "first cancel");
                    showBackupConflictDialog(context, callback);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Retry calls restoreBackup with the same array, so a null array is downloaded again;
     * declining leads to the prompt that offers to keep local data by uploading it.
     */
    public static void showRestoreFailDialog(Context context, JSONArray data, SyncCallback callback) {
        ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);

        new AlertDialog.Builder(context, themeStyle.getAlertDialogStyle())
                .setTitle(R.string.restore_fail_title)
                .setMessage(HtmlUtils.fromHtml(context.getString(R.string.restore_fail_content)))
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    Analytics2.logEvent(context, "restore", "click", "first retry");
                    restoreBackup(context, data, callback);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    Analytics2.logEvent(context, "restore", "click", "first cancel");
                    showBackupNotRestoreDialog(context, callback);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Overwriting downloads the backup and replaces local data; declining opens
     * showBackupNotRestoreDialog, whose own decline opens this one again, so the two alternate
     * until the user starts a restore or an upload.
     */
    public static void showBackupConflictDialog(Context context, SyncCallback callback) {
        ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);

        new AlertDialog.Builder(context, themeStyle.getAlertDialogStyle())
                .setTitle(R.string.backup_conflict_title)
                .setMessage(HtmlUtils.fromHtml(context.getString(R.string.backup_conflict_content)))
                .setPositiveButton(R.string.backup_cover, (dialog, which) -> {
                    Analytics2.logEvent(context, "restore", "click", "first override");
                    restoreBackup(context, null, callback);
                })
                .setNegativeButton(R.string.backup_not_cover, (dialog, which) -> {
                    Analytics2.logEvent(context, "restore", "click", "first skip override");
                    showBackupNotRestoreDialog(context, callback);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Keeping local data uploads it through backupCollections; the negative button returns to the
     * conflict dialog.
     */
    public static void showBackupNotRestoreDialog(Context context, SyncCallback callback) {
        ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);

        new AlertDialog.Builder(context, themeStyle.getAlertDialogStyle())
                .setTitle(R.string.backup_not_restore_title)
                .setMessage(HtmlUtils.fromHtml(context.getString(R.string.backup_not_restore_content)))
                .setPositiveButton(R.string.backup_keep, (dialog, which) -> {
                    Analytics2.logEvent(context, "backup", "click", "first override");
                    backupCollections(context, callback);
                })
                .setNegativeButton(R.string.backup_not_keep, (dialog, which) -> {
                    Analytics2.logEvent(context, "backup", "click", "first skip override");
                    showBackupConflictDialog(context, callback);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * On a new thread, refreshes the names of every saved stop and widget from the local route and
     * stop tables and takes isV2 from the stop table. Every row is saved whether or not a match
     * was found. If any isV2 changed and the user is signed in, a new backup is uploaded;
     * onComplete is then posted to the main thread even when nothing changed.
     */
    public static void refreshStopDataAsync(Context context, RequestCallback callback) {
        new Thread(() -> {
            boolean needSync = false;
            for (BusStopCollectionModel busStopCollectionModel : LitePal.findAll(BusStopCollectionModel.class)) {
                // The route is looked up with the isV2 value stored before this pass; the stop
                // lookup below, which does not filter on isV2, may change it.
                BusRouteModel busRouteModel = LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZIS_V2 = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                        busStopCollectionModel.area, busStopCollectionModel.routeID, busStopCollectionModel.isV2 ? "1" : "0", busStopCollectionModel.isScienceParkBusRoute ? "1" : "0")
                        .findFirst(BusRouteModel.class);
                if (busRouteModel != null) {
                    busStopCollectionModel.routeName = busRouteModel.getZROUTE_NAME_ZH();
                    if (!TextUtils.isEmpty(busRouteModel.getZROUTE_NAME_EN())) {
                        busStopCollectionModel.routeNameEn = busRouteModel.getZROUTE_NAME_EN();
                    }

                    // The helper is called once per language, true for the value saved in
                    // destination and false for destinationEn; an empty result keeps the old
                    // value.
                    String destination_ = RouteNameUtil.getDepartureNameWithFallback(busRouteModel, busStopCollectionModel.goBack, true, true);
                    if (!TextUtils.isEmpty(destination_)) {
                        busStopCollectionModel.destination = destination_;
                    }
                    String destinationEn_ = RouteNameUtil.getDepartureNameWithFallback(busRouteModel, busStopCollectionModel.goBack, false, true);
                    if (!TextUtils.isEmpty(destinationEn_)) {
                        busStopCollectionModel.destinationEn = destinationEn_;
                    }
                }

                BusStopModel busStopModel = LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZSTOP_ID = ? and ZGO_BACK_TYPE = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                        busStopCollectionModel.area, busStopCollectionModel.routeID, busStopCollectionModel.stopID, Integer.toString(busStopCollectionModel.goBack),
                        busStopCollectionModel.isScienceParkBusRoute ? "1" : "0").findFirst(BusStopModel.class);
                if (busStopModel != null) {
                    busStopCollectionModel.stopName = busStopModel.getZSTOP_NAME_ZH();
                    if (!TextUtils.isEmpty(busStopModel.getZSTOP_NAME_EN())) {
                        busStopCollectionModel.stopNameEn = busStopModel.getZSTOP_NAME_EN();
                    }

                    boolean isV2 = busStopCollectionModel.isV2;
                    // isV2 follows the stop row; only a change sets needSync, so a refresh that
                    // changes nothing does not upload.
                    busStopCollectionModel.isV2 = busStopModel.getZIS_V2() == 1;
                    if (isV2 != busStopCollectionModel.isV2) {
                        needSync = true;
                    }
                }
                busStopCollectionModel.save();
            }

            // Widgets are refreshed the same way, but their route lookup filters only on the
            // science-park flag, not isV2.
            for (BusStopWidgetModel busStopWidgetModel : LitePal.findAll(BusStopWidgetModel.class)) {
                BusRouteModel busRouteModel = LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                        busStopWidgetModel.area, busStopWidgetModel.routeID, busStopWidgetModel.isScienceParkBusRoute ? "1" : "0")
                        .findFirst(BusRouteModel.class);
                if (busRouteModel != null) {
                    busStopWidgetModel.routeName = busRouteModel.getZROUTE_NAME_ZH();
                    if (!TextUtils.isEmpty(busRouteModel.getZROUTE_NAME_EN())) {
                        busStopWidgetModel.routeNameEn = busRouteModel.getZROUTE_NAME_EN();
                    }

                    String destination_ = RouteNameUtil.getDepartureNameWithFallback(busRouteModel, busStopWidgetModel.goBack, true, true);
                    if (!TextUtils.isEmpty(destination_)) {
                        busStopWidgetModel.destination = destination_;
                    }
                    String destinationEn_ = RouteNameUtil.getDepartureNameWithFallback(busRouteModel, busStopWidgetModel.goBack, false, true);
                    if (!TextUtils.isEmpty(destinationEn_)) {
                        busStopWidgetModel.destinationEn = destinationEn_;
                    }
                }

                BusStopModel busStopModel = LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZSTOP_ID = ? and ZGO_BACK_TYPE = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                        busStopWidgetModel.area, busStopWidgetModel.routeID, busStopWidgetModel.stopID, Integer.toString(busStopWidgetModel.goBack),
                        busStopWidgetModel.isScienceParkBusRoute ? "1" : "0").findFirst(BusStopModel.class);
                if (busStopModel != null) {
                    busStopWidgetModel.stopName = busStopModel.getZSTOP_NAME_ZH();
                    if (!TextUtils.isEmpty(busStopModel.getZSTOP_NAME_EN())) {
                        busStopWidgetModel.stopNameEn = busStopModel.getZSTOP_NAME_EN();
                    }

                    boolean isV2 = busStopWidgetModel.isV2;
                    busStopWidgetModel.isV2 = busStopModel.getZIS_V2() == 1;
                    if (isV2 != busStopWidgetModel.isV2) {
                        needSync = true;
                    }
                }
                busStopWidgetModel.save();
            }

            // autoSyncBackup also checks pref_auto_sync, so an upload needs both conditions.
            if (needSync && AppUtils.isLoggedIn(context)) {
                autoBackup(context);
            }
            runOnMainThread(() -> {
                if (callback != null) {
                    callback.onComplete();
                }
            });
        }).start();
    }

    /**
     * Creates the dialog when none is showing and otherwise only changes its text. A dismiss requested before creation
     * sets loadingCancelled, and the posted runnable then skips showing. Errors, such as a
     * finished activity, are swallowed.
     */
    public static void showProgress(Context context, int message) {
        runOnMainThread(() -> {
            // The flag is read here at run time on the main thread, not when showProgress is
            // called.
            if (loadingCancelled) {
                return;
            }

            try {
                // A dismissed dialog is replaced by a new one; a showing one only gets its
                // message changed.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);
                    // The new dialog becomes the shared instance that getProgressDialog hands to
                    // the flow's callbacks.
                    progressDialog = new ProgressDialog(context, themeStyle.progressDialogStyle);
                    progressDialog.setMessage(context.getString(message));
                    progressDialog.show();
                } else {
                    progressDialog.setMessage(context.getString(message));
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Same as dismissProgressDialog; a null dialog sets loadingCancelled instead of dismissing
     * anything.
     */
    public static void hideProgressDialog(Dialog dialog) {
        dismissProgressDialog(dialog);
    }

    /**
     * Same as runOnMainThread.
     */
    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    /**
     * A new Handler on the main Looper posts the runnable, so it runs later even when called from
     * the main thread, never inline.
     */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * May return null when building the JSON fails.
     */
    public static JSONArray getBackupJson() {
        return buildBackupJson();
    }

    /**
     * Returns null until the first showProgress runnable has run, and after that the last dialog
     * created, even if dismissed.
     */
    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Delegates to isBackupSameAsLocal, so it can write to the database and start an upload.
     */
    public static boolean matchesLocalCollections(Context context, JSONArray data) {
        return isBackupSameAsLocal(context, data);
    }

    // Without a dialog yet, marks the loading as cancelled so a pending progress dialog is not shown.
    public static void dismissProgressDialog(Dialog dialog) {
        if (dialog == null) {
            loadingCancelled = true;
        } else {
            // Dismissal is posted to the main thread so worker-thread callbacks can call this
            // directly.
            runOnMainThread(() -> AppUtils.dismissSafely(dialog));
        }
    }
}
