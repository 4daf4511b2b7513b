// Stand-in for the fused location provider's client (play-services-location): the real one asks
// Google Play services, which this host lacks. This one answers from Android's LocationManager
// (the GPS and network providers), where the device's (or a test's) location is set.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    public final LocationManager locationManager;
    public final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newer of the providers' last known locations, or null.
     */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnown());
    }

    public Location lastKnown() {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return best;
    }

    /**
     * Delivers the last known location at once, then each new fix of the GPS provider.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final Handler handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        try {
            // Only the interval is taken from the request: its priority and minimum distance are
            // ignored, unlike the fused provider, which honors them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(), 0f, listener, handler.getLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        final Location last = lastKnown();
        if (last != null) {
            handler.post(() -> {
                if (listeners.containsKey(callback)) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(last)));
                }
            });
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
