package eldevik.busplus.activity;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import eldevik.busplus.BikeArea;
import eldevik.busplus.GeocodeCallback;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.SearchCallback;
import eldevik.busplus.TrainApi;
import eldevik.busplus.models.BikeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rest of BikeActivity's nearby search, once the area of the point is known: the stations
 * around the point fill the list sheet and the map, nearest first, and the station the screen was
 * opened for (or picked from the search) is selected.
 */
public class NearbyBikesCallback implements GeocodeCallback {
    /**
     * At most this many stations, within this many metres.
     */
    public static final int LIMIT = 50;
    public static final int RADIUS = 1500;

    public final BikeActivity activity;
    public final double lat;
    public final double lng;

    public NearbyBikesCallback(BikeActivity activity, double lat, double lng) {
        this.activity = activity;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void completed(int type, String areaId) {
        // A null or non-numeric areaId is left at -1, since parseInt throws NumberFormatException
        // on both.
        int area = -1;
        try {
            area = Integer.parseInt(areaId);
        } catch (NumberFormatException ignored) {
        }

        // An area without public bikes is not asked about; an unknown one is left to the server.
        if (area != -1 && !BikeArea.isBikeArea(area)) {
            // showBikes touches views, so it is posted to the UI thread.
            activity.runOnUiThread(() -> showBikes(new ArrayList<>(), R.string.bike_area_unsupported));
            return;
        }

        TrainApi.fetchNearbyBikes(activity, lat, lng, LIMIT, RADIUS, new SearchCallback() {
            @Override
            public void onSuccess(List<BikeModel> list) {
                super.onSuccess(list);
                // An empty answer from the server gets the "none nearby" message, not the
                // unsupported-area one.
                showBikes(list, R.string.bike_nearby_none);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                // Nothing is touched on a screen that is closing.
                if (activity.isFinishing()) {
                    return;
                }

                activity.isBusy = false;
                activity.binding.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void showBikes(List<BikeModel> list, int emptyMessage) {
        if (activity.isFinishing()) {
            return;
        }

        activity.isBusy = false;
        activity.binding.progressBar.setVisibility(View.GONE);
        // The last point searched is where the screen starts when no location can be had.
        PrefUtil.putFloat(activity, "pref_last_bike_lat", (float) lat);
        PrefUtil.putFloat(activity, "pref_last_bike_lng", (float) lng);

        // The list is sorted in place by BikeModel's own order, so the caller's list is changed
        // too.
        Collections.sort(list);
        activity.bikeList = list;
        activity.bikeAdapter.notifyDataSetChanged();
        activity.refreshVisibleMarkers();
        // From the first answer on, moving the map offers a search of the new area.
        activity.updateMapListeners();
        if (list.isEmpty()) {
            Toast.makeText(activity, emptyMessage, Toast.LENGTH_SHORT).show();
        }

        BikeModel target = null;
        BikeModel fresh = null;
        for (BikeModel bike : list) {
            // A station that matches the target is never also taken as the fresh copy of the
            // selection.
            if (bike.getArea() == activity.selectedArea && bike.getStationId().equals(activity.stationId)) {
                target = bike;
            } else if (bike.equals(activity.selectedBike)) {
                fresh = bike;
            }
        }

        if (target != null) {
            // The station is selected once; later searches leave the selection to the user.
            activity.stationId = null;
            BikeModel lastSelect = activity.selectedBike;
            activity.selectedBike = target;
            activity.updateDetailPanel(true);
            // The previous selection is passed so its marker gets its plain icon back.
            activity.updateMarkerIcons(lastSelect);
        } else if (activity.selectedBike != null && activity.detailSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // The open station shows its new counts.
            if (fresh != null) {
                activity.selectedBike = fresh;
                activity.updateDetailPanel(false);
            }
        } else {
            // Any other answer collapses the bike sheet.
            activity.collapseBikeSheet();
        }
    }
}
