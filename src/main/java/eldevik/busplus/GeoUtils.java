/*
 * Wraps the platform's distance calculation for map coordinates.
 */
package eldevik.busplus;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class GeoUtils {

    /**
     * Metres between two points.
     */
    public static double distanceBetween(LatLng from, LatLng to) {
        // A one-slot array receives only the distance; the float result widens to double on
        // return.
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
