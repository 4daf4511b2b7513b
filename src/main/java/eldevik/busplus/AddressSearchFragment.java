/*
 * Drives a map screen for finding transit stops and routes. Stops near the user or a chosen place
 * are grouped by stop name into stopsByRoute, drawn as markers and listed in a bottom sheet, with
 * a pager sheet for one group's stops. The search panel offers backend predictions with a Places
 * autocomplete fallback, saved home and work addresses and a LitePal history. A chosen place
 * becomes destinationModel, and once originModel is also set, searchDirections fills routes for
 * drawRouteOnMap. Shared fields carry the mode: originModel non-null means direction mode,
 * selectedRoute and selectedIndex pick a group and page, and selectedPosition picks a route.
 */
package eldevik.busplus;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.util.LruCache;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.ViewPagerBottomSheetBehavior;
import eldevik.busplus.activity.AddressActivity;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.SignUpActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.activity.TrainActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.libs.view.RoundFrameLayout;
import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.models.NearestStopModel;
import eldevik.busplus.models.PredictionModel;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Passes itself to getMapAsync in initViews(Bundle), and serves as TextWatcher and editor listener
 * of the search box (registered in setupRecyclerView). The three bottom sheets (nearby list, stop
 * pager, route steps) are switched by setting hideable first and then hidden, or collapsed first
 * and then not hideable. A behavior that is not hideable refuses the hidden state, and hideable is
 * only turned off after collapsing so the sheet is not left hidden.
 */
public class AddressSearchFragment extends BaseFragment2 implements OnMapReadyCallback,
        TextView.OnEditorActionListener, TextWatcher {
    // ---- from AddressSearchFragment.java

    public LruCache<String, Bitmap> bitmapCache;
    /**
     * Key into stopsByRoute of the stop group open in the pager sheet; null or empty means no
     * group is selected, which getCount, loadStreetView and onInfoWindowClick treat as nothing to
     * show.
     */
    public String selectedRoute;
    /**
     * Set by onSearchBarRequested when the search bar is asked for before the binding exists (or
     * with reset); initViews(Bundle) then opens the search bar once and clears it.
     */
    public boolean locationReady;
    /**
     * Set when the activity opens the search bar through onSearchBarRequested; onResume reads it
     * to pick the status bar colour and then clears it.
     */
    public boolean isAdShown;
    /**
     * Adapter of binding.resultsRecycler, created in setupRecyclerView; callbacks null-check it
     * because they can run before the view exists.
     */
    public PredictionAdapter predictionAdapter;
    /**
     * The query whose results currently sit in predictions. onEditorAction skips a search equal to
     * it, and PredictionAdapter.isNotMatching compares the typed text with it to choose between
     * results and the idle list.
     */
    public String lastQuery;
    /**
     * Start of a direction search. Non-null means direction mode: onBackPressed, updateSheets,
     * onResume and loadCurrentLocation all branch on it.
     */
    public PredictionModel originModel;
    /**
     * Chosen destination, set by selectPrediction when not picking the origin, by
     * showLocationSheet and by the place fetch; its lat and lng can be 0 until a place fetch fills
     * them.
     */
    public PredictionModel destinationModel;
    /**
     * Saved home address from loadSavedAddresses or AddressActivity; a placeholder holding only
     * prompt text when none is stored.
     */
    public AddressModel homeAddress;
    /**
     * Saved address of type "work", shown and chosen through the second address row of
     * PredictionAdapter.
     */
    public AddressModel destinationAddress;
    /**
     * Flag marker for destinationModel; set to null whenever the map is cleared or the marker
     * removed, so showDestinationMarker knows to add a new one.
     */
    public Marker destinationMarker;
    /**
     * Places client and session token are each created lazily by the first of fetchAutocomplete,
     * selectPrediction or showLocationSheet that needs them, then reused.
     */
    public PlacesClient placesClient;
    public AutocompleteSessionToken sessionToken;
    public MainActivity mainActivity;
    /**
     * Root view binding, kept across view recreation by onCreateView so the map view and sheets
     * survive.
     */
    public FragmentAddressSearchBinding binding;
    /**
     * Binding of the nearby-stops sheet: list, progress bar, message and action button, switched
     * by setLocationStatus.
     */
    public NearbySheetBinding panelHelper;
    /**
     * Binding of the route-steps sheet, filled by refreshMapStyle and stepAdapter.
     */
    public ResultAdapter bottomBinding;
    /**
     * Binding of the stop pager sheet whose pages are RouteListFragment instances from
     * LetterPagerAdapter.
     */
    public StopSheetBinding mapHelper;
    /**
     * Behavior of the nearby-stops sheet (panelHelper), peek height 256dp.
     */
    public BottomSheetBehavior<View> bottomSheetBehavior;
    public DirectionStepAdapter nearbyAdapter;
    /**
     * Behavior of the route-steps sheet (bottomBinding), created in setupViews.
     */
    public BottomSheetBehavior<View> routeSheetBehavior;
    /**
     * Adapter of binding.routeList, one row per entry of routes.
     */
    public ResultsAdapter routeAdapter;
    /**
     * Behavior of the stop pager sheet (mapHelper); after a page change it needs
     * invalidateScrollingChild to follow the new page.
     */
    public ViewPagerBottomSheetBehavior<View> pagerSheetBehavior;
    /**
     * Adapter of mapHelper.pager; its page count is the size of the selected group in
     * stopsByRoute.
     */
    public LetterPagerAdapter pagerAdapter;
    /**
     * Current theme style; onResume compares it with the stored theme and recolours everything
     * when they differ.
     */
    public ThemeHelper.ThemeStyle callback;
    /**
     * Passed to every NativeAdHelper.shouldShowAd call; loadBannerAd sets it to null once the
     * nearby-list ad loads.
     */
    public AdLoadError listener;
    /**
     * Set when onCreateView hands back an already built binding, so onViewCreated skips applyTheme
     * and initViews(Bundle) for a view that is already wired.
     */
    public boolean adsEnabled;
    /**
     * Native ad shown as row 0 of the nearby-stops list (DirectionStepAdapter).
     */
    public NativeAd firstNativeAd;
    /**
     * Native ad shown as row 0 of the route-steps list (RouteAdapter).
     */
    public NativeAd bottomNativeAd;
    /**
     * Interstitial kept by loadInterstitialAd; null after a load failure, which makes callers load
     * again before showing.
     */
    public InterstitialAd interstitialAd;
    public LocationCallback locationCallback;
    public FusedLocationProviderClient locationClient;
    /**
     * Latest fix from LocationHelper.requestLocation, null until the first one; used as origin,
     * for camera moves and by the my-location prediction row.
     */
    public Location currentLocation;
    /**
     * Metro icon drawn under exit badges by getStationBitmap, loaded and mutated once.
     */
    public Drawable flagDrawable;
    public Typeface metroTypeface;
    public Typeface boldFont;
    /**
     * Shared by drawLabel and getStationBitmap, each of which resets typeface, size and colour
     * before drawing, so these calls must stay on one thread.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stop markers added by drawNearestStops and tagged "<route key>:<index>"; updateMarkers and
     * onMarkerClick parse these tags.
     */
    public final List<Marker> markers = new ArrayList<>();
    /**
     * Nearby stops grouped by stop name. Insertion order is list order, so DirectionStepAdapter
     * turns a row position into a key by indexing keySet. onNearestStopsLoaded replaces the whole
     * map.
     */
    public LinkedHashMap<String, List<NearestStopModel>> stopsByRoute = new LinkedHashMap<>();
    /**
     * Page of the selected group shown in the pager and marked by the uppercase-letter pin; -1
     * when no group is open.
     */
    public int selectedIndex = -1;
    /**
     * True while the search panel was opened from the origin field, so a chosen place becomes
     * originModel instead of destinationModel.
     */
    public boolean pickingOrigin = false;
    /**
     * Search results for lastQuery, from the backend or from Places autocomplete.
     */
    public final List<PredictionModel> predictions = new ArrayList<>();
    /**
     * Search history loaded from LitePal, most recent first as kept by saveRecentSearch.
     */
    public List<PredictionModel> placePredictions = new ArrayList<>();
    /**
     * Index into routes of the route open in the route-steps sheet; -1 while the route list is
     * shown instead.
     */
    public int selectedPosition = -1;
    /**
     * Routes returned by the last searchDirections, in list order.
     */
    public final List<RouteInfo> routes = new ArrayList<>();
    /**
     * Route overlays drawn by drawRouteOnMap; clearRoutes removes both this list and allRouteRows
     * from the map before any redraw.
     */
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<Marker> allRouteRows = new ArrayList<>();
    public boolean autoZoom = true;
    /**
     * Departure or arrival time for searchDirections, set by the date and time pickers and reset
     * to now by showLocationSheet.
     */
    public Calendar calendar = Calendar.getInstance();

    /**
     * Failure listener for Places requests; the exception is dropped and a generic error toast is
     * shown.
     */
    private void showLoadError(Exception exception) {
        Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Frames a stop group with 64dp padding. During a page swipe (isDragging true) the camera
     * stays put unless the group's centre has left the visible region, so swiping between stops of
     * one group does not jerk the map.
     */
    private void moveCameraToBounds(boolean isDragging, GoogleMap controller,
                                    LatLngBounds.Builder builder) {
        // Only move when not dragging or the bounds' center is off screen
        if (!isDragging || !controller.getProjection().getVisibleRegion().latLngBounds
                .contains(builder.build().getCenter())) {
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(),
                    AppUtils.dpToPixelSize(64.0F, context));
            CameraAnimator.animateCamera(context, controller, update);
        }
    }

    /**
     * Offline case with an empty local stop table: drops routes, shows the no-stop message (-3)
     * and redraws the now empty marker set.
     */
    private void resetResults(boolean animate) {
        clearRoutes();
        setupPager(false);
        setLocationStatus(-3);
        fetchNearbyStops(animate);
        RecyclerView.Adapter adapter = routeAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Defers the move until the map has loaded, since a bounds update with padding needs the map
     * laid out.
     */
    private void animateCameraLater(boolean isDragging, LatLngBounds.Builder builder,
                                    GoogleMap controller) {
        controller.setOnMapLoadedCallback(() -> moveCameraToBounds(isDragging, controller, builder));
    }

    /**
     * Runs on the worker thread started by onStopsLoaded; showNearbyStops posts its UI part
     * itself.
     */
    private void applyStops(LinkedHashMap stops, boolean animate) {
        showNearbyStops(stops, animate);
    }

    private void setMapStyle(GoogleMap controller) {
        controller.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, callback.getMapStyle()));
    }

    /**
     * Result of the local-database stop task. A new thread is used because showNearbyStops sorts
     * and checks collections for every stop before posting to the UI.
     */
    private void onStopsLoaded(boolean animate, LinkedHashMap stops) {
        new Thread(() -> applyStops(stops, animate)).start();
    }

    private void onMyLocationClick(View view) {
        loadCurrentLocation();
    }

    /**
     * Restores the default padding (top bar plus status bar, 256dp at the bottom for the sheet
     * peek) and clears the marker click listener, so onMarkerClick receives no taps after this
     * runs.
     */
    private void resetMapPadding(GoogleMap controller) {
        controller.setPadding(0, AppUtils.dpToPixelSize(64.0F, context)
                + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(256.0F, context));
        controller.setOnMarkerClickListener(null);
    }

    /**
     * Leaves direction mode: resets map padding, returns the pager sheet to place, drops routes
     * and asks for location again, which reloads nearby stops.
     */
    private void resetCameraView() {
        binding.mapView.getMapAsync(controller -> resetMapPadding(controller));
        mapHelper.getRoot().setTranslationY(0.0F);
        setupPager(false);
        clearRoutes();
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
     * Bounce update for the destination flag: the v anchor goes from 2.2 to 1.0 as the value falls
     * from 1 to 0 (0.5 gives 1.6), so the flag drops from above the point onto it. Skipped once
     * the marker has been removed.
     */
    private void updateFlagAnchor(ValueAnimator animator) {
        if (destinationMarker == null) {
            return;
        }
        float floatValue = (Float) animator.getAnimatedValue();
        destinationMarker.setAnchor(0.5F, floatValue * 1.2F + 1.0F);
    }

    private void onStopDetailsClick(View view) {
        openStreetView();
    }

    /**
     * Places or moves the destination flag and plays its drop. The anchor starts at 2.2 so the
     * first frame matches the animation's start value of 1. keepCamera true leaves the camera
     * alone; otherwise it zooms to 17 on the destination.
     */
    private void showDestinationMarker(boolean keepCamera, GoogleMap controller) {
        if (destinationModel == null) {
            return;
        }
        PredictionModel model = destinationModel;
        LatLng latLng = new LatLng(model.lat, model.lng);
        Marker marker = destinationMarker;
        if (marker != null) {
            marker.setPosition(latLng);
            destinationMarker.setTitle(destinationModel.name);
            destinationMarker.setAnchor(0.5F, 2.2F);
        } else {
            Bitmap bitmap = getMarkerBitmap("flag");
            destinationMarker = controller.addMarker(new MarkerOptions().position(latLng)
                    .title(destinationModel.name).icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor(0.5F, 2.2F));
        }
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        animator.setInterpolator(new BounceInterpolator());
        animator.setDuration(250L);
        animator.addUpdateListener(updatedAnimator -> updateFlagAnchor(updatedAnimator));
        animator.start();
        if (!keepCamera) {
            controller.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
        }
    }

    /**
     * Clears routes and the pager, restores default padding and hides the search panel, leaving
     * the sheets as they are.
     */
    private void resetToMap() {
        clearRoutes();
        setupPager(false);
        binding.mapView.getMapAsync(controller -> applyDefaultPadding(controller));
        binding.searchPanel.setVisibility(View.GONE);
    }

    /**
     * Long press on the street view image opens walking directions; openDirections returns true so
     * the long press is consumed.
     */
    private boolean onStopLongClick(View view) {
        return openDirections();
    }

    /**
     * Same padding as resetMapPadding but keeps the marker listener; the 256dp bottom matches the
     * sheets' peek height set in initViews(Bundle).
     */
    private void applyDefaultPadding(GoogleMap controller) {
        controller.setPadding(0, AppUtils.dpToPixelSize(64.0F, context)
                + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(256.0F, context));
    }

    /**
     * Selects the stop group behind a stop marker. Returning false lets the map run its default
     * tap handling for untagged markers such as the destination flag and for metro exit markers.
     */
    private boolean onMarkerClick(Marker marker) {
        String tag = (String) marker.getTag();
        if (!TextUtils.isEmpty(tag)) {
            if (tag.startsWith("Metro")) {
                return false;
            }
            // Stop marker tags are "<route>:<index>"
            String[] parts = tag.split(":");
            String index = parts[parts.length - 1];
            // The route is cut from the tag by length rather than taken from split, so a key
            // holding ':' survives: "a:b:3" gives index "3" and route "a:b".
            String route = tag.substring(0, tag.length() - index.length() - 1);
            // Markers left over from an older stopsByRoute are ignored.
            if (stopsByRoute.containsKey(route)) {
                // sameRoute is passed on as the binded flag: for another stop of the open group,
                // other markers keep their icons, the pager only smooth-scrolls to the new page
                // and the camera moves only if the group is off screen.
                boolean sameRoute = route.equals(selectedRoute);
                selectedRoute = route;
                selectedIndex = Integer.parseInt(index);
                updateMarkers(sameRoute);
                restoreSelectedStops(sameRoute);
                return true;
            }
        }
        return false;
    }

    private void onSwapClick(View view) {
        swapLocations();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * A tap on a stop's info window opens walking directions, but only while a stop group is
     * selected.
     */
    private void onInfoWindowClick(Marker marker) {
        if (!TextUtils.isEmpty(selectedRoute)) {
            openDirections();
        }
    }

    private void onDirectionClick(View view) {
        openDirections();
    }

    /**
     * Back from a route's detail to the route list; the nearby adapter is rebound afterwards.
     */
    private void resetSelectedIndex() {
        selectedPosition = -1;
        RecyclerView.Adapter adapter = nearbyAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onDirectionButtonClick(View view) {
        openDirections();
    }

    /**
     * Posted by updateSheets: puts the destination name (or nothing) back in the search box, sets
     * the left button to clear or a disabled flag, restores the direction icon on the right and
     * closes the search panel.
     */
    private void updateSearchViews() {
        binding.searchEditText.clearFocus();
        PredictionModel model = destinationModel;
        if (model != null) {
            binding.searchEditText.setText(model.name);
            binding.navigationButton.setImageResource(R.drawable.ic_clear_black_24dp);
            binding.navigationButton.setEnabled(true);
        } else {
            binding.searchEditText.setText(null);
            binding.navigationButton.setImageResource(R.drawable.ic_flag_grey_24dp);
            binding.navigationButton.setEnabled(false);
        }
        binding.actionButton.setImageDrawable(AppUtils.getTintedDrawable(context,
                R.drawable.ic_direction_black_24dp, callback.getAccentColor()));
        binding.actionButton.setVisibility(View.VISIBLE);
        binding.directionPanel.setVisibility(View.VISIBLE);
        animateSheetViews(false, true);
        binding.searchPanel.setVisibility(View.GONE);
        mainActivity.animateBottomBar(false);
    }

    /**
     * A tap on a map place of interest becomes the destination, or the origin while pickingOrigin.
     * Ignored once both ends are set; otherwise any drawn route is removed first.
     */
    private void onPoiClick(PointOfInterest poi) {
        if (originModel != null && destinationModel != null) {
            return;
        }
        for (Marker marker : allRouteRows) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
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
                if (line.length() != 0) {
                    if (builder.length() != 0) {
                        char firstChar = line.charAt(0);
                        // A space goes in when the previous line ends in lowercase a–z and the
                        // next starts with uppercase A–Z ("abc" and "Def" give "abc Def").
                        // Otherwise there is none between two digits ("12" and "3" give "123"),
                        // none when a digit or letter is followed by a letter, and none when
                        // neither side is a digit or letter; the remaining mixed cases get a
                        // space. Letters are those TextConverter.isLatinLetter accepts.
                        if ((!Character.isDigit(lastChar) && !TextConverter.isLatinLetter(lastChar)
                                || !TextConverter.isLatinLetter(firstChar))
                                && (!Character.isDigit(lastChar) || !Character.isDigit(firstChar))
                                && (Character.isDigit(lastChar) || TextConverter.isLatinLetter(lastChar)
                                || Character.isDigit(firstChar) || TextConverter.isLatinLetter(firstChar))
                                || lastChar >= 'a' && lastChar <= 'z' && firstChar >= 'A' && firstChar <= 'Z') {
                            builder.append(" ");
                        }
                    }
                    builder.append(line);
                    // Only non-empty lines update lastChar, so blank lines between parts are
                    // skipped without affecting spacing.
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
        // The coordinates are set, so selectPrediction uses them without a place fetch; false
        // keeps the tap out of the search history.
        selectPrediction(model, false);
    }

    /**
     * Opens the search panel when the field is tapped outside search mode; returns false so the
     * EditText still gets the touch for focus and cursor.
     */
    private boolean onSearchTouch(View view, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction() && !isSearching()) {
            showSearchBar(false);
        }
        return false;
    }

    /**
     * Brings the search card back down and slides the direction panel above the screen; the
     * reverse of showTopBar.
     */
    private void hideTopBar() {
        binding.searchCard.animate().translationY(0.0F).setDuration(300L).start();
        binding.directionPanel.setActivated(false);
        binding.directionPanel.animate().translationY(-binding.directionPanel.getHeight()).setDuration(300L).start();
        AppUtils.setStatusBarColor(mainActivity, 1023412248);
    }

    /**
     * Reapplies style and info window adapter after a theme change; calling showInfoWindow on
     * markers whose window is open redraws that window through the new adapter. Skipped when the
     * fragment is no longer added, since resources come from its context.
     */
    private void applyMapSettings(GoogleMap controller) {
        if (!isAdded()) {
            return;
        }
        controller.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, callback.getMapStyle()));
        controller.setInfoWindowAdapter(new InfoWindowAdapter(mainActivity));
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
        for (Marker marker : allRouteRows) {
            if (marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Removes the destination from the screen (search text, flag, route list, overlays and pager)
     * without touching destinationModel; callers clear that themselves.
     */
    private void clearSearchFields() {
        binding.searchEditText.setText(null);
        binding.navigationButton.setImageResource(R.drawable.ic_flag_grey_24dp);
        binding.navigationButton.setEnabled(false);
        Marker marker = destinationMarker;
        if (marker != null) {
            marker.remove();
            destinationMarker = null;
        }
        binding.routesView.setVisibility(View.GONE);
        clearRoutes();
        setupPager(false);
    }

    /**
     * Slides the direction panel in and moves the search card up by the panel's height, which must
     * already be measured for the offset to be right.
     */
    private void showTopBar() {
        binding.searchCard.animate().translationY(-binding.directionPanel.getHeight()).setDuration(300L).start();
        binding.directionPanel.setActivated(true);
        binding.directionPanel.animate().translationY(0.0F).setDuration(300L).start();
        AppUtils.setStatusBarColor(mainActivity, 0);
    }

    /**
     * Posted after edits so the adapter's counts are read with the new text and lists.
     */
    private void notifyListAdapter() {
        RecyclerView.Adapter adapter = predictionAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Left button of the search bar. Outside search it clears the destination and locates again;
     * inside search it hides the keyboard and acts as back. The view clearing is posted, while
     * destinationModel is cleared at once so the code after it sees no destination.
     */
    private void onClearClick(View view) {
        if (!isSearching()) {
            new Handler().post(() -> clearSearchFields());
            destinationModel = null;
            requestLocationPermission();
        } else {
            AppUtils.hideKeyboard(mainActivity);
            onBackPressed();
        }
    }

    /**
     * Place fetch for showLocationSheet when the destination came without coordinates. The route
     * search starts only once they arrive, and nothing happens if origin or destination was
     * cleared meanwhile.
     */
    private void onPlaceFetched(FetchPlaceResponse response) {
        Place place = response.getPlace();
        if (place.getLatLng() == null) {
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (originModel != null) {
            PredictionModel model = destinationModel;
            if (model != null) {
                model.lat = place.getLatLng().latitude;
                destinationModel.lng = place.getLatLng().longitude;
                showInterstitialThen(false);
                searchDirections();
            }
        }
    }

    /**
     * Padding while a my-location origin waits for a destination: top below the direction panel,
     * 60dp at the bottom.
     */
    private void applyBottomSheetPadding(GoogleMap controller) {
        controller.setPadding(0, binding.directionPanel.getHeight(), 0, AppUtils.dpToPixelSize(60.0F, context));
    }

    /**
     * Like clearSearchFields but also resets padding and hides the search panel; routes and the
     * pager are left alone.
     */
    private void clearDestination() {
        binding.mapView.getMapAsync(controller -> applyDefaultPadding(controller));
        binding.searchPanel.setVisibility(View.GONE);
        binding.searchEditText.setText(null);
        Marker marker = destinationMarker;
        if (marker != null) {
            marker.remove();
            destinationMarker = null;
        }
        binding.routesView.setVisibility(View.GONE);
        binding.navigationButton.setImageResource(R.drawable.ic_flag_grey_24dp);
        binding.navigationButton.setEnabled(false);
    }

    /**
     * Camera after nearby stops are drawn. With no groups it zooms to 17 on the user, or does
     * nothing when the location is unknown; otherwise it frames all stop markers plus the user
     * with 32dp padding. The builder holds only stops with non-zero coordinates.
     */
    private void fitCameraToStops(GoogleMap controller, LatLngBounds.Builder builder) {
        if (stopsByRoute.values().size() == 0) {
            if (currentLocation != null) {
                CameraAnimator.animateCamera(context, controller, CameraUpdateFactory.newLatLngZoom(
                        new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 17.0F));
            }
        } else {
            if (currentLocation != null) {
                builder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            }
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(),
                    AppUtils.dpToPixelSize(32.0F, context));
            CameraAnimator.animateCamera(context, controller, update);
        }
    }

    // ---- from AddressSearchFragment.5.java

    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";

    /**
     * Request code for SignUpActivity; PredictionViewHolder passes the literal 100, which must
     * stay equal to this.
     */
    private static final int REQUEST_LOGIN = 100;

    /**
     * Used for the permission settings screen opened from onShowRationale; its result comes back
     * through onActivityResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 401;

    /**
     * Result of the system prompt to turn location on, handled in onActivityResult.
     */
    private static final int REQUEST_ENABLE_GPS = 402;

    /**
     * AddressActivity request codes for home and work; PredictionViewHolder passes the literals
     * 200 and 201, which must match these.
     */
    private static final int REQUEST_HOME_ADDRESS = 200;

    private static final int REQUEST_WORK_ADDRESS = 201;

    /**
     * When the location is already known it becomes the origin and directions are requested right
     * away. Otherwise a fix is requested, and the result is stored as the origin model and the
     * display is refreshed, which requests directions when a destination is set.
     */
    public final void setOriginToCurrentLocation() {
        if (currentLocation != null) {
            originModel = new PredictionModel();
            originModel.name = getString(R.string.my_location);
            originModel.description = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
            originModel.lat = currentLocation.getLatitude();
            originModel.lng = currentLocation.getLongitude();
            // Known location: the route search starts at once; searchDirections does nothing while
            // no destination is set.
            searchDirections();
        } else {
            LocationHelper.requestLocation(getLocationClient(), false, new LocationCallback() {
                @Override
                public void onLocationResult(Location location) {
                    // The fix can arrive after the fragment is detached, when getString would
                    // fail.
                    if (!isAdded()) {
                        return;
                    }

                    currentLocation = location;
                    originModel = new PredictionModel();
                    originModel.name = getString(R.string.my_location);
                    originModel.description = location.getLatitude() + "," + location.getLongitude();
                    originModel.lat = location.getLatitude();
                    originModel.lng = location.getLongitude();
                    // The fix came later, so the sheets are rebuilt with resumeState true, which
                    // starts the route search when a destination is set.
                    updateSheets(true);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(context, R.string.gps_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Enters direction mode from outside this screen with an origin point and a destination. Both
     * models are replaced in every case; the screen only switches when hasListOffset is false, and
     * the origin is then labelled as my location whatever the point is.
     */
    public void showLocationSheet(final LatLng latLng, PredictionModel predictionModel, boolean hasListOffset) {
        originModel = new PredictionModel();
        originModel.lat = latLng.latitude;
        originModel.lng = latLng.longitude;
        destinationModel = predictionModel;

        if (!hasListOffset) {
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            pagerSheetBehavior.setHideable(true);
            pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            routeSheetBehavior.setHideable(true);
            routeSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            setBottomSheetVisible(false);
            binding.searchCard.animate().translationY(-binding.directionPanel.getHeight()).setDuration(300).start();
            binding.directionPanel.setActivated(true);
            binding.directionPanel.animate().translationY(0).setDuration(300).start();
            // Action buttons sit 196dp down, out of view, until showDirections brings them back to
            // 0.
            binding.actionButtons.setTranslationY(AppUtils.dpToPx(196, context));
            binding.streetView.setVisibility(View.GONE);
            AppUtils.setStatusBarColor(mainActivity, 0);
            // With originModel now set and resumeState false, this posts showTopBar and only
            // reveals routes that already exist; the route search itself starts below.
            updateSheets(false);
            // The search uses the present time.
            calendar = Calendar.getInstance();
            originModel.name = getString(R.string.my_location);
            originModel.description = originModel.lat + "," + originModel.lng;
            binding.originText.setText(originModel.name);
            binding.destinationText.setText(destinationModel.name);
            // Loads an interstitial that shows itself as soon as it arrives; users in the
            // direction A/B group get none.
            loadInterstitialAd(true);

            // A zero latitude or longitude counts as missing, so the coordinates are fetched by
            // place_id before the search.
            if (destinationModel.lat != 0 && destinationModel.lng != 0) {
                showInterstitialThen(false);
                searchDirections();
            } else {
                if (placesClient == null) {
                    placesClient = Places.createClient(context);
                }

                if (sessionToken == null) {
                    sessionToken = AutocompleteSessionToken.newInstance();
                }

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

    /**
     * Opens walking directions to the stop on the pager's current page. Locale.US keeps '.' as the
     * decimal separator in the coordinates. Any failure, such as no app for the link, shows an
     * error toast. Returns true in every case so a long press that calls it is consumed.
     */
    public final boolean openDirections() {
        try {
            List<NearestStopModel> list = stopsByRoute.get(selectedRoute);
            if (list != null) {
                NearestStopModel stop = list.get(getCurrentTabIndex());
                String navigateUri = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f&dirflg=w", stop.latitude, stop.longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigateUri));
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    /**
     * Handles results for the request codes above; other codes only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_LOGIN) {
            // is login result
            if (AppUtils.isLoggedIn(context)) {
                mainActivity.restoreSession();
            }
        } else if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Back from the settings screen, where permission may have been granted.
            if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // success, get current location
                binding.mapView.getMapAsync(hv -> enableMyLocation(hv));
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
                // Location was turned on: it reloads only when stops are already listed and no
                // load is in progress.
                if (!stopsByRoute.isEmpty() && panelHelper.progressBar.getVisibility() != View.VISIBLE) {
                    loadCurrentLocation();
                }
            } else {
                if (originModel == null) {
                    setLocationStatus(-1);
                }

                Toast.makeText(context, R.string.gps_not_open_nearby_title, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_HOME_ADDRESS || requestCode == REQUEST_WORK_ADDRESS) {
            // A cancelled AddressActivity is silent; a result without a usable addressModel JSON
            // falls through to the error toast.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("addressModel")) {
                        String json = data.getStringExtra("addressModel");
                        Gson gson = new Gson();
                        AddressModel addressModel = gson.fromJson(json, AddressModel.class);

                        if (addressModel != null) {
                            // The chosen address is stored and at once used as the picked place,
                            // named as the home or work row.
                            boolean isHomeAddress = requestCode == REQUEST_HOME_ADDRESS;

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
                            // Returning here skips the error toast below.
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
        // The host must be MainActivity; any other activity throws ClassCastException here.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument initViews only loads railway stations and creates the bitmap cache, so
        // it can run before a view exists.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The binding outlives the view. When the fragment view is recreated, the old root is
        // detached from its previous parent and returned again, and adsEnabled tells onViewCreated
        // not to set it up twice.
        if (binding != null) {
            adsEnabled = true;

            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }

            return binding.getRoot();
        } else {
            binding = FragmentAddressSearchBinding.inflate(inflater, container, false);
            panelHelper = binding.panelLayout;
            mapHelper = binding.mapLayout;
            bottomBinding = binding.bottomLayout;
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Map lifecycle calls are wrapped because the map view can fail to create (initMapView
        // swallows that), and such failures are ignored here too.
        try {
            binding.mapView.onDestroy();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME search action, or a search or enter key, starts a search. Other actions pass
        // only when they carry no KeyEvent: IME_ACTION_DONE with a null event still searches,
        // while a KEYCODE_A event with another action returns false.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && event != null && event.getKeyCode() != KeyEvent.KEYCODE_SEARCH && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        AppUtils.hideKeyboard((Activity) context);
        String q = binding.searchEditText.getText().toString();
        // An empty field, or the query whose results are already shown, starts no request.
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

        // Stops location updates on the client from getLocationClient while paused.
        LocationHelper.stopLocationUpdates(getLocationClient());
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 400 is the code requestLocationPermission uses.
        if (requestCode == 400) {
            PermissionHelper.handleResult(permissions, grantResults, mainActivity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // Only the my-location layer is turned on here.
                    binding.mapView.getMapAsync(hv -> enableMyLocation(hv));
                }

                @Override
                public void onShowRationale() {
                    super.onShowRationale();
                    // check if we have destination flag
                    if (destinationModel == null) {
                        setLocationStatus(-2);
                    }

                    // The settings dialog uses REQUEST_LOCATION_PERMISSION so its outcome returns
                    // through onActivityResult; the dialog listener only shows a toast.
                    PermissionHelper.showPermissionSettingsDialog(mainActivity, null, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION_PERMISSION, (dialog, which) -> showPermissionFailed(dialog, which));
                }

                @Override
                public void onDenied() {
                    super.onDenied();

                    // check if we have destination flag
                    if (destinationModel == null) {
                        setLocationStatus(-2);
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

        // Transparent status bar only in direction mode and when the screen was not opened through
        // onSearchBarRequested; isAdShown is cleared right after.
        if (originModel != null && !isAdShown) {
            AppUtils.setStatusBarColor(mainActivity, 0);
        } else {
            AppUtils.setStatusBarColor(mainActivity, 1023412248);
        }

        isAdShown = false;

        if (destinationModel == null) {
            binding.searchEditText.setText(null);
        }

        binding.emptyView.setVisibility(View.GONE);
        binding.loadingView.setVisibility(View.GONE);
        ThemeHelper.ThemeStyle currentTheme = ThemeHelper.getThemeStyle(context);
        // Theme changed while away: views, map style and all three adapters are recoloured, then
        // theme-dependent bitmaps are rebuilt.
        if (!currentTheme.equals(callback)) {
            callback = currentTheme;
            applyTheme();
            binding.mapView.getMapAsync(hv -> applyMapSettings(hv));
            refreshMapStyle();

            if (nearbyAdapter != null) {
                nearbyAdapter.notifyDataSetChanged();
            }

            if (stepAdapter != null) {
                stepAdapter.notifyDataSetChanged();
            }

            if (routeAdapter != null) {
                routeAdapter.notifyDataSetChanged();
            }

            // Metro exit badges use theme colours, so their cached bitmaps (keys starting "metro"
            // or "METRO") are collected and then removed.
            List<String> keyList = new ArrayList<>();
            for (String key : bitmapCache.snapshot().keySet()) {
                if (key.toLowerCase().startsWith("metro")) {
                    keyList.add(key);
                }
            }

            for (String key : keyList) {
                bitmapCache.remove(key);
            }

            // Route markers tagged "Metro<exit>" get a fresh badge; substring(5) drops the prefix,
            // so "Metro3" gives exit "3".
            for (Marker marker : allRouteRows) {
                Object tag = marker.getTag();
                if (tag instanceof String) {
                    String text = (String) tag;
                    if (!TextUtils.isEmpty(text) && text.startsWith("Metro")) {
                        try {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(getStationBitmap(((String) tag).substring(5))));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        // Addresses are fetched once per login while neither is known; loadSavedAddresses always
        // leaves both set, so this stops repeating once a load has answered.
        if (AppUtils.isLoggedIn(context) && (homeAddress == null && destinationAddress == null)) {
            loadSavedAddresses();
        }

        // History is reloaded from LitePal whenever its row count differs from the list's size.
        if (placePredictions == null || placePredictions.size() != LitePal.count(PredictionModel.class)) {
            placePredictions = LitePal.findAll(PredictionModel.class);

            if (predictionAdapter != null) {
                predictionAdapter.notifyDataSetChanged();
            }
        }

        boolean sortToggle = PrefUtil.getBoolean(context, "pref_stop_routes_sort", false);
        mapHelper.sortButton.setActivated(sortToggle);

        // Outside search and direction mode, with GPS and network on, location reloads only when
        // no stops are listed or a load still shows its progress bar.
        if (!isSearching() && originModel == null && LocationHelper.isGpsEnabled(context) && LocationHelper.isNetworkEnabled(context)) {
            if (stopsByRoute.isEmpty() || panelHelper.progressBar.getVisibility() == View.VISIBLE) {
                loadCurrentLocation();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Everything super saved is dropped, so only the map view's bundle remains in outState.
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
        // Inside search the right button (clear) is shown only while there is text. The adapter
        // refresh is posted; PredictionAdapter reads the field's text to choose between results
        // and the idle list.
        if (isSearching()) {
            if (s.toString().length() == 0) {
                binding.actionButton.setVisibility(View.INVISIBLE);
            } else {
                binding.actionButton.setVisibility(View.VISIBLE);
            }
        }

        new Handler().post(() -> notifyListAdapter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // adsEnabled true means the view was reused by onCreateView and is already set up.
        if (adsEnabled) {
            return;
        }

        applyTheme();
        initViews(savedInstanceState);
    }

    /**
     * Redraws all stop markers and, when clear is true, fits the camera to them once the map has
     * loaded.
     */
    public final void fetchNearbyStops(boolean clear) {
        binding.mapView.getMapAsync(hv -> drawNearestStops(clear, hv));
    }

    /**
     * Removes the drawn route. With a route selected it is drawn again straight away and the flag
     * is retitled as the destination; with none selected the flag is removed too.
     * ResultHolder.onClick relies on this to draw the tapped route.
     */
    public final void clearRoutes() {
        for (Marker row : allRouteRows) {
            row.remove();
        }

        allRouteRows.clear();

        for (Polyline overlay : polylines) {
            overlay.remove();
        }

        polylines.clear();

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

                if (destinationMarker.isInfoWindowShown()) {
                    destinationMarker.showInfoWindow();
                }
            }

            binding.mapView.getMapAsync(hv -> drawRouteOnMap(hv));
        }
    }

    /**
     * Fetches saved addresses; types "home" and "work" fill homeAddress and destinationAddress.
     * Missing ones become placeholders with no placeId and zero coordinates, which
     * PredictionViewHolder takes as not set and answers by opening AddressActivity.
     */
    public final void loadSavedAddresses() {
        TrainApi.loadAddresses(context, new AddressCallback() {
            @Override
            public void onSuccess(List<AddressModel> models) {
                super.onSuccess(models);
                if (!isAdded()) {
                    return;
                }

                for (AddressModel model : models) {
                    if (model.type.equals("home")) {
                        homeAddress = model;
                    } else if (model.type.equals("work")) {
                        destinationAddress = model;
                    }
                }

                if (homeAddress == null) {
                    homeAddress = new AddressModel();
                    homeAddress.address = getString(R.string.click_to_input);
                }

                if (destinationAddress == null) {
                    destinationAddress = new AddressModel();
                    destinationAddress.address = getString(R.string.click_to_input);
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

                // On failure both rows become placeholders so the list shows the prompt instead of
                // the loading text.
                Toast.makeText(context, R.string.fetch_address_fail, Toast.LENGTH_SHORT).show();
                homeAddress = new AddressModel();
                destinationAddress = new AddressModel();
                homeAddress.address = destinationAddress.address = getString(R.string.click_to_input);

                if (predictionAdapter != null) {
                    predictionAdapter.notifyDataSetChanged();
                }
            }

            private void refreshAddressAdapter() {
                if (isAdded() & predictionAdapter != null) {
                    predictionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final void annotateSubwaySteps(List<RouteInfo> routeList) {
        for (RouteInfo route : routeList) {
            int size = route.steps.size();

            for (int i = 0; i < size; i++) {
                RouteInfo.RouteStep step = route.steps.get(i);

                if (!step.travelMode.equals("WALKING") && !TextUtils.isEmpty(step.vehicleType) && step.vehicleType.equals("SUBWAY") && !TextUtils.isEmpty(step.lineName)) {
                    int badgeMode = -1;

                    if (step.lineName.contains("北") || step.lineName.toLowerCase().contains("taipei") || (!TextUtils.isEmpty(step.lineId) && (step.lineId.contains("trtc") || step.lineId.contains("ntmetro")))) {
                        badgeMode = 1;
                    } else if (step.lineName.contains("高雄") || step.lineName.toLowerCase().contains("kaohsiung") || (!TextUtils.isEmpty(step.lineId) && step.lineId.contains("krtco"))) {
                        badgeMode = 6;
                    } else if (step.lineName.contains("桃園") || step.lineName.toLowerCase().contains("taoyuan") || (!TextUtils.isEmpty(step.lineId) && step.lineId.contains("tymetro"))) {
                        badgeMode = 5;
                    }

                    if (badgeMode != -1) {
                        LatLng to = null;

                        if (i == size - 1) {
                            to = route.destination;
                        } else {
                            RouteInfo.RouteStep nextStep = route.steps.get(i + 1);

                            if (TextUtils.isEmpty(nextStep.vehicleType) || !nextStep.vehicleType.equals("SUBWAY")) {
                                to = nextStep.startLocation;
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Current pager page, also the index into the selected group's list.
     */
    public int getCurrentTabIndex() {
        return mapHelper.pager.getCurrentItem();
    }

    /**
     * Asks the backend first; on failure the same query goes to Places autocomplete. lastQuery is
     * set only on success, and the list swap runs on the UI thread.
     */
    public final void searchPredictions(final String query) {
        TrainApi.fetchPredictions(context, query, new PredictionsCallback() {
            @Override
            public void onSuccess(List<PredictionModel> models) {
                super.onSuccess(models);
                lastQuery = query;
                runOnUiThread(() -> {
                    predictions.clear();
                    predictions.addAll(models);
                    refreshPredictions();
                });
            }

            @Override
            public void onFailure() {
                super.onFailure();
                runOnUiThread(() -> reportSearchError(query));
            }

            private void reportSearchError(String query) {
                fetchAutocomplete(query);
            }

            private void refreshPredictions() {
                if (isAdded() && predictionAdapter != null) {
                    predictionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Autocomplete restricted to the country "TW". The shared session token groups these calls
     * with the later fetchPlace for the chosen item. Results go to onPredictionsLoaded.
     */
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

        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setCountry("TW")
                .setSessionToken(sessionToken)
                .setQuery(query)
                .build();

        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(response -> onPredictionsLoaded(query, response))
                .addOnFailureListener(e -> showLoadError(e));
    }

    /**
     * Origin or destination string for DirectionsApi, first match wins: place_id "X" gives
     * "place_id:X"; else coordinates when either is non-zero (lat 25.0, lng 121.5 give
     * "25.0,121.5"); else the description.
     */
    public final String getPredictionQuery(PredictionModel prediction) {
        if (!TextUtils.isEmpty(prediction.place_id)) {
            return "place_id:" + prediction.place_id;
        }

        if (prediction.lat != 0 || prediction.lng != 0) {
            return prediction.lat + "," + prediction.lng;
        }

        return prediction.description;
    }

    /**
     * Loads the stop's street view image, with the URL as cache signature. Both listener methods
     * return false so Glide still puts the result into the view. On success, and only while a
     * group is still selected, the map padding widens, the view shows and loadStreetViewSucceeded
     * lets loadStreetView keep that padding later.
     */
    public final void loadStreetView(final NearestStopModel item) {
        Glide.with(context.getApplicationContext()).load(item.streetViewUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).signature(new ObjectKey(item.streetViewUrl)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (TextUtils.isEmpty(selectedRoute)) {
                    return false;
                }

                binding.mapView.getMapAsync(hv -> applyStreetViewPadding(hv));
                item.loadStreetViewSucceeded = true;
                binding.streetView.setVisibility(View.VISIBLE);
                return false;
            }

            private void applyStreetViewPadding(GoogleMap hv) {
                // Bottom padding grows from the default 256dp to 328dp and 16dp is added on the
                // left while the image shows.
                hv.setPadding(AppUtils.dpToPixelSize(16, context), AppUtils.dpToPixelSize(64, context) + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(328, context));
            }
        }).into(binding.streetView);
    }

    /**
     * Registered in initViews(Bundle). Sets the only marker, POI and info window tap listeners
     * shown here; a plain map tap goes to toggleRouteSheet.
     */
    @Override
    public void onMapReady(GoogleMap hv) {
        hv.getUiSettings().setZoomControlsEnabled(false); // remove zoom controls
        hv.getUiSettings().setCompassEnabled(false); // remove compass
        hv.getUiSettings().setMyLocationButtonEnabled(false); // remove my location button
        hv.setInfoWindowAdapter(new InfoWindowAdapter(mainActivity));
        enableMyLocation(hv);

        // In direction mode the padding is set by the direction code instead.
        if (originModel == null) {
            hv.setPadding(0, AppUtils.dpToPixelSize(64, context) + AppUtils.getStatusBarHeight(context), 0, AppUtils.dpToPixelSize(256, context));
        }

        setMapStyle(hv);
        hv.setOnMarkerClickListener(marker -> onMarkerClick(marker));
        hv.setOnMapClickListener(latLng -> toggleRouteSheet(latLng));
        hv.setOnPoiClickListener(result -> onPoiClick(result));
        hv.setOnInfoWindowClickListener(marker -> onInfoWindowClick(marker));
    }
    // ---- from AddressSearchFragment.3.java
    private static final String ROUTE_SPLITER = ":";
    /**
     * Bitmap cache keys. All start lowercase, which getMarkerBitmap relies on: other keys starting
     * uppercase are drawn as selected letter pins, lowercase ones as unselected letter pins.
     */
    private static final String SELECTED_THUMBNAIL = "selected";
    private static final String UNSELECTED_THUMBNAIL = "unselected";
    private static final String NORMAL_THUMBNAIL = "normal";
    private static final String DEPARTURE_THUMBNAIL = "dept";
    private static final String FLAG_THUMBNAIL = "flag";
    /**
     * Stations from the railway.json asset, used by openTrainRoute to find the stations nearest a
     * rail step's ends.
     */
    public final List<RailwayStation> railwayStations = new ArrayList<>();

    /**
     * Fills railwayStations and creates the bitmap cache. A JSON error stops parsing but keeps the
     * stations read so far. The cache gets half the heap limit in KB and sizes entries in KB: a
     * 256 MB limit is 262144 KB, giving a 131072 KB cache.
     */
    public final void initViews() {
        railwayStations.clear();
        try {
            JSONArray array = new JSONArray(AssetUtils.readAsset(context, "railway.json"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String areaName = obj.getString("areaName");
                JSONArray stations = obj.getJSONArray("stations");
                for (int j = 0; j < stations.length(); j++) {
                    JSONObject station = stations.getJSONObject(j);
                    RailwayStation s = new RailwayStation();
                    s.setStationId(station.getString("stationId"));
                    s.setStationName(station.getString("stationName"));
                    s.setStationNameEn(station.getString("stationNameEn"));
                    s.setLatitude(station.getJSONObject("position").getDouble("latitude"));
                    s.setLongitude(station.getJSONObject("position").getDouble("longitude"));
                    s.setAreaName(areaName);
                    railwayStations.add(s);
                }
            }
        } catch (JSONException e) {
            // Ignore
        }

        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 2;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Get marker icon from cache or create a new bitmap
     */
    public final Bitmap getMarkerBitmap(String key) {
        // The fixed keys (flag, dept, normal) are decoded once and cached. A letter key draws that
        // letter: "B" on the ic_stop_point_dark pin, "b" as "B" on the ic_stop_point_light pin.
        // Only the base pins are cached; lettered bitmaps are drawn anew on each call.
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            if (key.equals(FLAG_THUMBNAIL)) {
                bitmap = AppUtils.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.ic_flag_red));
                bitmapCache.put(FLAG_THUMBNAIL, bitmap);
            } else if (key.equals(DEPARTURE_THUMBNAIL)) {
                bitmap = AppUtils.decodeMutableBitmap(context, R.drawable.ic_stop_red);
                bitmapCache.put(DEPARTURE_THUMBNAIL, bitmap);
            } else if (key.equals(NORMAL_THUMBNAIL)) {
                bitmap = AppUtils.decodeMutableBitmap(context, R.drawable.ic_stop_point_red);
                bitmapCache.put(NORMAL_THUMBNAIL, bitmap);
            } else if (!Character.isLowerCase(key.charAt(0))) {
                bitmap = bitmapCache.get(SELECTED_THUMBNAIL);
                if (bitmap == null) {
                    bitmap = AppUtils.decodeMutableBitmap(context, R.drawable.ic_stop_point_dark);
                    bitmapCache.put(SELECTED_THUMBNAIL, bitmap);
                }
                bitmap = drawLabel(bitmap, key);
            } else {
                bitmap = bitmapCache.get(UNSELECTED_THUMBNAIL);
                if (bitmap == null) {
                    bitmap = AppUtils.decodeMutableBitmap(context, R.drawable.ic_stop_point_light);
                    bitmapCache.put(UNSELECTED_THUMBNAIL, bitmap);
                }
                bitmap = drawLabel(bitmap, key.toUpperCase());
            }
        }
        return bitmap;
    }

    /**
     * Copies the base pin so the cached bitmap stays untouched, then centres the label
     * horizontally with its baseline 26dp from the top.
     */
    public final Bitmap drawLabel(Bitmap bitmap, String label) {
        Bitmap thumbnail = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(thumbnail);

        if (boldFont == null) {
            boldFont = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        }
        paint.setTypeface(boldFont);
        final float textSize = AppUtils.dpToPx(12, context);
        paint.setTextSize(textSize);
        paint.setColor(ContextCompat.getColor(context, R.color.white_text));
        float labelWidth = AppUtils.measureTextWidth(paint, label);
        canvas.drawText(label, (canvas.getWidth() - labelWidth) / 2, AppUtils.dpToPx(26, context), paint);
        return thumbnail;
    }

    /**
     * Loads the native ad for the nearby list. Once it arrives listener is cleared and both list
     * adapters are rebound so the ad row can appear; the retry action loads it again.
     */
    public final void loadBannerAd() {
        if (!NativeAdHelper.isAdEnabled(context)) {
            return;
        }

        NativeAdHelper.loadNativeAd(context, "YOUR_HOME_NATIVE_AD_UNIT_ID", view -> onRefreshClick2(view), new NativeAdCallback() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                if (!AddressSearchFragment.this.isAdded()) {
                    return;
                }
                firstNativeAd = nativeAd;
                listener = null;
                new Handler().post(() -> refreshAdapters());
            }

            @Override
            public void onAdFailed(AdLoadError adError) {
                // do nothing
            }

            private void refreshAdapters() {
                if (nearbyAdapter != null) {
                    nearbyAdapter.notifyDataSetChanged();
                }
                if (stepAdapter != null) {
                    stepAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Users in the direction A/B group get no interstitial; loadDirectionAd serves them a native
     * ad instead. isShow true shows the ad as soon as it loads.
     */
    public final void loadInterstitialAd(boolean isShow) {
        if (!NativeAdHelper.isAdEnabled(context) || AbTestHelper.isInGroup(context, "android_direction_abtest_group")) {
            return;
        }

        InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AddressSearchFragment.this.interstitialAd = interstitialAd;

                if (isShow) {
                    interstitialAd.show(mainActivity);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        };

        AdRequest adRequest = NativeAdHelper.createAdRequest();
        InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, adLoadCallback);
    }

    /**
     * Native ad for the route-steps list, only for the direction A/B group; its retry action calls
     * this method again.
     */
    public final void loadDirectionAd() {
        if (!NativeAdHelper.isAdEnabled(context) || !AbTestHelper.isInGroup(context, "android_direction_abtest_group")) {
            return;
        }

        NativeAdHelper.loadNativeAd(context, "YOUR_DIRECTION_NATIVE_AD_UNIT_ID", view -> loadDirectionAd(), new NativeAdCallback() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                if (!AddressSearchFragment.this.isAdded()) {
                    return;
                }
                bottomNativeAd = nativeAd;
                new Handler().post(() -> refreshAdapter());
            }

            @Override
            public void onAdFailed(AdLoadError adError) {
                // do nothing
            }

            private void refreshAdapter() {
                if (routeAdapter != null) {
                    routeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Rewrites the time button and returns whether the search should use the present time. In
     * departure mode a time less than a minute ahead, or already past, reads as now: 30 s ahead is
     * now, 2 min ahead shows today's time. Arrival mode returns false. The click listener is set
     * again on each call.
     */
    public final boolean updateDepartureTime() {
        binding.departureTimeText.setOnClickListener(view -> onOptionsClick(view));

        Calendar today = Calendar.getInstance();
        boolean isToday = calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);

        boolean isNow = false;
        // isDeparture decides between departure-time and arrival-time wording. Only departure
        // mode can return true.
        if (isDeparture) {
            isNow = calendar.getTimeInMillis() - today.getTimeInMillis() < 60000;
            binding.departureTimeText.setText(isNow ? getString(R.string.departure_time_now) : isToday ?
                    getString(R.string.departure_time_today, calendar) : getString(R.string.departure_time, calendar));
        } else {
            binding.departureTimeText.setText(isToday ? getString(R.string.arrive_time_today, calendar) :
                    getString(R.string.arrive_time, calendar));
        }

        return isNow;
    }

    /**
     * Map setup failures are swallowed; the lifecycle wrappers tolerate a map view that never
     * created.
     */
    public final void initMapView(Bundle savedInstanceState) {
        try {
            // Initialize Map View
            MapsInitializer.initialize(context);
            Bundle mapViewBundle = null;
            if (savedInstanceState != null) {
                mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
            }
            binding.mapView.onCreate(mapViewBundle);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Startup state: with both ends known the direction view is rebuilt through showLocationSheet;
     * otherwise the nearby sheet peeks and permission is asked only when location is off or not
     * permitted.
     */
    public final void resetMapState() {
        if (originModel != null && destinationModel != null) {
            showLocationSheet(new LatLng(originModel.lat, originModel.lng), destinationModel, false);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            pagerSheetBehavior.setHideable(true);
            pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            routeSheetBehavior.setHideable(true);
            routeSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            animateBottomSheet(false, false);

            if (!LocationHelper.isLocationEnabled(context) || !PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestLocationPermission();
            }
        }
    }

    /**
     * Permission request with code 400, answered in onRequestPermissionsResult; onGranted loads
     * the location.
     */
    public final void requestLocationPermission() {
        PermissionHelper.requestPermission(mainActivity, null, "android.permission.ACCESS_FINE_LOCATION", 400,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loadCurrentLocation();
                    }
                });
    }

    /**
     * Loads stops near a point. Offline it uses the local stop table, or shows no stops when that
     * table is empty; online it asks TrainApi. isDirection is passed on as the zoom flag.
     */
    public final void loadNearbyStops(double lat, double lng, boolean isDirection) {
        // Stops near me
        if (!AppUtils.isNetworkConnected(context)) {
            if (LitePal.count(BusStopModel.class) == 0) {
                stopsByRoute.clear();
                if (!isSearching()) {
                    pagerSheetBehavior.setHideable(true);
                    pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetBehavior.setHideable(false);
                }
                new Handler().post(() -> resetResults(isDirection));
            } else {
                // Local results are grouped by stop name to match the backend's grouping.
                new NearbyStopsTask2(context, stops -> onStopsLoaded(isDirection, groupByName(stops)), null, lat, lng).execute();
            }
        } else {
            TrainApi.getNearbyStops(context, lat, lng, new NearbyStopsCallback() {
                // After a no-network answer: clears the selection, shows the no-stop message and
                // redraws the empty marker set.
                private void refreshNearbyList(boolean direction) {
                    resetSelection();
                    setupPager(false);
                    setLocationStatus(-3);
                    fetchNearbyStops(direction);
                    if (nearbyAdapter != null) {
                        nearbyAdapter.notifyDataSetChanged();
                    }
                }

                private void clearNearbyStops(boolean direction) {
                    if (!isAdded()) {
                        return;
                    }
                    stopsByRoute.clear();
                    if (!isSearching()) {
                        pagerSheetBehavior.setHideable(true);
                        pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        bottomSheetBehavior.setHideable(false);
                    }
                    new Handler().post(() -> refreshNearbyList(direction));
                }

                // Backend results arrive already grouped and go through the same sorting as local
                // ones.
                @Override
                public void onStopsLoaded(LinkedHashMap<String, List<NearestStopModel>> data) {
                    showNearbyStops(data, isDirection);
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    runOnUiThread(() -> clearNearbyStops(isDirection));
                }
            });
        }
    }

    /**
     * The stops of the local database near a point (nearest first) by stop name, as the backend
     * answers them.
     */
    public static LinkedHashMap<String, List<NearestStopModel>> groupByName(List<NearestStopModel> stops) {
        LinkedHashMap<String, List<NearestStopModel>> byName = new LinkedHashMap<>();
        // Groups keep the order of their first stop, so a list sorted nearest-first stays
        // nearest-first by group.
        for (NearestStopModel stop : stops) {
            List<NearestStopModel> named = byName.get(stop.stopName);
            if (named == null) {
                named = new ArrayList<>();
                byName.put(stop.stopName, named);
            }
            named.add(stop);
        }
        return byName;
    }

    /**
     * Can run on a worker thread (from onStopsLoaded), so the UI part is posted. Each stop's
     * routes are sorted with a Traditional Chinese collator and flagged when already collected.
     */
    public final void showNearbyStops(LinkedHashMap<String, List<NearestStopModel>> data, boolean isDirection) {
        if (!isAdded()) {
            return;
        }
        Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        for (String route : data.keySet()) {
            List<NearestStopModel> stops = data.get(route);
            if (stops != null) {
                for (NearestStopModel model : stops) {
                    Collections.sort(model.stops, (o1, o2) -> collator.compare(o1.routeName, o2.routeName));
                    for (NearestStopModel.stop inner : model.stops) {
                        inner.isCollected = RouteRepository.hasStopCollection(inner);
                    }
                }
            }
        }
        runOnUiThread(() -> onNearestStopsLoaded(data, isDirection));
    }

    public final void setupRecyclerView() {
        predictionAdapter = new PredictionAdapter();
        binding.resultsRecycler.setHasFixedSize(true);
        binding.resultsRecycler.setItemAnimator(new DefaultItemAnimator());
        binding.resultsRecycler.setLayoutManager(new NpaLinearLayoutManager(context));
        binding.resultsRecycler.setAdapter(predictionAdapter);

        binding.searchEditText.addTextChangedListener(this);
        binding.searchEditText.setOnEditorActionListener(this);
    }

    /**
     * The search panel's activated flag is the search-mode state, set by animateSheetViews.
     */
    public final boolean isSearching() {
        return binding.searchPanel.isActivated();
    }

    /**
     * binded true means the same group is shown again: the adapter is not reset and the pager
     * smooth-scrolls to selectedIndex. Every page is kept offscreen so swipes do not recreate
     * pages. With more than one page the help button shows and the title gives up 36dp more width.
     */
    public final void setupPager(boolean binded) {
        if (!binded) {
            if (pagerAdapter == null || mapHelper.pager.getAdapter() == null) {
                pagerAdapter = new LetterPagerAdapter(getChildFragmentManager());
                mapHelper.pager.setAdapter(pagerAdapter);
                mapHelper.tabLayout.setupWithViewPager(mapHelper.pager);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
        }
        mapHelper.pager.setOffscreenPageLimit(pagerAdapter.getCount());
        mapHelper.pager.setCurrentItem(selectedIndex, binded);
        if (pagerAdapter.getCount() <= 1) {
            mapHelper.titleView.setMaxWidth((int) (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(128, context)));
            mapHelper.helpButton.setVisibility(View.GONE);
        } else {
            mapHelper.titleView.setMaxWidth((int) (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(164, context)));
            mapHelper.helpButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the theme and recolours the search panel, all three sheets, list edge glows and map
     * style. The cursor tint needs API 29; NoSuchMethodError is caught where the runtime lacks the
     * method.
     */
    public final void applyTheme() {
        // Main Layout
        callback = ThemeHelper.getThemeStyle(context);
        binding.searchPanel.setBackground(callback.createGradientDrawable());
        Drawable cursor = null;
        try {
            if (AppUtils.isApiLevelAtLeast(29)) {
                cursor = binding.searchEditText.getTextCursorDrawable();
            }
            if (cursor != null) {
                cursor.setTint(callback.getGradientColor0());
            }
        } catch (NoSuchMethodError e) {
            // ignore
        }

        // Bottom Sheet
        panelHelper.getRoot().setBackgroundColor(callback.getPrimaryDarkAlt());
        panelHelper.recyclerView.setBackgroundColor(callback.getPrimaryDarkAlt());
        panelHelper.handleView.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, context), callback.getRippleOverlayAlt()));
        panelHelper.titleText.setTextColor(callback.getWindowBackground());
        panelHelper.refreshButton.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_refresh_black_24dp, callback.getRippleOverlayAlt()));
        panelHelper.refreshButton.setBackgroundResource(callback.getSelectableBgBorderless());
        DrawableCompat.setTint(panelHelper.progressBar.getIndeterminateDrawable(), callback.getGradientColor0());
        panelHelper.messageText.setTextColor(callback.getDividerOverlay());
        panelHelper.actionButton.setTextColor(callback.getGradientColor0());
        panelHelper.actionButton.setBackgroundTintList(ColorStateList.valueOf(AppUtils.withAlpha(callback.getGradientColor0(), 25)));
        panelHelper.actionButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(callback.getGradientColor0(), 50)));

        // My location
        binding.locateButton.setBackgroundTintList(ColorStateList.valueOf(callback.getGradientColor0()));

        // Pager Sheet
        mapHelper.getRoot().setBackgroundColor(callback.getPrimaryDarkAlt());
        mapHelper.helpButton.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_help_outline_black_24dp, callback.getDividerOverlay()));
        mapHelper.helpButton.setBackgroundResource(callback.getSelectableBgBorderless());
        mapHelper.sortButton.setImageDrawable(AppUtils.createSelectorDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_sort_white_24dp,
                callback.getElevationMax()), AppUtils.getTintedDrawable(context, R.drawable.ic_sort_white_24dp, callback.getGradientColor0())));
        mapHelper.sortButton.setBackgroundResource(callback.getSelectableBgBorderless());
        mapHelper.backButton.setImageDrawable(AppUtils.createSelectorDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_cancel_black_24dp,
                callback.getElevationMax()), AppUtils.getTintedDrawable(context, R.drawable.ic_cancel_black_24dp,
                callback.getDividerOverlay())));
        mapHelper.headerLayout.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, context), callback.getRippleOverlayAlt()));
        mapHelper.titleView.setTextColor(callback.getWindowBackground());
        mapHelper.tabLayout.setTabTextColors(callback.getDividerOverlay(), callback.getWindowBackground());
        mapHelper.tabLayout.setSelectedTabIndicatorColor(callback.getWindowBackground());
        mapHelper.tabLayout.setTabRippleColor(ColorStateList.valueOf(callback.getRippleBgColor()));
        mapHelper.tabContainer.setBackgroundColor(callback.getSurfaceAlt());

        // Route Sheet
        bottomBinding.getRoot().setBackgroundColor(callback.getPrimaryDarkAlt());
        bottomBinding.recyclerViewDirection.setBackgroundColor(callback.getPrimaryDarkAlt());
        bottomBinding.viewBarDirection.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, context), callback.getRippleOverlayAlt()));
        bottomBinding.textViewTitleDirection.setTextColor(callback.getDividerOverlay());
        bottomBinding.textViewContentDirection.setTextColor(callback.getDividerOverlay());
        bottomBinding.viewDividerDirection.setBackgroundColor(callback.getSurfaceAlt());

        // Search sheet
        binding.routeList.setBackgroundColor(callback.getPrimaryDarkAlt());
        binding.searchContent.setBackgroundColor(callback.getPrimaryDark());
        binding.resultsRecycler.setBackgroundColor(callback.getPrimaryDarkAlt());
        binding.swapIcon.setImageResource(callback.getPoweredByGoogleIcon());
        binding.notificationIcon.setImageDrawable(AppUtils.getTintedDrawable(context,
                R.drawable.ic_notifications_accent_96dp, callback.getGradientColor0()));

        binding.mapView.getMapAsync((map) -> setMapStyle(map));

        // Change EdgeEffect when pull to bottom
        panelHelper.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(callback.getGradientColor0());
                return edgeEffect;
            }
        });
        binding.resultsRecycler.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(callback.getGradientColor0());
                return edgeEffect;
            }
        });
        bottomBinding.recyclerViewDirection.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(callback.getGradientColor0());
                return edgeEffect;
            }
        });
        binding.routeList.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(callback.getGradientColor0());
                return edgeEffect;
            }
        });
        AppUtils.setEdgeGlowColor(mapHelper.pager, callback.getGradientColor0());
        AppUtils.setEdgeGlowColor(mapHelper.tabLayout, callback.getGradientColor0());

        // Initialize pager sort button
        boolean isSortByRoute = PrefUtil.getBoolean(context, "pref_stop_routes_sort", false);
        mapHelper.sortButton.setActivated(isSortByRoute);
    }

    /**
     * Re-icons stop markers for selectedRoute and selectedIndex and frames the selected group. The
     * selected stop gets an uppercase letter and its info window, its siblings lowercase letters
     * (index 27 shows "B" through % 26). With binded true other groups' markers keep their icons,
     * as only the page inside the group changed.
     */
    public final void updateMarkers(boolean binded) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean included = false;
        Bitmap bitmap;
        for (Marker marker : markers) {
            bitmap = null;
            if (!TextUtils.isEmpty((String) marker.getTag())) {
                String[] temp = ((String) marker.getTag()).split(ROUTE_SPLITER);
                String tag = temp[temp.length - 1];
                String route = ((String) marker.getTag()).substring(0, ((String) marker.getTag()).length() - tag.length() - 1);
                if (route.equals(selectedRoute)) {
                    if (tag.equals(Integer.toString(selectedIndex))) {
                        bitmap = getMarkerBitmap(getMarkerLetter(selectedIndex % 26));
                        marker.showInfoWindow();
                    } else {
                        bitmap = getMarkerBitmap(getMarkerLetter(Integer.parseInt(tag) % 26).toLowerCase());
                    }
                    builder.include(marker.getPosition());
                    included = true;
                } else if (!binded) {
                    bitmap = getMarkerBitmap(NORMAL_THUMBNAIL);
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    }
                }
            } else if (!binded) {
                bitmap = getMarkerBitmap(NORMAL_THUMBNAIL);
            }
            if (bitmap != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
        // The user, or else the destination, joins the frame only when closer than 5000 to the
        // group's centre by GeoUtils.distanceBetween, so a far-off user does not zoom the map out.
        if (included && !TextUtils.isEmpty(selectedRoute)) {
            if (currentLocation != null) {
                LatLng myLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                if (GeoUtils.distanceBetween(myLatLng, builder.build().getCenter()) < 5000) {
                    // Move my location or destination into bounds
                    builder.include(myLatLng);
                } else if (destinationModel != null) {
                    LatLng dstLatLng = new LatLng(destinationModel.lat, destinationModel.lng);
                    if (GeoUtils.distanceBetween(dstLatLng, builder.build().getCenter()) < 5000) {
                        builder.include(dstLatLng);
                    }
                }
            }

            binding.mapView.getMapAsync(map -> {
                animateCameraLater(binded, builder, map);
            });
        }
    }

    /**
     * 0 gives "A" and 25 gives "Z"; any index outside 0..25 gives "?".
     */
    public final String getMarkerLetter(int index) {
        return index >= 0 && index <= 25 ? String.valueOf((char) (index + 65)) : "?"; //$NON-NLS-1$
    }

    /**
     * Fills the route sheet header for the selected route (title, fare label with duration, step
     * strip); returns at once with no route selected. onResume also calls it to recolour.
     */
    public final void refreshMapStyle() {
        if (selectedPosition == -1) {
            return;
        }

        RouteInfo mapPolyline = routes.get(selectedPosition);
        bottomBinding.textViewTitleDirection.setText(getString(R.string.desc, mapPolyline.title, mapPolyline.subtitle));
        if (mapPolyline.label != null && mapPolyline.label.count > 0) {
            // A label with text X and count 30 reads "X$30", then the separator and the duration;
            // the coloured span covers the label plus the separator (text.length() + 1).
            String text = String.format(Locale.getDefault(), "%s$%d", mapPolyline.label.text, mapPolyline.label.count); //$NON-NLS-1$
            SpannableString spannable = new SpannableString(text + "\u30fb" + //$NON-NLS-1$
                    getString(R.string.direction_duration, mapPolyline.duration));
            spannable.setSpan(new ForegroundColorSpan(callback.getElevationMax()), 0,
                    text.length() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            bottomBinding.textViewContentDirection.setText(spannable);
        } else {
            bottomBinding.textViewContentDirection.setText(getString(R.string.direction_duration, mapPolyline.duration));
        }

        bottomBinding.stepView.setSteps(mapPolyline.steps);
    }

    /**
     * Pages of the selected stop group. Behavior 1 resumes only the current page, saveState
     * returning null keeps pages from being restored, and POSITION_NONE (-2) from getItemPosition
     * makes each notifyDataSetChanged rebuild every page for the new group.
     */
    public class LetterPagerAdapter extends FragmentStatePagerAdapter {

        public LetterPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            List<NearestStopModel> list = stopsByRoute.get(selectedRoute);
            return new RouteListFragment().newInstance(position, list == null ? null : list.get(position));
        }

        @Override
        public int getCount() {
            if (TextUtils.isEmpty(selectedRoute)) {
                return 0;
            }
            List<NearestStopModel> list = stopsByRoute.get(selectedRoute);
            return list == null ? 0 : list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getMarkerLetter(position % 26);
        }

        @Override
        public int getItemPosition(Object object) {
            //Force page recreated
            return -2;
        }
    }
    // ---- from AddressSearchFragment.4.java

    @Override
    public boolean onBackPressed() {
        // Back is handled in order: close search; in direction mode go from a route's detail to
        // the route list or leave direction mode; close the stop pager; otherwise the base class
        // decides. Returns true when handled here.
        if (isSearching()) {
            updateSheets(false);
            return true;
        }

        if (originModel != null) {
            if (selectedPosition > -1) {
                routeSheetBehavior.setHideable(true);
                routeSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                setBottomSheetVisible(true);
                AppUtils.setStatusBarColor(mainActivity, 0);
                binding.directionPanel.setActivated(true);
                binding.directionPanel.animate()
                        .translationY(0)
                        .setDuration(300)
                        .start();

                mainActivity.animateBottomBar(false);
                binding.routesView.setVisibility(View.VISIBLE);
            } else {
                // Leaving direction mode: both ends are cleared and the camera reset is posted so
                // the sheet changes apply first.
                originModel = null;
                destinationModel = null;

                resetSelection();
                updateSheets(false);

                new Handler().post(() -> resetCameraView());
            }

            // In the route-detail case this posts selectedPosition back to -1; after leaving
            // direction mode it does nothing unless a route was still selected.
            refreshNearestStops();
            return true;
        }

        if (pagerSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            pagerSheetBehavior.setHideable(true);
            pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setHideable(false);

            // Posted so the sheet state change lands first; the selection and street view are then
            // cleared.
            new Handler().post(() -> showStopsOnly());
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Builds the view once. setupViews must run first because it creates routeSheetBehavior, and
     * callback must already be set by applyTheme; resetMapState at the end uses all three sheet
     * behaviors.
     */
    public final void initViews(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(mainActivity, false);

        setupViews();
        initMapView(savedInstanceState);

        ViewCompat.setOnApplyWindowInsetsListener(binding.mapView, (v, insets) -> insets.consumeSystemWindowInsets());
        binding.mapView.getMapAsync(this);
        binding.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot: once the map is measured, all three sheets are sized to its height
                // minus the status bar and 8dp.
                binding.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int mapHeight = binding.mapView.getHeight() - AppUtils.getStatusBarHeight(context) - AppUtils.dpToPixelSize(8, context);
                panelHelper.getRoot().getLayoutParams().height = mapHeight;
                panelHelper.getRoot().requestLayout();

                mapHelper.getRoot().getLayoutParams().height = mapHeight;
                mapHelper.getRoot().requestLayout();

                bottomBinding.getRoot().getLayoutParams().height = mapHeight;
                bottomBinding.getRoot().requestLayout();
            }
        });

        bottomSheetBehavior = BottomSheetBehavior.from(panelHelper.getRoot());
        int peekHeight = AppUtils.dpToPixelSize(256, context);
        bottomSheetBehavior.setPeekHeight(peekHeight);

        nearbyAdapter = new DirectionStepAdapter();
        panelHelper.recyclerView.setHasFixedSize(true);
        panelHelper.recyclerView.setItemAnimator(new DefaultItemAnimator());
        panelHelper.recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
        panelHelper.recyclerView.setAdapter(nearbyAdapter);

        binding.searchEditText.setOnTouchListener((v, event) -> onSearchTouch(v, event));
        binding.navigationButton.setOnClickListener(this::onClearClick);
        binding.navigationButton.setEnabled(false);
        binding.actionButton.setOnClickListener(this::onLocationClick);
        binding.actionButton.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_direction_black_24dp, callback.getAccentColor()));
        binding.actionButton.setVisibility(View.VISIBLE);

        pagerSheetBehavior = ViewPagerBottomSheetBehavior.from(mapHelper.getRoot());
        pagerSheetBehavior.setPeekHeight(peekHeight);

        mapHelper.helpButton.setOnClickListener(this::showStopMapHelp);
        mapHelper.sortButton.setOnClickListener(view -> toggleStopRoutesSort());
        mapHelper.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private void refreshSheetState() {
                pagerSheetBehavior.invalidateScrollingChild();
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Posted so the sheet picks up the new page's scrolling child after the page is
                // laid out.
                mapHelper.pager.post(this::refreshSheetState);

                // Swiping pages moves the selection: markers are re-iconed with binded true and
                // the stop's street view loads.
                selectedIndex = position;
                updateMarkers(true);
                loadStreetView();
            }
        });

        ViewCompat.setOnApplyWindowInsetsListener(binding.searchCard, (v, insets) -> insets.consumeSystemWindowInsets());
        ((ConstraintLayout.LayoutParams) binding.searchCard.getLayoutParams()).topMargin = (int) (AppUtils.dpToPx(8, context) + AppUtils.getStatusBarHeight(context));
        binding.searchCard.requestLayout();

        // The search panel starts hidden without animation.
        animateSheetViews(false, false);
        binding.locateButton.setOnClickListener(this::onMyLocationClick);

        setupRecyclerView();

        loadBannerAd();

        resetMapState();

        // a search bar request arrived before the views were ready
        if (locationReady) {
            locationReady = false;
            showSearchBar(false);
        }

        binding.streetView.setOnClickListener(this::onStopDetailsClick);
        binding.streetView.setOnLongClickListener(this::onStopLongClick);

        mapHelper.backButton.setOnClickListener(this::onBackClick);
        mapHelper.submitButton.setOnClickListener(this::onDirectionClick);

        panelHelper.refreshButton.setOnClickListener(this::onRefreshClick2);
        panelHelper.actionButton.setOnClickListener(this::onRequestLocationClick);
    }

    public final void showNoDirectionResultDialog() {
        new AlertDialog.Builder(context, callback.getAlertDialogStyle())
                .setTitle(R.string.stop_map_direction_no_result)
                .setMessage(R.string.stop_map_direction_no_result_content)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * When the screen becomes visible while idle (no search, no direction mode) and location is
     * usable, any destination and stop selection is dropped and location is requested again.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible && binding != null) {
            if (!isSearching() &&
                    originModel == null &&
                    PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    LocationHelper.isLocationEnabled(context)) {
                destinationModel = null;
                selectedRoute = null;
                selectedIndex = -1;
                new Handler().post(() -> {
                    clearSearchFields();
                });

                requestLocationPermission();
            }
        }
    }

    /**
     * Plays the fading panel animation once and hides the panel at the end if the fragment is
     * still added.
     */
    public void showFadingPanel() {
        binding.fadingPanel.setVisibility(View.VISIBLE);
        binding.fadingPanel.clearAnimation();

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.precious);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAdded()) {
                    binding.fadingPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        binding.fadingPanel.startAnimation(anim);
    }

    /**
     * First step of choosing a time: the date picker, today at the earliest, leads to
     * showTimePicker through onDateSet.
     */
    public final void showDatePicker(boolean isDeparture) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(mainActivity, callback.getAlertDialogStyle(), (view, year12, monthOfYear, dayOfMonth) -> onDateSet(isDeparture, view, year12, monthOfYear, dayOfMonth), year, month, day);
        picker.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        picker.show();
    }

    /**
     * Opens at the stored time when the picked day equals the stored day, otherwise at 8:00.
     */
    public final void showTimePicker(boolean isDeparture, int year, int monthOfYear, int dayOfMonth) {
        int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
        int minute = this.calendar.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hourOfDay, minute1) -> onTimeChanged(isDeparture, year, monthOfYear, dayOfMonth, view, hourOfDay, minute1, 0);
        boolean isToday = year == this.calendar.get(Calendar.YEAR) && monthOfYear == this.calendar.get(Calendar.MONTH) && dayOfMonth == this.calendar.get(Calendar.DAY_OF_MONTH);

        TimePickerDialog timePickerDialog = new TimePickerDialog(mainActivity, callback.getAlertDialogStyle(), onTimeSetListener, isToday ? hour : 8, isToday ? minute : 0, false);

        Calendar calendar = Calendar.getInstance();
        boolean nowToday = year == calendar.get(Calendar.YEAR) && monthOfYear == calendar.get(Calendar.MONTH) && dayOfMonth == calendar.get(Calendar.DAY_OF_MONTH);
        // When the chosen day is today, the picker opens at the present time, so no earlier time
        // is offered first for today.
        if (nowToday) {
            int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
            int nowMinute = calendar.get(Calendar.MINUTE);
            // Now 14:37, stored 09:10 today, today picked: the dialog starts at max(14, 9) = 14
            // and minute 37. With a stored 18:05 it shows 18:37, the minute coming from now.
            timePickerDialog.updateTime(Math.max(nowHour, isToday ? hour : 8), nowMinute);
        }

        timePickerDialog.show();
    }

    /**
     * Choice 0 is departure, any other arrival (see onTimingSelected).
     */
    public final void showDirectionTimingDialog() {
        new AlertDialog.Builder(context, callback.getAlertDialogStyle())
                .setItems(R.array.directionTiming, this::onTimingSelected)
                .show();
    }

    /**
     * Opens the train timetable between the stations nearest the two points, each within 200 by
     * GeoUtils.distanceBetween, the closest winning. No station in range on either side, or one
     * station for both, gives an error toast.
     */
    public final void openTrainRoute(LatLng origin, LatLng destination, long time) {
        if (railwayStations.size() == 0) {
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
            return;
        }

        double nearestOriginDistance = 200;
        RailwayStation originStation = null;

        double nearestDestinationDistance = 200;
        RailwayStation destinationStation = null;

        for (RailwayStation railwayStation : railwayStations) {
            LatLng point = new LatLng(railwayStation.getLatitude(), railwayStation.getLongitude());

            if (GeoUtils.distanceBetween(point, origin) < nearestOriginDistance) {
                nearestOriginDistance = GeoUtils.distanceBetween(point, origin);
                originStation = railwayStation;
            }

            if (GeoUtils.distanceBetween(point, destination) < nearestDestinationDistance) {
                nearestDestinationDistance = GeoUtils.distanceBetween(point, destination);
                destinationStation = railwayStation;
            }
        }

        if (originStation == null || destinationStation == null || originStation.equals(destinationStation)) {
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, TrainActivity.class);
        // 0 means now.
        time = time == 0 ? System.currentTimeMillis() : time;
        // times below this are treated as seconds
        intent.putExtra("time", time < 1000000000000L ? time * 1000 : time);
        intent.putExtra("timingType", 0);
        intent.putExtra("dept", originStation.getStationName());
        intent.putExtra("deptEn", originStation.getStationNameEn());
        intent.putExtra("deptCode", originStation.getStationId());
        intent.putExtra("deptKey", originStation.getAreaName());
        intent.putExtra("dest", destinationStation.getStationName());
        intent.putExtra("destEn", destinationStation.getStationNameEn());
        intent.putExtra("destCode", destinationStation.getStationId());
        intent.putExtra("destKey", destinationStation.getAreaName());
        startActivity(intent);
    }

    public final void setBottomSheetVisible(boolean visible) {
        animateBottomSheet(visible, true);
    }

    /**
     * Slides binding.bottomContainer in (translation 0) or out by its own height plus 116dp.
     * Before layout its height is 0, so it is first pushed one screen height down and, after the
     * next layout, moved again to the exact hidden offset without animation. Pending animations
     * are cancelled first so they do not fight.
     */
    public final void animateBottomSheet(boolean visible, boolean animated) {
        binding.bottomContainer.clearAnimation();
        binding.bottomContainer.animate().cancel();

        if (visible) {
            if (animated) {
                binding.bottomContainer.animate()
                        .translationY(0)
                        .setDuration(300)
                        .setListener(null)
                        .start();
            } else {
                binding.bottomContainer.setTranslationY(0);
            }

            return;
        }

        if (binding.bottomContainer.getHeight() == 0) {
            if (animated) {
                binding.bottomContainer.animate()
                        .translationY(AppUtils.getScreenHeight(context))
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                binding.bottomContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        binding.bottomContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        animateBottomSheet(false, false);
                                    }
                                });
                            }
                        })
                        .start();
            } else {
                binding.bottomContainer.setTranslationY(AppUtils.getScreenHeight(context));
            }

            return;
        }

        if (animated) {
            binding.bottomContainer.animate()
                    .translationY(binding.bottomContainer.getHeight() + AppUtils.dpToPx(116, context))
                    .setDuration(300)
                    .setListener(null)
                    .start();
        } else {
            binding.bottomContainer.setTranslationY(binding.bottomContainer.getHeight() + AppUtils.dpToPx(116, context));
        }
    }

    /**
     * Entry for the activity to open the search bar. Before the binding exists, or with reset,
     * only locationReady is set and initViews(Bundle) opens it later.
     */
    public void onSearchBarRequested(boolean reset) {
        if (reset || binding == null) {
            locationReady = true;
        } else {
            isAdShown = true;
            showSearchBar(false);
        }
    }

    /**
     * directMode becomes pickingOrigin, true when the origin field was tapped. The direction panel
     * slides above the screen, waiting for its first layout when it has no height yet; all sheets
     * hide, and the field is cleared and focused with the keyboard up.
     */
    public final void showSearchBar(boolean directMode) {
        new Handler().post(() -> {
            notifyListAdapter();
        });

        binding.searchCard.animate()
                .translationY(0)
                .setDuration(300)
                .start();

        binding.directionPanel.setActivated(false);
        if (binding.directionPanel.getHeight() != 0) {
            binding.directionPanel.animate()
                    .translationY(-binding.directionPanel.getHeight())
                    .setDuration(300)
                    .start();
        } else {
            binding.directionPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    binding.directionPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    binding.directionPanel.animate()
                            .translationY(-binding.directionPanel.getHeight())
                            .setDuration(300)
                            .start();
                }
            });
        }

        mainActivity.animateBottomBar(true);

        binding.searchEditText.setText(null);
        binding.searchEditText.requestFocus();
        AppUtils.showKeyboard(context, binding.searchEditText);
        binding.navigationButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        binding.navigationButton.setEnabled(true);
        binding.actionButton.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_clear_black_24dp, 0xFF757983));
        binding.actionButton.setVisibility(View.INVISIBLE);
        binding.hintView.setVisibility(View.GONE);

        pickingOrigin = directMode;
        animateSheetViews(true, true);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        pagerSheetBehavior.setHideable(true);
        pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        routeSheetBehavior.setHideable(true);
        routeSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        setBottomSheetVisible(false);
        binding.routesView.setVisibility(View.GONE);

        AppUtils.setStatusBarColor(mainActivity, 0x3D000818);
    }

    /**
     * Sets search mode (the panel's activated flag) and slides panel, content and shadow to 0 or
     * below the screen by screen height plus status bar. The card rises to 12dp at once when
     * opening and drops to 8dp at the end of a closing animation, or at once when not animated.
     */
    public final void animateSheetViews(boolean showSearch, boolean animated) {
        binding.searchPanel.setActivated(showSearch);
        if (showSearch || !animated) {
            ViewCompat.setElevation(binding.searchCard, AppUtils.dpToPx(showSearch ? 12 : 8, context));
        }

        long duration = animated ? 400 : 0;
        float translationY = showSearch ? 0 : AppUtils.getScreenHeight(context) + AppUtils.getStatusBarHeight(context);
        DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5f);

        binding.searchPanel.animate()
                .translationY(translationY)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);

                        if (!showSearch && animated) {
                            ViewCompat.setElevation(binding.searchCard, AppUtils.dpToPx(8, context));
                        }
                    }
                })
                .start();
        binding.searchContent.animate()
                .translationY(translationY)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .start();
        binding.searchShadow.animate()
                .translationY(translationY)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .start();
    }

    /**
     * Shows the pager sheet for selectedRoute, or the nearby sheet when no valid group is
     * selected. Filling the pager is posted so the sheet state changes land first.
     */
    public final void restoreSelectedStops(boolean closeFirst) {
        if (TextUtils.isEmpty(selectedRoute) || !stopsByRoute.containsKey(selectedRoute)) {
            pagerSheetBehavior.setHideable(true);
            pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setHideable(false);
        } else {
            pagerSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            pagerSheetBehavior.setHideable(false);

            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            new Handler().post(() -> showSelectedRouteStops(closeFirst));
        }
    }

    /**
     * Nearby sheet state: -3 no stops, -2 no permission, any other negative value GPS off, 0
     * loading, positive shows the list.
     */
    public final void setLocationStatus(int status) {
        if (status < 0) {
            panelHelper.messageText.setVisibility(View.VISIBLE);
            panelHelper.actionButton.setVisibility(View.VISIBLE);
            panelHelper.progressBar.setVisibility(View.GONE);
            panelHelper.recyclerView.setVisibility(View.INVISIBLE);

            if (status == -3) {
                panelHelper.messageText.setText(R.string.stop_map_no_stop_content);
                panelHelper.actionButton.setText(R.string.try_again);
            } else if (status == -2) {
                panelHelper.messageText.setText(R.string.stop_map_no_permission_content);
                panelHelper.actionButton.setText(R.string.nearest_stop_no_permission);
            } else {
                panelHelper.messageText.setText(R.string.stop_map_no_gps_content);
                panelHelper.actionButton.setText(R.string.nearest_stop_gps_not_open);
            }
        } else if (status == 0) {
            panelHelper.messageText.setVisibility(View.GONE);
            panelHelper.actionButton.setVisibility(View.GONE);
            panelHelper.progressBar.setVisibility(View.VISIBLE);
            panelHelper.recyclerView.setVisibility(View.INVISIBLE);
        } else {
            panelHelper.messageText.setVisibility(View.GONE);
            panelHelper.actionButton.setVisibility(View.GONE);
            panelHelper.progressBar.setVisibility(View.GONE);
            panelHelper.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks one route of a stop in the selected group as collected; out-of-range positions are
     * ignored.
     */
    public void markStopCollected(int position, int busPos) {
        if (TextUtils.isEmpty(selectedRoute)) {
            return;
        }

        List<NearestStopModel> model = stopsByRoute.get(selectedRoute);
        if (model != null && position < model.size() && busPos < model.get(position).stops.size()) {
            model.get(position).stops.get(busPos).isCollected = true;
        }
    }

    /**
     * Opens the street view intent of the Google Maps app for the current page's stop, or shows a
     * toast when no app handles it.
     */
    public final void openStreetView() {
        try {
            List<NearestStopModel> model = stopsByRoute.get(selectedRoute);
            if (model != null) {
                int index = getCurrentTabIndex();
                NearestStopModel item = model.get(index);
                String url = String.format(Locale.US, "google.streetview:cbll=%f,%f", item.latitude, item.longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.google.android.apps.maps");

                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.error_no_google_maps, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The interstitial (or its load) and the loading view appear only when originModel is null;
     * the destination flag is placed in every case, with hideSheet passed as keepCamera.
     */
    public final void showInterstitialThen(boolean hideSheet) {
        if (originModel == null) {
            if (interstitialAd == null) {
                loadInterstitialAd(false);
            } else {
                interstitialAd.show(mainActivity);
            }

            binding.loadingView.setVisibility(View.VISIBLE);
        }

        binding.mapView.getMapAsync(map -> showDestinationMarker(hideSheet, map));
    }

    /**
     * Interstitial before a route's detail. The stored flag defaults to true, so the first
     * eligible tap only clears it and shows nothing; later taps show an ad, loading one first when
     * needed.
     */
    public final void maybeShowDirectionInterstitial() {
        if (AbTestHelper.isInGroup(context, "android_direction_abtest_group")) {
            return;
        }

        if (NativeAdHelper.isAdEnabled(context) && originModel != null && destinationModel != null) {
            if (PrefUtil.getBoolean(context, "pref_direction_should_skip_interstitial", true)) {
                PrefUtil.putBoolean(context, "pref_direction_should_skip_interstitial", false);
            } else {
                if (interstitialAd == null) {
                    loadInterstitialAd(true);
                } else {
                    interstitialAd.show(mainActivity);
                }
            }
        }
    }

    /**
     * Street view for the current stop of the selected group. The image hides first and default
     * padding returns unless this stop's image loaded before; a missing URL is fetched from
     * TrainApi and stored on the stop.
     */
    public final void loadStreetView() {
        binding.streetView.setVisibility(View.GONE);

        if (TextUtils.isEmpty(selectedRoute)) {
            binding.mapView.getMapAsync(this::applyDefaultPadding);
            return;
        }

        List<NearestStopModel> model = stopsByRoute.get(selectedRoute);
        if (model == null) {
            return;
        }

        NearestStopModel stop = model.get(mapHelper.pager.getCurrentItem());
        if (TextUtils.isEmpty(stop.streetViewUrl)) {
            binding.mapView.getMapAsync(this::applyDefaultPadding);

            TrainApi.getStreetViewUrl(context, stop.latitude, stop.longitude, new BookingCallback() {
                private void applyStreetViewUrl(NearestStopModel stop, String url) {
                    stop.streetViewUrl = url;
                    loadStreetView(stop);
                }

                @Override
                public void onSuccess(String url) {
                    super.onSuccess(url);

                    if (isAdded()) {
                        runOnUiThread(() -> applyStreetViewUrl(stop, url));
                    }
                }
            });
        } else {
            if (!stop.loadStreetViewSucceeded) {
                binding.mapView.getMapAsync(this::applyDefaultPadding);
            }

            loadStreetView(stop);
        }
    }

    /**
     * Posts selectedPosition back to -1 with a list rebind; does nothing when no route is
     * selected.
     */
    public final void refreshNearestStops() {
        if (selectedPosition == -1) {
            return;
        }

        new Handler().post(this::resetSelectedIndex);
    }

    /**
     * Back from a stop's page to the nearby list: no stop is selected and its street view is put away.
     */
    public final void showStopsOnly() {
        resetSelection();
        loadStreetView();
    }

    /**
     * Drops the group selection, resets every stop marker to the plain pin and rebuilds the pager
     * pages.
     */
    public final void resetSelection() {
        selectedRoute = null;
        selectedIndex = -1;
        updateMarkers(false);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds sheets after origin or destination change. Without an origin the top bar hides;
     * with resumeState and a destination, stops near it load, otherwise the open sheet returns and
     * location reloads when needed. With an origin the direction panel shows; resumeState with a
     * destination runs the search, else existing routes show, or a route's detail when one is
     * selected.
     */
    public final void updateSheets(boolean resumeState) {
        new Handler().post(this::updateSearchViews);

        if (originModel == null) {
            new Handler().post(this::hideTopBar);

            routeSheetBehavior.setHideable(true);
            routeSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            setBottomSheetVisible(false);

            // origin is null, but destination is not null
            if (destinationModel != null && resumeState) {
                pagerSheetBehavior.setHideable(true);
                pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetBehavior.setHideable(false);

                setLocationStatus(0);
                // Destination only: nearby stops load around it, without zooming.
                loadNearbyStops(destinationModel.lat, destinationModel.lng, false);
            } else {
                if (selectedIndex > -1) {
                    pagerSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    pagerSheetBehavior.setHideable(false);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetBehavior.setHideable(false);
                }

                if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        LocationHelper.isLocationEnabled(context) &&
                        (stopsByRoute.isEmpty() || panelHelper.progressBar.getVisibility() == View.VISIBLE)) {
                    loadCurrentLocation();
                }
            }
        } else {
            new Handler().post(this::showTopBar);

            if (destinationModel != null && resumeState) {
                showInterstitialThen(false);
                searchDirections();
            } else if (destinationModel != null && routes.size() > 0) {
                if (selectedPosition > -1) {
                    routeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    routeSheetBehavior.setHideable(false);
                } else {
                    binding.routesView.setVisibility(View.VISIBLE);
                    setBottomSheetVisible(true);
                }
            }
        }
    }
    // ---- from AddressSearchFragment.2.java

    /** Whether the chosen time is a departure time (otherwise an arrival time). */
    public boolean isDeparture = true;


    /** Start a search from the current location. */
    private void onLocationClick(View view) {
        // Outside search this delegates to the reset-origin button when it shows; otherwise it
        // starts direction mode with the current location as origin and an empty destination,
        // hiding both stop sheets and every stop marker. Inside search it only clears the text.
        if (!isSearching()) {
            if (binding.fromMyLocationButton.getVisibility() == View.VISIBLE) {
                binding.fromMyLocationButton.performClick();
            } else {
                bottomSheetBehavior.setHideable(true);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                pagerSheetBehavior.setHideable(true);
                pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                binding.streetView.setVisibility(View.GONE);

                binding.originText.setEnabled(true);
                binding.destinationText.setEnabled(true);
                binding.mapView.getMapAsync(map -> applyBottomSheetPadding(map));
                // Action buttons slide out of view until routes arrive.
                binding.actionButtons.setTranslationY(AppUtils.dpToPx(196.0F, activity));

                for (Marker sx : markers) {
                    sx.setVisible(false);
                }

                if (currentLocation != null) {
                    originModel = new PredictionModel();
                    originModel.name = getString(R.string.my_location);
                    originModel.description = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                    originModel.lat = currentLocation.getLatitude();
                    originModel.lng = currentLocation.getLongitude();

                    binding.originText.setText(originModel.name);
                    binding.destinationText.setText(null);

                    binding.myLocationIcon.setVisibility(View.VISIBLE);
                    setSwapButtonEnabled(false);

                    binding.searchCard.animate().translationY(-binding.directionPanel.getHeight()).setDuration(300).start();
                    binding.directionPanel.setActivated(true);
                    binding.directionPanel.animate().translationY(0).setDuration(300).start();
                    AppUtils.setStatusBarColor(mainActivity, Color.TRANSPARENT);

                } else {
                    // No fix yet: on failure the sheet that was open before is shown again.
                    LocationHelper.requestLocation(getLocationClient(), false, new LocationCallback() {
                        @Override
                        public void onFailure() {
                            Toast.makeText(activity, R.string.gps_error, Toast.LENGTH_SHORT).show();
                            if (selectedIndex > -1) {
                                pagerSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                pagerSheetBehavior.setHideable(false);
                            } else {
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                bottomSheetBehavior.setHideable(false);
                            }
                        }

                        @Override
                        public void onLocationResult(Location location) {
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
            binding.searchEditText.setText(null);
        }
    }

    /** Draw a marker for every nearest stop and optionally zoom to them. */
    private void drawNearestStops(boolean shouldZoom, GoogleMap map) {
        // map.clear removes every marker and overlay, so markers and destinationMarker are reset
        // to match and the flag is drawn again.
        map.clear();
        markers.clear();
        destinationMarker = null;
        if (destinationModel != null) {
            showDestinationMarker(shouldZoom, map);
        }

        Bitmap stopIcon = getMarkerBitmap("normal");
        final LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        for (Map.Entry<String, List<NearestStopModel>> entry : stopsByRoute.entrySet()) {
            List<NearestStopModel> stops = entry.getValue();
            for (int i = 0; i < stops.size(); i++) {
                NearestStopModel model = stops.get(i);
                // Stops with a zero coordinate stay off the map and out of the frame.
                if (model.latitude != 0.0 && model.longitude != 0.0) {
                    LatLng position = new LatLng(model.latitude, model.longitude);
                    latLngBuilder.include(position);
                    Marker marker = map.addMarker(new MarkerOptions().position(position)
                            .title(LocaleUtils.isChinese() || TextUtils.isEmpty(model.stopNameEn) ? model.stopName : model.stopNameEn)
                            .snippet(String.format(Locale.getDefault(), "%dm", (int) model.distance))
                            .icon(BitmapDescriptorFactory.fromBitmap(stopIcon)));
                    // Tag is "<route key>:<index in that route's list>"
                    marker.setTag(entry.getKey() + ":" + i);
                    markers.add(marker);
                }
            }
        }

        if (shouldZoom) {
            map.setOnMapLoadedCallback(() -> fitCameraToStops(map, latLngBuilder));
        }
    }

    /**
     * Shows my location as origin again, closes the stop sheets and reruns the search through
     * updateSheets(true).
     */
    private void onResetOriginClick(View view) {
        binding.fromMyLocationButton.setVisibility(View.GONE);

        binding.originText.setText(R.string.my_location);
        binding.destinationText.setText(destinationModel.name);

        binding.searchCard.animate().translationY(-binding.directionPanel.getHeight()).setDuration(300).start();
        binding.directionPanel.setActivated(true);
        binding.directionPanel.animate().translationY(0).setDuration(300).start();
        AppUtils.setStatusBarColor(mainActivity, Color.TRANSPARENT);

        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        pagerSheetBehavior.setHideable(true);
        pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        binding.streetView.setVisibility(View.GONE);

        updateSheets(true);
    }

    /** Map help button — show info dialog. */
    private void showStopMapHelp(View view) {
        new AlertDialog.Builder(activity, callback.getAlertDialogStyle()).setTitle(R.string.stop_map_help).setMessage(R.string.stop_map_help_content).setPositiveButton(R.string.ok, null).show();
    }

    private void moveCameraToBounds(LatLngBounds bounds, GoogleMap map) {
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, AppUtils.dpToPixelSize(32.0F, activity));
        CameraAnimator.animateCamera(activity, map, cu);
    }

    /**
     * Tapping the origin field opens search for the origin; any other field opens it for the
     * destination.
     */
    private void onFieldClick(View view) {
        showSearchBar(view == binding.originText);
    }

    private void onDateSet(boolean departure, DatePicker dialog, int year, int monthOfYear, int dayOfMonth) {
        showTimePicker(departure, year, monthOfYear, dayOfMonth);
    }

    /** Draw the polylines and step markers of the selected route. */
    private void drawRouteOnMap(GoogleMap map) {
        // Draws routes[selectedPosition] step by step: walking as dotted blue lines, transit in
        // its line colour or the theme colour. Each step gets a start marker, the first with the
        // departure icon and origin name; each step but the last also gets an end marker.
        final LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        int s = routes.get(selectedPosition).steps.size();
        for (int i = 0; i < s; i++) {
            RouteInfo.RouteStep step = routes.get(selectedPosition).steps.get(i);

            List<LatLng> shapePoints = PolyUtil.decode(step.polyline);
            PolylineOptions lineOptions = new PolylineOptions()
                    .addAll(shapePoints)
                    .width(AppUtils.dpToPx(6.0F, activity));

            boolean isWalking = step.travelMode.equals("WALKING");
            if (isWalking) {
                lineOptions.color(0xFF048ACC);
                lineOptions.pattern(Arrays.asList(new PatternItem[]{
                        new Dot(),
                        new Gap(AppUtils.dpToPx(4.0F, activity))
                }));
            } else {
                lineOptions.color(TextUtils.isEmpty(step.lineColor) ? callback.getGradientColor0() : Color.parseColor(step.lineColor));
            }

            polylines.add(map.addPolyline(lineOptions));

            Bitmap departureMarker = i == 0 ? getMarkerBitmap("dept") : getMarkerBitmap("normal");
            Marker startMarker = map.addMarker(new MarkerOptions().position(step.startLocation).icon(BitmapDescriptorFactory.fromBitmap(departureMarker)));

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

            allRouteRows.add(startMarker);

            Bitmap endMarkerIcon = null;
            if (i == 0) {
                endMarkerIcon = getMarkerBitmap("normal");
            } else if (i != s - 1) {
                // Step 0's end uses the plain pin; later ends use getStationBitmap, which also
                // returns the plain pin for an empty or "0" exit.
                endMarkerIcon = getStationBitmap(step.exitNumber);
            }

            // The last step's end point has no marker
            if (i != s - 1) {
                Marker endMarker = map.addMarker(new MarkerOptions().position(step.endLocation).icon(BitmapDescriptorFactory.fromBitmap(endMarkerIcon)));
                if (isWalking) {
                    endMarker.setTitle(HtmlUtils.fromHtml(step.htmlInstructions).toString());
                } else {
                    endMarker.setTitle(HtmlUtils.fromHtml(getString(R.string.direction_transit_instructions_title, step.lineName)).toString());
                    endMarker.setSnippet(HtmlUtils.fromHtml(getString(R.string.direction_transit_instructions_dest_content, step.arrivalStop)).toString());
                }

                if (!TextUtils.isEmpty(step.exitNumber) && !step.exitNumber.equals("0")) {
                    // Tagged so onResume can redraw the badge after a theme change and
                    // onMarkerClick leaves it to default handling.
                    endMarker.setTag("Metro" + step.exitNumber);
                }

                allRouteRows.add(endMarker);
            }

            for (LatLng shapePoint : shapePoints) {
                latLngBuilder.include(shapePoint);
            }
        }

        // Top padding below the direction panel, 256dp at the bottom for the route sheet.
        map.setPadding(0, binding.directionPanel.getHeight(), 0, AppUtils.dpToPixelSize(256.0F, activity));

        final LatLngBounds bounds = latLngBuilder.build();
        // The bounds move waits for the map to be loaded.
        map.setOnMapLoadedCallback(() -> moveCameraToBounds(bounds, map));
    }

    /**
     * Swaps origin and destination contents through a temporary model with three clone calls, so
     * both objects stay in place; then relabels the fields, moves the flag and searches again.
     * Needs both ends set.
     */
    private void swapLocations() {
        if (originModel == null || destinationModel == null) return;
        PredictionModel tempPrediction = new PredictionModel();
        tempPrediction.clone(originModel);
        originModel.clone(destinationModel);
        destinationModel.clone(tempPrediction);

        binding.originText.setText(originModel.name);
        binding.destinationText.setText(destinationModel.name);

        if (destinationMarker != null)
            destinationMarker.setPosition(new LatLng(destinationModel.lat, destinationModel.lng));

        searchDirections();
    }

    /** Apply the selected departure/arrival time. */
    private void onTimeChanged(boolean dept, int year, int monthOfYear, int dayOfMonth, TimePicker dialog, int hours, int minutes, int seconds) {
        // The mode is set before the time so updateDepartureTime shows matching wording; the
        // search reruns only when both ends are known.
        isDeparture = dept;

        calendar.set(year, monthOfYear, dayOfMonth, hours, minutes, seconds);

        updateDepartureTime();

        if (originModel == null || destinationModel == null) return;

        searchDirections();
    }

    /**
     * Places results replace predictions only when non-empty; an empty answer keeps the old list
     * and shows an error. Primary text becomes the name, full text the description.
     */
    private void onPredictionsLoaded(String query, FindAutocompletePredictionsResponse response) {
        if (response.getAutocompletePredictions().size() > 0) {
            lastQuery = query;
            predictions.clear();

            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                PredictionModel model = new PredictionModel();
                model.place_id = prediction.getPlaceId();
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

    /**
     * Close button of the route sheet: back to the route list.
     */
    private void onClearRouteClick(View view) {
        selectedPosition = -1;
        resetSelectedIndex();
    }

    private void onTimingSelected(DialogInterface dialog, int which) {
        // Choice 0 is departure.
        Analytics2.logEvent(context, "direction", "timing", which == 0 ? "departure" : "arrival");
        showDatePicker(which == 0);
    }

    /**
     * Ad retry action of the nearby list.
     */
    private void onRefreshClick2(View view) {
        loadBannerAd();
    }

    /** Toggle the route details panel. */
    private void toggleRouteSheet(LatLng latLng) {
        // Map tap in direction mode with routes: toggles the direction panel together with the
        // activity's toolbar and the status bar colour.
        if (originModel == null || routes.size() == 0) return;

        if (binding.directionPanel.isActivated()) {
            binding.directionPanel.setActivated(false);
            binding.directionPanel.animate().translationY(-binding.directionPanel.getHeight()).setDuration(300).start();

            mainActivity.setToolbarVisible(true);
            AppUtils.setStatusBarColor(mainActivity, 0x3D000818);

        } else {
            binding.directionPanel.setActivated(true);
            binding.directionPanel.animate().translationY(0).setDuration(300).start();

            mainActivity.setToolbarVisible(false);
            AppUtils.setStatusBarColor(mainActivity, Color.TRANSPARENT);
        }
    }

    private void onOptionsClick(View view) {
        showDirectionTimingDialog();
    }

    /** Show the stop sheet for the selected route. */
    private void showSelectedRouteStops(boolean shouldZoom) {
        // Fills the pager sheet for selectedRoute: title from the first stop (English when the
        // locale is not Chinese and a name exists), tabs and help only for groups of more than one
        // stop.
        List<NearestStopModel> stops = stopsByRoute.get(selectedRoute);
        if (stops == null) {
            return;
        }

        NearestStopModel model = stops.get(0);
        mapHelper.helpButton.setVisibility(stops.size() > 1 ? View.VISIBLE : View.GONE);
        mapHelper.tabLayout.setVisibility(stops.size() <= 1 ? View.GONE : View.VISIBLE);
        mapHelper.titleView.setText(!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.stopNameEn) ? model.stopNameEn : model.stopName);
        setupPager(shouldZoom);
        loadStreetView();
    }

    private void setupMapListeners(GoogleMap map) {
        map.setOnMapClickListener(latLng -> toggleRouteSheet(latLng));
        map.setPadding(0, binding.directionPanel.getHeight(), 0, AppUtils.dpToPixelSize(60.0F, activity));
    }

    /**
     * UI part of a nearby load: clears the selection, resets the pager, shows the list or no-stop
     * state, redraws markers (zooming when asked) and rebinds the list.
     */
    private void onStopsLoaded(boolean shouldZoom) {
        resetSelection();
        setupPager(false);

        if (stopsByRoute.values().size() == 0) {
            setLocationStatus(-3);
        } else {
            setLocationStatus(1);
        }

        fetchNearbyStops(shouldZoom);

        if (nearbyAdapter != null) {
            nearbyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Coordinates fetched for a chosen prediction are stored on it, it becomes origin or
     * destination and the sheets update, searching when both ends are set. Ordinary places go to
     * history when showBottomSheet is true; home or work, recognised by name, get their
     * coordinates written to the server and the local address.
     */
    private void onPlaceFetched(PredictionModel model, boolean showBottomSheet, FetchPlaceResponse response) {
        Place queriedPlace = response.getPlace();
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

        if (!getString(R.string.prediction_home).equals(model.name) && !getString(R.string.prediction_work).equals(model.name)) {
            if (showBottomSheet) {
                saveRecentSearch(model);
            }
        } else {
            // Store the resolved coordinates on the saved home/work address
            boolean isHome = getString(R.string.prediction_home).equals(model.name);
            if (isHome && homeAddress != null || !isHome && destinationAddress != null) {
                String name = getString(isHome ? R.string.address_home : R.string.address_work);
                String id = (isHome ? homeAddress : destinationAddress).id;
                String category = isHome ? "home" : "work";
                String address = (isHome ? homeAddress : destinationAddress).address;
                TrainApi.editAddress(activity, id, category, name, address, model.place_id, model.lat, model.lng, new AddressCallback());

                if (isHome) {
                    homeAddress.lat = model.lat;
                    homeAddress.lng = model.lng;
                } else {
                    destinationAddress.lat = model.lat;
                    destinationAddress.lng = model.lng;
                }
            }
        }
    }

    /**
     * Replaces stopsByRoute on the UI thread; the rest is posted so sheet states settle first.
     */
    private void onNearestStopsLoaded(LinkedHashMap<String, List<NearestStopModel>> stops, boolean shouldZoom) {
        if (!isAdded()) return;

        stopsByRoute = stops;
        resetSelection();
        if (!isSearching()) {
            pagerSheetBehavior.setHideable(true);
            pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setHideable(false);
        }

        new Handler().post(() -> onStopsLoaded(shouldZoom));
    }

    /** Locate the user, asking for location services and permission first. */
    public final void loadCurrentLocation() {
        // Outside direction mode the nearby sheet shows while locating.
        if (originModel == null) {
            pagerSheetBehavior.setHideable(true);
            pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setHideable(false);
        }

        // Checks location services, then permission; each failure shows its message only outside
        // direction mode and stops here.
        if (!LocationHelper.isLocationEnabled(activity)) {
            LocationHelper.requestEnableLocation(mainActivity, LocationServices.getSettingsClient(mainActivity), REQUEST_ENABLE_GPS, new RequestCallback() {
            });
            if (originModel == null) {
                setLocationStatus(-1);
            }
            return;
        }

        if (!PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestLocationPermission();
            if (originModel == null) {
                setLocationStatus(-2);
            }
            return;
        }

        if (originModel == null) {
            setLocationStatus(0);
        }

        LocationHelper.requestLocation(getLocationClient(), false, new LocationCallback() {
            private void moveCameraTo(Location location, GoogleMap map) {
                CameraAnimator.animateCamera(activity, map, CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17.0F));
            }

            @Override
            public void onFailure() {
                Toast.makeText(activity, R.string.gps_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLocationResult(Location location) {
                if (!isAdded()) return;
                currentLocation = location;

                // Outside direction mode the fix loads nearby stops with zoom; inside, the camera
                // only moves to the user at zoom 17.
                if (originModel == null) {
                    loadNearbyStops(location.getLatitude(), location.getLongitude(), true);
                } else {
                    binding.mapView.getMapAsync(map -> moveCameraTo(location, map));
                }
            }
        });
    }

    /**
     * The disabled state is also shown as half opacity.
     */
    public final void setSwapButtonEnabled(boolean enabled) {
        binding.swapButton.setEnabled(enabled);
        binding.swapButton.setAlpha(enabled ? 1.0F : 0.5F);
    }

    /** Use the chosen prediction, fetching its coordinates first when they are missing. */
    public final void selectPrediction(PredictionModel model, boolean showBottomSheet) {
        AppUtils.hideKeyboard((BaseActivity2) activity);

        // Both coordinates non-zero: used directly. Otherwise the place is fetched by place_id
        // first; showBottomSheet true also records it in history.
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

        if (placesClient == null)
            placesClient = Places.createClient(activity);

        if (sessionToken == null)
            sessionToken = AutocompleteSessionToken.newInstance();

        List<Place.Field> placeFields = Collections.singletonList(Place.Field.LAT_LNG);
        FetchPlaceRequest request = FetchPlaceRequest.builder(model.place_id, placeFields).setSessionToken(sessionToken).build();

        placesClient.fetchPlace(request).addOnSuccessListener(response -> onPlaceFetched(model, showBottomSheet, response)).addOnFailureListener(e -> showLoadError(e));
    }

    /**
     * Wires direction-mode views: route list, route-steps list and sheet, field and swap
     * listeners, time button. Runs before the sheets are used; showDirections calls it again when
     * routeAdapter is missing.
     */
    public final void setupViews() {
        binding.directionPanel.setPadding(0, AppUtils.getStatusBarHeight(activity), 0, 0);
        if (originModel == null || destinationModel == null) {
            // Keep the direction panel hidden above the screen until both ends are set
            binding.directionPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    binding.directionPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    binding.directionPanel.setTranslationY(-binding.directionPanel.getHeight());
                }
            });
        }

        routeAdapter = new ResultsAdapter();
        binding.routeList.setHasFixedSize(true);
        binding.routeList.setItemAnimator(new DefaultItemAnimator());
        binding.routeList.setLayoutManager(new NpaLinearLayoutManager(activity));
        binding.routeList.setAdapter(routeAdapter);

        stepAdapter = new RouteAdapter();
        bottomBinding.recyclerViewDirection.setHasFixedSize(true);
        bottomBinding.recyclerViewDirection.setItemAnimator(new DefaultItemAnimator());
        bottomBinding.recyclerViewDirection.setLayoutManager(new NpaLinearLayoutManager(activity));
        bottomBinding.recyclerViewDirection.setAdapter(stepAdapter);

        binding.fromMyLocationButton.setOnClickListener(this::onResetOriginClick);

        View.OnClickListener fieldClickListener = view -> onFieldClick(view);
        binding.originText.setOnClickListener(fieldClickListener);
        binding.destinationText.setOnClickListener(fieldClickListener);
        binding.swapButton.setOnClickListener(this::onSwapClick);

        routeSheetBehavior = BottomSheetBehavior.from(bottomBinding.getRoot());
        routeSheetBehavior.setPeekHeight(AppUtils.dpToPixelSize(256.0F, activity));
        setSwapButtonEnabled(false);
        updateDepartureTime();

        binding.closeRouteButton.setOnClickListener(this::onClearRouteClick);
    }
    // ---- from AddressSearchFragment.6.java
    public RouteAdapter stepAdapter;

    /**
     * Starts a route search between the two ends: locks both fields, hides the nearby sheet,
     * search panel and stop markers, clears old routes and asks DirectionsApi. Results fill routes
     * and show the route list; failure or an empty answer shows the no-result dialog. Does nothing
     * unless both ends are set.
     */
    public final void searchDirections() {
        AppUtils.hideKeyboard(mainActivity);
        if (originModel != null && destinationModel != null) {
            binding.originText.setEnabled(false);
            binding.destinationText.setEnabled(false);
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            setBottomSheetVisible(false);
            binding.actionButton.setVisibility(View.GONE);
            animateSheetViews(false, true);
            binding.mapView.getMapAsync(controller -> applyDefaultPadding(controller));
            binding.actionButtons.setTranslationY(AppUtils.dpToPx(196.0F, context));
            for (Marker marker : markers) {
                if (marker.isVisible()) {
                    marker.setVisible(false);
                }
            }
            clearRoutes();
            String origin = getPredictionQuery(originModel);
            String destination = getPredictionQuery(destinationModel);
            // Also refreshes the time button. Departure ten minutes ahead sends that time and 0
            // for arrival; departure now sends 0 for both; arrival mode sends 0 and the chosen
            // time.
            boolean departNow = updateDepartureTime();
            // A departure time is only sent when not leaving now, an arrival time only when not in departure mode
            DirectionsApi.getDirections(context, origin, destination,
                    !departNow && isDeparture ? calendar.getTimeInMillis() : 0L,
                    !isDeparture ? calendar.getTimeInMillis() : 0L, new DirectionsCallback() {
                // Failure path: hides loading, shows the no-result dialog, restores the action
                // button when the panel shows and unlocks the fields.
                private void finishFailedSearch() {
                    binding.loadingView.setVisibility(View.GONE);
                    showNoDirectionResultDialog();
                    if (binding.directionPanel.isActivated()) {
                        binding.actionButton.setVisibility(View.VISIBLE);
                    }
                    binding.originText.setEnabled(true);
                    binding.destinationText.setEnabled(true);
                }

                private void refreshDirectionList() {
                    if (routeAdapter == null) {
                        setupViews();
                    }
                    if (routeAdapter != null) {
                        routeAdapter.notifyDataSetChanged();
                    }
                    binding.routeList.scrollToPosition(0);
                }

                // Success path: routes are replaced and the list refresh posted; an empty list is
                // logged and the dialog shown, otherwise the route list slides in (when the panel
                // shows) and the action buttons return.
                private void showDirections(List<RouteInfo> list, String from, String to) {
                    binding.loadingView.setVisibility(View.GONE);
                    binding.routesView.setVisibility(View.VISIBLE);
                    routes.clear();
                    routes.addAll(list);
                    new Handler().post(() -> refreshDirectionList());
                    if (routes.size() == 0) {
                        Analytics2.logEvent(context, "direction", "failed",
                                "origin: " + from + ", dest: " + to);
                        showNoDirectionResultDialog();
                    } else {
                        if (binding.directionPanel.isActivated()) {
                            setBottomSheetVisible(true);
                        }
                        binding.actionButtons.setTranslationY(0.0F);
                    }
                    if (binding.directionPanel.isActivated()) {
                        binding.actionButton.setVisibility(View.VISIBLE);
                    }
                    binding.originText.setEnabled(true);
                    binding.destinationText.setEnabled(true);
                }

                @Override
                public void onFailure() {
                    super.onFailure();
                    Analytics2.logEvent(context, "direction", "failed",
                            "origin: " + origin + ", dest: " + destination);
                    AddressSearchFragment.this.runOnUiThread(() -> finishFailedSearch());
                }

                @Override
                public void onSuccess(List<MapPolyline> polylines) {
                    super.onSuccess(polylines);
                    // DirectionsApi reads each route as a RouteInfo.
                    final List<RouteInfo> list = (List) polylines;
                    // Results are dropped when the fragment left or the destination was cleared
                    // while waiting.
                    if (AddressSearchFragment.this.isAdded()
                            && destinationModel != null) {
                        annotateSubwaySteps(list);
                        AddressSearchFragment.this.runOnUiThread(() -> showDirections(list, origin, destination));
                    }
                }
            });
        }
    }

    /**
     * Flips the stored sort preference. It updates the button, shows a hint, and passes the new
     * value to every child RouteListFragment currently attached.
     */
    public final void toggleStopRoutesSort() {
        boolean sorted = !PrefUtil.getBoolean(context, "pref_stop_routes_sort", false);
        PrefUtil.putBoolean(context, "pref_stop_routes_sort", sorted);
        mapHelper.sortButton.setActivated(sorted);
        Toast.makeText(context, sorted ? R.string.sort_on_hint : R.string.sort_off_hint, Toast.LENGTH_SHORT).show();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof RouteListFragment) {
                ((RouteListFragment) fragment).setSortByRoute(sorted);
            }
        }
    }

    /**
     * Metro exit badge: exit text in a rounded label above the metro icon, cached per exit and
     * language. With padding p=12, text 60 wide and 30 high, icon 72x72: label 96 wide, bitmap 96
     * by 72+30+24=126, icon at x 12..84 and y 54..126, label box y 0..66 overlapping the icon by
     * p, text baseline at x 18, y 48.
     */
    public final Bitmap getStationBitmap(String number) {
        if (TextUtils.isEmpty(number) || number.equals("0")) {
            return getMarkerBitmap("normal");
        }

        // Key case follows the language; onResume drops both spellings when the theme changes.
        String key = LocaleUtils.isChinese() ? "metro" + number : "METRO" + number;
        String stationNumber = getString(R.string.direction_metro_exit_info_window, number);

        Bitmap cached = bitmapCache.get(key);
        if (cached != null) return cached;

        if (this.flagDrawable == null) {
            this.flagDrawable = ContextCompat.getDrawable(context, R.drawable.ic_metro_traingray_24dp);
            if (this.flagDrawable != null) {
                this.flagDrawable.mutate();
            }
        }

        if (this.flagDrawable == null) {
            return getMarkerBitmap("normal");
        }

        if (this.metroTypeface == null) {
            this.metroTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }

        paint.setTypeface(this.metroTypeface);
        paint.setTextSize(AppUtils.dpToPixelSize(13.0F, context));

        final float padding = AppUtils.dpToPx(4.0F, context);

        float textWidth = AppUtils.measureTextWidth(paint, stationNumber);
        int flagWidth = this.flagDrawable.getIntrinsicWidth();
        float margin = padding * 3.0F;
        float labelWidth = textWidth + margin;
        int width = Math.round(Math.max((float) flagWidth, labelWidth));

        // ascent is negative, so this is the ascent's height less the descent.
        float textHeight = -(paint.ascent() + paint.descent());
        int flagHeight = this.flagDrawable.getIntrinsicHeight();

        Bitmap image = Bitmap.createBitmap(width, Math.round(flagHeight + textHeight + margin - padding),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        this.flagDrawable.setBounds(Math.round((canvas.getWidth() - flagWidth) / 2.0f),
                canvas.getHeight() - flagHeight,
                Math.round((canvas.getWidth() - flagWidth) / 2.0f + (float) flagWidth), canvas.getHeight());
        this.flagDrawable.draw(canvas);

        paint.setColor(this.callback.isWhiteTheme() ? ContextCompat.getColor(context, R.color.busPlus_black_secondary) :
                ContextCompat.getColor(context, R.color.busPlus_white_secondary));

        canvas.drawRoundRect((canvas.getWidth() - labelWidth) / 2.0f, 0.0F,
                canvas.getWidth() - (canvas.getWidth() - labelWidth) / 2.0f, textHeight + margin, padding, padding, paint);

        paint.setColor(this.callback.isWhiteTheme() ? ContextCompat.getColor(context, R.color.white_text) :
                ContextCompat.getColor(context, R.color.black_text));
        canvas.drawText(stationNumber, (canvas.getWidth() - textWidth) / 2.0f, margin / 2.0f + textHeight, paint);

        this.bitmapCache.put(key, image);

        return image;
    }

    /**
     * Moves the model to the front of history: with [A,B,C] and B again, adding at 0 gives
     * [B,A,B,C] and removing index 2 gives [B,A,C]. The whole table is then rewritten in list
     * order.
     */
    public final void saveRecentSearch(PredictionModel model) {
        if (!placePredictions.contains(model)) {
            placePredictions.add(0, model);
        } else {
            int i = placePredictions.indexOf(model);
            placePredictions.add(0, model);
            placePredictions.remove(i + 1);
        }

        LitePal.deleteAll(PredictionModel.class);
        for (PredictionModel m : placePredictions) {
            // The list items themselves are saved again as new rows, so the list holds the rows
            // that are now in the database.
            m.clearSavedState();
            m.save();
        }

        new Handler().post(() -> notifyListAdapter());
    }

    public final FusedLocationProviderClient getLocationClient() {
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }

        return locationClient;
    }

    /**
     * Without location permission the call throws SecurityException, which is swallowed.
     */
    public final void enableMyLocation(GoogleMap map) {
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // Location permission not granted
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    public class AdHolder extends RecyclerView.ViewHolder {
        public final ItemDirectionAdBinding binding;

        public AdHolder(View view) {
            super(view);
            binding = ItemDirectionAdBinding.bind(view);
        }
    }

    /**
     * Route-steps list: ad, origin row, one row per step, destination row, footer. With 4 steps
     * and an ad that is 8 rows: ad 0, origin 1, steps 2–5 (step index position-2), destination 6
     * (count-2), footer 7.
     */
    public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ItemDirectionFooterBinding binding;

            @Override
            public void onClick(View view) {
                // The footer's button acts as back, returning to the route list.
                if (getBindingAdapterPosition() == -1) {
                    return;
                }
                AddressSearchFragment.this.onBackPressed();
            }

            public FooterHolder(View view) {
                super(view);
                binding = ItemDirectionFooterBinding.bind(view);
                binding.backButton.setOnClickListener(this);
            }
        }

        public final int itemSpacing;
        public final int iconSize;
        public final int lineWidth;

        /**
         * Stable ids from getItemId let RecyclerView keep rows across rebinding.
         */
        public RouteAdapter() {
            itemSpacing = AppUtils.dpToPixelSize(8.0F, context);
            iconSize = AppUtils.dpToPixelSize(24.0F, context);
            lineWidth = AppUtils.dpToPixelSize(2.0F, context);
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 2) {
                return new AdHolder(inflater.inflate(R.layout.item_direction_ad, parent, false));
            }
            if (viewType == 3) {
                return new FooterHolder(inflater.inflate(R.layout.item_direction_footer, parent, false));
            }
            return new StepHolder(inflater.inflate(R.layout.item_direction_step, parent, false));
        }

        /**
         * A transit step's button: a bus line opens its timeline, a train the railway timetable
         * between the stations nearest to the step's ends.
         */
        public class StepHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ItemDirectionStepBinding binding;

            public StepHolder(View view) {
                super(view);
                binding = ItemDirectionStepBinding.bind(view);
                binding.actionButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Position to step index subtracts the ad and origin rows. Bus-type steps open the
                // bus route timeline; rail steps other than METRO_RAIL open the train timetable at
                // the chosen time.
                if (getBindingAdapterPosition() == -1 || selectedPosition == -1) {
                    return;
                }
                int index = getBindingAdapterPosition()
                        - (NativeAdHelper.shouldShowAd(context, bottomNativeAd, listener) ? 2 : 1);
                RouteInfo.RouteStep step = routes.get(selectedPosition).steps.get(index);
                if (step.vehicleType.equals("BUS") || step.vehicleType.equals("INTERCITY_BUS")
                        || step.vehicleType.equals("TROLLEYBUS")) {
                    loadStepRoute(step);
                } else if (step.vehicleType.endsWith("RAIL") && !step.vehicleType.equals("METRO_RAIL")) {
                    openTrainRoute(step.startLocation, step.endLocation, calendar.getTimeInMillis());
                }
            }
        }

        /**
         * Result of the route lookup: opens the bus timeline with the step's two ends, or a
         * not-found toast; skipped once the fragment or activity is going away.
         */
        private void openTimeline(RouteInfo.RouteStep step, BusRouteModel model) {
            if (AddressSearchFragment.this.isAdded() && !activity.isFinishing()) {
                if (model == null) {
                    Toast.makeText(AddressSearchFragment.this.context, R.string.route_not_found_content,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Context context = AddressSearchFragment.this.context;
                LatLng start = step.startLocation;
                LatLng end = step.endLocation;
                TimelineActivity.launch(context, model, 0, null, start.latitude, start.longitude, end.latitude,
                        end.longitude, false);
            }
        }

        /**
         * Looks up the bus route by line name and headsign in the given city.
         */
        public final void findRoute(RouteInfo.RouteStep step, String city) {
            new RouteFetchTask(AddressSearchFragment.this.context, model -> openTimeline(step, model), step.lineName,
                    step.lineHeadsign, city).execute(new Void[0]);
        }

        @Override
        public int getItemCount() {
            int count;
            // Every NativeAdHelper.shouldShowAd call in this adapter must agree during one layout pass,
            // or the positions go out of step with the counts.
            if (selectedPosition == -1) {
                count = 0;
            } else {
                int size = ((RouteInfo) routes
                        .get(selectedPosition)).steps.size();
                AddressSearchFragment fragment = AddressSearchFragment.this;
                // Origin row, destination row and footer, plus the ad row when shown
                count = size + (NativeAdHelper.shouldShowAd(fragment.context, bottomNativeAd, listener) ? 4 : 3);
            }
            return count;
        }

        /**
         * The ad row has id 87; other rows get (position - ad + 1) * 100, so a row keeps its id
         * whether the ad shows or not: origin is 100 at position 1 with an ad and at 0 without.
         */
        @Override
        public long getItemId(int position) {
            AddressSearchFragment fragment = AddressSearchFragment.this;
            int adOffset = NativeAdHelper.shouldShowAd(fragment.context, bottomNativeAd, listener) ? 1 : 0;
            if (adOffset != 0 && position == 0) {
                return 87L;
            }
            return (position - adOffset + 1) * 100L;
        }

        /**
         * 2 for the ad (position 0 when shown), 3 for the footer (last), 1 for origin, steps and
         * destination.
         */
        @Override
        public int getItemViewType(int position) {
            AddressSearchFragment fragment = AddressSearchFragment.this;
            if (NativeAdHelper.shouldShowAd(fragment.context, bottomNativeAd, listener) && position == 0) {
                return 2;
            }
            if (position == getItemCount() - 1) {
                return 3;
            }
            return 1;
        }

        /**
         * Geocodes the step's start to a city, then looks the route up there on the UI thread.
         */
        public final void loadStepRoute(RouteInfo.RouteStep step) {
            Context context = AddressSearchFragment.this.context;
            LatLng location = step.startLocation;
            Geocoder.geocodeCoordinates(context, location.latitude, location.longitude, new GeocodeCallback() {
                private void lookupRoute(RouteInfo.RouteStep target, String city) {
                    RouteAdapter.this.findRoute(target, city);
                }

                @Override
                public void completed(int code, String city) {
                    AddressSearchFragment.this.runOnUiThread(() -> lookupRoute(step, city));
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            int itemViewType = getItemViewType(position);
            if (itemViewType == 3) {
                ((FooterHolder) viewHolder).binding.backButton.setBackgroundTintList(
                        ColorStateList.valueOf(callback.getAccentColor()));
            } else if (itemViewType == 1) {
                StepHolder holder = (StepHolder) viewHolder;
                AddressSearchFragment fragment = AddressSearchFragment.this;
                holder.itemView.setBackgroundResource(callback.getSelectableBgWhite());
                holder.binding.topLine.setBackgroundColor(callback.getDividerOverlay());
                holder.binding.bottomLine.setBackgroundColor(callback.getDividerOverlay());
                holder.binding.title.setTextColor(callback.getDividerOverlay());
                holder.binding.duration.setTextColor(callback.getElevationMax());
                holder.binding.duration.setBackground(AppUtils.createRoundedRectDrawable(
                        AppUtils.dpToPx(4.0F, fragment.context), callback.getSurfaceAlt()));
                holder.binding.divider.setBackgroundColor(callback.getSurfaceAlt());
                int adOffset = NativeAdHelper.shouldShowAd(fragment.context, bottomNativeAd, listener) ? 1 : 0;
                // Duration badge only on step rows, not on origin (position equal to the ad
                // offset) or destination (count - 2).
                holder.binding.duration.setVisibility(
                        position > adOffset && position != getItemCount() - 2 ? View.VISIBLE : View.GONE);
                if (position > (NativeAdHelper.shouldShowAd(fragment.context, bottomNativeAd, listener) ? 1 : 0)
                        && position != getItemCount() - 2) {
                    int index = position
                            - (!NativeAdHelper.shouldShowAd(fragment.context, bottomNativeAd, listener) ? 1 : 2);
                    RouteInfo.RouteStep step = ((RouteInfo) routes.get(selectedPosition))
                            .steps.get(index);
                    holder.binding.topLine.setVisibility(View.VISIBLE);
                    holder.binding.bottomLine.setVisibility(View.VISIBLE);
                    // Icon and button by mode: walking and ferry get no button; bus types get the
                    // route button; metro, subway, tram and gondola get the subway button and the
                    // line's colour; other vehicle types get the railway icon, with a train button
                    // unless the line has one of the two excluded names.
                    if (step.travelMode.equals("WALKING")) {
                        holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context,
                                R.drawable.ic_directions_walk_white_24dp, callback.getDividerOverlay()));
                        holder.binding.actionButton.setVisibility(View.GONE);
                    } else if (step.vehicleType.equals("FERRY")) {
                        holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context,
                                R.drawable.ic_directions_boat_black_24dp, callback.getAccentColor()));
                        holder.binding.actionButton.setVisibility(View.GONE);
                    } else if (!step.vehicleType.equals("METRO_RAIL") && !step.vehicleType.equals("SUBWAY")
                            && !step.vehicleType.equals("TRAM") && !step.vehicleType.equals("GONDOLA_LIFT")) {
                        if (!step.vehicleType.equals("BUS") && !step.vehicleType.equals("INTERCITY_BUS")
                                && !step.vehicleType.equals("TROLLEYBUS")) {
                            holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context,
                                    R.drawable.ic_directions_railway_white_24dp, callback.getAccentColor()));
                            holder.binding.actionButton.setVisibility(View.GONE);
                            if (!step.lineName.equals("\u9ad8\u9435") && !step.lineName.equalsIgnoreCase("High-Speed Rail")) {
                                holder.binding.actionButton.setBackgroundColor(
                                        AppUtils.withAlpha(callback.getAccentColor(), 25));
                                holder.binding.actionButton.setRippleColor(ColorStateList.valueOf(
                                        AppUtils.withAlpha(callback.getAccentColor(), 50)));
                                holder.binding.actionButton.setTextColor(callback.getAccentColor());
                                holder.binding.actionButton.setText(R.string.direction_train_cta);
                                holder.binding.actionButton.setVisibility(View.VISIBLE);
                            } else {
                                holder.binding.actionButton.setVisibility(View.GONE);
                            }
                        } else {
                            holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context,
                                    R.drawable.ic_directions_bus_white_24dp, callback.getAccentColor()));
                            holder.binding.actionButton.setBackgroundColor(
                                    AppUtils.withAlpha(callback.getAccentColor(), 25));
                            holder.binding.actionButton.setRippleColor(ColorStateList.valueOf(
                                    AppUtils.withAlpha(callback.getAccentColor(), 50)));
                            holder.binding.actionButton.setTextColor(callback.getAccentColor());
                            holder.binding.actionButton.setText(R.string.direction_cta);
                            holder.binding.actionButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context,
                                R.drawable.ic_directions_subway_white_24dp,
                                TextUtils.isEmpty(step.lineColor) ? callback.getAccentColor()
                                        : Color.parseColor(step.lineColor)));
                        holder.binding.actionButton.setBackgroundColor(
                                AppUtils.withAlpha(callback.getAccentColor(), 25));
                        holder.binding.actionButton.setRippleColor(ColorStateList.valueOf(
                                AppUtils.withAlpha(callback.getAccentColor(), 50)));
                        holder.binding.actionButton.setTextColor(callback.getAccentColor());
                        holder.binding.actionButton.setText(R.string.direction_subway_cta);
                        holder.binding.actionButton.setVisibility(View.VISIBLE);
                    }
                    SpannableString text;
                    if (!TextUtils.isEmpty(step.exitNumber) && !step.exitNumber.equals("0")) {
                        text = new SpannableString(HtmlUtils.fromHtml(step.htmlInstructions
                                + fragment.getString(R.string.direction_metro_exit, step.exitNumber)));
                    } else {
                        text = new SpannableString(HtmlUtils.fromHtml(step.htmlInstructions));
                    }
                    if (!step.travelMode.equals("WALKING") && !TextUtils.isEmpty(step.lineName)) {
                        // Colours the line name with the line colour and the departure and arrival
                        // stops with the title colour, each at its first occurrence; 33 is
                        // SPAN_EXCLUSIVE_EXCLUSIVE.
                        int lineIndex = text.toString().indexOf(step.lineName);
                        if (lineIndex > -1) {
                            text.setSpan(new ForegroundColorSpan(TextUtils.isEmpty(step.lineColor)
                                    ? callback.getAccentColor() : Color.parseColor(step.lineColor)),
                                    lineIndex, step.lineName.length() + lineIndex, 33);
                        }
                        int arrivalIndex = text.toString().indexOf(step.arrivalStop);
                        if (arrivalIndex > -1) {
                            text.setSpan(new ForegroundColorSpan(callback.getWindowBackground()),
                                    arrivalIndex, step.arrivalStop.length() + arrivalIndex, 33);
                        }
                        int departureIndex = text.toString().indexOf(step.departureStop);
                        if (departureIndex > -1) {
                            text.setSpan(new ForegroundColorSpan(callback.getWindowBackground()),
                                    departureIndex, step.departureStop.length() + departureIndex, 33);
                        }
                    }
                    holder.binding.title.setText(text);
                    holder.binding.duration.setText(fragment.getString(R.string.direction_duration, step.durationText));
                } else {
                    // Origin and destination rows
                    holder.binding.topLine.setVisibility(position == getItemCount() - 2 ? View.VISIBLE : View.GONE);
                    holder.binding.bottomLine.setVisibility(position == getItemCount() - 2 ? View.GONE : View.VISIBLE);
                    holder.binding.actionButton.setVisibility(View.GONE);
                    holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context, R.drawable.dot,
                            callback.getDividerOverlay()));
                    // The origin row (position equal to the ad offset) shows the start address and
                    // the destination row the end address; the lines join them to the steps.
                    holder.binding.title.setText(
                            position == (NativeAdHelper.shouldShowAd(fragment.context, bottomNativeAd, listener) ? 1 : 0)
                                    ? ((RouteInfo) routes.get(selectedPosition)).startAddress
                                    : ((RouteInfo) routes.get(selectedPosition)).endAddress);
                    holder.binding.title.setAlpha(1.0F);
                }
            } else if (itemViewType == 2) {
                AdHolder holder = (AdHolder) viewHolder;
                FixedNativeAdView adView = holder.binding.adView;
                RoundFrameLayout mediaFrame = holder.binding.mediaFrame;
                TextView headline = holder.binding.headline;
                TextView callToAction = holder.binding.callToAction;
                ImageView icon = holder.binding.icon;
                AdChoicesView adChoices = holder.binding.adChoices;
                // Binds the route-list native ad, then colours it.
                NativeAdHelper.bindNativeAd(bottomNativeAd, adView, mediaFrame, headline, null,
                        callToAction, icon, adChoices);
                AddressSearchFragment fragment = AddressSearchFragment.this;
                holder.itemView.setBackgroundResource(callback.getSelectableBgWhite());
                holder.binding.icon.setBackgroundColor(callback.getPrimaryLight());
                holder.binding.headline.setTextColor(callback.getWindowBackground());
                holder.binding.callToAction.setTextColor(callback.getElevationMax());
                holder.binding.callToAction.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        AppUtils.getTintedDrawable(fragment.context, R.drawable.ic_keyboard_arrow_right_black_24dp,
                                callback.getDividerOverlay()), null);
                holder.binding.advertiser.setTextColor(callback.getDividerOverlay());
                holder.binding.badge.setVisibility(View.GONE);
            }
        }
    }
    // ---- from AddressSearchFragment.7.java

    public class DirectionStepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Nearby list: one row per key of stopsByRoute plus the native ad at row 0 when shown; ids
         * follow the RouteAdapter scheme.
         */
        public final int stopViewType = 1;
        public final int adViewType = 2;

        @Override
        public int getItemCount() {
            return stopsByRoute.keySet().size() + (NativeAdHelper.shouldShowAd(context,
                    firstNativeAd, listener) ? 1 : 0);
        }

        @Override
        public long getItemId(int position) {
            final int offset = NativeAdHelper.shouldShowAd(context, firstNativeAd,
                    listener) ? 1 : 0;
            // Fixed id for the ad row
            if (offset != 0 && position == 0) {
                return 87;
            }

            return (position - offset + 1) * 100L;
        }

        @Override
        public int getItemViewType(int position) {
            final int offset = NativeAdHelper.shouldShowAd(context, firstNativeAd,
                    listener) && position == 0 ? 1 : 0;
            return offset != 0 ? adViewType : stopViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == stopViewType) {
                final View view =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_map, parent, false);
                return new StopViewHolder(view);
            }

            final View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_direction_ad, parent, false);
            return new AdHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int viewType = getItemViewType(position);
            if (viewType == stopViewType) {
                final StopViewHolder stopViewHolder = (StopViewHolder) holder;

                stopViewHolder.itemView.setBackgroundResource(
                        callback.getSelectableBgWhite());

                stopViewHolder.binding.stopName.setTextColor(
                        callback.getWindowBackground());

                stopViewHolder.binding.stopCount.setTextColor(
                        callback.getElevationMax());
                stopViewHolder.binding.distance.setTextColor(
                        callback.getElevationMax());
                stopViewHolder.binding.distance.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_place_black_24dp,
                                callback.getElevationMax()), null, null, null
                );

                stopViewHolder.binding.divider.setBackgroundColor(
                        callback.getSurfaceAlt());

                // Keys are copied to a list so a row position, less the ad row, picks a group; the
                // row shows the group's nearest stop name, its stop count and distance.
                final List<String> routes = new ArrayList<>(stopsByRoute.keySet());

                final List<NearestStopModel> stops = (List<NearestStopModel>) stopsByRoute.get(
                        routes.get(position - (NativeAdHelper.shouldShowAd(context, firstNativeAd,
                                listener) ? 1 : 0))
                );
                if (stops == null) {
                    return;
                }

                final NearestStopModel stop = stops.get(0);

                stopViewHolder.binding.stopName.setText(
                        LocaleUtils.isChinese() || TextUtils.isEmpty(stop.stopNameEn) ? stop.stopName
                                : stop.stopNameEn
                );

                stopViewHolder.binding.stopCount.setText(getString(R.string.stops, stops.size()));

                stopViewHolder.binding.distance.setText(
                        String.format(Locale.getDefault(), "%dm", (int) stop.distance)
                );
            } else if (viewType == adViewType) {
                final AdHolder adViewHolder = (AdHolder) holder;

                FixedNativeAdView view = adViewHolder.binding.adView;
                RoundFrameLayout mediaView = adViewHolder.binding.mediaFrame;
                TextView title = adViewHolder.binding.headline;
                TextView price = adViewHolder.binding.callToAction;
                ImageView icon = adViewHolder.binding.icon;
                AdChoicesView adChoicesView = adViewHolder.binding.adChoices;

                NativeAdHelper.bindNativeAd(
                        firstNativeAd, view, mediaView, title, null, price, icon,
                        adChoicesView
                );

                adViewHolder.itemView.setBackgroundResource(
                        callback.getSelectableBgWhite());

                adViewHolder.binding.icon.setBackgroundColor(
                        callback.getPrimaryLight());

                adViewHolder.binding.headline.setTextColor(
                        callback.getWindowBackground());

                adViewHolder.binding.callToAction.setTextColor(
                        callback.getElevationMax());
                adViewHolder.binding.callToAction.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, AppUtils.getTintedDrawable(context, R.drawable.ic_keyboard_arrow_right_black_24dp,
                                callback.getDividerOverlay()), null
                );

                adViewHolder.binding.advertiser.setTextColor(
                        callback.getDividerOverlay());
                adViewHolder.binding.divider.setBackgroundColor(
                        callback.getSurfaceAlt());
            }
        }

        public DirectionStepAdapter() {
            setHasStableIds(true);
        }

        public class StopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final ItemStopMapBinding binding;

            public StopViewHolder(View itemView) {
                super(itemView);
                binding = ItemStopMapBinding.bind(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A tap selects the group and its first stop, then opens the pager sheet.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                final List<String> routes = new ArrayList<>(stopsByRoute.keySet());
                selectedRoute = routes.get(
                        getAdapterPosition() - (NativeAdHelper.shouldShowAd(context,
                                firstNativeAd,
                                listener) ? 1 : 0)
                );
                selectedIndex = 0;
                updateMarkers(false);
                restoreSelectedStops(false);
            }
        }
    }

    public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.PredictionViewHolder> {

        @Override
        public int getItemCount() {
            // With an empty field, text unrelated to lastQuery, or no results, the idle list
            // shows: my location (only with a destination set), home, work, then history; 5
            // history items and a destination give 8 rows, history from position 3. Otherwise the
            // search results show.
            final String query = binding.searchEditText.getText().toString();
            if (TextUtils.isEmpty(query) || isNotMatching(query)
                    || predictions.size() == 0) {
                return placePredictions.size()
                        + (destinationModel != null ? 3 : 2);
            }

            return predictions.size();
        }

        // 0: my location, 1: home, 2: work, 3: search result, 4: history
        @Override
        public int getItemViewType(int position) {
            final String query = binding.searchEditText.getText().toString();
            if (TextUtils.isEmpty(query) || isNotMatching(query)
                    || predictions.size() == 0) {
                // The my-location row is offered only when a destination exists.
                if (destinationModel != null) {
                    if (position == 0) return 0;
                    if (position == 1) return 1;
                    if (position == 2) return 2;
                    return 4;
                } else {
                    if (position == 0) return 1;
                    if (position == 1) return 2;
                    return 4;
                }
            }

            return 3;
        }

        @Override
        public PredictionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PredictionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_prediction, parent, false));
        }

        /**
         * True when the typed text is unrelated to lastQuery, neither being a case-insensitive
         * prefix of the other. With lastQuery "taipei", "tai" and "taipei main" match while
         * "kaohsiung" does not, and the idle list shows until a new search answers.
         */
        public final boolean isNotMatching(String query) {
            return !TextUtils.isEmpty(query) &&
                    (TextUtils.isEmpty(lastQuery) ||
                            (
                                    !lastQuery.toLowerCase().startsWith(
                                            query.toLowerCase()
                                    ) &&
                                            !query.toLowerCase().startsWith(
                                                    lastQuery.toLowerCase()
                                            )
                            )
                    );
        }

        @Override
        public void onBindViewHolder(PredictionAdapter.PredictionViewHolder holder, int position) {
            final int viewType = getItemViewType(position);
            holder.itemView.setBackgroundResource(callback.getSelectableBgWhite());

            holder.binding.nameText.setTextColor(callback.getWindowBackground());

            holder.binding.descriptionText.setTextColor(callback.getDividerOverlay());

            holder.binding.divider.setBackgroundColor(callback.getSurfaceAlt());

            if (viewType == 0) {
                holder.binding.placeIcon.setImageDrawable(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_my_location_grey_24dp,
                                callback.getGradientColor0())
                );
                holder.binding.nameText.setText(R.string.prediction_my_location);
                holder.binding.descriptionText.setVisibility(View.GONE);
            } else if (viewType == 1 || viewType == 2) {
                final AddressModel address = viewType == 1 ? homeAddress
                        : destinationAddress;

                holder.binding.descriptionText.setVisibility(View.VISIBLE);
                holder.binding.placeIcon.setImageDrawable(viewType == 1 ?
                        AppUtils.getTintedDrawable(context, R.drawable.ic_home_black_24dp,
                                callback.getGradientColor0()) :
                        AppUtils.getTintedDrawable(context, R.drawable.ic_work_black_24dp,
                                callback.getGradientColor0())
                );
                holder.binding.nameText.setText(
                        viewType == 1 ? R.string.prediction_home : R.string.prediction_work
                );
                if (!AppUtils.isLoggedIn(AddressSearchFragment.this.context)) {
                    holder.binding.descriptionText.setText(R.string.login_first);
                } else {
                    // A null address means the load has not answered yet.
                    holder.binding.descriptionText.setText(
                            address == null ? getString(R.string.loading) : address.address
                    );
                }
            } else {
                PredictionModel predictionModel;
                if (viewType == 3) {
                    predictionModel = (PredictionModel) predictions.get(position);
                } else {
                    predictionModel = (PredictionModel) placePredictions
                            .get(position - (destinationModel != null ? 3 : 2));
                }

                holder.binding.descriptionText.setVisibility(View.VISIBLE);
                holder.binding.placeIcon.setImageDrawable(viewType == 3 ?
                        AppUtils.getTintedDrawable(context, R.drawable.ic_place_accent_24dp,
                                callback.getGradientColor0()) :
                        AppUtils.getTintedDrawable(context, R.drawable.ic_history_grey_24dp,
                                callback.getDividerOverlay())
                );
                holder.binding.nameText.setText(predictionModel.name);
                holder.binding.descriptionText.setText(predictionModel.description);
            }

            holder.binding.divider.setVisibility(
                    position == getItemCount() - 1 ? View.GONE : View.VISIBLE
            );
        }

        public class PredictionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnLongClickListener {

            public final ItemPredictionBinding binding;

            public PredictionViewHolder(View itemView) {
                super(itemView);
                binding = ItemPredictionBinding.bind(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                    return;
                }

                int viewType = getItemViewType();

                if (viewType == 0) {
                    // The my-location row needs a fix; it becomes a prediction with coordinates
                    // and stays out of history.
                    if (currentLocation == null) {
                        Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    final PredictionModel predictionModel = new PredictionModel();
                    predictionModel.name = getString(R.string.my_location);
                    predictionModel.description =
                            currentLocation.getLatitude() + ","
                                    + currentLocation.getLongitude();
                    predictionModel.lat = currentLocation.getLatitude();
                    predictionModel.lng = currentLocation.getLongitude();

                    selectPrediction(predictionModel, false);

                    return;
                }

                if (viewType == 1 || viewType == 2) {
                    // Home and work rows: without login, sign-up opens with code 100. A
                    // placeholder (no placeId, zero coordinates) opens AddressActivity with code
                    // 200 or 201; otherwise the address is used as the place.
                    if (!AppUtils.isLoggedIn(context)) {
                        Toast.makeText(context, R.string.login_first, Toast.LENGTH_SHORT).show();
                        startActivityForResult(new Intent(context, SignUpActivity.class), 100);
                    } else {
                        final AddressModel address = viewType == 1 ? homeAddress
                                : destinationAddress;

                        if (address != null && TextUtils.isEmpty(address.placeId) &&
                                address.lat == 0 && address.lng == 0) {
                            final Intent intent = new Intent(context, AddressActivity.class);
                            if (viewType == 1) {
                                intent.putExtra("type", "home");
                                startActivityForResult(intent, 200);
                            } else {
                                intent.putExtra("type", "work");
                                startActivityForResult(intent, 201);
                            }
                        } else if (address != null) {
                            final PredictionModel predictionModel = new PredictionModel();
                            predictionModel.name =
                                    viewType == 1 ? getString(R.string.prediction_home) : getString(R.string.prediction_work);
                            predictionModel.description = address.address;
                            predictionModel.place_id = address.placeId;
                            predictionModel.lat = address.lat;
                            predictionModel.lng = address.lng;
                            selectPrediction(predictionModel, false);
                        }
                    }

                    return;
                }

                PredictionModel predictionModel;
                if (viewType == 3) {
                    predictionModel = (PredictionModel) predictions.get(position);
                } else {
                    predictionModel = (PredictionModel) placePredictions
                            .get(position - (destinationModel != null ? 3 : 2));
                }

                Analytics2.logEvent(context,
                        "prediction", "click",
                        "isHistory: " + (getItemViewType() == 4) + ", description: " + predictionModel.description
                );

                // Results and history entries go through selectPrediction with history saving,
                // which also moves a history entry to the front.
                selectPrediction(predictionModel, true);
            }

            @Override
            public boolean onLongClick(View v) {
                // Long press offers removal only for history rows; the entry is deleted from
                // LitePal and from the list.
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                    return false;
                }

                if (getItemViewType() != 4) {
                    return false;
                }

                if (v == itemView) {
                    final PredictionModel predictionModel =
                            (PredictionModel) placePredictions
                                    .get(position - (destinationModel != null ? 3 : 2));

                    new AlertDialog.Builder(context,
                            callback.getAlertDialogStyle())
                            .setTitle(R.string.settings_clear_history)
                            .setMessage(R.string.clear_single_history)
                            .setPositiveButton(R.string.remove, (dialog, which) -> {
                                predictionModel.delete();
                                placePredictions.remove(predictionModel);
                                notifyDataSetChanged();
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();

                    return true;
                }

                return false;
            }
        }
    }

    /**
     * The routes found between the origin and the destination; a tap opens the route's sheet and
     * draws it on the map.
     */
    public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultHolder> {

        @Override
        public int getItemCount() {
            return routes.size();
        }

        @Override
        public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_direction, parent, false));
        }

        @Override
        public void onBindViewHolder(ResultHolder holder, int position) {
            RouteInfo route = routes.get(position);
            holder.itemView.setBackgroundResource(callback.getSelectableBgWhite());
            holder.binding.titleText.setTextColor(callback.getWindowBackground());
            holder.binding.contentText.setTextColor(callback.getDividerOverlay());
            holder.binding.divider.setBackgroundColor(callback.getSurfaceAlt());
            holder.binding.titleText.setText(getString(R.string.desc, route.title, route.subtitle));
            holder.binding.contentText.setText(getString(R.string.direction_duration, route.duration));
            holder.binding.stepView.setSteps(route.steps);
        }

        public class ResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ItemDirectionBinding binding;

            public ResultHolder(View view) {
                super(view);
                binding = ItemDirectionBinding.bind(view);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (getBindingAdapterPosition() == -1) {
                    return;
                }
                // Opens the tapped route's detail. Posted so the click returns first:
                // refreshMapStyle fills the header, clearRoutes draws the route now that
                // selectedPosition is set, the steps list rebinds, the route list hides and the
                // route sheet peeks.
                selectedPosition = getBindingAdapterPosition();
                maybeShowDirectionInterstitial();
                binding.getRoot().post(() -> {
                    refreshMapStyle();
                    clearRoutes();
                    stepAdapter.notifyDataSetChanged();
                    AddressSearchFragment.this.binding.routesView.setVisibility(View.GONE);
                    setBottomSheetVisible(false);
                    routeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    routeSheetBehavior.setHideable(false);
                });
            }
        }
    }
}
