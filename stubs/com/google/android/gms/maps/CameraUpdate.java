// Stand-in for Google Maps' CameraUpdate (play-services-maps): a camera move the stand-in map
// (GoogleMap) works out itself: a point at a zoom, or bounds fitted into the padded map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(GoogleMap map) {
        if (bounds == null) {
            return new CameraPosition(target, zoom, 0f, 0f);
        }
        // The largest zoom (at most 21) at which the bounds fit inside the padded map
        int width = Math.max(1, map.view.getWidth() - map.paddingLeft - map.paddingRight - 2 * padding);
        int height = Math.max(1, map.view.getHeight() - map.paddingTop - map.paddingBottom - 2 * padding);
        double spanX = Math.abs(Projection.mercatorX(bounds.northeast.longitude) - Projection.mercatorX(bounds.southwest.longitude));
        double spanY = Math.abs(Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude));
        float fit = 21f;
        while (fit > 2f && (spanX * Projection.worldSize(map, fit) > width || spanY * Projection.worldSize(map, fit) > height)) {
            fit -= 0.25f;
        }
        return new CameraPosition(bounds.getCenter(), fit, 0f, 0f);
    }
}
