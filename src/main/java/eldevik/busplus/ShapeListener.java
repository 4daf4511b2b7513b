package eldevik.busplus;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The points of a route's stops, in order.
 */
public abstract class ShapeListener {
    /**
     * This does nothing by default; a listener overrides it to receive the points.
     */
    public void onSuccess(List<LatLng> latLngs) {
    }
}
