// Stand-in for Google Maps' Marker (play-services-maps): the real one is a proxy of a marker in
// the renderer of Google Play services. This one keeps its options, tag and info-window state on
// the stand-in GoogleMap, which MapView draws.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    public final GoogleMap map;
    public LatLng position;
    public String title;
    public String snippet;
    public BitmapDescriptor icon;
    public float anchorU;
    public float anchorV;
    public float rotation;
    public float zIndex;
    public boolean visible;
    public Object tag;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        rotation = options.getRotation();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.view.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.view.invalidate();
    }

    public void setAnchor(float u, float v) {
        // No redraw is asked for here, unlike setPosition, so the new anchor shows only when the
        // map next redraws.
        anchorU = u;
        anchorV = v;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        map.view.invalidate();
    }

    public void setZIndex(float zIndex) {
        // The z-index is only stored: MapView draws markers in list order, whereas the real map
        // stacks them by z-index.
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible && map.infoWindowMarker == this) {
            map.infoWindowMarker = null;
        }
        map.view.invalidate();
    }

    public void showInfoWindow() {
        if (map.infoWindowMarker != null && map.infoWindowMarker != this) {
            map.infoWindowMarker.hideInfoWindow();
        }
        map.infoWindowMarker = this;
        map.view.invalidate();
    }

    public void hideInfoWindow() {
        if (map.infoWindowMarker == this) {
            map.infoWindowMarker = null;
            if (map.onInfoWindowCloseListener != null) {
                map.onInfoWindowCloseListener.onInfoWindowClose(this);
            }
            map.view.invalidate();
        }
    }

    public boolean isInfoWindowShown() {
        return map.infoWindowMarker == this;
    }

    public void remove() {
        hideInfoWindow();
        map.markers.remove(this);
        map.view.invalidate();
    }

    public Bitmap getIconBitmap() {
        return icon == null ? null : (Bitmap) ObjectWrapper.unwrap(icon.zza());
    }

    public int getIconHeight() {
        Bitmap bitmap = getIconBitmap();
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /**
     * Whether a screen point falls on the marker's icon (or within 24 px of its point).
     */
    public boolean contains(float x, float y) {
        Point p = map.getProjection().toScreenLocation(position);
        Bitmap bitmap = getIconBitmap();
        int w = bitmap == null ? 48 : bitmap.getWidth();
        int h = bitmap == null ? 48 : bitmap.getHeight();
        float left = p.x - w * (bitmap == null ? 0.5f : anchorU);
        float top = p.y - h * (bitmap == null ? 0.5f : anchorV);
        return x >= left && x <= left + w && y >= top && y <= top + h;
    }
}
