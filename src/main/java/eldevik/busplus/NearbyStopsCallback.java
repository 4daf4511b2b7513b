package eldevik.busplus;

import eldevik.busplus.models.NearestStopModel;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stops near a point, grouped by stop name, nearest first.
 */
public abstract class NearbyStopsCallback {
    /**
     * The map keeps insertion order, so iterating gives the nearest stop name first.
     */
    public void onStopsLoaded(LinkedHashMap<String, List<NearestStopModel>> data) {
    }

    /**
     * NearbyFragment then shows an empty list.
     */
    public void onNoNetwork() {
    }
}
