// Stand-in for Google Maps' GoogleMap (play-services-maps): the real one is a proxy of the map
// renderer in Google Play services, which this host lacks. This one keeps the markers, polylines,
// camera, padding, layers and listeners the app sets, and MapView draws them plainly.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final MapView view;
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public boolean trafficEnabled;
    public boolean myLocationEnabled;
    public MapStyleOptions mapStyle;
    public Marker infoWindowMarker;
    public InfoWindowAdapter infoWindowAdapter;
    public OnMarkerClickListener onMarkerClickListener;
    public OnInfoWindowClickListener onInfoWindowClickListener;
    public OnInfoWindowLongClickListener onInfoWindowLongClickListener;
    public OnInfoWindowCloseListener onInfoWindowCloseListener;
    public OnCameraIdleListener onCameraIdleListener;
    public OnCameraMoveStartedListener onCameraMoveStartedListener;
    public OnMapClickListener onMapClickListener;
    public OnMapLoadedCallback onMapLoadedCallback;
    public OnPoiClickListener onPoiClickListener;

    /**
     * Public here, unlike the library, where an app gets its GoogleMap only through getMapAsync.
     */
    public GoogleMap(MapView view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public final void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        view.invalidate();
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        return new Projection(this);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void moveCamera(CameraUpdate update) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        camera = update.apply(this);
        view.invalidate();
        if (onCameraIdleListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> onCameraIdleListener.onCameraIdle());
        }
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The callback's onFinish runs at once, after the camera has already jumped, unlike the
     * library, which animates the camera and calls onFinish when the animation ends.
     */
    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The duration is ignored here, while the library animates over durationMs.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    /**
     * Always returns true here without reading the style, unlike the library, which returns false
     * when the style could not be parsed.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Only stores the flag in this stub; the library throws a SecurityException when the app lacks
     * location permission.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        view.invalidate();
    }

    public final boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        view.invalidate();
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public final void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        onInfoWindowLongClickListener = listener;
    }

    public final void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public final void setOnPoiClickListener(OnPoiClickListener listener) {
        onPoiClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * Called once the view has a size (at once if it already has one).
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null && view.getWidth() > 0) {
            onMapLoadedCallback = null;
            new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
        }
    }

    /**
     * A tap on the map: on a marker it goes to the marker click listener and, unless that takes
     * it, opens the marker's info window; elsewhere it closes the open info window.
     */
    public void onTap(float x, float y) {
        Marker hit = null;
        for (int i = markers.size() - 1; i >= 0 && hit == null; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && marker.contains(x, y)) {
                hit = marker;
            }
        }
        if (hit == null) {
            if (infoWindowMarker != null) {
                infoWindowMarker.hideInfoWindow();
            }
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(getProjection().fromScreenLocation(
                        new android.graphics.Point((int) x, (int) y)));
            }
            return;
        }
        if (hit == infoWindowMarker && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(hit);
            return;
        }
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(hit)) {
            hit.showInfoWindow();
        }
    }

    public interface OnPoiClickListener {
        void onPoiClick(com.google.android.gms.maps.model.PointOfInterest poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
