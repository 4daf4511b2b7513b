/*
 * Finds the bus stops around a point off the main thread. A box query on the stop database narrows
 * the candidates, and exact distances cut them to a RADIUS circle and sort them. Each stop name is
 * then kept only once. The result reaches the listener in onPostExecute, on the main thread.
 */
package eldevik.busplus;

import android.location.Location;
import android.os.AsyncTask;

import eldevik.busplus.models.BusStopModel;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * The stops of the stop database within 500 m of a point, nearest first, one a stop name.
 */
public class NearbyStopsTask extends AsyncTask<Void, Integer, List<BusStopModel>> {
    public static final double RADIUS = 500;

    public NearbyStopsListener callback;
    public double latitude;
    public double longitude;

    public NearbyStopsTask(NearbyStopsListener callback, double latitude, double longitude) {
        this.callback = callback;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public List<BusStopModel> doInBackground(Void... voids) {
        // About 0.005 degrees of latitude (and of longitude here) hold 500 m.
        double span = 0.005 / Math.cos(Math.toRadians(latitude));
        List<BusStopModel> candidates = LitePal.where("ZLATITUDE between ? and ? and ZLONGITUDE between ? and ?",
                Double.toString(latitude - 0.005), Double.toString(latitude + 0.005),
                Double.toString(longitude - span), Double.toString(longitude + span)).find(BusStopModel.class);
        List<BusStopModel> stops = new ArrayList<>();
        List<Float> distances = new ArrayList<>();
        float[] result = new float[1];
        for (BusStopModel stop : candidates) {
            Location.distanceBetween(latitude, longitude, stop.getZLATITUDE(), stop.getZLONGITUDE(), result);
            // Candidates in the box's corners can lie more than RADIUS metres away; they are
            // dropped here.
            if (result[0] > RADIUS) {
                continue;
            }
            int index = 0;
            // Insertion keeps both lists in step and sorted by distance. A stop at the same
            // distance as earlier ones goes after them, so ties keep the query's order.
            while (index < distances.size() && distances.get(index) <= result[0]) {
                index++;
            }
            stops.add(index, stop);
            distances.add(index, result[0]);
        }
        List<BusStopModel> nearest = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (BusStopModel stop : stops) {
            // Stops are visited nearest first, so only the nearest stop of each Chinese name is
            // kept. Two stops of one name at 80 m and 120 m leave just the 80 m one.
            if (!names.contains(stop.getZSTOP_NAME_ZH())) {
                names.add(stop.getZSTOP_NAME_ZH());
                nearest.add(stop);
            }
        }
        return nearest;
    }

    @Override
    public void onPostExecute(List<BusStopModel> stops) {
        callback.onStopsLoaded(stops);
    }

    public interface NearbyStopsListener {
        void onStopsLoaded(List<BusStopModel> stops);
    }
}
