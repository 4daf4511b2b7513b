package eldevik.busplus;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.ViewPagerBottomSheetBehavior;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.NearestStopModel;
import eldevik.busplus.models.PredictionModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import org.litepal.LitePal;

// Map screen with place search, saved home/work addresses, nearby stops and directions.
public class AddressSearchFragment extends BaseFragment implements PageListener, TextView.OnEditorActionListener, TextWatcher {

    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";

    private static final int REQUEST_LOGIN = 100;

    private static final int REQUEST_LOCATION_PERMISSION = 401;

    private static final int REQUEST_ENABLE_GPS = 402;

    private static final int REQUEST_HOME_ADDRESS = 200;

    private static final int REQUEST_WORK_ADDRESS = 201;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final List<MapPolyline> routes = new ArrayList<>();

    public final List<MapCircleOverlay> overlays = new ArrayList<>();

    public final List<MapMarker> allRouteRows = new ArrayList<>();

    public LruBitmapCache<String, Bitmap> bitmapCache;

    public LinkedHashMap<String, List<NearestStopModel>> stopsByRoute = new LinkedHashMap<>();

    public String lastQuery;

    public List<PredictionModel> placePredictions = new ArrayList<>();

    public SearchBinding binding;

    public MainActivity mainActivity;

    public AddressModel homeAddress;

    public AddressModel destinationAddress;

    public PredictionModel originModel;

    public PredictionModel destinationModel;

    public MapMarker destinationMarker;

    public boolean autoZoom = true;

    public String selectedRoute;

    public int selectedPosition = -1;

    public Calendar calendar = Calendar.getInstance();

    public Drawable flagDrawable;

    public PredictionAdapter predictionAdapter;

    public boolean adsEnabled;

    public NativeAd bottomNativeAd;

    public SearchPanelLayout panelHelper;

    public MapLayout mapHelper;

    public ThemeHelper.ThemeStyle callback;

    public LocationClient2 mapController;

    public DirectionsAdapter nearbyAdapter;

    public DirectionStepAdapter nearbyAdapter2;

    public ResultsAdapter routeAdapter;

    public BottomSheetBehavior<View> bottomSheetBehavior;

    public BottomSheetBehavior<View> routeSheetBehavior;

    public ResultLayout bottomBinding;

    public ViewPagerBottomSheetBehavior<View> pagerSheetBehavior;

    public LetterPagerAdapter pagerAdapter;

    public PlacesClient placesClient;

    public AutocompleteSessionToken sessionToken;

    public Location currentLocation;

    public boolean isAdShown;

    /**
     * When the location is already known it becomes the origin and directions are requested right
     * away. Otherwise a fix is requested, and the result is stored as the destination model and
     * the display is refreshed.
     */
    public final void setOriginToCurrentLocation() {
        if (currentLocation != null) {
            originModel = new PredictionModel();
            originModel.name = getString(R.string.my_location);
            originModel.description = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
            originModel.lat = currentLocation.getLatitude();
            originModel.lng = currentLocation.getLongitude();
            requestDirections();
        } else {
            LocationHelper.requestLocation(getLocationClient(), true, new CurrentLocationCallback() {
                @Override
                public void onLocation(Location location) {
                    // The callback can arrive after the fragment has been detached; in that case
                    // getString and the view updates would fail, so it returns early.
                    if (!isAdded()) {
                        return;
                    }

                    setCurrentLocation(AddressSearchFragment.this, location);
                    setDestinationModel(AddressSearchFragment.this, new PredictionModel());
                    getDestinationModel(AddressSearchFragment.this).name = getString(R.string.my_location);
                    getDestinationModel(AddressSearchFragment.this).description = location.getLatitude() + "," + location.getLongitude();
                    getDestinationModel(AddressSearchFragment.this).lat = location.getLatitude();
                    getDestinationModel(AddressSearchFragment.this).lng = location.getLongitude();
                    refreshDisplay(AddressSearchFragment.this);
                }

                @Override
                public void onError() {
                    Toast.makeText(context, R.string.gps_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void showLocationSheet(final LatLng latLng, PredictionModel predictionModel, boolean hasListOffset) {
        originModel = new PredictionModel();
        originModel.lat = latLng.latitude;
        originModel.lng = latLng.longitude;
        destinationModel = predictionModel;

        // The sheet transition below runs only when hasListOffset is false. When it is true, only
        // the origin and destination models are updated.
        if (!hasListOffset) {
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            pagerSheetBehavior.setHideable(true);
            pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            routeSheetBehavior.setHideable(true);
            routeSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            setBottomSheetVisible(false);
            // The search bar slides up by the bottom panel's height while the panel slides in to
            // 0. Both animations last 300 ms.
            binding.searchBar.animate().translationY(-binding.bottomPanel.getHeight()).setDuration(300).start();
            binding.bottomPanel.setActivated(true);
            binding.bottomPanel.animate().translationY(0).setDuration(300).start();
            binding.routeHeader.setTranslationY(AppUtils.dpToPx(196, context));
            binding.stopsGroup.setVisibility(View.GONE);
            AppUtils.setStatusBarColor(mainActivity, 0);
            updateSheets(false);
            calendar = Calendar.getInstance();
            originModel.name = getString(R.string.my_location);
            originModel.description = originModel.lat + "," + originModel.lng;
            binding.originText.setText(originModel.name);
            binding.destinationText.setText(destinationModel.name);
            loadInterstitialAd(true);

            // A destination whose latitude or longitude is zero counts as having no coordinates,
            // so its location is fetched from Places by place_id instead.
            if (destinationModel.lat != 0 && destinationModel.lng != 0) {
                showInterstitialThen(false);
                requestDirections();
            } else {
                if (placesClient == null) {
                    placesClient = Places.createClient(context);
                }

                // One session token is shared by the autocomplete and fetchPlace calls so that
                // they are grouped into the same Places session.
                if (sessionToken == null) {
                    sessionToken = AutocompleteSessionToken.newInstance();
                }

                // Only LAT_LNG is requested, so the fetched place carries coordinates and little
                // else.
                List<Place.Field> placeFields = Collections.singletonList(Place.Field.LAT_LNG);
                FetchPlaceRequest request = FetchPlaceRequest.builder(predictionModel.place_id, placeFields)
                        .setSessionToken(sessionToken)
                        .build();
                placesClient.fetchPlace(request)
                        .addOnSuccessListener(response -> onPlaceFetched(response))
                        .addOnFailureListener(e -> showLoadError(e));
            }
        }
    }

    public final boolean openDirections() {
        try {
            List<NearestStopModel> list = stopsByRoute.get(selectedRoute);
            if (list != null) {
                // The stop is picked by the current tab index of the pager, so the pager pages
                // must line up with the stop list for the selected route.
                NearestStopModel stop = list.get(getCurrentTabIndex());
                // The coordinates are formatted with the default locale. dirflg=w asks for walking
                // directions to the stop.
                String navigateUri = String.format(Locale.getDefault(), "http://maps.google.com/maps?daddr=%f,%f&dirflg=w", stop.latitude, stop.longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigateUri));
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_LOGIN) {
            // is login result
            if (AppUtils.isLoggedIn(context)) {
                mainActivity.restoreSession();
            }
        } else if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // success, get current location
                binding.mapView.getMapAsync(hv -> configureMap(hv));
                loadCurrentLocation();
            } else {
                // failed
                // check if we have origin flag
                if (originModel == null) {
                    setLocationStatus(-2);
                }

                Toast.makeText(context, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_ENABLE_GPS) {
            if (LocationHelper.isGpsEnabled(context)) {
                // After GPS is enabled, the location is reloaded only if stops are already loaded
                // and the panel is not visible. In onResume the condition is the reverse.
                if (!stopsByRoute.isEmpty() && panelHelper.panelView.getVisibility() != View.VISIBLE) {
                    loadCurrentLocation();
                }
            } else {
                if (originModel == null) {
                    setLocationStatus(-1);
                }

                Toast.makeText(context, R.string.gps_not_open_nearby_title, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_HOME_ADDRESS || requestCode == REQUEST_WORK_ADDRESS) {
            // The result must be OK and carry an "addressModel" JSON extra that parses to a
            // non-null model. If any of these fails, a generic error toast is shown. A cancelled
            // result shows nothing.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("addressModel")) {
                        String json = data.getStringExtra("addressModel");
                        GsonHelper gson = new GsonHelper();
                        AddressModel addressModel = gson.fromJson(json, AddressModel.class);

                        if (addressModel != null) {
                            boolean isHomeAddress = requestCode == REQUEST_HOME_ADDRESS;

                            // A REQUEST_WORK_ADDRESS result is stored in destinationAddress.
                            if (isHomeAddress) {
                                homeAddress = addressModel;
                            } else {
                                destinationAddress = addressModel;
                            }

                            if (predictionAdapter != null) {
                                predictionAdapter.notifyDataSetChanged();
                            }

                            PredictionModel predictionModel = new PredictionModel();
                            predictionModel.name = isHomeAddress ? getString(R.string.prediction_home) : getString(R.string.prediction_work);
                            predictionModel.description = addressModel.address;
                            predictionModel.place_id = addressModel.placeId;
                            predictionModel.lat = addressModel.lat;
                            predictionModel.lng = addressModel.lng;
                            // The chosen address is selected at once as a prediction, using its
                            // place id and coordinates.
                            selectPrediction(predictionModel, false);
                            return;
                        }
                    }
                }

                Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A retained binding is reused, and its root is detached from any old parent first,
        // because a view that still has a parent cannot be added to the new container.
        if (binding != null) {
            // The flag makes onViewCreated return early, so theme and map state are not applied a
            // second time to a reused view.
            adsEnabled = true;

            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }

            return binding.getRoot();
        } else {
            binding = SearchBinding.inflate(inflater, container, false);
            panelHelper = binding.panelLayout;
            mapHelper = binding.mapLayout;
            bottomBinding = binding.bottomLayout;
        }

        return binding.getRoot();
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
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The action is handled for the search IME action, for a search or enter key, or when no
        // key event comes with a non-search action. Everything else goes back to the system.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && event != null && event.getKeyCode() != KeyEvent.KEYCODE_SEARCH && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        AppUtils.hideKeyboard((Activity) context);
        String q = binding.searchInput.getText().toString();
        // Searching is skipped for an empty query and for one equal to the last successful query,
        // so repeated enter presses do not refetch.
        if (!TextUtils.isEmpty(q) && !q.equals(lastQuery)) {
            searchPredictions(q);
        }
        return true;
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
    public void onPause() {
        try {
            binding.mapView.onPause();
        } catch (Exception ignored) {
        }

        // Location updates stop while the fragment is paused. The lifecycle calls on the map view
        // are wrapped because the view may not be usable at that point.
        LocationHelper.stopUpdates(getLocationClient());
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 400 is handled here, while the fallback request below uses
        // REQUEST_LOCATION_PERMISSION (401), whose result comes back through onActivityResult.
        if (requestCode == 400) {
            PermissionHelper.handleResult(permissions, grantResults, mainActivity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    binding.mapView.getMapAsync(hv -> renderMap(AddressSearchFragment.this, hv));
                }

                @Override
                public void onRationale() {
                    super.onRationale();
                    // check if we have destination flag
                    if (getDestinationModel(AddressSearchFragment.this) == null) {
                        setListOffset(AddressSearchFragment.this, -2);
                    }

                    PermissionHelper.requestPermission(getMainActivity(AddressSearchFragment.this), AddressSearchFragment.this, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION_PERMISSION, (dialog, which) -> showPermissionFailed(dialog, which));
                }

                @Override
                public void onDenied() {
                    super.onDenied();

                    // check if we have destination flag
                    if (getDestinationModel(AddressSearchFragment.this) == null) {
                        setListOffset(AddressSearchFragment.this, -2);
                    }

                    Toast.makeText(context, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                }

                private void showPermissionFailed(DialogInterface dialog, int which) {
                    Toast.makeText(context, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(context, "Stop Map Screen");

        try {
            binding.mapView.onResume();
        } catch (Exception ignored) {
        }

        // The status bar is set to colour 0 only when an origin exists and no ad was just shown.
        // The flag is then reset, so it affects this one resume only.
        if (originModel != null && !isAdShown) {
            AppUtils.setStatusBarColor(mainActivity, 0);
        } else {
            AppUtils.setStatusBarColor(mainActivity, 1023412248);
        }

        isAdShown = false;

        if (destinationModel == null) {
            binding.searchInput.setText(null);
        }

        binding.emptyView.setVisibility(View.GONE);
        binding.loadingView.setVisibility(View.GONE);
        ThemeHelper.ThemeStyle currentTheme = ThemeHelper.getThemeStyle(context);
        if (!currentTheme.equals(callback)) {
            callback = currentTheme;
            applyTheme();
            binding.mapView.getMapAsync(hv -> applyMapSettings(hv));
            refreshMapStyle();

            if (nearbyAdapter2 != null) {
                nearbyAdapter2.notifyDataSetChanged();
            }

            if (nearbyAdapter != null) {
                nearbyAdapter.notifyDataSetChanged();
            }

            if (routeAdapter != null) {
                routeAdapter.notifyDataSetChanged();
            }

            List<String> keyList = new ArrayList<>();
            for (String key : bitmapCache.snapshot().keySet()) {
                // Cached metro bitmaps are dropped on a theme change so the station icons below
                // are rebuilt for the new theme instead of being served from the cache.
                if (key.toLowerCase().startsWith("metro")) {
                    keyList.add(key);
                }
            }

            // Keys are collected into a separate list first so the cache is not modified while its
            // snapshot key set is being iterated.
            for (String key : keyList) {
                bitmapCache.remove(key);
            }

            for (MapMarker marker : allRouteRows) {
                Object tag = marker.getTag();
                if (tag instanceof String) {
                    String text = (String) tag;
                    if (!TextUtils.isEmpty(text) && text.startsWith("Metro")) {
                        try {
                            // The tag holds the prefix "Metro" followed by the station text;
                            // substring(5) strips those five characters, so "MetroA1" becomes
                            // "A1".
                            marker.setIcon(IconFactory.fromBitmap(createStationMarker(((String) tag).substring(5))));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        if (AppUtils.isLoggedIn(context) && (homeAddress == null && destinationAddress == null)) {
            loadSavedAddresses();
        }

        // The prediction list is reloaded from LitePal only when its size differs from the stored
        // row count, so an edit that keeps the count the same is not picked up here.
        if (placePredictions == null || placePredictions.size() != LitePal.count(PredictionModel.class)) {
            placePredictions = LitePal.findAll(PredictionModel.class);

            if (predictionAdapter != null) {
                predictionAdapter.notifyDataSetChanged();
            }
        }

        boolean sortToggle = PrefUtil.getBoolean(context, "pref_stop_routes_sort", false);
        mapHelper.sortToggle.setActivated(sortToggle);

        // The current location loads automatically only when the user is not searching, no origin
        // is set, and both GPS and network location are enabled.
        if (!isSearching() && originModel == null && LocationHelper.isGpsEnabled(context) && LocationHelper.isNetworkEnabled(context)) {
            if (stopsByRoute.isEmpty() || panelHelper.panelView.getVisibility() == View.VISIBLE) {
                loadCurrentLocation();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle means only the map view state below is saved; anything the
        // superclass wrote into outState is discarded.
        outState.clear();

        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);

        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        try {
            binding.mapView.onSaveInstanceState(mapViewBundle);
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
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isSearching()) {
            if (s.toString().length() == 0) {
                binding.clearButton.setVisibility(View.INVISIBLE);
            } else {
                binding.clearButton.setVisibility(View.VISIBLE);
            }
        }

        // The stops update is posted so that it runs after this text change has been fully
        // applied.
        new Handler().post(() -> notifyStopsChanged());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adsEnabled) {
            return;
        }

        applyTheme();
        restoreMapState(savedInstanceState);
    }

    public final void fetchNearbyStops(boolean clear) {
        binding.mapView.getMapAsync(hv -> addStopMarkers(clear, hv));
    }

    public final void clearRoutes() {
        for (MapMarker row : allRouteRows) {
            row.remove();
        }

        allRouteRows.clear();

        for (MapCircleOverlay overlay : overlays) {
            overlay.remove();
        }

        overlays.clear();

        // With no route selected the destination marker is removed. Otherwise it is relabelled,
        // its info window is redrawn if shown, and the route is drawn again.
        if (selectedPosition == -1) {
            if (destinationMarker != null) {
                destinationMarker.remove();
                destinationMarker = null;
            }
        } else {
            if (destinationMarker != null) {
                destinationMarker.setTitle(getString(R.string.direction_dest));

                if (destinationModel != null) {
                    destinationMarker.setSnippet(destinationModel.name);
                }

                // Calling showInfoWindow again refreshes a visible window with the new title and
                // snippet.
                if (destinationMarker.isInfoWindowShown()) {
                    destinationMarker.showInfoWindow();
                }
            }

            binding.mapView.getMapAsync(hv -> drawRouteOnMap(hv));
        }
    }

    public final void loadSavedAddresses() {
        TrainApi.loadAddresses(context, new AddressListener() {
            @Override
            public void onSuccess(List<AddressModel> models) {
                super.onSuccess(models);
                if (!isAdded()) {
                    return;
                }

                // The comparisons are on model.type, so a model whose type is null would throw
                // here.
                for (AddressModel model : models) {
                    if (model.type.equals("home")) {
                        setHomeAddress(AddressSearchFragment.this, model);
                    } else if (model.type.equals("work")) {
                        setDestinationAddress(AddressSearchFragment.this, model);
                    }
                }

                // A missing home or work entry gets a placeholder with the "click to input" text,
                // so both adapter rows always have an address.
                if (getHomeAddress(AddressSearchFragment.this) == null) {
                    setHomeAddress(AddressSearchFragment.this, new AddressModel());
                    getHomeAddress(AddressSearchFragment.this).address = getString(R.string.click_to_input);
                }

                if (getDestinationAddress(AddressSearchFragment.this) == null) {
                    setDestinationAddress(AddressSearchFragment.this, new AddressModel());
                    getDestinationAddress(AddressSearchFragment.this).address = getString(R.string.click_to_input);
                }

                runOnUiThread(() -> refreshAddressAdapter());
            }

            @Override
            public void onFailure() {
                super.onFailure();
                runOnUiThread(() -> showAddressError());
            }

            private void showAddressError() {
                if (!isAdded()) {
                    return;
                }

                Toast.makeText(context, R.string.fetch_address_fail, Toast.LENGTH_SHORT).show();
                setHomeAddress(AddressSearchFragment.this, new AddressModel());
                setDestinationAddress(AddressSearchFragment.this, new AddressModel());
                getHomeAddress(AddressSearchFragment.this).address = getDestinationAddress(AddressSearchFragment.this).address = getString(R.string.click_to_input);

                if (getPredictionAdapter(AddressSearchFragment.this) != null) {
                    getPredictionAdapter(AddressSearchFragment.this).notifyDataSetChanged();
                }
            }

            private void refreshAddressAdapter() {
                // The non-short-circuit & evaluates both sides, which is harmless here because
                // both checks have no side effects.
                if (isAdded() & getPredictionAdapter(AddressSearchFragment.this) != null) {
                    getPredictionAdapter(AddressSearchFragment.this).notifyDataSetChanged();
                }
            }
        });
    }

    public final void annotateSubwaySteps(List<MapPolyline> routeList) {
        for (MapPolyline route : routeList) {
            int size = route.steps.size();

            for (int i = 0; i < size; i++) {
                MapPolyline.RouteStep step = route.steps.get(i);

                // Only non-walking subway steps with a line name are annotated.
                if (!step.travelMode.equals("WALKING") && !TextUtils.isEmpty(step.vehicleType) && step.vehicleType.equals("SUBWAY") && !TextUtils.isEmpty(step.lineName)) {
                    int badgeMode = -1;

                    // The badge mode comes from the line name in Chinese or English, or from the
                    // operator id in lineId. The Taipei names are checked before the Kaohsiung and
                    // Taoyuan names.
                    if (step.lineName.contains("北") || step.lineName.toLowerCase().contains("taipei") || (!TextUtils.isEmpty(step.lineId) && (step.lineId.contains("trtc") || step.lineId.contains("ntmetro")))) {
                        badgeMode = 1;
                    } else if (step.lineName.contains("高雄") || step.lineName.toLowerCase().contains("kaohsiung") || (!TextUtils.isEmpty(step.lineId) && step.lineId.contains("krtco"))) {
                        badgeMode = 6;
                    } else if (step.lineName.contains("桃園") || step.lineName.toLowerCase().contains("taoyuan") || (!TextUtils.isEmpty(step.lineId) && step.lineId.contains("tymetro"))) {
                        badgeMode = 5;
                    }

                    if (badgeMode != -1) {
                        LatLng to = null;

                        // The last step ends at the route destination. Any other subway step ends
                        // at the next step's location only when that next step is not also a
                        // subway ride. Consecutive subway steps get no lookup.
                        if (i == size - 1) {
                            to = route.destination;
                        } else {
                            MapPolyline.RouteStep nextStep = route.steps.get(i + 1);

                            if (TextUtils.isEmpty(nextStep.vehicleType) || !nextStep.vehicleType.equals("SUBWAY")) {
                                to = nextStep.location;
                            }
                        }

                        if (to != null) {
                            step.metro = MetroLookup.lookup(context, badgeMode, step.location, to);
                        }
                    }
                }
            }
        }
    }

    public int getCurrentTabIndex() {
        return mapHelper.tabPager.getCurrentItem();
    }

    public final void searchPredictions(final String query) {
        TrainApi.fetchPredictions(context, query, new PredictionListener() {
            @Override
            public void onSuccess(List<PredictionModel> models) {
                super.onSuccess(models);
                // lastQuery is updated only on success, so a failed query can be retried with the
                // same text.
                setLastQuery(AddressSearchFragment.this, query);
                getPredictions(AddressSearchFragment.this).clear();
                getPredictions(AddressSearchFragment.this).addAll(models);
                runOnUiThread(() -> refreshPredictions());
            }

            @Override
            public void onFailure() {
                super.onFailure();
                runOnUiThread(() -> reportSearchError(query));
            }

            private void reportSearchError(String query) {
                onSearchError(AddressSearchFragment.this, query);
            }

            private void refreshPredictions() {
                if (isAdded() && getPredictionAdapter(AddressSearchFragment.this) != null) {
                    getPredictionAdapter(AddressSearchFragment.this).notifyDataSetChanged();
                }
            }
        });
    }

    public final void fetchAutocomplete(String query) {
        if (!isAdded()) {
            return;
        }

        if (placesClient == null) {
            placesClient = Places.createClient(context);
        }

        if (sessionToken == null) {
            sessionToken = AutocompleteSessionToken.newInstance();
        }

        // Autocomplete results are limited to Taiwan.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setCountry("TW")
                .setSessionToken(sessionToken)
                .setQuery(query)
                .build();

        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(response -> onPredictionsLoaded(query, response))
                .addOnFailureListener(e -> onError(e));
    }

    public final String getPredictionQuery(PredictionModel prediction) {
        // The query prefers place_id, then non-zero coordinates as "lat,lng", then the description
        // text.
        if (!TextUtils.isEmpty(prediction.place_id)) {
            return "place_id:" + prediction.place_id;
        }

        if (prediction.lat != 0 || prediction.lng != 0) {
            return prediction.lat + "," + prediction.lng;
        }

        return prediction.description;
    }

    public final void loadStreetView(final NearestStopModel item) {
        // The URL is used as the cache signature, so each distinct street view URL gets its own
        // cached image.
        ImageLoader.with(context.getApplicationContext()).load(item.streetViewUrl).diskCacheStrategy(CacheStrategy.AUTO).signature(new StreetViewUrlKey(item.streetViewUrl)).listener(new ImageLoadListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, ImageDataSource dataSource, boolean isFirstResource) {
                // The image is shown only while a route is still selected. Returning false lets
                // the loader set the image into the view itself.
                if (TextUtils.isEmpty(getSelectedRoute(AddressSearchFragment.this))) {
                    return false;
                }

                binding.mapView.getMapAsync(hv -> applyStreetViewPadding(hv));
                item.loadStreetViewSucceeded = true;
                binding.streetView.setVisibility(View.VISIBLE);
                return false;
            }

            private void applyStreetViewPadding(MapController hv) {
                // The bottom padding of 328 dp makes room for the street view panel.
                hv.setPadding(AppUtils.dpToPixelSize(16, context), AppUtils.dpToPixelSize(64, context) + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(328, context));
            }
        }).into(binding.streetView);
    }

    @Override
    public void onMapReady(MapController hv) {
        hv.uiSettings().setZoomControlsEnabled(false); // remove zoom controls
        hv.uiSettings().setCompassEnabled(false); // remove compass
        hv.uiSettings().setMyLocationButtonEnabled(false); // remove my location button
        hv.setInfoWindowAdapter(new MarkerInfoWindowAdapter(mainActivity));
        configureMap(hv);

        // The default padding of 64 dp plus the status bar at the top and 256 dp at the bottom is
        // applied only when no origin is set.
        if (originModel == null) {
            hv.setPadding(0, AppUtils.dpToPixelSize(64, context) + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(256, context));
        }

        hv.setStyle(MapStyleFactory.createStroke(LocationHelper.toColor(-1), 7));
        hv.setOnMarkerClickListener(marker -> onMarkerClick(marker));
        hv.setOnMapClickListener(latLng -> onMapClick(latLng));
        hv.setOnMarkerDragEndListener(marker -> onMarkerDragEnd(marker));
        hv.setOnMarkerDragListener(marker -> onMarkerDrag(marker));
        hv.setOnPlaceResultListener(result -> onPlaceResult(result));
    }
}
