package eldevik.busplus;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.ViewPagerBottomSheetBehavior;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.NearestStopModel;
import eldevik.busplus.models.PredictionModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddressSearchFragment extends BaseFragment2 implements MapCallback, TextView.OnEditorActionListener, TextWatcher {

    public LruBitmapCache<String, Bitmap> bitmapCache;

    public String selectedRoute;

    public PredictionAdapter predictionAdapter;

    public String lastQuery;

    public PredictionModel originModel;
    public PredictionModel destinationModel;

    public AddressModel homeAddress;
    public AddressModel workAddress;

    public MapMarker destinationMarker;

    public PlacesClient placesClient;
    public AutocompleteSessionToken sessionToken;

    public MainActivity mainActivity;

    public SearchBinding binding;
    public StopSheetBinding stopBinding;
    public DirectionsSheetBinding bottomBinding;

    public BottomSheetBehavior<View> bottomSheetBehavior;

    public DirectionsAdapter nearbyAdapter;

    public BottomSheetBehavior<View> routeSheetBehavior;

    public ResultsAdapter routeAdapter;

    public ViewPagerBottomSheetBehavior<View> pagerSheetBehavior;

    public LetterPagerAdapter pagerAdapter;

    public DirectionStepAdapter nearbyAdapter2;

    public ThemeHelper.ThemeStyle themeStyle;

    public ActionRunner.Action pendingAction;

    public boolean loaded;

    public NativeAd firstNativeAd;
    public NativeAd homeNativeAd;

    public Location currentLocation;

    public final List<MapMarker> markers = new ArrayList<>();

    public LinkedHashMap<String, List<NearestStopModel>> stopsByRoute = new LinkedHashMap<>();

    public int selectedIndex = -1;

    public boolean pickingOrigin = false;

    public final List<PredictionModel> predictions = new ArrayList<>();

    public int selectedPosition = -1;

    public final List<DirectionRoute> routes = new ArrayList<>();

    public final List<MapPolyline> polylines = new ArrayList<>();

    public final List<MapMarker> routeMarkers = new ArrayList<>();

    /** Whether the chosen time is a departure time (otherwise an arrival time). */
    public boolean isDeparture = true;

    public Calendar calendar = Calendar.getInstance();

    /** Start a search from the current location. */
    private void onLocationClick(View view) {
        // While a search is open, a tap on the location button only clears the search input; the
        // directions flow below runs only when no search is open.
        if (!isSearching()) {
            // When the reset-origin button is showing, the tap is handed to it so both paths share
            // one reset routine.
            if (binding.fromMyLocationButton.getVisibility() == View.VISIBLE) {
                binding.fromMyLocationButton.performClick();
            } else {
                bottomSheetBehavior.s0(true);
                bottomSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);
                pagerSheetBehavior.s0(true);
                pagerSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);
                binding.stopPagerContainer.setVisibility(View.GONE);

                binding.originText.setEnabled(true);
                binding.destinationText.setEnabled(true);
                binding.mapView.whenReady(map -> applyBottomSheetPadding(map));
                // Pushes the action buttons down by 196dp, out of the way of the direction panel.
                binding.actionButtons.setTranslationY(AppUtils.dpToPx(196.0F, activity));

                // Nearby-stop markers are hidden rather than removed, so they stay in the markers
                // list for later reuse.
                for (MapMarker sx : markers) {
                    sx.setVisible(false);
                }

                if (currentLocation != null) {
                    originModel = new PredictionModel();
                    originModel.name = getString(R.string.my_location);
                    // The description holds the raw coordinates as "lat,lng", for example
                    // "25.04,121.56", because a device location has no place text.
                    originModel.description = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                    originModel.lat = currentLocation.getLatitude();
                    originModel.lng = currentLocation.getLongitude();

                    binding.originText.setText(originModel.name);
                    binding.destinationText.setText(null);

                    binding.myLocationIcon.setVisibility(View.VISIBLE);
                    setSwapButtonEnabled(false);

                    // The search card slides up by the panel's height while the panel slides down
                    // to 0, so the two swap places over the same 300ms.
                    binding.searchCard.animate().translationY(-binding.directionPanel.getHeight()).setDuration(300).start();
                    binding.directionPanel.setActivated(true);
                    binding.directionPanel.animate().translationY(0).setDuration(300).start();
                    AppUtils.setStatusBarColor(mainActivity, Color.TRANSPARENT);

                } else {
                    // With no cached location, a fresh fix is requested, and the panel opens only
                    // once it arrives.
                    LocationHelper.getCurrentLocation(getLocationClient(), true, new LocationResultCallback() {
                        @Override
                        public void onLocationError() {
                            Toast.makeText(activity, R.string.gps_error, Toast.LENGTH_SHORT).show();
                            // On failure, whichever sheet was in use before is collapsed back into
                            // view: the stop pager when a route is selected, otherwise the nearby
                            // sheet.
                            if (selectedIndex > -1) {
                                pagerSheetBehavior.y0(BottomSheetBehavior.STATE_COLLAPSED);
                                pagerSheetBehavior.s0(false);
                            } else {
                                bottomSheetBehavior.y0(BottomSheetBehavior.STATE_COLLAPSED);
                                bottomSheetBehavior.s0(false);
                            }
                        }

                        @Override
                        public void onLocationReceived(Location location) {
                            // The callback can arrive after the fragment is detached, and then
                            // getString and the bindings must not be touched.
                            if (!isAdded()) return;
                            currentLocation = location;

                            originModel = new PredictionModel();
                            originModel.name = getString(R.string.my_location);
                            originModel.description = location.getLatitude() + "," + location.getLongitude();
                            originModel.lat = location.getLatitude();
                            originModel.lng = location.getLongitude();

                            binding.originText.setText(originModel.name);
                            binding.destinationText.setText(null);

                            binding.myLocationIcon.setVisibility(View.VISIBLE);
                            setSwapButtonEnabled(false);

                            binding.searchCard.animate().translationY(-binding.directionPanel.getHeight()).setDuration(300).start();
                            binding.directionPanel.setActivated(true);
                            binding.directionPanel.animate().translationY(0).setDuration(300).start();
                            AppUtils.setStatusBarColor(mainActivity, Color.TRANSPARENT);
                        }
                    });
                }
            }

        } else {
            binding.searchInput.setText(null);
        }
    }

    /** Draw a marker for every nearest stop and optionally zoom to them. */
    private void drawNearestStops(boolean shouldZoom, MapController map) {
        // The whole map is cleared, so the marker list and destinationMarker are reset too, to
        // keep them from pointing at removed markers.
        map.clear();
        markers.clear();
        destinationMarker = null;
        if (destinationModel != null) {
            drawDestinationMarker(shouldZoom);
        }

        Bitmap stopIcon = getMarkerBitmap("normal");
        final LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        for (Map.Entry<String, List<NearestStopModel>> entry : stopsByRoute.entrySet()) {
            List<NearestStopModel> stops = entry.getValue();
            for (int i = 0; i < stops.size(); i++) {
                NearestStopModel model = stops.get(i);
                // A stop whose latitude or longitude is exactly 0.0 counts as having no position.
                // It gets no marker and is left out of the bounds, but later markers keep their
                // real list index in the tag.
                if (model.latitude != 0.0 && model.longitude != 0.0) {
                    LatLng position = new LatLng(model.latitude, model.longitude);
                    latLngBuilder.include(position);
                    // The snippet truncates the distance to whole metres, so 123.9 becomes "123m".
                    MapMarker marker = map.addMarker(new MarkerOptionsBuilder().position(position)
                            .title(LocaleUtils.localizedName(model.stopName, model.stopNameEn))
                            .snippet(String.format(Locale.getDefault(), "%dm", (int) model.distance))
                            .icon(IconFactory.fromBitmap(stopIcon)));
                    // Tag is "<route key>:<index in that route's list>"
                    marker.setTag(entry.getKey() + ":" + i);
                    markers.add(marker);
                }
            }
        }

        if (shouldZoom) {
            // The zoom waits for the map to load, because bounds cannot be applied to a map that
            // has not been laid out.
            map.runWhenLoaded(() -> zoomToBounds(map, latLngBuilder));
        }
    }

    private void onResetOriginClick(View view) {
        binding.fromMyLocationButton.setVisibility(View.GONE);

        // Resetting the origin only changes the label; destinationModel must be non-null here,
        // since its name is read directly.
        binding.originText.setText(R.string.my_location);
        binding.destinationText.setText(destinationModel.name);

        binding.searchCard.animate().translationY(-binding.directionPanel.getHeight()).setDuration(300).start();
        binding.directionPanel.setActivated(true);
        binding.directionPanel.animate().translationY(0).setDuration(300).start();
        AppUtils.setStatusBarColor(mainActivity, Color.TRANSPARENT);

        bottomSheetBehavior.s0(true);
        bottomSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);
        pagerSheetBehavior.s0(true);
        pagerSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);
        binding.stopPagerContainer.setVisibility(View.GONE);

        updateSheets();
    }

    /** Map help button — show info dialog. */
    private void showStopMapHelp(View view) {
        new AlertDialogBuilder.Builder(activity, themeStyle.getAlertDialogStyle()).setTitle(R.string.stop_map_help).setMessage(R.string.stop_map_help_content).setPositiveButton(R.string.ok, null).show();
    }

    private void moveCameraToBounds(LatLngBounds bounds, MapController map) {
        MapCameraUpdate cu = CameraUpdates.newLatLngBounds(bounds, AppUtils.dpToPixelSize(32.0F, activity));
        CameraAnimator.animate(activity, map, cu);
    }

    private void onFieldClick(View view) {
        showSearchBar(view == binding.originText);
    }

    private void onDateSet(boolean departure, DateDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        showTimePicker(departure, year, monthOfYear, dayOfMonth);
    }

    /** Draw the polylines and step markers of the selected route. */
    private void drawRouteOnMap(MapController map) {
        final LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        // selectedPosition must be a valid index into routes; the default of -1 would throw.
        int s = routes.get(selectedPosition).steps.size();
        for (int i = 0; i < s; i++) {
            DirectionRoute.Step step = routes.get(selectedPosition).steps.get(i);

            List<LatLng> shapePoints = ShapeParser.parse(step.polyline);
            PolylineOptionsBuilder lineOptions = new PolylineOptionsBuilder()
                    .points(shapePoints)
                    .width(AppUtils.dpToPx(6.0F, activity));

            // travelMode must be non-null. Only "WALKING" gets the dotted line, and every other
            // mode is drawn solid.
            boolean isWalking = step.travelMode.equals("WALKING");
            if (isWalking) {
                lineOptions.color(0xFF048ACC);
                lineOptions.pattern(Arrays.asList(new PatternItem[]{
                        new DotPatternItem(),
                        new GapPatternItem(AppUtils.dpToPx(4.0F, activity))
                }));
            } else {
                // An empty lineColor falls back to the theme's first gradient color. Otherwise the
                // string must be a color Color.parseColor accepts, such as "#RRGGBB", or it
                // throws.
                lineOptions.color(TextUtils.isEmpty(step.lineColor) ? themeStyle.getGradientColor0() : Color.parseColor(step.lineColor));
            }

            polylines.add(map.addPolyline(lineOptions));

            // Only the first step's start uses the departure icon; every other start uses the
            // normal stop icon.
            Bitmap departureMarker = i == 0 ? getMarkerBitmap("dept") : getMarkerBitmap("normal");
            MapMarker startMarker = map.addMarker(new MarkerOptionsBuilder().position(step.startLocation).icon(IconFactory.fromBitmap(departureMarker)));

            // The first start marker is labelled as the departure and, when an origin is set,
            // carries the origin's name.
            if (i == 0) {
                startMarker.setTitle(getString(R.string.direction_dept));
                if (originModel != null) {
                    startMarker.setSnippet(originModel.name);
                }
            } else if (isWalking) {
                startMarker.setTitle(HtmlUtils.fromHtml(step.htmlInstructions).toString());
            } else {
                startMarker.setTitle(HtmlUtils.fromHtml(getString(R.string.direction_transit_instructions_title, step.lineName)).toString());
                startMarker.setSnippet(HtmlUtils.fromHtml(getString(R.string.direction_transit_instructions_dept_content, step.departureStop)).toString());
            }

            routeMarkers.add(startMarker);

            // The end icon is the normal icon after the first step and the station icon for the
            // metro line after a middle step. The last step's end gets no marker at all.
            Bitmap endMarkerIcon = null;
            if (i == 0) {
                endMarkerIcon = getMarkerBitmap("normal");
            } else if (i != s - 1) {
                endMarkerIcon = getStationMarkerBitmap(step.metroLine);
            }

            // The last step's end point has no marker
            if (i != s - 1) {
                MapMarker endMarker = map.addMarker(new MarkerOptionsBuilder().position(step.endLocation).icon(IconFactory.fromBitmap(endMarkerIcon)));
                if (isWalking) {
                    endMarker.setTitle(HtmlUtils.fromHtml(step.htmlInstructions).toString());
                } else {
                    endMarker.setTitle(HtmlUtils.fromHtml(getString(R.string.direction_transit_instructions_title, step.lineName)).toString());
                    endMarker.setSnippet(HtmlUtils.fromHtml(getString(R.string.direction_transit_instructions_dest_content, step.arrivalStop)).toString());
                }

                // A metro line of "0" is treated the same as no line, so that marker gets no
                // "Metro" tag.
                if (!TextUtils.isEmpty(step.metroLine) && !step.metroLine.equals("0")) {
                    endMarker.setTag("Metro" + step.metroLine);
                }

                routeMarkers.add(endMarker);
            }

            // Every shape point goes into the bounds, so the camera fits the full drawn path and
            // not just the step endpoints.
            for (LatLng shapePoint : shapePoints) {
                latLngBuilder.include(shapePoint);
            }
        }

        // The top padding keeps the route clear of the direction panel. The 256dp bottom padding
        // matches the route sheet height set in setupViews.
        map.setPadding(0, binding.directionPanel.getHeight(), 0, AppUtils.dpToPixelSize(256.0F, activity));

        // LatLngBounds.Builder.build throws when nothing was included, so the selected route must
        // yield at least one shape point.
        final LatLngBounds bounds = latLngBuilder.build();
        map.runWhenLoaded(() -> moveCameraToBounds(bounds, map));
    }

    private void onSwapClick(View view) {
        if (originModel == null || destinationModel == null) return;
        // The swap copies field values instead of swapping references, so other holders of these
        // two objects see the change. The temp copy must be taken first, or the origin's data is
        // overwritten before it is saved.
        PredictionModel tempPrediction = new PredictionModel();
        tempPrediction.clone(originModel);
        originModel.clone(destinationModel);
        destinationModel.clone(tempPrediction);

        binding.originText.setText(originModel.name);
        binding.destinationText.setText(destinationModel.name);

        // The existing destination marker is moved in place rather than redrawn.
        if (destinationMarker != null)
            destinationMarker.setPosition(new LatLng(destinationModel.lat, destinationModel.lng));

        requestDirections();
    }

    /** Apply the selected departure/arrival time. */
    private void onTimeChanged(boolean dept, int year, int monthOfYear, int dayOfMonth, TimeDialog dialog, int hours, int minutes, int seconds) {
        isDeparture = dept;

        // monthOfYear is 0-based, as Calendar expects. Calendar.set does not change the
        // milliseconds field.
        calendar.set(year, monthOfYear, dayOfMonth, hours, minutes, seconds);

        updateDepartureTime();

        // The chosen time is stored even without both ends set, so a later search picks it up.
        if (originModel == null || destinationModel == null) return;

        requestDirections();
    }

    private void onPredictionsLoaded(String query, FindAutocompletePredictionsResponse response) {
        // An empty result shows an error and leaves both the previous predictions and lastQuery
        // unchanged.
        if (response.getAutocompletePredictions().size() > 0) {
            lastQuery = query;
            predictions.clear();

            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                PredictionModel model = new PredictionModel();
                model.place_id = prediction.getPlaceId();
                // A null style span makes these return plain text.
                model.description = prediction.getFullText(null).toString();
                model.name = prediction.getPrimaryText(null).toString();

                predictions.add(model);
            }

            if (predictionAdapter != null) {
                predictionAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void onClearRouteClick(View view) {
        selectedPosition = -1;
        refreshSelection();
    }

    private void onTimingSelected(DialogInterface dialog, int which) {
        // Choice 0 means departure and any other choice means arrival, both for the logged event
        // and for the date picker.
        Analytics.logEvent(activity, "direction", "timing", which == 0 ? "departure" : "arrival");
        showDatePicker(which == 0);
    }

    private void showErrorToast(Exception e) {
        Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show();
    }

    private void onRefreshClick2(View view) {
        loadBannerAd();
    }

    private void notifyPredictions() {
        RecyclerView.Adapter adapter = predictionAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Toggle the route details panel. */
    private void toggleRouteSheet(LatLng latLng) {
        // Map taps do nothing until an origin is set and at least one route has been loaded.
        if (originModel == null || routes.size() == 0) return;

        if (binding.directionPanel.isActivated()) {
            binding.directionPanel.setActivated(false);
            binding.directionPanel.animate().translationY(-binding.directionPanel.getHeight()).setDuration(300).start();

            mainActivity.setToolbarVisible(true);
            // The tinted status bar is restored when the panel hides, and it becomes transparent
            // again when the panel shows.
            AppUtils.setStatusBarColor(mainActivity, 0x3D000818);

        } else {
            binding.directionPanel.setActivated(true);
            binding.directionPanel.animate().translationY(0).setDuration(300).start();

            mainActivity.setToolbarVisible(false);
            AppUtils.setStatusBarColor(mainActivity, Color.TRANSPARENT);
        }
    }

    private void onOptionsClick(View view) {
        showOptions();
    }

    /** Show the stop sheet for the selected route. */
    private void showSelectedRouteStops(boolean shouldZoom) {
        List<NearestStopModel> stops = stopsByRoute.get(selectedRoute);
        if (stops == null) {
            return;
        }

        // Each list in stopsByRoute must be non-empty, because the first stop is read without a
        // check.
        NearestStopModel model = stops.get(0);
        // Both buttons are shown only when the route has more than one stop; the two conditions
        // are equivalent.
        stopBinding.previousButton.setVisibility(stops.size() > 1 ? View.VISIBLE : View.GONE);
        stopBinding.nextButton.setVisibility(stops.size() <= 1 ? View.GONE : View.VISIBLE);
        stopBinding.stopName.setText(!LanguageHelper.isDefaultLanguage() && !TextUtils.isEmpty(model.stopNameEn) ? model.stopNameEn : model.stopName);
        setupPager(shouldZoom);
        refreshStopInfo();
    }

    private void setupMapListeners(MapController map) {
        map.setOnMapClickListener(latLng -> toggleRouteSheet(latLng));
        map.setPadding(0, binding.directionPanel.getHeight(), 0, AppUtils.dpToPixelSize(60.0F, activity));
    }

    private void onStopsLoaded(boolean shouldZoom) {
        resetSelection();
        setupPager(false);

        // Status -3 is used when no route has any stop. The other codes here follow the states in
        // loadCurrentLocation: -2 location off, -1 no permission, 0 locating, 1 loaded.
        if (stopsByRoute.values().size() == 0) {
            setLocationStatus(-3);
        } else {
            setLocationStatus(1);
        }

        showNearbyStops(shouldZoom);

        if (nearbyAdapter2 != null) {
            nearbyAdapter2.notifyDataSetChanged();
        }
    }

    private void onPlaceFetched(PredictionModel model, boolean showBottomSheet, FetchPlaceResponse response) {
        Place queriedPlace = response.getPlace();
        // With no coordinates in the response, the model keeps its zero coordinates and no
        // selection is made.
        if (queriedPlace.getLatLng() == null) {
            Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show();
            return;
        }

        model.lat = queriedPlace.getLatLng().latitude;
        model.lng = queriedPlace.getLatLng().longitude;

        if (pickingOrigin) {
            originModel = model;
            binding.originText.setText(model.name);
        } else {
            destinationModel = model;
            binding.destinationText.setText(model.name);
        }

        updateSheets(true);

        // Home and work entries are recognised only by their display name. They are never saved as
        // recent searches; instead their resolved coordinates are written back to the stored
        // address.
        if (!getString(R.string.prediction_home).equals(model.name) && !getString(R.string.prediction_work).equals(model.name)) {
            if (showBottomSheet) {
                saveRecentSearch(model);
            }
        } else {
            // Store the resolved coordinates on the saved home/work address
            boolean isHome = getString(R.string.prediction_home).equals(model.name);
            // && binds tighter than ||, so this reads as "home with an address, or work with an
            // address".
            if (isHome && homeAddress != null || !isHome && workAddress != null) {
                String name = getString(isHome ? R.string.address_home : R.string.address_work);
                String id = (isHome ? homeAddress : workAddress).id;
                String category = isHome ? "home" : "work";
                String address = (isHome ? homeAddress : workAddress).address;
                ApiHelper.saveAddress(activity, id, category, name, address, model.place_id, model.lat, model.lng, new AddressCallback());

                if (isHome) {
                    homeAddress.lat = model.lat;
                    homeAddress.lng = model.lng;
                } else {
                    workAddress.lat = model.lat;
                    workAddress.lng = model.lng;
                }
            }
        }
    }

    private void onNearestStopsLoaded(LinkedHashMap<String, List<NearestStopModel>> stops, boolean shouldZoom) {
        if (!isAdded()) return;

        stopsByRoute = stops;
        if (!isSearching()) {
            pagerSheetBehavior.s0(true);
            pagerSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetBehavior.y0(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.s0(false);
        }

        // Posting defers the list refresh to a later pass of the message loop, after the sheet
        // state changes above have taken effect.
        new Handler().post(() -> onStopsLoaded(shouldZoom));
    }

    /** Locate the user, asking for location services and permission first. */
    public final void loadCurrentLocation() {
        // The sheets are only reset when no origin is chosen, so an open directions search is left
        // alone.
        if (originModel == null) {
            pagerSheetBehavior.s0(true);
            pagerSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetBehavior.y0(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.s0(false);
        }

        if (!LocationHelper.isLocationEnabled(activity)) {
            promptEnableLocation();
            if (originModel == null) {
                setLocationStatus(-2);
            }
            return;
        }

        if (!LocationHelper.hasLocationPermission(activity)) {
            // 402 is the request code that the permission result is matched against.
            LocationHelper.requestLocationPermission(this, getLocationRequest(), 402, new PermissionResultCallback());
            if (originModel == null) {
                setLocationStatus(-1);
            }
            return;
        }

        if (originModel == null) {
            setLocationStatus(0);
        }

        LocationHelper.getCurrentLocation(getLocationClient(), true, new LocationResultCallback() {
            private void moveCameraTo(Location location, MapController map) {
                CameraAnimator.animate(activity, map, CameraUpdates.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17.0F));
            }

            @Override
            public void onLocationError() {
                Toast.makeText(activity, R.string.gps_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLocationReceived(Location location) {
                if (!isAdded()) return;
                currentLocation = location;

                // Without a chosen origin, nearby stops are loaded and zoomed to. Otherwise the
                // camera only moves to the user at zoom level 17.
                if (originModel == null) {
                    loadNearestStops(location.getLatitude(), location.getLongitude(), true);
                } else {
                    binding.mapView.whenReady(map -> moveCameraTo(location, map));
                }
            }
        });
    }

    public final void setSwapButtonEnabled(boolean enabled) {
        binding.swapButton.setEnabled(enabled);
        // A disabled swap button is drawn at half opacity.
        binding.swapButton.setAlpha(enabled ? 1.0F : 0.5F);
    }

    /** Use the chosen prediction, fetching its coordinates first when they are missing. */
    public final void selectPrediction(PredictionModel model, boolean showBottomSheet) {
        AppUtils.hideKeyboard((BaseActivity2) activity);

        // A latitude or longitude of exactly 0.0 counts as missing, and coordinates are then
        // fetched from Places by place_id.
        if (model.lat != 0.0 && model.lng != 0.0) {
            if (pickingOrigin) {
                originModel = model;
                binding.originText.setText(model.name);
            } else {
                destinationModel = model;
                binding.destinationText.setText(model.name);
            }

            updateSheets(true);
            if (showBottomSheet) {
                saveRecentSearch(model);
            }
            return;
        }

        // The client and session token are created on first use and reused for every later fetch.
        if (placesClient == null)
            placesClient = Places.createClient(activity);

        if (sessionToken == null)
            sessionToken = AutocompleteSessionToken.newInstance();

        // Only LAT_LNG is requested, since the coordinates are all this flow stores from the
        // place.
        List<Place.Field> placeFields = Collections.singletonList(Place.Field.LAT_LNG);
        FetchPlaceRequest request = FetchPlaceRequest.builder(model.place_id, placeFields).setSessionToken(sessionToken).build();

        placesClient.fetchPlace(request).addOnSuccessListener(response -> onPlaceFetched(model, showBottomSheet, response)).addOnFailureListener(e -> onFetchPlaceError(e));
    }

    public final void setupViews() {
        binding.directionPanel.setPadding(0, AppUtils.getStatusBarHeight(activity), 0, 0);
        if (originModel == null || destinationModel == null) {
            // Keep the direction panel hidden above the screen until both ends are set
            binding.directionPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so it runs once, on the first layout, when the
                    // panel's height is known.
                    binding.directionPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // This hides the panel exactly its own height above the top edge, which the
                    // slide-in animations then reverse to 0.
                    binding.directionPanel.setTranslationY(-binding.directionPanel.getHeight());
                }
            });
        }

        routeAdapter = new ResultsAdapter();
        binding.routeList.setHasFixedSize(true);
        binding.routeList.setItemAnimator(new ListItemAnimator());
        binding.routeList.setLayoutManager(new NpaLinearLayoutManager(activity));
        binding.routeList.setAdapter(routeAdapter);

        nearbyAdapter = new DirectionsAdapter(null);
        bottomBinding.stepList.setHasFixedSize(true);
        bottomBinding.stepList.setItemAnimator(new ListItemAnimator());
        bottomBinding.stepList.setLayoutManager(new NpaLinearLayoutManager(activity));
        bottomBinding.stepList.setAdapter(nearbyAdapter);

        binding.fromMyLocationButton.setOnClickListener(this::onResetOriginClick);

        View.OnClickListener fieldClickListener = view -> onFieldClick(view);
        binding.originText.setOnClickListener(fieldClickListener);
        binding.destinationText.setOnClickListener(fieldClickListener);
        binding.swapButton.setOnClickListener(this::onSwapClick);

        routeSheetBehavior = BottomSheetBehavior.from(bottomBinding.getRoot());
        routeSheetBehavior.u0(AppUtils.dpToPixelSize(256.0F, activity));
        setSwapButtonEnabled(false);
        updateDepartureTime();

        binding.closeRouteButton.setOnClickListener(this::onClearRouteClick);
    }
}
