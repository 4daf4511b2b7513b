// Stand-in for Google Maps' Projection (play-services-maps): Web Mercator at the stand-in map's
// camera, with the camera target at the centre of the map's padded area.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    public final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    /**
     * Pixels of the whole world at a zoom (256 dp tiles).
     */
    public static double worldSize(GoogleMap map, float zoom) {
        return 256.0 * Math.pow(2.0, zoom) * map.view.getResources().getDisplayMetrics().density;
    }

    public static double mercatorX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    public static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * Only the camera's target and zoom count here; the real projection also applies bearing and
     * tilt.
     */
    public Point toScreenLocation(LatLng point) {
        double size = worldSize(map, map.camera.zoom);
        double dx = (mercatorX(point.longitude) - mercatorX(map.camera.target.longitude)) * size;
        double dy = (mercatorY(point.latitude) - mercatorY(map.camera.target.latitude)) * size;
        return new Point((int) Math.round(centerX() + dx), (int) Math.round(centerY() + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(map, map.camera.zoom);
        double x = mercatorX(map.camera.target.longitude) + (point.x - centerX()) / size;
        double y = mercatorY(map.camera.target.latitude) + (point.y - centerY()) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        int width = map.view.getWidth();
        int height = map.view.getHeight();
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    public double centerX() {
        return (map.paddingLeft + map.view.getWidth() - map.paddingRight) / 2.0;
    }

    public double centerY() {
        return (map.paddingTop + map.view.getHeight() - map.paddingBottom) / 2.0;
    }
}
