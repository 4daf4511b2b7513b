package eldevik.busplus;

import java.util.List;

/**
 * The walking routes to a bike station, the first the one to draw.
 */
public abstract class DirectionsCallback {
    /**
     * Both methods are empty, so a subclass overrides only the outcome it handles.
     */
    public void onSuccess(List<MapPolyline> list) {
    }

    public void onFailure() {
    }
}
