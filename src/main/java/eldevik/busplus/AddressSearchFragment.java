package eldevik.busplus;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.ViewPagerBottomSheetBehavior;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.NearestStopModel;
import eldevik.busplus.models.PredictionModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class AddressSearchFragment extends BaseFragment implements MapCallback,
        TextView.OnEditorActionListener, TextWatcher {

    public class LetterPagerAdapter extends StatePagerAdapter {

        @Override
        public int getCount() {
            // A null or empty selected route, or a route missing from stopsByRoute, gives an empty
            // pager.
            if (TextUtils.isEmpty(selectedRoute)) {
                return 0;
            }
            List list = (List) stopsByRoute.get(selectedRoute);
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Letters repeat after 26 pages, so position 27 gets the same letter as position 1.
            return AddressSearchFragment.getPageLetter(AddressSearchFragment.this, position % 26);
        }

        @Override
        public Fragment getItem(int position) {
            List list = (List) stopsByRoute.get(selectedRoute);
            return new StopPageFragment().setup(position,
                    list == null ? null : (NearestStopModel) list.get(position));
        }

        public LetterPagerAdapter(FragmentHost fragmentHost) {
            super(fragmentHost, 1);
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so every page is treated as changed and rebuilt
            // when the adapter is notified.
            return -2;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    public LruBitmapCache<String, Bitmap> bitmapCache;
    public String selectedRoute;
    public boolean locationReady;
    public boolean isAdShown;
    public PredictionAdapter predictionAdapter;
    public String lastQuery;
    public PredictionModel originModel;
    public PredictionModel destinationModel;
    public AddressModel homeAddress;
    public AddressModel destinationAddress;
    public MapMarker destinationMarker;
    public PlacesClient placesClient;
    public AutocompleteSessionToken sessionToken;
    public MainActivity mainActivity;
    public SearchBinding binding;
    public NearbySheetBinding nearbySheetBinding;
    public RouteSheetBinding routeSheetBinding;
    public StopSheetBinding stopSheetBinding;
    public BottomSheetBehavior<View> bottomSheetBehavior;
    public DirectionStepAdapter nearbyAdapter;
    public BottomSheetBehavior<View> routeSheetBehavior;
    public DirectionsAdapter routeAdapter;
    public ViewPagerBottomSheetBehavior<View> pagerSheetBehavior;
    public LetterPagerAdapter pagerAdapter;
    public ResultsAdapter resultsAdapter;
    public ThemeHelper.Theme theme;
    public AdHelper.Callback adListener;
    public boolean adsEnabled;
    public NativeAd firstNativeAd;
    public NativeAd bottomNativeAd;
    public InterstitialAd interstitialAd;
    public LocationUpdateCallback locationCallback;
    public LocationClient locationClient;
    public Location currentLocation;
    public Drawable flagDrawable;
    public Typeface metroTypeface;
    public Typeface boldFont;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final List<MapMarker> markers = new ArrayList<>();
    public LinkedHashMap<String, List<NearestStopModel>> stopsByRoute = new LinkedHashMap<>();
    /**
     * -1 means no stop is selected; otherwise it is an index into the selected route's stop list.
     */
    public int selectedIndex = -1;
    public boolean pickingOrigin = false;
    public final List<PredictionModel> predictions = new ArrayList<>();
    public List<PredictionModel> placePredictions = new ArrayList<>();
    /**
     * -1 means no nearby row is selected.
     */
    public int selectedPosition = -1;
    public final List<DirectionRoute> routes = new ArrayList<>();
    public final List<MapPolyline> polylines = new ArrayList<>();
    public final List<MapMarker> allRouteRows = new ArrayList<>();
    /**
     * Starts true, so the camera follows results until something turns it off.
     */
    public boolean autoZoom = true;
    public Calendar calendar = Calendar.getInstance();
    public final List<RailwayStation> railStations = new ArrayList<>();

    private void showLoadError(Exception exception) {
        Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
    }

    private void moveCameraToBounds(boolean isDragging, MapController controller,
                                    LatLngBounds.Builder builder) {
        // Only move when not dragging or the bounds' center is off screen
        if (!isDragging || !controller.getProjection().getVisibleRegion().latLngBounds
                .contains(builder.build().getCenter())) {
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(),
                    AppUtils.dpToPixelSize(64.0F, context));
            CameraAnimator.animate(context, controller, update);
        }
    }

    /**
     * Route results are cleared and the pager emptied before nearby stops are fetched again, so no
     * old route stays beside the new stops.
     */
    private void resetResults(boolean animate) {
        clearRoutes();
        setupPager(false);
        setLocationStatus(-3);
        fetchNearbyStops(animate);
        RecyclerView.Adapter adapter = resultsAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void animateCameraLater(boolean isDragging, LatLngBounds.Builder builder,
                                    MapController controller) {
        controller.runOnMapReady(() -> moveCameraToBounds(isDragging, controller, builder));
    }

    /**
     * Runs on whatever thread calls it; onStopsLoaded calls it from a new background thread.
     */
    private void applyStops(LinkedHashMap stops, boolean animate) {
        showStops(stops, animate);
    }

    private void setMapStyle(MapController controller) {
        controller.applyMapStyle(MapStyleFactory.create(context, theme.isNightMode()));
    }

    private void onStopsLoaded(boolean animate, LinkedHashMap stops) {
        // The stops are applied on a fresh background thread, so the loading callback returns
        // without waiting for showStops.
        new Thread(() -> applyStops(stops, animate)).start();
    }

    private void onMyLocationClick(View view) {
        showMyLocation();
    }

    /**
     * The top padding keeps map content below the 64dp search bar plus the status bar, and the
     * bottom padding leaves 256dp for the sheet. Clearing the marker listener stops marker taps
     * being routed here.
     */
    private void resetMapPadding(MapController controller) {
        controller.setPadding(0, AppUtils.dpToPixelSize(64.0F, context)
                + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(256.0F, context));
        controller.setOnMarkerClickListener(null);
    }

    /**
     * Clears directions and the route list before asking for location again, so the next location
     * fix starts from an empty route view.
     */
    private void resetCameraView() {
        binding.mapView.getMapAsync(controller -> resetMapPadding(controller));
        binding.stopPager.setTranslationY(0.0F);
        setupPager(false);
        clearDirections();
        routes.clear();
        RecyclerView.Adapter adapter = routeAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestLocationPermission();
    }

    private void onRequestLocationClick(View view) {
        requestLocationPermission();
    }

    /**
     * The animator runs from 1 to 0, so the vertical anchor goes from 2.2 down to 1.0. 2.2 is the
     * same anchor the marker is created with, so the drop starts where the flag already sits.
     */
    private void updateFlagAnchor(ValueAnimator animator) {
        if (destinationMarker == null) {
            // The marker can be removed by clearSearchFields or clearDestination while the
            // animation is still running.
            return;
        }
        float floatValue = (Float) animator.getAnimatedValue();
        destinationMarker.setAnchor(0.5F, floatValue * 1.2F + 1.0F);
    }

    private void applyInitialPadding(MapController controller) {
        controller.setPadding(0, AppUtils.dpToPixelSize(64.0F, context)
                + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(256.0F, context));
    }

    private void onStopDetailsClick(View view) {
        showStopDetails();
    }

    /**
     * When keepCamera is true, only the marker changes and the camera stays where it is. Otherwise
     * the camera zooms to 17 on the destination.
     */
    private void showDestinationMarker(boolean keepCamera, MapController controller) {
        if (destinationModel == null) {
            return;
        }
        PredictionModel model = destinationModel;
        LatLng latLng = new LatLng(model.lat, model.lng);
        MapMarker marker = destinationMarker;
        // An existing flag is reused and moved, so at most one destination marker is on the map.
        if (marker != null) {
            marker.setPosition(latLng);
            destinationMarker.setTitle(destinationModel.name);
            destinationMarker.setAnchor(0.5F, 2.2F);
        } else {
            Bitmap bitmap = getMarkerBitmap("flag");
            destinationMarker = controller.addMarker(new MarkerOptionsBuilder().position(latLng)
                    .title(destinationModel.name).icon(IconFactory.fromBitmap(bitmap))
                    .anchor(0.5F, 2.2F));
        }
        // Names of the nearest metro station: [0] and [1] per language, [2] the exit number
        String[] names = MetroHelper.findNearestStation(context, latLng);
        if (names != null) {
            // An exit value of "0" or an empty value is treated as no exit, so only the station
            // name is shown.
            if (!TextUtils.isEmpty(names[2]) && !names[2].equals("0")) {
                destinationMarker.setSnippet(getString(R.string.metro_nearest_exit, names[2],
                        LocaleHelper.isChinese() ? names[0] : names[1]));
            } else {
                destinationMarker.setSnippet(getString(R.string.metro_nearest_station,
                        LocaleHelper.isChinese() ? names[0] : names[1]));
            }
        }
        // Restarts the bounce from the raised anchor every time the destination is shown,
        // including when the marker is reused.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        animator.setInterpolator(new BounceInterpolator());
        animator.setDuration(250L);
        animator.addUpdateListener(updatedAnimator -> updateFlagAnchor(updatedAnimator));
        animator.start();
        if (!keepCamera) {
            controller.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
        }
    }

    private void resetToMap() {
        clearRoutes();
        setupPager(false);
        binding.mapView.getMapAsync(controller -> applyInitialPadding(controller));
        binding.searchPanel.setVisibility(View.GONE);
    }

    private boolean onStopLongClick(View view) {
        return openStopDetails();
    }

    private void applyDefaultPadding(MapController controller) {
        controller.setPadding(0, AppUtils.dpToPixelSize(64.0F, context)
                + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(256.0F, context));
    }

    private boolean onMarkerClick(MapMarker marker) {
        String tag = (String) marker.getTag();
        if (!TextUtils.isEmpty(tag)) {
            // Metro markers return false so the map handles the click as usual; stop markers
            // return true and handle selection here.
            if (tag.startsWith("Metro")) {
                return false;
            }
            // Stop marker tags are "<route>:<index>"
            String[] parts = tag.split(":");
            String index = parts[parts.length - 1];
            // Removes the index plus its colon, e.g. 6 - 1 - 1 = 4 characters for "12:3:5" minus
            // "5".
            String route = tag.substring(0, tag.length() - index.length() - 1);
            if (stopsByRoute.containsKey(route)) {
                // Recorded before selectedRoute is overwritten, so the marker and pager updates
                // can tell a new route from another stop on the current one.
                boolean sameRoute = route.equals(selectedRoute);
                selectedRoute = route;
                // The index must be numeric, or parseInt throws NumberFormatException.
                selectedIndex = Integer.parseInt(index);
                updateStopMarkers(sameRoute);
                restoreSelectedStops(sameRoute);
                return true;
            }
        }
        return false;
    }

    private void onSwapClick(View view) {
        swapLocations();
    }

    private void applyMidPadding(MapController controller) {
        controller.setPadding(0, AppUtils.dpToPixelSize(64.0F, context)
                + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(256.0F, context));
    }

    private void showNearestMetro(LatLng latLng) {
        String[] names = MetroHelper.findNearestStation(context, latLng);
        if (names != null) {
            if (!TextUtils.isEmpty(names[2]) && !names[2].equals("0")) {
                ToastUtils.show(context, getString(R.string.metro_nearest_exit, names[2],
                        LocaleHelper.isChinese() ? names[0] : names[1]), 0);
            } else {
                ToastUtils.show(context, getString(R.string.metro_nearest_station,
                        LocaleHelper.isChinese() ? names[0] : names[1]), 0);
            }
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void applyBottomPadding(MapController controller) {
        controller.setPadding(0, AppUtils.dpToPixelSize(64.0F, context)
                + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(256.0F, context));
    }

    private void onInfoWindowClick(MapMarker marker) {
        if (!TextUtils.isEmpty(selectedRoute)) {
            openStopDetails();
        }
    }

    private void onDirectionClick(View view) {
        openDirections();
    }

    private void resetSelectedIndex() {
        selectedPosition = -1;
        RecyclerView.Adapter adapter = nearbyAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onInfoWindowLongClick(MapMarker marker) {
        if (!TextUtils.isEmpty(selectedRoute)) {
            showStopDetails();
        }
    }

    private void onDirectionButtonClick(View view) {
        openDirections();
    }

    private void updateSearchViews() {
        binding.searchEdit.clearFocus();
        PredictionModel model = destinationModel;
        if (model != null) {
            binding.searchEdit.setText(model.name);
            binding.clearButton.setImageResource(R.drawable.ic_clear_black_24dp);
            binding.clearButton.setEnabled(true);
        } else {
            binding.searchEdit.setText(null);
            binding.clearButton.setImageResource(R.drawable.ic_flag_grey_24dp);
            binding.clearButton.setEnabled(false);
        }
        binding.directionButton.setImageDrawable(AppUtils.getTintedDrawable(context,
                R.drawable.ic_direction_black_24dp, theme.getPrimaryColor()));
        binding.directionButton.setVisibility(View.VISIBLE);
        binding.directionPanel.setVisibility(View.VISIBLE);
        animateSheetViews(false, true);
        binding.searchPanel.setVisibility(View.GONE);
        mainActivity.animateBottomBar(false);
    }

    private void onPoiClick(MapPoi poi) {
        // Map POIs only set a place while origin or destination is still open. Once both are set,
        // taps are ignored.
        if (originModel != null && destinationModel != null) {
            return;
        }
        // Route markers and polylines are removed from the map before their lists are cleared, so
        // nothing stays drawn without a reference.
        for (MapMarker marker : allRouteRows) {
            marker.remove();
        }
        for (MapPolyline polyline : polylines) {
            polyline.remove();
        }
        allRouteRows.clear();
        polylines.clear();
        PredictionModel model = new PredictionModel();
        StringBuilder builder = new StringBuilder();
        // Join the lines of the name, putting a space only where the two sides need one
        if (poi.name.contains("\n")) {
            char lastChar = ' ';
            for (String line : poi.name.split("\n")) {
                // Empty lines are skipped and do not change lastChar.
                if (line.length() != 0) {
                    if (builder.length() != 0) {
                        char firstChar = line.charAt(0);
                        if ((!Character.isDigit(lastChar) && !TextHelper.isLatinLetter(lastChar)
                                || !TextHelper.isLatinLetter(firstChar))
                                && (!Character.isDigit(lastChar) || !Character.isDigit(firstChar))
                                && (Character.isDigit(lastChar) || TextHelper.isLatinLetter(lastChar)
                                || Character.isDigit(firstChar) || TextHelper.isLatinLetter(firstChar))
                                || lastChar >= 'a' && lastChar <= 'z' && firstChar >= 'A' && firstChar <= 'Z') {
                            builder.append(" ");
                        }
                    }
                    builder.append(line);
                    lastChar = line.charAt(line.length() - 1);
                }
            }
        } else {
            builder.append(poi.name);
        }
        model.name = new TextConverter().convert(builder.toString());
        LatLng latLng = poi.latLng;
        model.lat = latLng.latitude;
        model.lng = latLng.longitude;
        selectPrediction(model, false);
    }

    private boolean onSearchTouch(View view, MotionEvent event) {
        // Only the finger-up of a touch opens the panel. Returning false lets the edit text still
        // take focus and place the cursor.
        if (MotionEvent.ACTION_UP == event.getAction() && !isSearching()) {
            showSearchPanel(false);
        }
        return false;
    }

    private void hideTopBar() {
        binding.searchCard.animate().translationY(0.0F).setDuration(300L).start();
        binding.topBar.setActivated(false);
        // Slides the bar up by its own height. This needs the bar to be laid out already, or the
        // height is 0.
        binding.topBar.animate().translationY(-binding.topBar.getHeight()).setDuration(300L).start();
        AppUtils.setSystemUiFlags(mainActivity, 1023412248);
    }

    private void applyMapSettings(MapController controller) {
        // The map can become ready after the fragment is detached, and context or theme would then
        // be unusable.
        if (!isAdded()) {
            return;
        }
        controller.applyMapStyle(MapStyleFactory.create(context, theme.isNightMode()));
        controller.setInfoWindowAdapter(new InfoWindowAdapter(mainActivity));
        // Open info windows are shown again so they pick up the new adapter and style.
        for (MapMarker marker : markers) {
            if (marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
        for (MapMarker marker : allRouteRows) {
            if (marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
    }

    private void clearSearchFields() {
        binding.searchEdit.setText(null);
        binding.clearButton.setImageResource(R.drawable.ic_flag_grey_24dp);
        binding.clearButton.setEnabled(false);
        MapMarker marker = destinationMarker;
        if (marker != null) {
            marker.remove();
            destinationMarker = null;
        }
        binding.resultLayout.setVisibility(View.GONE);
        clearRoutes();
        setupPager(false);
    }

    private void showTopBar() {
        // The search card moves up by the top bar's height, so the two swap places over 300 ms.
        binding.searchCard.animate().translationY(-binding.topBar.getHeight()).setDuration(300L).start();
        binding.topBar.setActivated(true);
        binding.topBar.animate().translationY(0.0F).setDuration(300L).start();
        AppUtils.setSystemUiFlags(mainActivity, 0);
    }

    private void notifyListAdapter() {
        RecyclerView.Adapter adapter = predictionAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onClearClick(View view) {
        if (!isSearching()) {
            // Clearing the fields is posted to run after this click returns. destinationModel is
            // already null by the time it runs.
            new Handler().post(() -> clearSearchFields());
            destinationModel = null;
            requestLocationPermission();
        } else {
            AppUtils.hideKeyboard(mainActivity);
            onBackPressed();
        }
    }

    private void onPlaceFetched(FetchPlaceResponse response) {
        Place place = response.getPlace();
        // Without coordinates the place cannot be routed, so an error toast is shown and nothing
        // changes.
        if (place.getLatLng() == null) {
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The fetched coordinates are only written into an existing destination, and only when an
        // origin is already set. Otherwise the response is dropped.
        if (originModel != null) {
            PredictionModel model = destinationModel;
            if (model != null) {
                model.lat = place.getLatLng().latitude;
                destinationModel.lng = place.getLatLng().longitude;
                // The interstitial step is started before the directions request.
                showInterstitialThen(false);
                requestDirections();
            }
        }
    }

    private void applyTopPadding(MapController controller) {
        controller.setPadding(0, AppUtils.dpToPixelSize(64.0F, context)
                + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(256.0F, context));
    }

    private void applyBottomSheetPadding(MapController controller) {
        // Used while the top bar is showing: the top padding follows its measured height, and the
        // bottom sheet needs only 60dp.
        controller.setPadding(0, binding.topBar.getHeight(), 0, AppUtils.dpToPixelSize(60.0F, context));
    }

    private void showSearchError(Exception exception) {
        Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
    }

    private void clearDestination() {
        binding.mapView.getMapAsync(controller -> applyTopPadding(controller));
        binding.searchPanel.setVisibility(View.GONE);
        binding.searchEdit.setText(null);
        MapMarker marker = destinationMarker;
        if (marker != null) {
            marker.remove();
            destinationMarker = null;
        }
        binding.resultLayout.setVisibility(View.GONE);
        binding.clearButton.setImageResource(R.drawable.ic_flag_grey_24dp);
        binding.clearButton.setEnabled(false);
    }

    private void fitCameraToStops(MapController controller, LatLngBounds.Builder builder) {
        // With no stops, the camera goes to the current location at zoom 17, or stays put if the
        // location is unknown.
        if (stopsByRoute.values().size() == 0) {
            if (currentLocation != null) {
                CameraAnimator.animate(context, controller, CameraUpdateFactory.newLatLngZoom(
                        new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 17.0F));
            }
        } else {
            // The current location is added so that both the user and all the stops fit on screen.
            if (currentLocation != null) {
                builder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            }
            // The builder must hold at least one point here, because LatLngBounds.Builder.build
            // throws IllegalStateException when it is empty.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(),
                    AppUtils.dpToPixelSize(32.0F, context));
            CameraAnimator.animate(context, controller, update);
        }
    }

    private void notifyStopsChanged() {
        RecyclerView.Adapter adapter = predictionAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
