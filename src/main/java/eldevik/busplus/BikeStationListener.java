package eldevik.busplus;

import eldevik.busplus.models.BikeModel;

/**
 * One bike station with its bikes and empty docks now.
 */
public abstract class BikeStationListener {
    /**
     * Empty defaults: a subclass overrides what it needs, ignoring the rest.
     */
    public void onSuccess(BikeModel model) {
    }

    public void onFailure() {
    }
}
