package eldevik.busplus;

import eldevik.busplus.models.BusStopCollectionModel;

/**
 * The estimate at one stop: onSuccess gets the stop's id and time.
 */
public abstract class BusStopCallback {
    /**
     * A subclass overrides what it needs; unhandled outcomes are ignored.
     */
    public void onSuccess(BusStopCollectionModel stop) {
    }

    public void onFailure() {
    }
}
