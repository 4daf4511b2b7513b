package eldevik.busplus;

import eldevik.busplus.models.RouteGeoJsonModel;

/**
 * Both handlers default to doing nothing, so unoverridden results are dropped.
 */
public abstract class RouteGeoJsonCallback {
    public void onSuccess(RouteGeoJsonModel model) {
    }

    /**
     * Also when the server has no newer version than the one asked with.
     */
    public void onError() {
    }
}
