/*
 * Wraps the fused location provider and the settings client behind static calls, and maps bus-area
 * numbers to fixed map centres. requestEnableLocation checks the settings for high-accuracy
 * updates and, when they are off, opens the system's resolution screen through the activity or
 * fragment. requestLocation registers a provider callback that forwards fixes to the app's own
 * LocationCallback and keeps each pair in the shared UPDATES map. stopLocationUpdates removes
 * every pair still in that map from the given client. All state is static, so every caller shares
 * UPDATES.
 */
package eldevik.busplus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's location through the fused location provider, and the centre of each bus area.
 */
public class LocationHelper {

    /**
     * City centres of the bus areas (R.array.busAreaId); unknown areas get Taipei's.
     */
    public static final SparseArray<LatLng> CITY_CENTERS = new SparseArray<>();

    static {
        // Keys run from 1 to 21 without gaps, so an area of 0, a negative number or 22 and up
        // takes the fallback in getCityCenter.
        CITY_CENTERS.put(1, new LatLng(25.0478, 121.5170));
        CITY_CENTERS.put(2, new LatLng(25.0120, 121.4650));
        CITY_CENTERS.put(3, new LatLng(22.6690, 120.4880));
        CITY_CENTERS.put(4, new LatLng(24.1370, 120.6860));
        CITY_CENTERS.put(5, new LatLng(24.9930, 121.3010));
        CITY_CENTERS.put(6, new LatLng(22.6270, 120.3010));
        CITY_CENTERS.put(7, new LatLng(25.1280, 121.7400));
        CITY_CENTERS.put(8, new LatLng(22.9970, 120.2130));
        CITY_CENTERS.put(9, new LatLng(23.9740, 120.9800));
        CITY_CENTERS.put(10, new LatLng(23.4800, 120.4490));
        CITY_CENTERS.put(11, new LatLng(24.8040, 120.9710));
        CITY_CENTERS.put(12, new LatLng(24.7570, 121.7530));
        CITY_CENTERS.put(13, new LatLng(24.0810, 120.5380));
        CITY_CENTERS.put(14, new LatLng(23.9920, 121.6010));
        CITY_CENTERS.put(15, new LatLng(22.7580, 121.1440));
        CITY_CENTERS.put(16, new LatLng(24.5600, 120.8210));
        CITY_CENTERS.put(17, new LatLng(23.9100, 120.6840));
        CITY_CENTERS.put(18, new LatLng(23.7090, 120.4310));
        CITY_CENTERS.put(19, new LatLng(23.5710, 119.5790));
        CITY_CENTERS.put(20, new LatLng(24.4360, 118.3180));
        CITY_CENTERS.put(21, new LatLng(26.1600, 119.9500));
    }

    public static LatLng getCityCenter(int area) {
        // SparseArray.get with a default returns the second argument when the key is absent; for
        // example, getCityCenter(99) yields the LatLng stored under key 1.
        return CITY_CENTERS.get(area, CITY_CENTERS.get(1));
    }

    public static boolean hasLocationPermission(Context context) {
        // Checks the fine-location permission only.
        return PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager is read as location off rather than as an error, here and in
        // the two provider checks below.
        return manager != null && manager.isLocationEnabled();
    }

    public static boolean isNetworkEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Asks about the network provider alone; GPS may still be on when this returns false.
        return manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Location on: onSuccess. Off: the system's dialog to turn it on, answered in the activity's
     * onActivityResult with requestCode.
     */
    public static void requestEnableLocation(final Activity activity, SettingsClient settingsClient,
                                             final int requestCode, final RequestCallback callback) {
        // The request only describes the accuracy and 10000 ms interval to check the settings
        // against; no location updates start from it.
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000L).build())
                .build();
        // Both listeners are tied to the activity, so they are dropped once it stops. On failure,
        // callback gets no call at all; the outcome arrives only through onActivityResult.
        settingsClient.checkLocationSettings(request)
                .addOnSuccessListener(activity, response -> callback.onSuccess())
                .addOnFailureListener(activity, e -> {
                    // Failures other than ResolvableApiException, and a SendIntentException while
                    // starting the dialog, end without any callback or result.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                    }
                });
    }

    /**
     * As requestEnableLocation, for a fragment: the system's answer reaches the fragment's
     * onActivityResult with requestCode.
     */
    public static void requestEnableLocation(final Fragment fragment, SettingsClient settingsClient,
                                             final int requestCode, final RequestCallback callback) {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000L).build())
                .build();
        settingsClient.checkLocationSettings(request)
                .addOnSuccessListener(fragment.requireActivity(), response -> callback.onSuccess())
                .addOnFailureListener(fragment.requireActivity(), e -> {
                    if (e instanceof ResolvableApiException) {
                        try {
                            // The resolution PendingIntent's IntentSender is started with no
                            // fill-in intent and zero flags and extra flags.
                            fragment.startIntentSenderForResult(((ResolvableApiException) e).getResolution()
                                    .getIntentSender(), requestCode, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                    }
                });
    }

    /**
     * Maps each app-level callback to the provider callback that wraps it, so that
     * stopLocationUpdates can unregister the wrappers. The map is keyed by the callback object:
     * passing the same callback twice replaces the first wrapper in the map, while that first
     * wrapper stays registered with the client.
     */
    public static final Map<LocationCallback, com.google.android.gms.location.LocationCallback> UPDATES = new HashMap<>();

    /**
     * The next fix (or each fix, when continuous) goes to callback.
     */
    public static void requestLocation(final FusedLocationProviderClient client, final boolean continuous,
                                       final LocationCallback callback) {
        com.google.android.gms.location.LocationCallback updates = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                // A result without a last location is skipped, and a one-shot request stays
                // registered until a later result carries one.
                if (location == null) {
                    return;
                }
                // A one-shot wrapper unregisters itself and leaves the map before forwarding the
                // fix, so stopLocationUpdates no longer sees it.
                if (!continuous) {
                    client.removeLocationUpdates(this);
                    UPDATES.remove(callback);
                }
                callback.onLocationResult(location);
            }
        };
        // Stored before the request so that the map and the client agree. If
        // requestLocationUpdates throws SecurityException, the entry is removed again and
        // callback.onFailure runs instead of any fix.
        UPDATES.put(callback, updates);
        try {
            // Updates are asked for every 5000 ms at high accuracy and delivered on the main
            // looper, so both the wrapper and callback run on the UI thread.
            client.requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000L).build(),
                    updates, Looper.getMainLooper());
        } catch (SecurityException ignored) {
            UPDATES.remove(callback);
            callback.onFailure();
        }
    }

    /**
     * Ends every update that requestLocation started on this client.
     */
    public static void stopLocationUpdates(FusedLocationProviderClient client) {
        // The map is not kept per client, so this removes the wrappers of every request still in
        // the map from the given client, then clears the map for all callers.
        for (com.google.android.gms.location.LocationCallback updates : UPDATES.values()) {
            client.removeLocationUpdates(updates);
        }
        UPDATES.clear();
    }
}
