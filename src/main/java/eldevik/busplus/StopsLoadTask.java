/*
 * Runs the stop query on a background thread and hands the merged list to the callback on the main
 * thread. doInBackground gathers matching BusStopModel rows, either by name or by route keys. It
 * then folds them into one TerminiDestModel per displayed name. onPostExecute delivers the list
 * only if the callback can still be reached.
 */
package eldevik.busplus;

import android.os.AsyncTask;
import android.text.TextUtils;

import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.models.TerminiDestModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

/**
 * Stop names of the stop database for the termini pickers, each with the ids of the routes that
 * stop there. Without routes: the names holding the query. With routes (keys
 * "area:routeID:goBack:seq:isScienceParkBusRoute" of the departure's routes): the stops after the
 * departure on each of those routes.
 */
public class StopsLoadTask extends AsyncTask<Void, Integer, List<TerminiDestModel>> {
    /**
     * Held weakly so a pending task does not keep the callback's owner from being collected; once
     * the callback is collected, the result is dropped.
     */
    public WeakReference<StopsLoadCallback> callbackRef;
    public String query;
    public List<String> routes;

    public StopsLoadTask(StopsLoadCallback callback, String query, List<String> routes) {
        this.callbackRef = new WeakReference<>(callback);
        this.query = query;
        this.routes = routes;
    }

    @Override
    public List<TerminiDestModel> doInBackground(Void... voids) {
        List<BusStopModel> found = new ArrayList<>();
        if (routes == null) {
            // The two ways of writing 台/臺 both match.
            String like = "%" + query + "%";
            // Example: the query "臺大" gives the patterns "%臺大%", "%臺大%" and "%台大%"; the English
            // name is matched with the unchanged pattern.
            found = LitePal.where("ZSTOP_NAME_ZH like ? or ZSTOP_NAME_ZH like ? or ZSTOP_NAME_ZH like ? or ZSTOP_NAME_EN like ?",
                    like, like.replace("台", "臺"), like.replace("臺", "台"), like).find(BusStopModel.class);
        } else {
            for (String route : routes) {
                String[] key = route.split(":");
                // A key with fewer than five colon-separated parts is skipped, not queried. For
                // example, "1:307:0:5:0" selects the stops of that area, route and direction whose
                // sequence is above 5.
                if (key.length < 5) {
                    continue;
                }
                found.addAll(LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZGO_BACK_TYPE = ? and ZSEQUENCE_NUMBER > ?"
                                + " and ZIS_SCIENCE_PARK_BUS_ROUTE = ?", key[0], key[1], key[2], key[3], key[4])
                        .find(BusStopModel.class));
            }
        }
        // Insertion order keeps each name where it first appears among the rows found. Stops that
        // share a displayed name merge into one entry, whose routes list holds each route id once.
        Map<String, TerminiDestModel> stops = new LinkedHashMap<>();
        for (BusStopModel stop : found) {
            // English names are used outside Chinese locales when present, and the Chinese name
            // otherwise, so stops can merge differently by locale.
            String name = !LocaleUtils.isChinese() && !TextUtils.isEmpty(stop.getZSTOP_NAME_EN())
                    ? stop.getZSTOP_NAME_EN()
                    : stop.getZSTOP_NAME_ZH();
            TerminiDestModel model = stops.get(name);
            if (model == null) {
                model = new TerminiDestModel();
                model.name = name;
                stops.put(name, model);
            }
            if (!model.routes.contains(stop.getZROUTE_ID())) {
                model.routes.add(stop.getZROUTE_ID());
            }
        }
        return new ArrayList<>(stops.values());
    }

    @Override
    public void onPostExecute(List<TerminiDestModel> stops) {
        if (callbackRef.get() != null) {
            callbackRef.get().onStopsLoaded(stops);
        }
    }

    public interface StopsLoadCallback {
        void onStopsLoaded(List<TerminiDestModel> stops);
    }
}
