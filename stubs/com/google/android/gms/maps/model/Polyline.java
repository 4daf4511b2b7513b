// Stand-in for Google Maps' Polyline (play-services-maps): a line kept on the stand-in GoogleMap,
// which MapView draws.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {
    public final GoogleMap map;
    public final PolylineOptions options;
    public boolean visible;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
        visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getColor() {
        return options.getColor();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.view.invalidate();
    }

    /**
     * Clickability and z-index are dropped here, unlike the real polyline, where they take effect.
     */
    public void setClickable(boolean clickable) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
        map.polylines.remove(this);
        map.view.invalidate();
    }
}
