// Stand-in for Google Maps' UiSettings (play-services-maps): the map's controls, kept as flags
// since the stand-in map (GoogleMap, MapView) draws no controls.
package com.google.android.gms.maps;

/**
 * These flags are only stored; no control or gesture reacts to them.
 */
public final class UiSettings {
    public boolean zoomControlsEnabled = true;
    public boolean mapToolbarEnabled = true;
    public boolean compassEnabled = true;
    public boolean rotateGesturesEnabled = true;
    public boolean tiltGesturesEnabled = true;
    public boolean myLocationButtonEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
}
