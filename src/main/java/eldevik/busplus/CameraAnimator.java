package eldevik.busplus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Camera and marker moves on the map. In performance mode (pref_performance_mode) the camera
 * jumps instead of animating.
 */
public class CameraAnimator {

    public static void animateCamera(Context context, GoogleMap map, CameraUpdate update) {
        // Read on every call, so switching performance mode takes effect on the next move.
        if (PrefUtil.getBoolean(context, "pref_performance_mode", false)) {
            map.moveCamera(update);
        } else {
            map.animateCamera(update);
        }
    }

    /**
     * Slides the marker to position over one second and turns it to bearing.
     */
    public static void animateMarker(final LatLng position, float bearing, final Marker marker) {
        final LatLng start = marker.getPosition();
        // The rotation is set at once; only the position is animated.
        marker.setRotation(bearing);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            // Straight-line blend of latitude and longitude; at fraction 0.5 the marker is exactly
            // midway.
            marker.setPosition(new LatLng(start.latitude + (position.latitude - start.latitude) * fraction,
                    start.longitude + (position.longitude - start.longitude) * fraction));
        });
        animator.start();
    }

    /**
     * The info-window anchor (u, v) of a flat bus icon turned by bearing degrees: the point of
     * the icon's top edge after the turn, so the window sits above the bus's head.
     */
    public static float[] getInfoWindowAnchor(float bearing) {
        double radians = Math.toRadians(bearing);
        // Bearing 0 gives (0.5, 0), the top centre; 90 gives (1, 0.5), the right edge; 180 gives
        // (0.5, 1).
        return new float[]{(float) (0.5 + 0.5 * Math.sin(radians)), (float) (0.5 - 0.5 * Math.cos(radians))};
    }
}
