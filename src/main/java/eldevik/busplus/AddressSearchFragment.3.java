package eldevik.busplus;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.ViewPagerBottomSheetBehavior;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.models.NearestStopModel;
import eldevik.busplus.models.PredictionModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class AddressSearchFragment extends BaseFragment implements MapCallback, TextView.OnEditorActionListener, TextWatcher {
    private static final String ROUTE_SPLITER = ":";
    private static final String SELECTED_THUMBNAIL = "selected";
    private static final String UNSELECTED_THUMBNAIL = "unselected";
    private static final String NORMAL_THUMBNAIL = "normal";
    private static final String DEPARTURE_THUMBNAIL = "dept";
    private static final String FLAG_THUMBNAIL = "flag";
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final List<RailwayStation> railwayStations = new ArrayList<>();
    public boolean isAdShown;
    public boolean adsEnabled;
    public LruBitmapCache<String, Bitmap> bitmapCache;
    public boolean autoZoom = true;
    public Calendar calendar = Calendar.getInstance();

    public SearchBinding binding;
    public ResultAdapter bottomBinding;

    public PlacesClient placesClient;
    public AutocompleteSessionToken sessionToken;
    public Location currentLocation;
    public MapHelper mapHelper;

    public BottomSheetBehavior<View> routeSheetBehavior;
    public BottomSheetBehavior<View> bottomSheetBehavior;
    public ViewPagerBottomSheetBehavior<View> pagerSheetBehavior;
    public DirectionStepAdapter nearbyAdapter;
    public DirectionsAdapter searchAdapter;
    public PredictionAdapter predictionAdapter;
    public ResultsAdapter routeAdapter;
    public LetterPagerAdapter pagerAdapter;
    public LocationProviderClient mapController;
    public LocationClient cameraController;
    public PanelState panelHelper;
    public Typeface metroTypeface;
    public Typeface boldFont;
    public MainActivity mainActivity;
    public LinkedHashMap<String, List<NearestStopModel>> stopsByRoute = new LinkedHashMap<>();

    public int selectedIndex = -1;
    public final List<MapMarker> markers = new ArrayList<>();
    public String selectedRoute;

    public final List<PredictionModel> predictions = new ArrayList<>();
    public PredictionModel originModel;
    public PredictionModel destinationModel;
    public AddressModel addressModel;
    public int selectedPosition = -1;
    public final List<MapPolyline> routes = new ArrayList<>();
    public ThemeHelper.ThemeStyle callback;

    /**
     * Rebuilds the railway station list from the bundled asset and creates the bitmap cache. The
     * list is cleared first, so calling this again does not add duplicates.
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

        // Sizes are counted in kilobytes, matching sizeOf below. For example, a 256 MB heap gives
        // 262144 KB, and half of that, 131072 KB, is allowed for bitmaps.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 2;
        bitmapCache = new LruBitmapCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Each entry is weighed by its pixel byte count in KB, so the cache limit is a
                // memory budget rather than an entry count.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Get marker icon from cache or create a new bitmap
     */
    public final Bitmap getMarkerBitmap(String key) {
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            if (key.equals(FLAG_THUMBNAIL)) {
                bitmap = AppUtils.drawableToBitmap(ResourceCompat.getDrawable(context, R.drawable.ic_flag_red));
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
                // The labelled bitmap is not put into the cache, so each lettered marker is drawn
                // again on every call. Only the plain pin bitmaps are cached.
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

    public final Bitmap drawLabel(Bitmap bitmap, String label) {
        // The label is drawn on a mutable ARGB_8888 copy so the shared pin bitmap held in the
        // cache is never drawn on.
        Bitmap thumbnail = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(thumbnail);

        if (boldFont == null) {
            boldFont = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        }
        paint.setTypeface(boldFont);
        final float textSize = AppUtils.dpToPx(12, context);
        paint.setTextSize(textSize);
        paint.setColor(ResourceCompat.getColor(context, R.color.white_text));
        float labelWidth = AppUtils.measureTextWidth(paint, label);
        // The text is centred horizontally, and its baseline sits 26dp from the top of the pin.
        canvas.drawText(label, (canvas.getWidth() - labelWidth) / 2, AppUtils.dpToPx(26, context), paint);
        return thumbnail;
    }

    public final void loadBannerAd() {
        if (!NativeAdHelper.isAvailable(context)) {
            return;
        }

        NativeAdHelper.loadNativeAd(context, "YOUR_HOME_NATIVE_AD_UNIT_ID", view -> onNativeAdClick(view), new NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // The ad can arrive after the fragment has been detached, so it is dropped then
                // and no adapter is touched.
                if (!AddressSearchFragment.this.isAdded()) {
                    return;
                }
                topNativeAd = nativeAd;
                mapListener = null;
                // The refresh is posted to the main thread's queue instead of being run inside the
                // ad SDK callback.
                new Handler().post(() -> refreshAdapters());
            }

            @Override
            public void onNativeAdFailed(AdLoadError.AdData adError) {
                // do nothing
            }

            private void refreshAdapters() {
                if (nearbyAdapter != null) {
                    nearbyAdapter.notifyDataSetChanged();
                }
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final LocationProviderClient getLocationClient() {
        if (mapController == null) {
            mapController = LocationServicesHelper.getClient(context);
        }
        return mapController;
    }

    public final void loadInterstitialAd(boolean isShow) {
        // The interstitial and the direction native ad are chosen by the same A/B flag, so only
        // one of the two is ever loaded.
        if (!NativeAdHelper.isAvailable(context) || AbTestHelper.isEnabled(context, "android_direction_abtest_group")) {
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

    public final void loadDirectionAd() {
        if (!NativeAdHelper.isAvailable(context) || !AbTestHelper.isEnabled(context, "android_direction_abtest_group")) {
            return;
        }

        NativeAdHelper.loadNativeAd(context, "YOUR_DIRECTION_NATIVE_AD_UNIT_ID", view -> onNavigateClick(view), new NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                if (!AddressSearchFragment.this.isAdded()) {
                    return;
                }
                bottomNativeAd = nativeAd;
                new Handler().post(() -> refreshAdapter());
            }

            @Override
            public void onNativeAdFailed(AdLoadError.AdData adError) {
                // do nothing
            }

            private void refreshAdapter() {
                if (routeAdapter != null) {
                    routeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final boolean updateDepartureTime() {
        binding.departureTimeText.setOnClickListener(view -> onPlaceCancelClick(view));

        Calendar today = Calendar.getInstance();
        // The date counts as today only when both the year and the day of year match. Comparing
        // the day of year alone would wrongly match the same day in a different year.
        boolean isToday = calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);

        boolean isNow = false;
        // autoZoom here decides between departure-time and arrival-time wording. Only departure
        // mode can return true.
        if (autoZoom) {
            // A time less than one minute ahead of now, including any time in the past, is shown
            // as "now".
            isNow = calendar.getTimeInMillis() - today.getTimeInMillis() < 60000;
            binding.departureTimeText.setText(isNow ? getString(R.string.departure_time_now) : isToday ?
                    getString(R.string.departure_time_today, calendar) : getString(R.string.departure_time, calendar));
        } else {
            binding.departureTimeText.setText(isToday ? getString(R.string.arrive_time_today, calendar) :
                    getString(R.string.arrive_time, calendar));
        }

        return isNow;
    }

    public final void initMapView(Bundle savedInstanceState) {
        try {
            // Initialize Map View
            MapInitializer.initialize(context);
            Bundle mapViewBundle = null;
            if (savedInstanceState != null) {
                mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
            }
            binding.mapView.onCreate(mapViewBundle);
        } catch (Exception e) {
            // Ignore
        }
    }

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

            if (!LocationHelper.isLocationEnabled(context) || !LocationHelper.hasPermission(context)) {
                requestLocationPermission();
            }
        }
    }

    public final void requestLocationPermission() {
        PermissionHelper.requestPermission(mainActivity, this, "android.permission.ACCESS_FINE_LOCATION", 400,
                new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        updateMap();
                    }
                });
    }

    public final void loadNearbyStops(double lat, double lng, boolean isDirection) {
        // Stops near me
        if (!AppUtils.isNetworkConnected(context)) {
            // When offline, cached stops in the local database are used. With none stored, the
            // stop list is emptied and the pager sheet is hidden.
            if (LitePal.count(BusStopModel.class) == 0) {
                stopsByRoute.clear();
                // The sheets are left alone while search mode is active, so the search UI is not
                // collapsed.
                if (!isSearching()) {
                    pagerSheetBehavior.setHideable(true);
                    pagerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetBehavior.setHideable(false);
                }
                new Handler().post(() -> resetResults(isDirection));
            } else {
                new NearbyStopsLoader(context, maps -> updateStopsInBackground(isDirection, maps), lat, lng).execute();
            }
        } else {
            TrainApi.getNearbyStops(context, lat, lng, new NearbyStopsCallback() {
                private void refreshNearbyList(boolean direction) {
                    clearSelection();
                    setResultsVisible(false);
                    setListOffset(-3);
                    setSheetHidden(direction);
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

                @Override
                public void onStopsLoaded(LinkedHashMap<String, List<NearestStopModel>> data) {
                    showNearbyStops(data, isDirection);
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    runOnUi(() -> clearNearbyStops(isDirection));
                }
            });
        }
    }

    public final void showNearbyStops(LinkedHashMap<String, List<NearestStopModel>> data, boolean isDirection) {
        if (!isAdded()) {
            return;
        }
        Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        for (String route : data.keySet()) {
            List<NearestStopModel> stops = data.get(route);
            if (stops != null) {
                for (NearestStopModel model : stops) {
                    // Routes within each stop are ordered by Traditional Chinese collation and not
                    // by raw character codes.
                    Collections.sort(model.stops, (o1, o2) -> collator.compare(o1.routeName, o2.routeName));
                    for (NearestStopModel.stop inner : model.stops) {
                        inner.isCollected = RouteRepository.isCollected(inner);
                    }
                }
            }
        }
        runOnUi(() -> onNearestStopsLoaded(data, isDirection));
    }

    public final void setupRecyclerView() {
        predictionAdapter = new PredictionAdapter(null);
        binding.resultsRecycler.setHasFixedSize(true);
        binding.resultsRecycler.setItemAnimator(new ListItemAnimator());
        binding.resultsRecycler.setLayoutManager(new NpaLinearLayoutManager(context));
        binding.resultsRecycler.setAdapter(predictionAdapter);

        binding.searchInput.addTextChangedListener(this);
        binding.searchInput.setOnEditorActionListener(this);
    }

    public final boolean isSearching() {
        return binding.searchToggle.isActivated();
    }

    public final void setupPager(boolean binded) {
        if (!binded) {
            // A new adapter is made when none exists or the pager has lost it, for example after
            // the view was recreated.
            if (pagerAdapter == null || mapHelper.pager.getAdapter() == null) {
                pagerAdapter = new LetterPagerAdapter(getChildFragmentManager());
                mapHelper.pager.setAdapter(pagerAdapter);
                mapHelper.tabLayout.setupWithViewPager(mapHelper.pager);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
        }
        // Keeps every page alive, so swiping between stops never rebuilds a page.
        mapHelper.pager.setOffscreenPageLimit(pagerAdapter.getCount());
        // Scrolling is only animated when the pager is already bound. A new adapter jumps straight
        // to the selected stop.
        mapHelper.pager.setCurrentItem(selectedIndex, binded);
        // With a single page the help button is hidden, and the title gets the extra 36dp that the
        // button would otherwise take.
        if (pagerAdapter.getCount() <= 1) {
            mapHelper.titleView.setMaxWidth((int) (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(128, context)));
            mapHelper.helpButton.setVisibility(View.GONE);
        } else {
            mapHelper.titleView.setMaxWidth((int) (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(164, context)));
            mapHelper.helpButton.setVisibility(View.VISIBLE);
        }
    }

    public final void applyTheme() {
        // Main Layout
        callback = ThemeHelper.getThemeStyle(context);
        binding.searchPanel.setBackground(callback.createGradientDrawable());
        Drawable cursor = null;
        try {
            // getTextCursorDrawable only exists from API 29. NoSuchMethodError is also caught in
            // case the call cannot be linked.
            if (AppUtils.isApiLevelAtLeast(29)) {
                cursor = binding.searchInput.getTextCursorDrawable();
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
        DrawableUtils.tint(panelHelper.progressBar.getIndeterminateDrawable(), callback.getGradientColor0());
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
        mapHelper.cancelButton.setImageDrawable(AppUtils.createSelectorDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_cancel_black_24dp,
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
        bottomBinding.stepRecycler.setBackgroundColor(callback.getPrimaryDarkAlt());
        bottomBinding.container.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, context), callback.getRippleOverlayAlt()));
        bottomBinding.titleText.setTextColor(callback.getDividerOverlay());
        bottomBinding.priceText.setTextColor(callback.getDividerOverlay());
        bottomBinding.divider.setBackgroundColor(callback.getSurfaceAlt());

        // Search sheet
        binding.listRecycler.setBackgroundColor(callback.getPrimaryDarkAlt());
        binding.searchToggle.setBackgroundColor(callback.getPrimaryDark());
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
        bottomBinding.stepRecycler.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(callback.getGradientColor0());
                return edgeEffect;
            }
        });
        binding.listRecycler.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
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

    public final void updateMarkers(boolean binded) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean included = false;
        Bitmap bitmap;
        for (MapMarker marker : markers) {
            bitmap = null;
            if (!TextUtils.isEmpty((String) marker.getTag())) {
                String[] temp = ((String) marker.getTag()).split(ROUTE_SPLITER);
                String tag = temp[temp.length - 1];
                // The tag has the form "<route>:<index>"; the route is everything before the last
                // separator, so a route that itself contains ":" still matches. The last split
                // piece is the index, and its length plus one for the separator is cut off the
                // end.
                String route = ((String) marker.getTag()).substring(0, ((String) marker.getTag()).length() - tag.length() - 1);
                if (route.equals(selectedRoute)) {
                    if (tag.equals(Integer.toString(selectedIndex))) {
                        // The selected stop gets the uppercase letter for its index and the dark
                        // pin. Indices wrap every 26, so index 27 shows "B".
                        bitmap = getMarkerBitmap(getMarkerLetter(selectedIndex % 26));
                        marker.select();
                    } else {
                        // The other stops on the selected route get the lowercase letter, which
                        // picks the light pin in getMarkerBitmap.
                        bitmap = getMarkerBitmap(getMarkerLetter(Integer.parseInt(tag) % 26).toLowerCase());
                    }
                    builder.include(marker.getPosition());
                    included = true;
                } else if (!binded) {
                    bitmap = getMarkerBitmap(NORMAL_THUMBNAIL);
                    if (marker.isSelected()) {
                        marker.deselect();
                    }
                }
            } else if (!binded) {
                bitmap = getMarkerBitmap(NORMAL_THUMBNAIL);
            }
            if (bitmap != null) {
                marker.setIcon(IconFactory.fromBitmap(bitmap));
            }
        }
        // The camera is only moved when at least one marker of the selected route was added to the
        // bounds. LatLngBounds.Builder.build() fails when no point has been included.
        if (included && !TextUtils.isEmpty(selectedRoute)) {
            if (currentLocation != null) {
                LatLng myLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                // The user's location is added to the bounds only when it is within 5000 m of the
                // route's centre. Otherwise the destination is tried, under the same 5000 m limit,
                // so a far-away point does not zoom the map out too much.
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

    public final String getMarkerLetter(int index) {
        // Maps 0 to 25 onto "A" to "Z" by adding the code of 'A' (65). Any other index gives "?".
        return index >= 0 && index <= 25 ? String.valueOf((char) (index + 65)) : "?"; //$NON-NLS-1$
    }

    public final void refreshMapStyle() {
        // A value of -1 means no route is selected. Any other value must be a valid index into
        // routes.
        if (selectedPosition == -1) {
            return;
        }

        MapPolyline mapPolyline = routes.get(selectedPosition);
        bottomBinding.titleText.setText(getString(R.string.desc, mapPolyline.title, mapPolyline.subtitle));
        if (mapPolyline.label != null && mapPolyline.label.count > 0) {
            // The fare label joins the label text and its count with "$" in between, for example
            // "Full$30". Only the price part, and the separator after it, gets the muted colour.
            String text = String.format(Locale.getDefault(), "%s$%d", mapPolyline.label.text, mapPolyline.label.count); //$NON-NLS-1$
            SpannableString spannable = new SpannableString(text + "\u30fb" + //$NON-NLS-1$
                    getString(R.string.direction_duration, mapPolyline.duration));
            // The span ends at text.length() + 1 so that the "・" separator is coloured together
            // with the price.
            spannable.setSpan(new ForegroundColorSpan(callback.getElevationMax()), 0,
                    text.length() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            bottomBinding.priceText.setText(spannable);
        } else {
            bottomBinding.priceText.setText(getString(R.string.direction_duration, mapPolyline.duration));
        }

        bottomBinding.stepIndicator.setSteps(mapPolyline.steps);
    }

    public class LetterPagerAdapter extends FragmentPagerAdapterBase {

        public LetterPagerAdapter(FragmentManagerCompat fm) {
            super(fm, 1);
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so pages are always rebuilt from stopsByRoute and not restored.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            List<NearestStopModel> list = stopsByRoute.get(selectedRoute);
            // A null stop list passes null to the page. The position must be smaller than the list
            // size that getCount reports.
            return new StopMapFragment().newInstance(position, list == null ? null : list.get(position));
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
}
