/*
 * Runs the bike-station map screen. It finds a starting position from the location permission, a
 * GPS fix, intent extras, stored preferences or a fixed fallback coordinate, then searches for
 * stations near that position. Results appear three ways: as clustered map markers, in a
 * nearby-list bottom sheet, and in a detail sheet for the selected station. Shared fields such as
 * selectedBike, lastLocation, searchFromMap and route are read by many handlers. Every selection
 * path therefore follows the same order: remember the previous selection, remove any drawn route,
 * refresh the detail sheet, then recolour the old and new markers. Search suggestions, favourites
 * saved through LitePal into named collections, walking directions and native ads all hang off
 * this same state.
 */
package eldevik.busplus.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.MarkerManager;

import eldevik.busplus.R;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.CollectionItemBinding;
import eldevik.busplus.PrefUtil;
import com.google.maps.android.PolyUtil;
import eldevik.busplus.RequestCallback;
import androidx.core.graphics.drawable.DrawableCompat;
import eldevik.busplus.TrainApi;
import com.google.gson.Gson;
import eldevik.busplus.PermissionHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import androidx.core.content.ContextCompat;
import eldevik.busplus.GeoUtils;
import eldevik.busplus.BaseActivity;
import com.google.android.gms.maps.GoogleMap;
import eldevik.busplus.Geocoder;
import com.google.maps.android.clustering.Cluster;
import androidx.recyclerview.widget.DefaultItemAnimator;
import eldevik.busplus.AdBikeItemBinding;
import eldevik.busplus.NativeAdHelper;
import eldevik.busplus.StationItemBinding;
import com.google.android.gms.maps.MapsInitializer;
import eldevik.busplus.LocationHelper;
import com.google.maps.android.clustering.ClusterManager;
import eldevik.busplus.BikeSearchAdapter;
import eldevik.busplus.WalkTimeCallback;
import com.google.android.gms.maps.OnMapReadyCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.libs.SpeedyLinearLayoutManager;
import eldevik.busplus.libs.view.RoundFrameLayout;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import eldevik.busplus.MapPolyline;
import eldevik.busplus.NativeAdCallback;
import eldevik.busplus.models.BikeCollectionModel;
import eldevik.busplus.models.BikeModel;
import eldevik.busplus.models.BusCollectionModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import eldevik.busplus.ViewBikeSearchBinding;
import eldevik.busplus.ThemeHelper;
import com.google.android.gms.location.LocationServices;
import eldevik.busplus.AppUtils;
import eldevik.busplus.ActivityBikeBinding;
import com.google.android.gms.maps.model.MapStyleOptions;
import android.util.LruCache;
import eldevik.busplus.DateUtils;
import eldevik.busplus.PermissionCallback;
import com.google.android.gms.maps.model.Marker;
import eldevik.busplus.CameraAnimator;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import eldevik.busplus.SearchCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import eldevik.busplus.AdLoadError;
import androidx.core.view.ViewCompat;
import eldevik.busplus.ParkingStationItemBinding;
import com.google.android.gms.tasks.Task;
import eldevik.busplus.ActivityBootstrap;
import eldevik.busplus.widget.BikeWidgetProvider;
import eldevik.busplus.ListBinding;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.Polyline;
import eldevik.busplus.Analytics2;
import eldevik.busplus.DirectionsCallback;
import eldevik.busplus.AddItemBinding;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.litepal.LitePal;

/**
 * Activity that owns the map view and also receives cluster and marker taps. In onMapReady the
 * cluster manager is set as the marker click listener, and it forwards those taps to
 * onClusterClick and onClusterItemClick.
 */
@SuppressLint("RestrictedApi")
public class BikeActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
        ClusterManager.OnClusterItemClickListener<BikeModel>, ClusterManager.OnClusterClickListener<BikeModel> {
    /**
     * RecyclerView inside the collection dialog. It is reassigned each time showSortDialog builds
     * a new dialog.
     */
    public RecyclerView collectionList;
    /**
     * True when the intent names a station (area of 0 or more and a non-empty station id) or
     * carries positive lat and lng extras. While it is set, requestLocation skips the enable-GPS
     * prompt and centres on lastLocation, then clears the flag.
     */
    public boolean hasTargetStation;
    /**
     * Area index taken from the "area" extra (-1 when absent) or from the last picked suggestion.
     * useLastKnownLocation passes it to LocationHelper.getCityCenter.
     */
    public int selectedArea;
    public String stationId;
    /**
     * Polyline drawn by openInAppDirections. Each selection path removes it, sets it to null and
     * refreshes markers, and a back press removes it before it closes the detail sheet.
     */
    public Polyline route;
    /**
     * Native ad shown as row 1 of the nearby list. BikeAdapter decides through
     * NativeAdHelper.shouldShowAd whether the row exists.
     */
    public NativeAd listAd;
    /**
     * Native ad handed to the suggestion adapter. showSearchBar and searchStations load it only
     * while it is still null.
     */
    public NativeAd detailAd;
    /**
     * Station position set when a search suggestion is picked. getTargetLatLng(true, ...) prefers
     * it, and loadWalkTime clears it after reading it, so it serves one walk-time lookup.
     */
    public LatLng walkLatLng;
    public ThemeHelper.ThemeStyle theme;
    public ActivityBikeBinding binding;
    public ViewBikeSearchBinding searchBinding;
    public ParkingStationItemBinding getDetailBinding;
    public ListBinding listBinding;
    public BikeSearchAdapter suggestionAdapter;
    public BikeAdapter bikeAdapter;
    public BottomSheetBehavior<View> detailSheet;
    public BottomSheetBehavior<View> listSheet;
    public SettingsClient locationClient;
    public FusedLocationProviderClient locationProvider;
    public Location lastLocation;
    public ClusterManager<BikeModel> clusterManager;
    public BikeModel selectedBike;
    public GoogleMap googleMap;
    public boolean mapLoading;
    /**
     * Set by searchNearbyBikes. While true, camera moves and idles leave the search button alone.
     */
    public boolean isBusy;
    /**
     * When true, searches and directions start from the map centre instead of lastLocation. The
     * search button and suggestion picks set it; the my-location button clears it.
     */
    public boolean searchFromMap;
    /**
     * Marker bitmap cache keyed by selected flag, bike count and optional "v2" suffix, for example
     * "true5v2". The size budget is in kilobytes; see readIntentAndInit.
     */
    public LruCache<String, Bitmap> cache;
    public AlertDialog sortDialog;
    /**
     * Stations shown in the nearby list and, filtered to the visible region, on the map.
     * BikeAdapter positions map onto it with the ad row skipped.
     */
    public List<BikeModel> bikeList = new ArrayList<>();
    /**
     * Starts true, so the first camera idle after a programmatic move only clears it and does not
     * expand the search button. Selection handlers set it again before animating the camera.
     */
    public boolean needAutoMove = true;
    /**
     * Row picked in the collection dialog. saveCollection treats 0 as the id "all"; any other
     * value indexes collections.
     */
    public int selectedCollection = 0;
    /**
     * Collections loaded from LitePal in showSortDialog; onAddCollectionConfirm appends to it.
     * CollectionAdapter renders one row per entry plus a trailing add row.
     */
    public List<BusCollectionModel> collections = new ArrayList<>();
    /**
     * True until the first fix arrives or the timeout fires. startLocationUpdates posts the
     * 15-second timeout only while it is true, and onLocationTimeout returns early once it is
     * false.
     */
    public boolean needLocationUpdate = true;
    /**
     * One-shot fix listener that removes itself on the first result. Live updates therefore
     * deliver a single location per startLocationUpdates call.
     */
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            super.onLocationResult(result);
            // Unregister first, so later batches from the 1-second update request are not handled
            // again.
            if (locationProvider != null) {
                locationProvider.removeLocationUpdates(this);
            }
            needLocationUpdate = false;
            if (isFinishing()) {
                return;
            }

            Location location;
            // Use the newest location in the batch, which is the last element, and fall back to
            // getLastLocation when the batch is empty.
            if (result.getLocations().size() > 0) {
                location = result.getLocations().get(result.getLocations().size() - 1);
            } else {
                location = result.getLastLocation();
            }

            binding.locatingView.setVisibility(View.GONE);
            if (location != null) {
                lastLocation = location;
                // With a target station the camera stays where the intent put it. Otherwise it
                // centres on the fix at zoom 17 and starts a nearby search.
                if (!hasTargetStation) {
                    binding.mapView.getMapAsync(map -> {
                        googleMap = map;
                        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        CameraAnimator.animateCamera(BikeActivity.this, googleMap, CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
                        // isShow false with searchAfter true collapses the search button and then
                        // searches around getTargetLatLng. Here that resolves to lastLocation
                        // unless searchFromMap and a map centre apply.
                        showDetailPanel(false, true, true, null);
                    });
                }
            } else {
                // No fix: show the manual search button expanded, hook up camera listeners, fly to
                // the fixed default coordinate and report a GPS error.
                binding.searchButton.setVisibility(View.VISIBLE);
                setSearchButtonState(true, true);
                updateMapListeners();
                moveToDefaultCity(true);
                Toast.makeText(BikeActivity.this, R.string.gps_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 建立 Activity 時呼叫。
     *
     * @param savedInstanceState 如果 Activity 被終止，這個物件內會是最近的狀態。否則為 {@code null}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Steps run in order. Intent extras and the theme must be read before setupViews styles
        // anything, and the map view must receive onCreate before getMapAsync is called in
        // setupViews.
        super.onCreate(savedInstanceState);

        binding = ActivityBikeBinding.inflate(getLayoutInflater());
        searchBinding = binding.searchBar;
        getDetailBinding = binding.detailSheetLayout;
        listBinding = binding.listSheetLayout;

        setContentView(binding.getRoot());

        readIntentAndInit();
        initMapView(savedInstanceState);
        ActivityBootstrap.setup(this);
        setupViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 401 is the code passed to the permission settings dialog in onRequestPermissionsResult.
        // On return, permission is checked again because the user may or may not have granted it
        // in settings.
        if (requestCode == 401) {
            if (LocationHelper.hasLocationPermission(this)) {
                if (googleMap != null) {
                    // Before onMapReady, googleMap may still be null; in that case the map is
                    // fetched asynchronously and cached in the field.
                    enableMyLocation(googleMap);
                } else {
                    binding.mapView.getMapAsync(this::onLocationMapReady);
                }
                requestLocation(true);
            } else {
                // Permission still missing: fall back to manual map search from the default
                // coordinate.
                binding.locatingView.setVisibility(View.GONE);
                binding.searchButton.setVisibility(View.VISIBLE);
                setSearchButtonState(true, true);
                updateMapListeners();
                moveToDefaultCity(true);
                Toast.makeText(this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 402) {
            if (LocationHelper.isGpsEnabled(this)) {
                requestLocation(true);
            } else {
                binding.locatingView.setVisibility(View.GONE);
                binding.searchButton.setVisibility(View.VISIBLE);
                setSearchButtonState(true, true);
                updateMapListeners();
                moveToDefaultCity(true);
                Toast.makeText(this, R.string.gps_not_open_nearby_title, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            Gson util = new Gson();
            // fromJson returns null for a null extra, which the check below turns into a no-op.
            BikeModel model = util.fromJson(data.getStringExtra("model"), BikeModel.class);
            if (model != null) {
                BikeModel lastSelect = selectedBike;
                selectedBike = model;
                if (route != null) {
                    route.remove();
                    route = null;
                    refreshVisibleMarkers();
                }
                updateDetailPanel(true);
                if (googleMap != null) {
                    CameraAnimator.animateCamera(this,
                            googleMap,
                            CameraUpdateFactory.newLatLngZoom(selectedBike.getPosition(), 17F));
                } else {
                    binding.mapView.getMapAsync(this::onMapReadyCenterSelected);
                }
                updateMarkerIcons(lastSelect);
            }
        }
    }

    /**
     * 按下返回鍵
     */
    @Override
    public void onBackPressed() {
        // Back closes in layers: first the search overlay, then a drawn route, then the detail
        // sheet, and only then the activity.
        if (binding.searchOverlay.getVisibility() == View.VISIBLE) {
            hideSearchBar();
            return;
        }

        if (detailSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            if (route != null) {
                route.remove();
                route = null;
                refreshVisibleMarkers();
            } else {
                collapseBikeSheet();
                // Clearing selectedBike is posted so it runs after collapseBikeSheet queues its
                // own work. updateMarkerIcons still receives the old selection to turn its marker
                // back to the unselected icon.
                new Handler().post(this::onSheetCollapsedSelect);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * UI 點擊事件。
     *
     * @param v 哪一個 View 被點到
     */
    @Override
    public void onClick(View v) {
        if (v == binding.myLocationButton) {
            searchFromMap = false;
            requestLocation(false);
        } else if (v == binding.directionButton) {
            // Directions need a start point (map centre when searchFromMap, else lastLocation) and
            // a selected station. Dialog item 0 is in-app, 1 is the external maps app, and any
            // other item is street view.
            if ((searchFromMap || lastLocation != null) && selectedBike != null) {
                new AlertDialog.Builder(this, theme.getAlertDialogStyle())
                        .setItems(R.array.bikeDirection, this::onDirectionChoice).show();
            }
        } else if (v == getDetailBinding.favoriteButton) {
            // A plain tap saves into the "all" collection; a long press opens the collection
            // picker instead (see onFavoriteLongClick).
            selectedCollection = 0;
            saveCollection();
        } else if (v == getDetailBinding.updateTimeText) {
            // Tapping the update time re-runs the nearby search from the current start point,
            // which refreshes the station data.
            LatLng target = getTargetLatLng(false, null);
            if (target == null) {
                return;
            }

            searchNearbyBikes(target.latitude, target.longitude);
        } else if (v == getDetailBinding.headerView) {
            // Header tap recentres: on the selected station when the detail sheet is expanded,
            // else on the first entry of bikeList.
            if (detailSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (selectedBike != null) {
                    CameraAnimator.animateCamera(this, googleMap,
                            CameraUpdateFactory.newLatLngZoom(selectedBike.getPosition(), 17F));
                }
            } else {
                if (bikeList != null && bikeList.size() > 0) {
                    CameraAnimator.animateCamera(this, googleMap,
                            CameraUpdateFactory.newLatLngZoom(bikeList.get(0).getPosition(), 17F));
                }
            }
        } else if (v == binding.searchButton && binding.searchButton.isActivated()) {
            Analytics2.logEvent(this, "bike", "click", "search");
            searchFromMap = true;
            showDetailPanel(false, true, true, null);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (isFinishing()) {
            return;
        }

        // Loads the theme's raw map style resource. Rotation, tilt and the map toolbar are turned
        // off so the camera stays north-up and flat.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, theme.getMapStyle()));

        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        enableMyLocation(googleMap);

        this.googleMap = googleMap;
        // Unanimated, this jumps to the default coordinate at zoom 7. Location callbacks later
        // move the camera closer.
        moveToDefaultCity(false);

        clusterManager = new ClusterManager<>(this, this.googleMap);
        clusterManager.setRenderer(new BikeClusterRenderer());

        // updateMapListeners later replaces this idle listener. From then on clustering is driven
        // by refreshVisibleMarkers, which calls cluster() itself.
        this.googleMap.setOnCameraIdleListener(clusterManager);
        this.googleMap.setOnMarkerClickListener(clusterManager);

        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
    }

    @Override
    public boolean onClusterClick(Cluster<BikeModel> cluster) {
        // Cluster items are copied before sorting so the cluster's own collection is not
        // reordered. The first element in BikeModel's natural ordering becomes the selection.
        List<BikeModel> items = new ArrayList<>(cluster.getItems());
        Collections.sort(items);
        BikeModel station = items.get(0);

        CameraAnimator.animateCamera(this,
                googleMap,
                CameraUpdateFactory.newLatLngZoom(station.getPosition(), 17F));

        BikeModel lastSelect = selectedBike;
        selectedBike = station;
        Analytics2.logEvent(this, "bike", "cluster", station.getArea() + ", " + station.getNameZh());

        if (route != null) {
            route.remove();
            route = null;
            refreshVisibleMarkers();
        }

        updateDetailPanel(true);
        updateMarkerIcons(lastSelect);

        // Returning true consumes the click, so the map's default marker behaviour does not run.
        return true;
    }

    @Override
    public boolean onClusterItemClick(BikeModel item) {
        CameraAnimator.animateCamera(this, googleMap, CameraUpdateFactory.newLatLngZoom(item.getPosition(), 17.0F));

        BikeModel lastSelect = selectedBike;
        selectedBike = item;

        // Tapping the marker that is already selected opens external walking directions as well as
        // refreshing the panel.
        if (lastSelect != null && lastSelect.equals(item)) {
            openGoogleMapDirections();
        }

        Analytics2.logEvent(this, "bike", "cluster", item.getArea() + ", " + item.getNameZh());

        if (route != null) {
            route.remove();
            route = null;
            refreshVisibleMarkers();
        }

        updateDetailPanel(true);
        updateMarkerIcons(lastSelect);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Bike Screen");

        // MapView lifecycle calls are forwarded inside try/catch, the same way initMapView guards
        // onCreate.
        try {
            binding.mapView.onResume();
        } catch (Exception ignored) {
        }

        // Hides the favourite-saved animation view in case an earlier animation was cut off by
        // leaving the screen.
        binding.preciousView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Resets the search bar spinner so a request still pending while paused does not leave it
        // spinning. Location updates are also stopped here.
        searchBinding.progressBar.setVisibility(View.GONE);
        searchBinding.backButton.setVisibility(View.VISIBLE);

        try {
            binding.mapView.onPause();
        } catch (Exception ignored) {
        }

        if (locationProvider != null) {
            locationProvider.removeLocationUpdates(locationCallback);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            binding.mapView.onDestroy();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            binding.mapView.onLowMemory();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        try {
            binding.mapView.onStop();
        } catch (Exception ignored) {
        }

        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 400 is the code used by requestLocationPermission. The three callbacks cover a
        // permanently refused permission, a plain denial and a grant.
        if (requestCode == 400) {
            PermissionHelper.handleResult(permissions, grantResults, this, new PermissionCallback() {
                @Override
                public void onShowRationale() {
                    super.onShowRationale();

                    binding.locatingView.setVisibility(View.GONE);
                    binding.searchButton.setVisibility(View.VISIBLE);
                    setSearchButtonState(true, true);
                    updateMapListeners();
                    moveToDefaultCity(true);

                    // On the rationale path the user is sent to the settings dialog with code 401,
                    // so onActivityResult handles the return from settings.
                    PermissionHelper.showPermissionSettingsDialog(BikeActivity.this, null, Manifest.permission.ACCESS_FINE_LOCATION,
                            401, (dialog, which) ->
                                    Toast.makeText(BikeActivity.this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onDenied() {
                    super.onDenied();

                    binding.locatingView.setVisibility(View.GONE);
                    binding.searchButton.setVisibility(View.VISIBLE);
                    setSearchButtonState(true, true);
                    updateMapListeners();
                    moveToDefaultCity(true);
                    Toast.makeText(BikeActivity.this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onGranted() {
                    if (googleMap != null) {
                        enableMyLocation(googleMap);
                    } else {
                        // The map may not be ready yet, so it is fetched and stored before the
                        // my-location layer is enabled.
                        binding.mapView.getMapAsync(map -> {
                            googleMap = map;
                            enableMyLocation(map);
                        });
                    }

                    requestLocation(true);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Everything super wrote is dropped, so the saved state holds only the map view's bundle
        // under the key that initMapView reads back.
        outState.clear();

        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }

        try {
            binding.mapView.onSaveInstanceState(mapViewBundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Thin wrapper that expands (true) or collapses (false) the search button without a follow-up
     * search.
     */
    public final void setSearchButtonState(boolean isShow, boolean isAnimated) {
        showDetailPanel(isShow, isAnimated, false, null);
    }

    public void showSavedAnimation() {
        // clearAnimation cancels a running copy, so repeated saves restart the animation from its
        // beginning.
        binding.preciousView.setVisibility(View.VISIBLE);
        binding.preciousView.clearAnimation();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.precious);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end callback can arrive after finish, so the view is only hidden while the
                // activity is still alive.
                if (!isFinishing()) {
                    binding.preciousView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        binding.preciousView.startAnimation(animation);
    }

    public final void readIntentAndInit() {
        selectedArea = getIntent().getIntExtra("area", -1);
        stationId = getIntent().getStringExtra("stationId");

        // A target needs both parts. An area of -1 (the default) or an empty station id leaves
        // hasTargetStation false.
        if (selectedArea >= 0 && !TextUtils.isEmpty(stationId)) {
            hasTargetStation = true;
        }

        double lat = getIntent().getDoubleExtra("lat", 0.0);
        double lng = getIntent().getDoubleExtra("lng", 0.0);

        // Coordinates count only when both are strictly positive, so the 0.0 defaults of missing
        // extras are ignored. Without coordinates, a named station falls back to its area's city
        // centre.
        if (lat > 0 && lng > 0) {
            lastLocation = new Location("dummyProvider");
            lastLocation.setLatitude(lat);
            lastLocation.setLongitude(lng);
            hasTargetStation = true;
        } else if (hasTargetStation) {
            useLastKnownLocation();
        }

        // Budget in kilobytes: half of the maximum heap. For a 256 MB heap, maxMemory/1024 is
        // 262144 KB, so the cache holds up to 131072 KB of bitmaps, each costed as
        // getByteCount()/1024.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 2;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };

        theme = ThemeHelper.getThemeStyle(this);
    }

    public final void setupViews() {
        // Locating badge and search button use 50 dp rounded shapes in the theme accent colour.
        binding.locatingView.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(50F, this), theme.getAccentColor()));
        binding.searchButton.setBackground(AppUtils.createRippleDrawable(AppUtils.dpToPx(50F, this), theme.getAccentColor(),
                theme.getRippleOverlayAlt()));
        DrawableCompat.setTint(binding.progressBar.getIndeterminateDrawable(), theme.getAccentColor());
        binding.directionButton.setBackgroundTintList(ColorStateList.valueOf(theme.getAccentColor()));

        // The intent action "shortcut" is only logged; it does not change behaviour.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getAction()) && getIntent().
                getAction().equals("shortcut")) {
            Analytics2.logAction(this, "shortcut", "bike");
        }

        binding.searchButton.setOnClickListener(this);
        // The button starts activated, meaning expanded. showDetailPanel relies on this flag to
        // decide whether to collapse or expand.
        binding.searchButton.setActivated(true);

        binding.mapView.getMapAsync(this);

        // The inset listener consumes system window insets on the content layout.
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout, (v, insets) -> insets.consumeSystemWindowInsets());

        setupBottomSheets();

        // With a target station but no fine-location permission, no prompt is shown: the city
        // centre of selectedArea becomes lastLocation and a search starts there. Every other case
        // asks for permission first.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && hasTargetStation) {
            hasTargetStation = false;
            useLastKnownLocation();
            binding.locatingView.setVisibility(View.GONE);
            showDetailPanel(false, true, true, null);
            updateMapListeners();
        } else {
            requestLocationPermission();
        }

        setupSearch();
        loadBottomAd();
        AppUtils.setLightStatusBar(this, false);
    }

    public final void initMapView(Bundle savedInstanceState) {
        // MapsInitializer runs before MapView.onCreate. Failures are swallowed, which leaves the
        // map view uncreated.
        try {
            MapsInitializer.initialize(this);

            Bundle mapViewBundle = null;
            if (savedInstanceState != null) {
                mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
            }

            binding.mapView.onCreate(mapViewBundle);
        } catch (Exception ignored) {
        }
    }

    public final void enableMyLocation(GoogleMap map) {
        try {
            // setMyLocationEnabled throws SecurityException without location permission, and that
            // is ignored here.
            map.setMyLocationEnabled(true);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Lazily creates the settings client used to ask the user to turn location on.
     */
    public final SettingsClient getLocationClient() {
        if (locationClient == null) {
            locationClient = LocationServices.getSettingsClient(this);
        }
        return locationClient;
    }

    public final void requestLocation(boolean isSearch) {
        // Branch order matters. Permission comes first. Then GPS: asked for only without a target
        // station. Then a known target position is used directly. Otherwise a fix is fetched.
        if (!LocationHelper.hasLocationPermission(this)) {
            requestLocationPermission();
        } else if (!LocationHelper.isGpsEnabled(this) && !hasTargetStation) {
            LocationHelper.requestEnableLocation(this, getLocationClient(), 402, new RequestCallback());
        } else if (hasTargetStation && lastLocation != null) {
            binding.locatingView.setVisibility(View.GONE);
            hasTargetStation = false;
            binding.mapView.getMapAsync(this::onMapReadyCenterLast);
        } else {
            hasTargetStation = false;
            if (locationProvider == null) {
                locationProvider = LocationServices.getFusedLocationProviderClient(this);
            }

            // GPS off but permission present: take the cached last location, with fallbacks in
            // onLastLocationLoaded.
            if (!LocationHelper.isGpsEnabled(this)) {
                locationProvider.getLastLocation().addOnCompleteListener(this::onLastLocationLoaded);
            } else {
                binding.locatingView.setVisibility(View.VISIBLE);
                // A search-style request tries the cached last location first and starts live
                // updates only if that is null. The my-location button always asks for a fresh
                // fix.
                if (isSearch) {
                    locationProvider.getLastLocation().addOnCompleteListener(this::onLocationForSearch);
                } else {
                    startLocationUpdates();
                }
            }
        }
    }

    public final void startLocationUpdates() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // High accuracy with a 1 s interval (500 ms fastest). locationCallback unregisters after
        // the first result anyway.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);

        locationProvider.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

        // The 15 s timeout is posted only while no fix has arrived yet. After the first fix or
        // timeout, later calls get no timeout.
        if (needLocationUpdate) {
            new Handler().postDelayed(this::onLocationTimeout, 15000);
        }
    }

    public final void updateDetailPanel(boolean needLoadWalkTime) {
        if (selectedBike == null) {
            return;
        }

        // The English name is used only outside Chinese locales and only when it is non-empty;
        // otherwise the Chinese name is shown.
        if (LocaleUtils.isChinese() || TextUtils.isEmpty(selectedBike.getNameEn())) {
            getDetailBinding.nameText.setText(selectedBike.getNameZh());
        } else {
            getDetailBinding.nameText.setText(selectedBike.getNameEn());
        }

        getDetailBinding.availableBikesText.setText(String.format(Locale.getDefault(), "%d", selectedBike.getAvailableBikes()));
        getDetailBinding.emptySpacesText.setText(String.format(Locale.getDefault(), "%d", selectedBike.getEmptySpaces()));

        LatLng target = getTargetLatLng(false, null);
        if (target != null) {
            // Distance from the current start point, truncated to whole metres. For example, 845 m
            // shows as meters, while 2370 m shows as kilometers with 2370/1000 = 2 after integer
            // division.
            int distance = (int) GeoUtils.distanceBetween(
                    target,
                    new LatLng(selectedBike.getLatitude(),
                            selectedBike.getLongitude()));
            if (distance < 1000) {
                getDetailBinding.distanceText.setText(getString(R.string.meter, distance));
            } else {
                getDetailBinding.distanceText.setText(getString(R.string.kilometer, distance / 1000));
            }
        } else {
            getDetailBinding.distanceText.setText(R.string.meter_default);
        }

        // Status codes: 1 means active with bikes and free docks, 3 means active with bikes but no
        // free docks, 2 means active with no bikes, and 4 means not active. Active status is
        // checked first, so an inactive station is always 4.
        int info;
        if (selectedBike.isActive()) {
            if (selectedBike.getAvailableBikes() > 0) {
                if (selectedBike.getEmptySpaces() > 0) {
                    info = 1;
                } else {
                    info = 3;
                }
            } else {
                info = 2;
            }
        } else {
            info = 4;
        }

        getDetailBinding.statusText.setText(info == 1
                ? R.string.bike_available : info == 2 ? R.string.bike_none
                : info == 3 ? R.string.bike_overflow : R.string.bike_no_service);
        getDetailBinding.statusText.setTextColor(info == 1
                ? theme.getChipText() : info == 2 ? theme.getAccentRed()
                : info == 3 ? theme.getAccentColor() : theme.getDisabledText());
        if (info == 1) {
            getDetailBinding.statusText.setBackgroundResource(theme.getTextViewBackground());
        } else if (info == 2) {
            getDetailBinding.statusText.setBackgroundResource(theme.getTextViewInBackground());
        } else if (info == 3) {
            getDetailBinding.statusText.setBackground(AppUtils.getTintedDrawable(this, theme.getTextViewInBackground(),
                    theme.getAccentColor()));
        } else {
            getDetailBinding.statusText.setBackgroundResource(theme.getTextViewBackground());
        }

        Calendar lastCal = DateUtils.parseCalendar(selectedBike.getLastUpdate());
        if (lastCal != null) {
            getDetailBinding.updateTimeText.setText(DateUtils.formatRelative(
                    this,
                    lastCal.getTimeInMillis(),
                    60 * 1000,
                    true));
        } else {
            getDetailBinding.updateTimeText.setText(R.string.none);
        }

        // The list sheet is made hideable before it is hidden, because BottomSheetBehavior rejects
        // STATE_HIDDEN on a non-hideable sheet. collapseBikeSheet reverses both steps.
        listSheet.setHideable(true);
        listSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        detailSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

        // The my-location button is lifted 12 dp only when it is at rest, so repeated selections
        // do not stack the offset.
        if (binding.myLocationButton.getTranslationY() == 0) {
            binding.myLocationButton.animate().translationY(AppUtils.dpToPx(-12F, this)).setDuration(300).start();
        }

        new Handler().postDelayed(binding.directionButton::show, 200L);
        updateCollectionState();

        // The walk time is hidden until loadWalkTime's callback sets new text, so an older
        // station's value never shows.
        if (needLoadWalkTime) {
            getDetailBinding.walkTimeText.setVisibility(View.INVISIBLE);
            loadWalkTime();
        }

        // The map's bottom padding is set to the detail sheet's height so camera targets stay
        // above the sheet.
        binding.mapView.getMapAsync(this::onMapReadyLoadAndShowAlt);
    }

    public final void updateMarkerIcons(BikeModel lastSelect) {
        // Before onMapReady creates the cluster manager there are no markers to recolour.
        if (clusterManager == null) {
            return;
        }

        // Reselecting the same station leaves only the selected icon to draw.
        if (lastSelect != null && lastSelect.equals(selectedBike)) {
            lastSelect = null;
        }

        // Markers are matched to stations by exact position equality, so two stations at identical
        // coordinates would share one recolouring.
        LatLng selectedLatLng = this.selectedBike == null ? null : this.selectedBike.getPosition();
        LatLng lastLatLng = lastSelect == null ? null : lastSelect.getPosition();

        MarkerManager.Collection group = clusterManager.getMarkerCollection();

        // The markers are copied into a new list before the loop changes icons and z-index.
        for (Marker marker : new ArrayList<>(group.getMarkers())) {
            if (marker.getPosition().equals(selectedLatLng)) {
                // Cache keys match BikeClusterRenderer's, so bitmaps are shared. For example, a
                // selected v2 station with 5 bikes uses "true5v2", and a deselected non-v2 one
                // uses "false5".
                String iconName = Boolean.toString(true) + this.selectedBike.getAvailableBikes()
                        + (this.selectedBike.isV2() ? "v2" : "");
                Bitmap bitmap = cache.get(iconName);
                if (bitmap == null) {
                    bitmap = AppUtils.createIconBitmap(this, this.selectedBike.isV2() ? 2131231220 : 2131231221,
                            Integer.toString(this.selectedBike.getAvailableBikes()), true);
                    cache.put(iconName, bitmap);
                }

                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                // z-index 100 draws the selected marker above its neighbours; the previous one
                // drops back to 0.
                marker.setZIndex(100f);
                continue;
            }

            if (marker.getPosition().equals(lastLatLng)) {
                String iconName = Boolean.toString(false) + lastSelect.getAvailableBikes()
                        + (lastSelect.isV2() ? "v2" : "");
                Bitmap bitmap = cache.get(iconName);
                if (bitmap == null) {
                    bitmap = AppUtils.createIconBitmap(this, lastSelect.isV2() ? 2131231219 : 2131231218,
                            Integer.toString(lastSelect.getAvailableBikes()), false);
                    cache.put(iconName, bitmap);
                }

                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                marker.setZIndex(0f);
            }
        }
    }

    public final void showSortDialog() {
        // The selection resets to row 0 and collections are reloaded from the database each time
        // the dialog opens.
        selectedCollection = 0;
        collections = LitePal.findAll(BusCollectionModel.class);
        View addView = View.inflate(this, R.layout.dialog_bus_sort, null);
        View top = addView.findViewById(R.id.view_top_divider);
        View bottom = addView.findViewById(R.id.view_bottom_divider);

        // Confirm saves into the chosen collection through onSortConfirm. Cancel closes without
        // saving.
        sortDialog = new AlertDialog.Builder(this, theme.getAlertDialogStyle())
                .setView(addView)
                .setTitle(R.string.precious_title)
                .setPositiveButton(R.string.confirm, this::onSortConfirm)
                .setNegativeButton(R.string.cancel, null)
                .create();

        collectionList = addView.findViewById(R.id.recyclerView);

        CollectionAdapter collectionAdapter = new CollectionAdapter();
        {
            collectionList.setHasFixedSize(true);
            collectionList.setAdapter(collectionAdapter);
            collectionList.setLayoutManager(new NpaLinearLayoutManager(this));
            collectionList.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
                @NonNull
                @Override
                public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                    EdgeEffect edgeEffect = new EdgeEffect(BikeActivity.this);
                    edgeEffect.setColor(theme.getAccentColor());
                    return edgeEffect;
                }
            });

            collectionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager llm = (LinearLayoutManager) collectionList.getLayoutManager();
                    if (llm == null) {
                        return;
                    }

                    int firstVisibleItem = llm.findFirstVisibleItemPosition();
                    int firstCompletelyVisibleItemPosition = llm.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItemPosition = llm.findLastVisibleItemPosition();

                    // The bottom divider is hidden only when the last row is both the last item
                    // and fully visible, meaning the list is scrolled to its end.
                    if (lastVisibleItemPosition == llm.findLastCompletelyVisibleItemPosition() && lastVisibleItemPosition == llm.getItemCount() - 1) {
                        bottom.setVisibility(View.GONE);
                    } else {
                        bottom.setVisibility(View.VISIBLE);
                    }

                    // The top divider is hidden only when row 0 is fully visible at the top.
                    if (firstVisibleItem == firstCompletelyVisibleItemPosition && firstVisibleItem == 0) {
                        top.setVisibility(View.GONE);
                    } else {
                        top.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        sortDialog.show();
    }

    public final void showAddCollectionDialog() {
        // The collection dialog is dismissed first so the add dialog replaces it rather than
        // stacking on it.
        AlertDialog lastDialog = sortDialog;
        if (lastDialog != null) {
            lastDialog.dismiss();
        }

        View view = View.inflate(new ContextThemeWrapper(this, theme.getAlertDialogStyle()), R.layout.dialog_bus_add, null);
        EditText editText = (EditText) view.findViewById(R.id.editText);
        AlertDialog dialog = new AlertDialog.Builder(this, theme.getAlertDialogStyle())
                .setView(view)
                .setTitle(R.string.collection_add)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The soft keyboard opens together with the dialog so the name can be typed at once.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();

        // AlertDialog creates its buttons during show(), so the button is fetched afterwards.
        // Replacing its click listener keeps the dialog open when a duplicate name is rejected.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        positiveButton.setOnClickListener(v -> onAddCollectionConfirm(editText, dialog, v));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm stays disabled while the field is empty, so an empty name cannot be
                // saved.
                positiveButton.setEnabled(editText.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    private void onAddCollectionConfirm(EditText editText, AlertDialog dialog, View view) {
        BusCollectionModel model = new BusCollectionModel();
        model.CollectionId = UUID.randomUUID().toString();
        model.Name = editText.getText().toString();
        // Names are compared exactly, so differently cased names count as distinct.
        for (BusCollectionModel collection : collections) {
            if (collection.Name.equals(model.Name)) {
                Toast.makeText(this, R.string.collection_duplicate, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        dialog.dismiss();
        collections.add(model);
        model.save();
        Toast.makeText(this, getString(R.string.collection_add_success, model.Name), Toast.LENGTH_SHORT).show();
        // Points the selection at the new entry, the last in collections, so saveCollection files
        // the station there.
        selectedCollection = collections.size() - 1;
        saveCollection();
    }

    private void onSortConfirm(DialogInterface dialog, int which) {
        saveCollection();
    }

    public final void saveCollection() {
        // Requires selectedBike to be non-null. It is reached only from the favourite button and
        // the collection dialogs on the detail sheet.
        Analytics2.logEvent(this, "bike", "collection save", selectedBike.getNameZh());
        String collectionId;
        if (selectedCollection == 0) {
            collectionId = "all";
        } else {
            collectionId = collections.get(selectedCollection).CollectionId;
        }
        String collectionName;
        if (selectedCollection == 0) {
            collectionName = getString(R.string.collection_all);
        } else {
            collectionName = collections.get(selectedCollection).Name;
        }
        // Duplicate check per collection: the same station id and area already in this
        // collectionId stops the save with a toast.
        if (LitePal.where("collectionId = ? and stationId = ? and area = ?", collectionId, selectedBike.getStationId(),
                Integer.toString(selectedBike.getArea())).count(BikeCollectionModel.class) > 0) {
            Toast.makeText(this, getString(R.string.bike_duplicate, collectionName), Toast.LENGTH_SHORT).show();
            return;
        }
        BikeCollectionModel model = new BikeCollectionModel();
        model.clone(selectedBike);
        model.setCollectionId(collectionId);
        model.save();
        showSavedAnimation();
        // Broadcasts the widget update action with updateData true so home-screen bike widgets
        // refresh after the save.
        Intent intent = new Intent(this, BikeWidgetProvider.class);
        intent.setAction("eldevik.busplus.bike.APPWIDGET_UPDATE_ACTION");
        intent.putExtra("updateData", true);
        sendBroadcast(intent);
        Toast.makeText(this, getString(R.string.precious_bike_success, collectionName), Toast.LENGTH_SHORT).show();
        // Activated switches the favourite selector to its accent-tinted drawable.
        getDetailBinding.favoriteButton.setActivated(true);
    }

    public final void loadBottomAd() {
        // When ads are disabled no request is made, and listAd stays null.
        if (!NativeAdHelper.isAdEnabled(this)) {
            return;
        }

        NativeAdHelper.loadNativeAd(this,
                "ca-app-pub-0000000000000000/1111111111",
                this::onBottomAdClick, new NativeAdCallback() {
                    @Override
                    public void onAdLoaded(NativeAd nativeAd) {
                        if (isFinishing()) {
                            return;
                        }

                        listAd = nativeAd;
                        if (bikeAdapter != null) {
                            // The adapter refresh is posted because getItemCount and row positions
                            // depend on listAd.
                            new Handler().post(bikeAdapter::notifyDataSetChanged);
                        }
                    }

                    @Override
                    public void onAdFailed(AdLoadError error) {
                    }
                });
    }

    private void onBottomAdClick(View view) {
        // A click on the bottom ad requests a new ad for the slot.
        loadBottomAd();
    }

    public final void loadDetailAd() {
        NativeAdHelper.loadNativeAd(this, "ca-app-pub-0000000000000000/2222222222", this::onDetailAdClick,
                new NativeAdCallback() {
                    @Override
                    public void onAdLoaded(NativeAd nativeAd) {
                        if (isFinishing()) {
                            return;
                        }

                        detailAd = nativeAd;
                        // suggestionAdapter must exist at this point; it is created in
                        // setupSuggestions, called from setupViews.
                        suggestionAdapter.setNativeAd(detailAd);
                    }

                    @Override
                    public void onAdFailed(AdLoadError error) {
                    }
                });
    }

    private void onDetailAdClick(View view) {
        loadDetailAd();
    }

    public final void requestLocationPermission() {
        PermissionHelper.requestPermission(this, null, Manifest.permission.ACCESS_FINE_LOCATION, 400, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Once granted, the search-style location request runs, which tries the cached
                // location first.
                requestLocation(true);
            }
        });
    }

    public final void updateMapListeners() {
        // Without a map yet, listeners are attached once the map arrives, unless the activity is
        // finishing.
        if (googleMap == null) {
            if (!isFinishing()) {
                binding.mapView.getMapAsync(this::onMapReadyEnableLocation);
            }
            return;
        }

        googleMap.setOnCameraMoveStartedListener(this::onCameraMove);
        googleMap.setOnCameraIdleListener(this::onCameraIdle);
    }

    private void onMapReadyEnableLocation(GoogleMap map) {
        googleMap = map;
        updateMapListeners();
    }

    private void onCameraMove(int reason) {
        // When the user drags the map, the search button collapses. needAutoMove and isBusy keep
        // programmatic moves and active searches from toggling it.
        if (!needAutoMove && !isBusy) {
            setSearchButtonState(false, true);
        }
    }

    private void onCameraIdle() {
        // The first idle after a programmatic move only clears needAutoMove. Later idles expand
        // the button so the user can search the new area. Markers are refreshed on every idle.
        if (!needAutoMove && !isBusy) {
            setSearchButtonState(true, true);
        } else {
            needAutoMove = false;
        }
        refreshVisibleMarkers();
    }

    public final void useLastKnownLocation() {
        // Synthetic location at the city centre for selectedArea. It is used when no real fix or
        // stored position is available.
        lastLocation = new Location("dummyProvider");
        LatLng latLng = LocationHelper.getCityCenter(selectedArea);
        lastLocation.setLatitude(latLng.latitude);
        lastLocation.setLongitude(latLng.longitude);
    }

    public final void collapseBikeSheet() {
        // Collapsed list sheet at its 200 dp peek, made non-hideable so the user cannot swipe it
        // away. The detail sheet is hidden.
        listSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        listSheet.setHideable(false);
        detailSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        new Handler().post(this::resetPanels);
    }

    private void onSheetCollapsedSelect() {
        BikeModel lastSelect = selectedBike;
        selectedBike = null;
        updateMarkerIcons(lastSelect);
    }

    public final void hideSearchBar() {
        searchBinding.searchEditText.clearFocus();
        searchBinding.clearButton.setVisibility(View.INVISIBLE);
        searchBinding.suggestionList.setVisibility(View.GONE);
        binding.searchOverlay.setVisibility(View.GONE);
        // Dismisses the keyboard after focus is cleared; a null manager is tolerated.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchBinding.searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final void showSearchBar() {
        // Opening an already visible overlay does nothing. Otherwise the current text is searched
        // at once, which also triggers the detail ad load when the text is empty.
        if (binding.searchOverlay.getVisibility() == View.VISIBLE) {
            return;
        }

        searchBinding.suggestionList.setVisibility(View.VISIBLE);
        binding.searchOverlay.setVisibility(View.VISIBLE);

        String text = searchBinding.searchEditText.getText().toString();
        searchStations(text);
        searchBinding.clearButton.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);

        if (detailAd == null && NativeAdHelper.isAdEnabled(this)) {
            loadDetailAd();
        }
    }

    /**
     * Despite its name, this animates the search button. isShow true expands it to 100x36 dp and
     * marks it activated. isShow false shrinks it to 15x15 dp and, when searchAfter is true,
     * searches around getTargetLatLng(false, selectedBike). The selectedBike parameter shadows the
     * field.
     */
    public final void showDetailPanel(boolean isShow, boolean isAnimated, boolean searchAfter, @Nullable BikeModel selectedBike) {
        if (isShow) {
            // Already expanded: nothing to do.
            if (binding.searchButton.isActivated()) {
                return;
            }

            if (isAnimated) {
                ValueAnimator va = ValueAnimator.ofInt(0, 100);
                va.addUpdateListener(this::onSearchExpandAnimation);
                va.setDuration(500);
                va.start();
            } else {
                ViewGroup.LayoutParams layoutParams = binding.searchButton.getLayoutParams();
                layoutParams.width = (int) AppUtils.dpToPx(100F, this);
                layoutParams.height = (int) AppUtils.dpToPx(36F, this);
                binding.searchButton.setLayoutParams(layoutParams);
                binding.searchButton.setText(R.string.bike_search);
                binding.searchButton.setActivated(true);
            }
        } else {
            // Already collapsed: skip the animation and, if asked, search immediately.
            if (!binding.searchButton.isActivated()) {
                if (searchAfter) {
                    LatLng target = getTargetLatLng(false, selectedBike);
                    if (target == null) {
                        return;
                    }

                    searchNearbyBikes(target.latitude, target.longitude);
                }

                return;
            }

            if (isAnimated) {
                ValueAnimator va = ValueAnimator.ofInt(0, 100);
                // Text is cleared before shrinking so the label does not overflow the shrinking
                // button.
                binding.searchButton.setText(null);
                va.addUpdateListener(m -> onSearchCollapseAnimation(searchAfter, selectedBike, m));
                va.setDuration(500);
                va.start();
            } else {
                ViewGroup.LayoutParams layoutParams = binding.searchButton.getLayoutParams();
                layoutParams.width = (int) AppUtils.dpToPx(15F, this);
                layoutParams.height = (int) AppUtils.dpToPx(15F, this);
                binding.searchButton.setLayoutParams(layoutParams);
                binding.searchButton.setText(null);
                binding.searchButton.setActivated(false);
            }
        }
    }

    private void onSearchExpandAnimation(ValueAnimator animator) {
        if (isFinishing()) {
            return;
        }

        // Linear tween from 15x15 dp to 36x100 dp. At value 50 the height is 15 + 21*0.5 = 25.5 dp
        // and the width is 15 + 85*0.5 = 57.5 dp. Label and activated flag are set only at 100.
        int value = (Integer) animator.getAnimatedValue();
        float heightDelta = AppUtils.dpToPx(21F, this);
        float widthDelta = AppUtils.dpToPx(85F, this);
        ViewGroup.LayoutParams layoutParams = binding.searchButton.getLayoutParams();
        layoutParams.height = (int) (AppUtils.dpToPx(15F, this) + heightDelta * value / 100F);
        layoutParams.width = (int) (AppUtils.dpToPx(15F, this) + widthDelta * value / 100F);
        binding.searchButton.setLayoutParams(layoutParams);
        if (value == 100) {
            binding.searchButton.setText(R.string.bike_search);
            binding.searchButton.setActivated(true);
        } else if (!TextUtils.isEmpty(binding.searchButton.getText())) {
            binding.searchButton.setText(null);
        }
    }

    private void onSearchCollapseAnimation(boolean searchAfter, BikeModel bike, ValueAnimator animator) {
        if (isFinishing()) {
            return;
        }

        // Mirror of the expand tween, from 36x100 dp down to 15x15 dp. The activated flag drops
        // and the optional search runs only at value 100.
        int value = (Integer) animator.getAnimatedValue();
        float heightDelta = AppUtils.dpToPx(21F, this);
        float widthDelta = AppUtils.dpToPx(85F, this);
        ViewGroup.LayoutParams layoutParams = binding.searchButton.getLayoutParams();
        layoutParams.height = (int) (AppUtils.dpToPx(36F, this) - heightDelta * value / 100F);
        layoutParams.width = (int) (AppUtils.dpToPx(100F, this) - widthDelta * value / 100F);
        binding.searchButton.setLayoutParams(layoutParams);
        if (value == 100) {
            binding.searchButton.setActivated(false);
            if (searchAfter) {
                LatLng target = getTargetLatLng(false, bike);
                if (target == null) {
                    return;
                }

                searchNearbyBikes(target.latitude, target.longitude);
            }
        } else if (!TextUtils.isEmpty(binding.searchButton.getText())) {
            binding.searchButton.setText(null);
        }
    }

    /**
     * Start point for searches and distances. The order is: walkLatLng when preferSelected, then
     * the given bike's position, then the map centre when searchFromMap, then lastLocation. It
     * returns null when none apply.
     */
    @Nullable
    public final LatLng getTargetLatLng(boolean preferSelected, @Nullable BikeModel bike) {
        LatLng latLng = getMapCenter();
        if ((preferSelected && walkLatLng != null)
                || (searchFromMap && latLng != null)
                || lastLocation != null
                || bike != null) {
            if (preferSelected && walkLatLng != null) {
                return walkLatLng;
            }

            if (bike != null) {
                return new LatLng(bike.getLatitude(), bike.getLongitude());
            }

            // When searchFromMap is set but the map centre is null, this falls through to
            // lastLocation, which the outer condition guarantees is non-null.
            return searchFromMap && latLng != null
                    ? new LatLng(latLng.latitude, latLng.longitude)
                    : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }

        return null;
    }

    public final void searchNearbyBikes(double lat, double lng) {
        // Marks a search in progress before the request so camera listeners stop toggling the
        // button.
        isBusy = true;
        binding.progressBar.post(this::showProgressBar);

        // Geocodes the coordinate and hands it, with the original lat/lng, to NearbyBikesCallback.
        Geocoder.geocodeCoordinates(this, lat, lng,
                new NearbyBikesCallback(this, lat, lng));
    }

    public final void moveToDefaultCity(boolean isAnimated) {
        // Fixed fallback coordinate. Animated moves use zoom 17, while the unanimated first move
        // in onMapReady uses zoom 7.
        LatLng latLng = new LatLng(23.974092483520508, 120.97990417480469);
        if (googleMap != null) {
            if (isAnimated) {
                CameraAnimator.animateCamera(this, googleMap, CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 7.0F));
            }
        }
    }

    public final void loadWalkTime() {
        // preferSelected true makes a station picked from the suggestions the walking origin.
        LatLng target = getTargetLatLng(true, null);
        if (target == null) {
            return;
        }

        walkLatLng = null;

        TrainApi.fetchWalkTime(this, target.latitude + "," + target.longitude,
                selectedBike.getLatitude() + "," + selectedBike.getLongitude(), new WalkTimeCallback() {
                    @Override
                    public void onSuccess(List<String> times) {
                        super.onSuccess(times);
                        // An empty result leaves the text invisible. The first entry is shown on
                        // the UI thread because the callback's thread is not guaranteed.
                        if (isFinishing() || times.size() == 0) {
                            return;
                        }

                        runOnUiThread(() -> {
                            getDetailBinding.walkTimeText.setText(getString(R.string.bike_walk_time, times.get(0)));
                            getDetailBinding.walkTimeText.setVisibility(View.VISIBLE);
                        });
                    }
                });
    }

    @Nullable
    public final LatLng getMapCenter() {
        if (googleMap == null) {
            return null;
        }

        // Centre of the map view in pixels, converted to a coordinate through the map projection.
        // Returns null before the map is ready.
        int x = binding.mapView.getWidth() / 2;
        int y = binding.mapView.getHeight() / 2;
        Point centerPoint = new Point(x, y);

        return googleMap.getProjection().fromScreenLocation(centerPoint);
    }

    private void showProgressBar() {
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    public final void openGoogleMapDirections() {
        Analytics2.logEvent(this, "bike", "direction", "google map");
        LatLng latLng = getTargetLatLng(false, null);
        if (latLng == null) {
            return;
        }

        // Locale.US keeps '.' as the decimal separator in the coordinates. dirflg=w asks for
        // walking directions from the start point to the selected station.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                String.format(Locale.US, "http://maps.google.com/maps?saddr=%f," +
                        "%f&daddr=%f,%f&dirflg=w", latLng.latitude, latLng.longitude,
                        selectedBike.getLatitude(),
                        selectedBike.getLongitude())));
        startActivity(intent);
    }

    private void onDirectionChoice(DialogInterface dialog, int which) {
        if (which == 0) {
            Analytics2.logEvent(this, "bike", "direction", "in app");
            openInAppDirections();
        } else if (which == 1) {
            openGoogleMapDirections();
        } else {
            Analytics2.logEvent(this, "bike", "direction", "street view");
            try {
                // Street view intent pinned to the maps app package. Without an app that resolves
                // it a toast is shown instead, and any other failure shows a generic error.
                Uri uri = Uri.parse(String.format(Locale.US, "google.streetview:cbll=%f,%f",
                        selectedBike.getLatitude(), selectedBike.getLongitude()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.error_no_google_maps, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void openInAppDirections() {
        LatLng latLng = getMapCenter();
        // Start point: lastLocation unless searching from the map, else the map centre. The
        // request is skipped when neither exists.
        if (!searchFromMap && lastLocation != null || latLng != null) {
            NativeAdHelper.showInterstitialIfNeeded(this);
            double startLat = !searchFromMap && lastLocation != null ? lastLocation.getLatitude() : latLng.latitude;
            double startLng = !searchFromMap && lastLocation != null ? lastLocation.getLongitude() : latLng.longitude;
            TrainApi.getBikeDirections(this, startLat + "," + startLng,
                    selectedBike.getLatitude() + "," + selectedBike.getLongitude(), 0, 0, new DirectionsCallback() {
                        @Override
                        public void onFailure() {
                            super.onFailure();
                            runOnUiThread(() -> Toast.makeText(BikeActivity.this, R.string.direction_fail, Toast.LENGTH_LONG).show());
                        }

                        @Override
                        public void onSuccess(List<MapPolyline> list) {
                            super.onSuccess(list);
                            if (isFinishing()) {
                                return;
                            }

                            // An empty route list is reported like a failure.
                            if (list.size() == 0) {
                                runOnUiThread(() -> Toast.makeText(BikeActivity.this, R.string.direction_fail, Toast.LENGTH_LONG).show());
                                return;
                            }

                            runOnUiThread(() -> {
                                if (route != null) {
                                    route.remove();
                                }
                                binding.mapView.getMapAsync(map -> {
                                    googleMap = map;
                                    // Only the first polyline is drawn, decoded with PolyUtil, 8
                                    // px wide in the accent colour. Any previous route was removed
                                    // just before.
                                    route = map.addPolyline(new PolylineOptions()
                                            .addAll(PolyUtil.decode(list.get(0).encodedPolyline))
                                            .width(8.0F)
                                            .color(theme.getAccentColor()));
                                    // Collapses the search button without searching so it does not
                                    // cover the route.
                                    setSearchButtonState(false, true);

                                    // With a GPS start, the camera recentres on the start point;
                                    // with a map-centre start, the camera stays put.
                                    if (!searchFromMap) {
                                        LatLng center = new LatLng(startLat, startLng);
                                        CameraAnimator.animateCamera(BikeActivity.this, googleMap,
                                                CameraUpdateFactory.newLatLngZoom(center, 17.0F));
                                    }
                                });
                                refreshVisibleMarkers();
                            });
                        }
                    });
        }
    }

    public final void refreshVisibleMarkers() {
        if (googleMap == null) {
            return;
        }

        // Only stations inside the visible bounds reach the cluster manager, so clustering covers
        // what is on screen. It is called again on each camera idle.
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        List<BikeModel> temp = new ArrayList<>();
        for (BikeModel model : bikeList) {
            if (bounds.contains(model.getPosition())) {
                temp.add(model);
            }
        }

        // clusterManager is created in onMapReady and used here unchecked.
        clusterManager.clearItems();
        clusterManager.addItems(temp);
        clusterManager.cluster();
    }

    private void resetPanels() {
        // The lifted my-location button animates back to rest; a button already at rest is shown
        // again 200 ms later.
        if (binding.myLocationButton.getTranslationY() != 0) {
            binding.myLocationButton.animate().translationY(0).setDuration(300).start();
        } else {
            new Handler().postDelayed(binding.myLocationButton::show, 200L);
        }

        binding.directionButton.hide();
        binding.mapView.getMapAsync(this::onMapReadyMoveToLocation);
    }

    private void onMapReadyMoveToLocation(GoogleMap map) {
        if (isFinishing()) {
            return;
        }

        // 200 dp bottom padding matches the list sheet's peek height, so camera targets stay clear
        // of it.
        map.setPadding(0, 0, 0, AppUtils.dpToPixelSize(200F, this));
    }

    private void onMapReadyLoadAndShowAlt(GoogleMap map) {
        if (isFinishing()) {
            return;
        }

        // Padding uses the detail sheet's current height, so it is right only after the sheet has
        // been laid out.
        map.setPadding(0, 0, 0, getDetailBinding.getRoot().getHeight());
    }

    private void onMapReadyCenterSelected(GoogleMap map) {
        googleMap = map;
        CameraAnimator.animateCamera(this, map, CameraUpdateFactory.newLatLngZoom(selectedBike.getPosition(), 17.0F));
    }

    private void onLocationMapReady(GoogleMap map) {
        googleMap = map;
        enableMyLocation(map);
    }

    private void onMapReadyCenterLast(GoogleMap map) {
        googleMap = map;
        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        CameraAnimator.animateCamera(this, googleMap, CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
        showDetailPanel(false, true, true, null);
    }

    private void onMapReadyCurrentLocation(GoogleMap map) {
        if (isFinishing()) {
            return;
        }

        // Used after a cached location is found for a search request: hide the locating badge,
        // centre at zoom 17 and search.
        binding.locatingView.setVisibility(View.GONE);
        googleMap = map;
        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        CameraAnimator.animateCamera(this, googleMap, CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
        showDetailPanel(false, true, true, null);
    }

    private void onMapReadyCenterLocation(GoogleMap map) {
        googleMap = map;
        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        CameraAnimator.animateCamera(this, googleMap, CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
        showDetailPanel(false, true, true, null);
    }

    private void onMapReadyCenterSavedLocation(GoogleMap map) {
        googleMap = map;
        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        CameraAnimator.animateCamera(this, googleMap, CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
        showDetailPanel(false, true, true, null);
    }

    private void onMapReadyMoveTo(LatLng latLng, GoogleMap map) {
        googleMap = map;
        CameraAnimator.animateCamera(this, map, CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
    }

    private void onLastLocationLoaded(Task<Location> task) {
        // GPS-off path. The chain is the cached fix, then the coordinates stored under
        // pref_last_bike_lat/lng (used only when both are non-zero), then the area's city centre.
        // lastLocation always ends non-null, so the search can run.
        if ((lastLocation = (Location) task.getResult()) == null) {
            float lat = PrefUtil.getFloat(this, "pref_last_bike_lat", 0.0F);
            float lng = PrefUtil.getFloat(this, "pref_last_bike_lng", 0.0F);
            if (lat != 0.0F && lng != 0.0F) {
                lastLocation = new Location("dummyProvider");
                lastLocation.setLatitude(lat);
                lastLocation.setLongitude(lng);
            }
            if (lastLocation == null) {
                useLastKnownLocation();
            }
        }
        binding.locatingView.setVisibility(View.GONE);
        showDetailPanel(false, true, true, null);
    }

    private void onLocationForSearch(Task<Location> task) {
        if ((lastLocation = (Location) task.getResult()) == null) {
            // No cached fix: start live updates, which also arm the timeout.
            startLocationUpdates();
        } else {
            // Marks the fix as done so a pending timeout from an earlier request returns early.
            needLocationUpdate = false;
            binding.mapView.getMapAsync(this::onMapReadyCurrentLocation);
        }
    }

    private void onLocationTimeout() {
        // A fix already arrived, or this timeout already ran.
        if (!needLocationUpdate) {
            return;
        }
        needLocationUpdate = false;
        if (isFinishing()) {
            return;
        }

        if (locationProvider != null) {
            locationProvider.removeLocationUpdates(locationCallback);
            // Stops the live request and falls back to the cached location.
            locationProvider.getLastLocation().addOnCompleteListener(this::onLocationTimeoutResult);
        }
    }

    private void onLocationTimeoutResult(Task<Location> task) {
        // Fallback chain after a timeout: cached fix, then stored coordinates. Unlike
        // onLastLocationLoaded, there is no city-centre step; with nothing found the screen drops
        // to manual map search and reports a GPS error.
        if ((lastLocation = (Location) task.getResult()) != null) {
            binding.mapView.getMapAsync(this::onMapReadyCenterLocation);
        } else {
            float lat = PrefUtil.getFloat(this, "pref_last_bike_lat", 0.0F);
            float lng = PrefUtil.getFloat(this, "pref_last_bike_lng", 0.0F);
            if (lat != 0.0F && lng != 0.0F) {
                lastLocation = new Location("dummyProvider");
                lastLocation.setLatitude(lat);
                lastLocation.setLongitude(lng);
            }
            if (lastLocation != null) {
                binding.mapView.getMapAsync(this::onMapReadyCenterSavedLocation);
            } else {
                binding.searchButton.setVisibility(View.VISIBLE);
                setSearchButtonState(true, true);
                updateMapListeners();
                moveToDefaultCity(true);
                Toast.makeText(this, R.string.gps_error, Toast.LENGTH_SHORT).show();
            }
        }
        binding.locatingView.setVisibility(View.GONE);
    }

    public final void setupBottomSheets() {
        detailSheet = BottomSheetBehavior.from(getDetailBinding.getRoot());
        {
            // A peek height of 0 and hideable start the detail sheet fully hidden until a station
            // is selected.
            detailSheet.setPeekHeight(0);
            detailSheet.setHideable(true);
            detailSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            detailSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Any drag snaps the detail sheet back to expanded, so only code can close it
                    // (back press or collapseBikeSheet).
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        detailSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
        }

        binding.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once, after the first layout, when heights are known. The list sheet fills
                // the map height minus the status bar, the search card and 16 dp of margin.
                binding.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listBinding.getRoot().getLayoutParams().height = binding.mapView.getHeight()
                        - AppUtils.getStatusBarHeight(BikeActivity.this)
                        - searchBinding.searchCard.getHeight()
                        - AppUtils.dpToPixelSize(16f, BikeActivity.this);
                listBinding.getRoot().requestLayout();
            }
        });

        listSheet = BottomSheetBehavior.from(listBinding.getRoot());
        {
            // 200 dp peek, the same value onMapReadyMoveToLocation uses for map padding.
            listSheet.setPeekHeight(AppUtils.dpToPixelSize(200f, this));
            listSheet.setHideable(true);
            listSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        getDetailBinding.getRoot().setBackgroundColor(theme.getPrimaryDark());
        getDetailBinding.headerView.setBackgroundResource(theme.getSelectableBgWithBg());

        getDetailBinding.favoriteButton.setImageDrawable(AppUtils.createSimpleSelector(
                AppUtils.getTintedDrawable(this, R.drawable.ic_favorite_black_24dp, theme.getIconTint()),
                AppUtils.getTintedDrawable(this, R.drawable.ic_favorite_black_24dp, theme.getAccentColor())));
        getDetailBinding.favoriteButton.setBackgroundResource(theme.getSelectableBgBorderless());

        getDetailBinding.nameText.setTextColor(theme.getWindowBackground());
        getDetailBinding.distanceText.setCompoundDrawablesWithIntrinsicBounds(
                AppUtils.getTintedDrawable(this, R.drawable.ic_place_black_16dp, theme.getDividerOverlay()),
                null, null, null);
        getDetailBinding.distanceText.setTextColor(theme.getDividerOverlay());
        getDetailBinding.updateTimeText.setBackgroundResource(theme.getSelectableBgWhite());
        getDetailBinding.updateTimeText.setCompoundDrawablesWithIntrinsicBounds(
                AppUtils.getTintedDrawable(this, R.drawable.ic_refresh_black_16dp, theme.getDividerOverlay()),
                null, null, null);
        getDetailBinding.updateTimeText.setTextColor(theme.getDividerOverlay());

        getDetailBinding.walkTimeText.setTextColor(theme.getDividerOverlay());
        getDetailBinding.noticeText.setCompoundDrawablesWithIntrinsicBounds(
                AppUtils.getTintedDrawable(this, R.drawable.ic_error_black_16dp, theme.getDividerOverlay()),
                null, null, null);
        getDetailBinding.noticeText.setTextColor(theme.getDividerOverlay());

        getDetailBinding.availableBikesLabel.setTextColor(theme.getAccentColor());
        getDetailBinding.availableBikesLabel.setCompoundDrawablesWithIntrinsicBounds(
                AppUtils.getTintedDrawable(this, R.drawable.ic_directions_bike_accent_16dp, theme.getAccentColor()),
                null, null, null);
        getDetailBinding.availableBikesText.setTextColor(theme.getAccentColor());

        getDetailBinding.emptySpacesLabel.setCompoundDrawablesWithIntrinsicBounds(
                AppUtils.getTintedDrawable(this, R.drawable.ic_local_parking_black_16dp, theme.getDividerOverlay()),
                null, null, null);
        getDetailBinding.emptySpacesLabel.setTextColor(theme.getDividerOverlay());
        getDetailBinding.emptySpacesText.setTextColor(theme.getElevationMax());

        listBinding.getRoot().setBackgroundColor(theme.getPrimaryDark());
        listBinding.headerView.setBackgroundResource(theme.getSelectableBgWithBg());
        listBinding.titleText.setTextColor(theme.getDividerOverlay());
        listBinding.titleText.setCompoundDrawablesWithIntrinsicBounds(
                AppUtils.getTintedDrawable(this, R.drawable.ic_near_me_black_16dp, theme.getDividerOverlay()),
                null, null, null);

        listBinding.availableBikesLabel.setTextColor(theme.getAccentColor());
        listBinding.availableBikesLabel.setCompoundDrawablesWithIntrinsicBounds(
                AppUtils.getTintedDrawable(this, R.drawable.ic_directions_bike_accent_16dp, theme.getAccentColor()),
                null, null, null);
        listBinding.emptySpacesLabel.setTextColor(theme.getDividerOverlay());
        listBinding.emptySpacesLabel.setCompoundDrawablesWithIntrinsicBounds(
                AppUtils.getTintedDrawable(this, R.drawable.ic_local_parking_black_16dp, theme.getDividerOverlay()),
                null, null, null);

        // Stable ids let the item animator match rows across refreshes (see
        // BikeAdapter.getItemId).
        bikeAdapter = new BikeAdapter();
        listBinding.recyclerView.setHasFixedSize(true);
        listBinding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        listBinding.recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(this));
        listBinding.recyclerView.setAdapter(bikeAdapter);
        listBinding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(BikeActivity.this);
                edgeEffect.setColor(theme.getAccentColor());
                return edgeEffect;
            }
        });

        binding.myLocationButton.setOnClickListener(this);
        binding.directionButton.setOnClickListener(this);
        getDetailBinding.favoriteButton.setOnClickListener(this);
        getDetailBinding.updateTimeText.setOnClickListener(this);
        getDetailBinding.headerView.setOnClickListener(this);

        getDetailBinding.favoriteButton.setOnLongClickListener(this::onFavoriteLongClick);
        // A long press on the list header scrolls back to the first station.
        listBinding.headerView.setOnLongClickListener(this::onListLongClick);
    }

    private boolean onFavoriteLongClick(View view) {
        showSortDialog();
        return true;
    }

    private boolean onListLongClick(View view) {
        listBinding.recyclerView.smoothScrollToPosition(0);
        return true;
    }

    public final void updateCollectionState() {
        if (selectedBike == null) {
            return;
        }

        // The favourite state ignores collectionId: the button is lit when the station is saved in
        // any collection.
        getDetailBinding.favoriteButton
                .setActivated(LitePal.where("stationId = ? and area = ?",
                        selectedBike.getStationId(), Integer.toString(selectedBike.getArea()))
                        .count(BikeCollectionModel.class) > 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupSearch() {
        searchBinding.progressBar.getIndeterminateDrawable().setColorFilter(
                theme.getAccentColor(), PorterDuff.Mode.SRC_IN);

        {
            Drawable subCursor = null;
            try {
                // getTextCursorDrawable exists only from Android Q; on older versions the cursor
                // keeps its default tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    subCursor = searchBinding.searchEditText.getTextCursorDrawable();
                }
                if (subCursor != null) {
                    DrawableCompat.setTint(subCursor, theme.getAccentColor());
                }
            } catch (NoSuchMethodError ignored) {
            }
        }

        searchBinding.searchEditText.setOnTouchListener(this::onSearchTouch);
        searchBinding.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasText = !TextUtils.isEmpty(s);
                searchBinding.clearButton.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);

                // Empty text cancels the visible search state at once and clears the suggestions.
                if (!hasText) {
                    searchBinding.progressBar.setVisibility(View.GONE);
                    searchBinding.backButton.setVisibility(View.VISIBLE);
                    suggestionAdapter.setBikes(new ArrayList<>());
                } else {
                    // Snapshot the text so the delayed search only runs when typing has paused
                    String text = s.toString();
                    new Handler().postDelayed(() -> searchWith(text), 500L);
                }
            }

            private void searchWith(String text) {
                if (isFinishing()) {
                    return;
                }

                // The search runs only if the field still holds this exact text 500 ms later, so a
                // burst of typing sends only the last value.
                if (searchBinding.searchEditText.getText().toString().equals(text)) {
                    searchStations(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchBinding.clearButton.setOnClickListener(this::onClearSearchClick);
        searchBinding.backButton.setOnClickListener(this::onBackClick);

        setupSuggestions();
    }

    private boolean onSearchTouch(View v, MotionEvent event) {
        showSearchBar();
        // Returning false lets the touch continue, so the field still focuses and places the
        // cursor.
        return false;
    }

    private void onClearSearchClick(View view) {
        searchBinding.searchEditText.setText(null);
    }

    private void onBackClick(View view) {
        // The back arrow follows the same layered close order as the system back key.
        onBackPressed();
    }

    public final void setupSuggestions() {
        suggestionAdapter = new BikeSearchAdapter(this);
        suggestionAdapter.setItemClickListener(this::onSuggestionSelected);

        searchBinding.suggestionList.setHasFixedSize(true);
        searchBinding.suggestionList.setItemAnimator(new DefaultItemAnimator());
        searchBinding.suggestionList.setLayoutManager(new NpaLinearLayoutManager(this));
        searchBinding.suggestionList.setAdapter(suggestionAdapter);
        searchBinding.suggestionList.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(BikeActivity.this);
                edgeEffect.setColor(theme.getAccentColor());
                return edgeEffect;
            }
        });
    }

    private void onSuggestionSelected(BikeModel model) {
        Analytics2.logEvent(this, "bike", "suggestion", model.getArea() + ", " + model.getTitle());
        if (route != null) {
            route.remove();
            route = null;
            refreshVisibleMarkers();
        }
        // Camera moves to the picked station at once, or once the map arrives.
        LatLng latLng = new LatLng(model.getLatitude(), model.getLongitude());
        if (googleMap != null) {
            CameraAnimator.animateCamera(this, googleMap, CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
        } else {
            binding.mapView.getMapAsync(map -> onMapReadyMoveTo(latLng, map));
        }
        selectedArea = model.getArea();
        stationId = model.getStationId();
        // walkLatLng makes the next walk-time lookup start from this station, and searchFromMap
        // makes later searches use the map centre.
        walkLatLng = latLng;
        needAutoMove = true;
        searchFromMap = true;
        // Collapses the search button and then searches around the picked model's coordinate,
        // because getTargetLatLng prefers a given bike.
        showDetailPanel(false, true, true, model);
        hideSearchBar();
    }

    public final void searchStations(String text) {
        LatLng latLng = getMapCenter();
        // Same start-point rule as openInAppDirections: lastLocation unless searchFromMap, else
        // the map centre. Nothing runs when neither is available.
        if (!searchFromMap && lastLocation != null || latLng != null) {
            // Empty text only resets the progress UI and makes sure the suggestion ad is
            // requested.
            if (TextUtils.isEmpty(text)) {
                searchBinding.progressBar.setVisibility(View.GONE);
                searchBinding.backButton.setVisibility(View.VISIBLE);
                if (NativeAdHelper.isAdEnabled(this) && detailAd == null) {
                    loadDetailAd();
                }
                return;
            }

            searchBinding.progressBar.setVisibility(View.VISIBLE);
            searchBinding.backButton.setVisibility(View.INVISIBLE);
            double latitude = !searchFromMap && lastLocation != null ? lastLocation.getLatitude() : latLng.latitude;
            double longitude = !searchFromMap && lastLocation != null ? lastLocation.getLongitude() : latLng.longitude;
            TrainApi.searchBikeStations(this, text, latitude, longitude, new SearchCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    if (isFinishing()) {
                        return;
                    }

                    runOnUiThread(() -> {
                        searchBinding.progressBar.setVisibility(View.GONE);
                        searchBinding.backButton.setVisibility(View.VISIBLE);
                        Toast.makeText(BikeActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onSuccess(List<BikeModel> list) {
                    super.onSuccess(list);
                    if (isFinishing()) {
                        return;
                    }

                    runOnUiThread(() -> {
                        // A reply for text that has since changed is dropped, so slow responses
                        // cannot overwrite newer suggestions.
                        if (!searchBinding.searchEditText.getText().toString().equals(text)) {
                            return;
                        }

                        searchBinding.progressBar.setVisibility(View.GONE);
                        searchBinding.backButton.setVisibility(View.VISIBLE);
                        suggestionAdapter.setBikes(list);
                    });
                }
            });
        }
    }

    /**
     * Rows in the collection dialog: one per collection, with a radio-style checked mark for
     * selectedCollection, plus a trailing add row.
     */
    public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final int TYPE_ITEM;
        public final int TYPE_ADD;

        public CollectionAdapter() {
            TYPE_ITEM = 1;
            TYPE_ADD = 2;
        }

        @Override
        public int getItemCount() {
            return collections.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 is the extra last position (index equal to collections.size()). With 3
            // collections, positions 0 to 2 are items and position 3 is the add button.
            return position >= collections.size() ? 2 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            if (itemViewType == 1) {
                CollectionViewHolder viewHolder = (CollectionViewHolder) holder;
                viewHolder.binding.checkedText.setText(collections.get(position).Name);
                viewHolder.binding.checkedText.setChecked(position == selectedCollection);
                // State list: checked rows tint the check mark with the accent colour, others
                // grey.
                int[][] states = {{android.R.attr.state_checked}, new int[0]};
                int[] colors = {theme.getAccentColor(), ContextCompat.getColor(BikeActivity.this, R.color.grey_600)};
                viewHolder.binding.checkedText.setCheckMarkTintList(new ColorStateList(states, colors));
            } else if (itemViewType == 2) {
                ImageView iconView = ((AddViewHolder) holder).binding.iconView;
                iconView.setImageDrawable(AppUtils.getTintedDrawable(BikeActivity.this, R.drawable.ic_add_24dp,
                        theme.getAccentColor()));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_precious, parent, false);
                return new CollectionViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_precious_add, parent, false);
            return new AddViewHolder(view);
        }

        public class AddViewHolder extends RecyclerView.ViewHolder {
            public AddItemBinding binding;

            private void onAddClick(View view) {
                showAddCollectionDialog();
            }

            public AddViewHolder(View view) {
                super(view);
                binding = AddItemBinding.bind(view);
                view.setOnClickListener(this::onAddClick);
            }
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CollectionItemBinding binding;

            @Override
            public void onClick(View view) {
                // A row being removed or rebound has no position, and such clicks are ignored.
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The previously checked row is rebound unchecked before the new index is stored.
                if (selectedCollection >= 0 && selectedCollection < CollectionAdapter.this.getItemCount()) {
                    CollectionAdapter.this.notifyItemChanged(selectedCollection);
                }
                selectedCollection = getBindingAdapterPosition();
                binding.checkedText.setChecked(true);
            }

            public CollectionViewHolder(View view) {
                super(view);
                binding = CollectionItemBinding.bind(view);
                // Made non-clickable and non-focusable so the row view, not the checked text,
                // receives taps.
                binding.checkedText.setClickable(false);
                binding.checkedText.setFocusable(false);
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Nearby list adapter. When ads apply, an ad row is inserted at position 1, and station
     * positions at or after 1 map to bikeList index position - 1.
     */
    public class BikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public BikeAdapter() {
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            // The ad row is added only when there is at least one station.
            return bikeList.size() + (!bikeList.isEmpty() && NativeAdHelper.shouldShowAd(BikeActivity.this, listAd) ? 1 : 0);
        }

        @Override
        public long getItemId(int position) {
            boolean hasAd = NativeAdHelper.shouldShowAd(BikeActivity.this, listAd);
            if (hasAd && position == 1) {
                // Fixed id for the ad row. Station rows use the model's hashCode.
                return 9487L;
            }
            // Example with an ad and 3 stations: position 0 is station 0, 1 is the ad, 2 is
            // station 1, and 3 is station 2.
            return bikeList.get(position - (hasAd && position >= 1 ? 1 : 0)).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            if (NativeAdHelper.shouldShowAd(BikeActivity.this, listAd) && position == 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                BikeViewHolder viewHolder = (BikeViewHolder) holder;
                viewHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                viewHolder.binding.nameText.setTextColor(theme.getWindowBackground());
                viewHolder.binding.distanceText.setTextColor(theme.getDividerOverlay());
                viewHolder.binding.distanceText.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(BikeActivity.this, R.drawable.ic_place_black_16dp,
                                theme.getDividerOverlay()), null, null, null);
                viewHolder.binding.emptySpacesText.setTextColor(theme.getElevationMax());
                viewHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                boolean hasAd = NativeAdHelper.shouldShowAd(BikeActivity.this, listAd);
                BikeModel model = bikeList.get(position - (hasAd && position >= 1 ? 1 : 0));
                // Same naming rule as the detail sheet: English name outside Chinese locales when
                // one exists.
                viewHolder.binding.nameText.setText(!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.getNameEn())
                        ? model.getNameEn() : model.getNameZh());
                // The distance comes from the model and is formatted the same way as
                // updateDetailPanel: below 1000 in meters, else whole kilometres by integer
                // division.
                int distance = model.getDistance();
                if (distance < 1000) {
                    viewHolder.binding.distanceText.setText(getString(R.string.meter, distance));
                } else {
                    viewHolder.binding.distanceText.setText(getString(R.string.kilometer, distance / 1000));
                }
                viewHolder.binding.availableBikesText.setText(String.format(Locale.getDefault(), "%d",
                        model.getAvailableBikes()));
                viewHolder.binding.availableBikesText.setTextColor(theme.getAccentColor());
                viewHolder.binding.emptySpacesText.setText(String.format(Locale.getDefault(), "%d",
                        model.getEmptySpaces()));
            } else {
                AdViewHolder viewHolder = (AdViewHolder) holder;
                AdBikeItemBinding adBinding = viewHolder.binding;
                FixedNativeAdView adView = adBinding.nativeAdView;
                RoundFrameLayout mediaLayout = adBinding.mediaLayout;
                TextView headlineText = adBinding.headlineText;
                TextView callToActionText = adBinding.callToActionText;
                ImageView iconView = adBinding.iconView;
                AdChoicesView adChoicesView = adBinding.adChoicesView;
                // The body text slot is passed as null, so only the headline, call to action,
                // media, icon and ad choices are bound.
                NativeAdHelper.bindNativeAd(listAd, adView, mediaLayout, headlineText, null, callToActionText,
                        iconView, adChoicesView);
                viewHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                viewHolder.binding.headlineText.setTextColor(theme.getWindowBackground());
                viewHolder.binding.callToActionText.setTextColor(theme.getElevationMax());
                viewHolder.binding.callToActionText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        AppUtils.getTintedDrawable(BikeActivity.this, R.drawable.ic_keyboard_arrow_right_black_24dp,
                                theme.getElevationMax()), null);
                viewHolder.binding.bodyText.setTextColor(theme.getElevationMax());
                viewHolder.binding.iconView.setBackgroundColor(theme.getSurfaceAlt());
                viewHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new BikeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bike, parent,
                        false));
            }
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bike_ad, parent,
                    false));
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            public AdBikeItemBinding binding;

            public AdViewHolder(View view) {
                super(view);
                binding = AdBikeItemBinding.bind(view);
            }
        }

        public class BikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public StationItemBinding binding;

            @Override
            public void onClick(View view) {
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                boolean hasAd = NativeAdHelper.shouldShowAd(BikeActivity.this, listAd);
                BikeModel lastSelect = selectedBike;
                // The ad offset is subtracted the same way as in onBindViewHolder.
                selectedBike = bikeList.get(getBindingAdapterPosition()
                        - (hasAd && getBindingAdapterPosition() >= 1 ? 1 : 0));
                if (route != null) {
                    route.remove();
                    route = null;
                    refreshVisibleMarkers();
                }
                Analytics2.logEvent(BikeActivity.this, "bike", "nearby",
                        selectedBike.getArea() + ", " + selectedBike.getNameZh());
                // needAutoMove stops the upcoming camera idle from expanding the search button.
                needAutoMove = true;
                CameraAnimator.animateCamera(BikeActivity.this, googleMap,
                        CameraUpdateFactory.newLatLngZoom(selectedBike.getPosition(), 17.0F));
                updateDetailPanel(true);
                updateMarkerIcons(lastSelect);
            }

            public BikeViewHolder(View view) {
                super(view);
                binding = StationItemBinding.bind(view);
                itemView.setOnClickListener(this);
            }
        }
    }

    /**
     * Renders stations with count-labelled bitmaps and highlights the selected one.
     */
    public class BikeClusterRenderer extends DefaultClusterRenderer<BikeModel> {
        public BikeClusterRenderer() {
            // Reads the googleMap and clusterManager fields, so onMapReady assigns both before
            // this renderer is constructed.
            super(BikeActivity.this.getApplicationContext(), googleMap, clusterManager);
        }

        @Override
        public boolean shouldRenderAsCluster(Cluster cluster) {
            // Groups of 5 or fewer stations are drawn as individual markers; only 6 or more merge
            // into a cluster.
            return cluster.getSize() > 5;
        }

        @Override
        public void onBeforeClusterItemRendered(BikeModel model, MarkerOptions markerOptions) {
            boolean isSelected = selectedBike != null && selectedBike.equals(model);
            // Uses the same key format as updateMarkerIcons ("true"/"false", bike count, optional
            // "v2"), so both paths share cached bitmaps.
            String iconName = new StringBuilder().append(isSelected).append(Integer.toString(model.getAvailableBikes()))
                    .append(model.isV2() ? "v2" : "").toString();
            Bitmap bitmap = cache.get(iconName);
            if (bitmap == null) {
                bitmap = selectedBike != null && selectedBike.equals(model)
                        ? AppUtils.createIconBitmap(BikeActivity.this, model.isV2() ? 2131231220 : 2131231221,
                        Integer.toString(model.getAvailableBikes()), true)
                        : AppUtils.createIconBitmap(BikeActivity.this, model.isV2() ? 2131231219 : 2131231218,
                        Integer.toString(model.getAvailableBikes()), false);
                cache.put(iconName, bitmap);
            }
            markerOptions.position(model.getPosition()).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            // The selected station is raised to z-index 100 when first rendered, matching what
            // updateMarkerIcons sets later.
            markerOptions.zIndex(isSelected ? 100.0F : 0.0F);
        }
    }
}
