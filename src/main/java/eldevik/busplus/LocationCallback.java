package eldevik.busplus;

import android.location.Location;

/**
 * One location fix, as LocationHelper.requestLocation delivers it.
 */
public abstract class LocationCallback {
    /**
     * Does nothing unless overridden, so a subclass needs only the methods it uses.
     */
    public void onLocationResult(Location location) {
    }

    /**
     * No fix can be had (the location permission was taken back).
     */
    public void onFailure() {
    }
}
