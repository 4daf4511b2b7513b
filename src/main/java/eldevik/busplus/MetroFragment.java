/*
 * Shows a metro map with a bottom sheet that lists recent or searched stations while nothing is
 * selected. Once a station is chosen, the same list switches to live arrivals, an optional native
 * ad, two timetable sections, nearby bike stations and a station info block. A pick comes through
 * the map's selection listener and is applied on a later looper turn. It is saved by Chinese name
 * in preferences and restored on a later start when location cannot choose a station. Two
 * one-second handler loops count down from 15 and then reload nearby bikes and arrivals through
 * TrainApi, dropping any answer whose captured selection array is no longer the current one. The
 * adapter derives each row's type, id and data index from the same running sums of section sizes,
 * expand flags and the ad slot, so those formulas have to change together.
 */
package eldevik.busplus;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import eldevik.busplus.activity.BikeActivity;
import eldevik.busplus.activity.PhotoActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.libs.metro.KaohsiungMetroView;
import eldevik.busplus.libs.view.RoundFrameLayout;
import eldevik.busplus.models.BikeNearbyWidgetModel;
import eldevik.busplus.models.MetroPredictionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

/**
 * Holds all screen state in public fields shared by the fragment, its two refresh runnables, the
 * network callbacks and the inner adapter, so a change to how one of them reads a field usually
 * needs the matching change in the others.
 */
public class MetroFragment extends BaseFragment2 {

    /**
     * Open flags for the five list sections, by index as the adapter uses them: 0 is the section
     * headed by R.string.metro_timetable_last, 1 the one headed by R.string.metro_timetable_first,
     * 2 station info, 3 nearby bikes and 4 arrivals, which also hosts the ad row. They are read
     * from and written to one preference as five bits, bit i for index i.
     */
    public final boolean[] expandStates = {true, true, true, true, true};
    /**
     * Runs metroRefresh, the loop behind the nearby-bike rows; reset and a new pick clear it with
     * removeCallbacksAndMessages(null).
     */
    public final Handler handler = new Handler();
    /**
     * Runs bikeRefresh, the loop behind the arrival rows, kept on its own handler so each loop can
     * be cleared without touching the other.
     */
    public final Handler bikeHandler = new Handler();
    public final int columns = 2;
    /**
     * Root binding, inflated once and handed back again by later onCreateView calls, so the map
     * and sheet keep their state across view recreation.
     */
    public MetroBinding binding;
    /**
     * Binding of the bottom sheet, taken from binding.sheetBinding right after inflation.
     */
    public MetroSearchBinding layout;
    /**
     * Set when onCreateView returns the kept binding, which makes onViewCreated skip its one-time
     * setup; nothing in the shown code clears it again.
     */
    public boolean hasInflatedView;
    public MetroAdapter adapter;
    /**
     * Theme the views were last styled with; onResume compares it with the current theme to decide
     * whether to restyle.
     */
    public ThemeHelper.ThemeStyle theme;
    /**
     * Recent station picks, newest at index 0 and trimmed to ten after each pick; the adapter
     * shows them when nothing is selected and the query is empty.
     */
    public List<MetroPredictionModel> history = new ArrayList<>();
    /**
     * Controls the sheet's collapsed, half-expanded and expanded states; created in
     * setupTypeSelector, so it is null before that runs.
     */
    public BottomSheetBehavior<View> sheetBehavior;
    public FusedLocationProviderClient locationClient;
    /**
     * Start coordinates read from the arguments; loadData treats a 0 in either as no coordinate at
     * all.
     */
    public double latitude;
    public double longitude;

    // Search
    public final List<MetroPredictionModel> searchResults = new ArrayList<>();
    /**
     * Current query, set to null when the box is empty or holds only whitespace.
     */
    public String searchText;

    // Timetable
    public String[][] bikeStations = new String[0][];
    /**
     * Selected map position as {line, station}, with {-1, -1} for none. Each change assigns a new
     * array, so a callback that captured the old array can tell by identity that the selection has
     * moved on.
     */
    public int[] selectedStation = new int[]{-1, -1};

    // NearBike
    public List<BikeNearbyWidgetModel> nearbyBikes;
    /**
     * Seconds left before the next bike reload, counted from 15 down to 0 and drawn on each bike
     * row's status ring out of 15.
     */
    public int countdown = 0;
    /**
     * True while a bike request is out; the tick loop pauses its countdown and onResume does not
     * start a second loop while it is set.
     */
    public boolean loadingMetro = false;
    /**
     * Ticks once a second for the bike rows: it counts down and redraws them, and on reaching zero
     * calls loadNearbyBikes without reposting itself, so only the request's answer restarts the
     * loop. Example: starting from 15, the fifteenth tick takes the countdown to 0 and starts the
     * load in that same tick.
     */
    public final Runnable metroRefresh = new Runnable() {
        @Override
        public void run() {
            // The loop stops while the page is not resumed; onResume starts it again.
            if (!isResumed()) {
                return;
            }
            if (countdown > 0 && !loadingMetro) {
                countdown--;
                refreshBikes();
            }

            if (countdown == 0 && !loadingMetro) {
                loadNearbyBikes();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    // Arrivals
    public List<TimetableEntry> arrivals;
    /**
     * Seconds left before the next arrivals reload, 15 down to 0, drawn on each arrival row's
     * countdown ring.
     */
    public int bikeCountdown = 0;
    /**
     * True while an arrivals request is out; the tick loop pauses and onResume leaves the loop
     * alone while it is set.
     */
    public boolean loadingBike = false;
    /**
     * Same countdown loop as metroRefresh but for arrivals, run on bikeHandler, starting
     * loadArrivals at zero and restarted by that request's answer.
     */
    public final Runnable bikeRefresh = new Runnable() {
        @Override
        public void run() {
            // The loop stops while the page is not resumed; onResume starts it again.
            if (!isResumed()) {
                return;
            }
            if (bikeCountdown > 0 && !loadingBike) {
                bikeCountdown--;
                refreshArrivals();
            }

            if (bikeCountdown == 0 && !loadingBike) {
                loadArrivals();
            } else {
                bikeHandler.postDelayed(this, 1000);
            }

            // adLoading is cleared only by an ad failure, so after a successful load this stops
            // asking; when loadAd skips the request it leaves the flag false and the next tick
            // asks again.
            if (!adLoading) {
                loadAd();
            }
        }
    };

    // Ad
    public NativeAd nativeAd;
    public boolean adLoading = false;
    /**
     * Set by setupLayoutTransitions so the transitions are installed a single time.
     */
    public boolean transitionsSet = false;
    public SettingsClient settingsClient;

    public MetroFragment() {
        super();
    }

    /**
     * Stores the start coordinates in the arguments under "lat" and "lng", the keys loadHistory
     * reads back.
     */
    public static MetroFragment newInstance(double latitude, double longitude) {

        Bundle args = new Bundle();
        MetroFragment fragment = new MetroFragment();
        args.putDouble("lat", latitude);
        args.putDouble("lng", longitude);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLocationRequested(boolean hasPermission) {
        // Half-expands the sheet so its list is in view, then goes through the permission, GPS and
        // location steps of checkLocationPermission; the hasPermission argument is not read.
        if (sheetBehavior != null) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }
        checkLocationPermission();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so history and expand flags are ready by the time the
        // adapter is first asked for rows.
        loadHistory();
    }

    public final void loadHistory() {
        // Stored rows with area 1 are this map's history.
        history = LitePal.where("area = 1").find(MetroPredictionModel.class);
        // Walks a copy because entries with unknown names are removed from history inside the
        // loop.
        for (MetroPredictionModel model : new ArrayList<>(history)) {
            // Stored history keeps only names, so positions and IDs are rebuilt from the current
            // map; a name no longer found is left out, as its row has no station to pick.
            int[] position = KaohsiungMetroView.findStationByName(model.getName());
            model.getPosition().clear();
            model.getIds().clear();
            if (position[0] != -1 && position[1] != -1) {
                model.getPosition().add(position[0]);
                model.getPosition().add(position[1]);
                model.getIds().addAll(Arrays.asList(KaohsiungMetroView.getStationIds(position[0], position[1])));
            } else {
                history.remove(model);
            }
        }
        // Reverses the query's order; a new pick is inserted at index 0 elsewhere, so the front of
        // the list is kept for the newest entry.
        Collections.reverse(history);

        // Default 31 has all five bits set, every section open. Example: a stored 21, binary
        // 10101, opens sections 0, 2 and 4 and folds 1 and 3.
        int expandState = PrefUtil.getInt(activity, "pref_metro_expend_state_kaohsiung", 31);
        expandStates[0] = ((expandState >> 0) & 1) == 1;
        expandStates[1] = ((expandState >> 1) & 1) == 1;
        expandStates[2] = ((expandState >> 2) & 1) == 1;
        expandStates[3] = ((expandState >> 3) & 1) == 1;
        expandStates[4] = ((expandState >> 4) & 1) == 1;

        // The arguments come from newInstance; without them the coordinates stay 0, which loadData
        // reads as no location.
        if (getArguments() != null) {
            latitude = getArguments().getDouble("lat", 0);
            longitude = getArguments().getDouble("lng", 0);
        }
    }

    /**
     * Forwards an event code from the metro map to the parent when the parent is a ButtonType;
     * under any other parent the event is dropped.
     */
    private void onParentTabSelected(int type) {
        if (getParentFragment() instanceof ButtonType) {
            ((ButtonType) getParentFragment()).handleMetroEvent(type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A binding that already exists is detached from its old parent, because a view can have
        // only one parent, and returned as is; hasInflatedView then makes onViewCreated skip
        // setup.
        if (binding != null) {
            hasInflatedView = true;
            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }
            return binding.getRoot();
        }

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        binding = MetroBinding.inflate(inflater, container, false);

        layout = binding.sheetBinding;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips setup on a reused view so the adapter, listeners and sheet callback are not
        // created or added a second time.
        if (hasInflatedView) {
            return;
        }

        theme = ThemeHelper.getThemeStyle(activity);
        applyTheme();

        // The adapter has to exist before loadData, whose showState and selection paths notify it.
        setupRecycler();
        setupTypeSelector();
        setupSearch();
        setupLocateButton();

        // Only a fresh start centres on the argument coordinates; after a restore loadData goes
        // straight to the query, selection, permission and saved-selection checks.
        loadData(savedInstanceState == null, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restyles only when the theme changed while the page was away; the custom views and
        // adapter rows read theme colours when drawn, so they are refreshed too.
        ThemeHelper.ThemeStyle currentTheme = ThemeHelper.getThemeStyle(activity);
        if (!currentTheme.equals(theme)) {
            theme = currentTheme;
            applyTheme();
            layout.viewCost.refreshTheme();
            layout.viewSpend.refreshTheme();
            layout.amazingSwitch.refreshTheme();
            binding.metroView.refreshTheme();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Replays the cost hint on each resume; updateCostHint returns at once when no station is
        // selected.
        updateCostHint();
        // The refresh loops of a selected station start again unless a load is on the way,
        // whose answer starts its own.
        if (selectedStation[0] != -1 && selectedStation[1] != -1) {
            if (!loadingMetro) {
                // removeCallbacks before post keeps one tick chain even if a tick was still
                // queued.
                handler.removeCallbacks(metroRefresh);
                handler.post(metroRefresh);
            }
            if (!loadingBike) {
                bikeHandler.removeCallbacks(bikeRefresh);
                bikeHandler.post(bikeRefresh);
            }
        }
    }

    @Override
    public void onPause() {
        // Ends location updates on every pause through the same client getLocationClient handed to
        // requestLocation.
        LocationHelper.stopLocationUpdates(getLocationClient());
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 401 comes back from the app settings page opened by the rationale dialog; the permission
        // is read again instead of trusting resultCode.
        if (requestCode == 401) {
            if (PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showState(0);
                requestLocation();
            } else {
                Toast.makeText(activity, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // 402 comes back from the request to turn on location made in checkLocationPermission; GPS
        // state is read again directly.
        if (requestCode == 402) {
            if (LocationHelper.isGpsEnabled(activity)) {
                requestLocation();
            } else {
                Toast.makeText(activity, R.string.gps_not_open_nearby_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 400 is the code checkLocationPermission uses for the runtime request.
        if (requestCode == 400) {
            PermissionHelper.handleResult(permissions, grantResults, (BaseActivity2) activity,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            showState(0);
                            requestLocation();
                        }

                        @Override
                        public void onDenied() {
                            super.onDenied();
                            Toast.makeText(activity, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onShowRationale() {
                            // When the helper reports the rationale case, a dialog offers the
                            // settings page under code 401, whose answer arrives in
                            // onActivityResult; the dialog's other button only shows the failure
                            // toast.
                            super.onShowRationale();
                            PermissionHelper.showPermissionSettingsDialog((BaseActivity2) activity, MetroFragment.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION, 401,
                                    (dialog1, which1) -> Toast
                                            .makeText(activity, R.string.permission_request_fail, Toast.LENGTH_SHORT)
                                            .show());
                        }
                    });
        }
    }

    public final boolean isAdSlotVisible() {
        // The ad row exists only when NativeAdHelper allows this ad and the arrivals section is
        // open, since the row sits at position 2 inside that section. Every position formula in
        // the adapter adds this as 0 or 1.
        boolean shouldShow = NativeAdHelper.shouldShowAd(activity, nativeAd);
        return shouldShow && expandStates[4];
    }

    public final void setupRecycler() {
        // Tells RecyclerView that adapter changes never change its own size, so item updates need
        // no relayout of the parent.
        layout.recyclerView.setHasFixedSize(true);
        layout.recyclerView.setItemAnimator(new DefaultItemAnimator());
        layout.recyclerView.setLayoutManager(new NpaLinearLayoutManager(activity));
        adapter = new MetroAdapter();
        layout.recyclerView.setAdapter(adapter);
        // Change animations are off so the once-a-second countdown redraws update rows in place
        // instead of cross-fading; inserted rows fade in over 500 ms.
        if (layout.recyclerView.getItemAnimator() != null) {
            layout.recyclerView.getItemAnimator().setAddDuration(500);
            ((SimpleItemAnimator) layout.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // The overscroll glow takes the theme's gradient colour, read each time an edge effect is
        // created.
        layout.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edge = new EdgeEffect(activity);
                edge.setColor(theme.getGradientColor0());
                return edge;
            }
        });
    }

    public final void setupSearch() {
        // Touch handling expands the sheet before the EditText gets focus.
        layout.editText.setOnTouchListener(this::onSearchTouch);
        layout.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the results on each keystroke, then lets showState(0) switch between
                // the list and the empty message.
                searchResults.clear();
                // Whitespace-only text counts as empty and brings back history; any other text is
                // kept as the query exactly as typed, spaces included.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    searchText = null;
                } else {
                    searchText = s.toString();
                    List<MetroPredictionModel> searchResults =
                            binding.metroView.searchStations(searchText);
                    MetroFragment.this.searchResults.addAll(searchResults);
                }
                // The clear icon follows the raw text, so it shows even when the box holds only
                // spaces.
                layout.imageViewClear.setVisibility(TextUtils.isEmpty(s) ?
                        View.INVISIBLE : View.VISIBLE);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                showState(0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        layout.editText.setOnEditorActionListener(this::onSearchAction);
        layout.imageViewBack.setOnClickListener(this::onSearchIconClick);
        // imageViewBack starts disabled; throughout this class disabled means it shows the search
        // icon and enabled means it shows the back arrow.
        layout.imageViewBack.setEnabled(false);
        layout.imageViewClear.setOnClickListener(this::onClearTextClick);
    }

    public final void setupTypeSelector() {
        // Initialize data
        layout.amazingSwitch.setLabels(new String[]{
                getString(R.string.metro_ticket),
                getString(R.string.metro_ticket_easy_card),
                getString(R.string.metro_ticket_heart_card)
        });
        // The spend switch has three labels; switch index i maps to map type i + 1, while type 0
        // is the regular fare chosen with viewCost. The saved type defaults to 0.
        binding.metroView.setType(PrefUtil.getInt(activity, "pref_metro_type_kaohsiung", 0));
        binding.metroView
                .setMetroListener(this::onParentTabSelected);

        // Initialize sheet view
        // 滑動面板
        sheetBehavior = BottomSheetBehavior.from(layout.getRoot());
        // Space left for the sheet below the status bar, action bar, tab strip and a 56 dp strip.
        // Example: a 2400 px screen minus 80, 168, 144 and 168 px leaves 1840 px.
        float screenHeight = AppUtils.getScreenHeight(activity);
        float statusBarHeight = AppUtils.getStatusBarHeight(activity);
        float actionBarHeight = AppUtils.getActionBarHeight(activity);
        float tabHeight = AppUtils.getTabHeight(activity);
        float infoHeight = AppUtils.dpToPx(56, activity);

        float layoutHeight = screenHeight - statusBarHeight - actionBarHeight - tabHeight - infoHeight;

        try {
            // The half-expanded height aims at 160 dp. BottomSheetBehavior throws for a ratio
            // outside 0 to 1, caught here to fall back to 0.28. Example: 160 dp at density 3 is
            // 480 px, over 1840 px gives about 0.26.
            sheetBehavior.setHalfExpandedRatio(AppUtils.dpToPx(160, activity) / layoutHeight);
        } catch (Exception e) {
            sheetBehavior.setHalfExpandedRatio(0.28f);
        }
        // Collapsed, 64 dp of the sheet stays visible.
        sheetBehavior.setPeekHeight(AppUtils.dpToPixelSize(64, activity));
        // fitToContents false is what lets the sheet rest at the half-expanded state instead of
        // jumping between collapsed and expanded.
        sheetBehavior.setFitToContents(false);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        // After the first layout the ratio is recomputed against the map's real height and the
        // listener removes itself; a height of 0 gives an infinite ratio, which also falls back to
        // 0.28.
        binding.metroView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.metroView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    sheetBehavior.setHalfExpandedRatio(AppUtils.dpToPx(160, activity) / binding.metroView.getHeight());
                } catch (Exception e) {
                    sheetBehavior.setHalfExpandedRatio(0.28f);
                }
            }
        });

        // Map picks go through postApplySelection rather than being applied inside the map's own
        // callback.
        binding.metroView
                .setOnMetroSelectedListener((area, station, stationZh, stationEn) -> postApplySelection(area,
                        station, stationZh, stationEn));
        // Dragging the map collapses the sheet to its peek height.
        binding.metroView
                .setOnDragListener(MetroFragment.this::collapseSheet);

        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            // Settling at half-expanded or collapsed ends search input: the keyboard is hidden,
            // focus cleared, and the leading icon matched to whether text remains in the box.
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // React to state change
                if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED ||
                        newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Hide keyboard
                    AppUtils.hideKeyboard((Activity) activity);
                    layout.editText.clearFocus();

                    // Each branch also checks the enabled flag, so the drawable is replaced only
                    // when the icon really changes.
                    if (TextUtils.isEmpty(layout.editText.getText()) && layout.imageViewBack.isEnabled()) {
                        // Change to search icon
                        layout.imageViewBack.setImageDrawable(
                                AppUtils.getTintedDrawable(activity, R.drawable.ic_search_black_24dp,
                                        theme.getElevationMax()));
                        layout.imageViewBack.setEnabled(false);
                    } else if (!TextUtils.isEmpty(layout.editText.getText()) &&
                            !layout.imageViewBack.isEnabled()) {
                        // Change to back icon
                        layout.imageViewBack.setImageDrawable(
                                AppUtils.getTintedDrawable(activity, R.drawable.ic_arrow_back_black_24dp,
                                        theme.getElevationMax()));
                        layout.imageViewBack.setEnabled(true);
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        // Set listeners
        layout.viewCost.setOnClickListener(this::onRegularTypeClick);
        // The cost and spend views work as a two-way toggle; the switch below picks among the
        // spend types.
        layout.viewSpend.setOnClickListener(this::onSpendTypeClick);
        layout.amazingSwitch
                .setOnChangedListener(this::onTypeChanged);
        // The close icon clears the current station through onResetClick.
        layout.imageViewClose.setOnClickListener(this::onResetClick);
    }

    public final void setupLocateButton() {
        // The empty state's button starts the permission and location steps again.
        layout.buttonEmpty.setOnClickListener(this::onLocateClick);
    }

    public final void setupLayoutTransitions() {
        // Called from loadData and applySelection after the first state has been shown, so that
        // first showState runs without layout animation.
        transitionsSet = true;

        LayoutTransition transition1 = new LayoutTransition();
        // setAnimateParentHierarchy(false) keeps size changes in these containers from also
        // animating the layouts around them, such as the sheet.
        transition1.setAnimateParentHierarchy(false);
        layout.viewContainer.setLayoutTransition(transition1);

        LayoutTransition transition2 = new LayoutTransition();
        transition2.setAnimateParentHierarchy(false);
        layout.viewSearchContainer.setLayoutTransition(transition2);

        LayoutTransition transition3 = new LayoutTransition();
        transition3.setAnimateParentHierarchy(false);
        layout.viewContainerStation.setLayoutTransition(transition3);

        // The button container animates only items appearing; removals and size changes happen at
        // once.
        LayoutTransition transition4 = new LayoutTransition();
        transition4.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition4.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition4.disableTransitionType(LayoutTransition.CHANGING);
        transition4.disableTransitionType(LayoutTransition.DISAPPEARING);
        transition4.setAnimateParentHierarchy(false);
        layout.viewButtonContainer.setLayoutTransition(transition4);
    }

    public final void applyTheme() {
        // White themes use the alternate dark colour as the root background, the others the plain
        // dark colour.
        binding.getRoot().setBackgroundColor(
                theme.isWhiteTheme() ? theme.getPrimaryDarkAlt() : theme.getPrimaryDark());
        layout.textView.setTextColor(theme.getGradientColor0());

        // The shadow fades from the sheet colour to fully transparent, top to bottom.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{theme.getPrimaryDarkAlt(), AppUtils.withAlpha(theme.getPrimaryDarkAlt(), 0)});
        gradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        layout.viewShadow.setBackground(gradient);
        layout.getRoot().setBackgroundColor(theme.getPrimaryDarkAlt());
        layout.viewSearch.setBackground(AppUtils
                .createRoundedRectDrawable(AppUtils.dpToPx(4, activity), theme.getRippleOverlayAlt()));
        layout.textViewStation.setTextColor(theme.getWindowBackground());
        layout.imageViewClose.setImageDrawable(
                AppUtils.createStateDrawable(activity, R.drawable.ic_cancel_black_24dp,
                        theme.getDividerOverlay(), theme.getWindowBackground()));
        layout.viewStation.setBackground(
                AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, activity), theme.getRippleOverlay()));

        layout.imageViewBack.setBackgroundResource(theme.getSelectableBgBorderless());
        layout.imageViewBack.setImageDrawable(
                AppUtils.getTintedDrawable(activity, R.drawable.ic_search_black_24dp,
                        theme.getElevationMax()));
        layout.imageViewClear.setBackgroundResource(theme.getSelectableBgBorderless());
        layout.imageViewClear.setImageDrawable(
                AppUtils.getTintedDrawable(activity, R.drawable.ic_clear_black_24dp,
                        theme.getDividerOverlay()));
        layout.editText.setHintTextColor(theme.getElevationMax());
        layout.editText.setTextColor(theme.getWindowBackground());

        // Search cursor
        Drawable cursorDrawable = null;
        try {
            // getTextCursorDrawable exists from API 29, so older versions keep the default cursor;
            // NoSuchMethodError is caught as a second guard.
            if (AppUtils.isApiLevelAtLeast(android.os.Build.VERSION_CODES.Q)) {
                cursorDrawable = layout.editText.getTextCursorDrawable();
            }
            if (cursorDrawable != null) {
                cursorDrawable.setTint(theme.getGradientColor0());
            }
        } catch (NoSuchMethodError ignored) {
        }

        layout.imageViewEmpty.setImageDrawable(
                AppUtils.getTintedDrawable(activity, R.drawable.ic_search_black_24dp,
                        theme.getElevationMax()));
        layout.textViewEmpty.setTextColor(theme.getElevationMax());
        layout.buttonEmpty.setTextColor(theme.getGradientColor0());
        // The button fill and ripple use the gradient colour at alpha 25 and 50 so the text colour
        // stays readable on top.
        layout.buttonEmpty.setBackgroundTintList(
                ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 25)));
        layout.buttonEmpty.setRippleColor(
                ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
        binding.costHint.setBackground(
                AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(50, activity), theme.getAccentColorDeep()));
        // The cost hint text is white on white themes and black on the others, against the accent
        // background set just above.
        binding.costHint
                .setTextColor(ContextCompat.getColor(activity, theme.isWhiteTheme() ? R.color.white_text : R.color.black_text));
    }

    /**
     * Stores the coordinates and selects the nearest station; when findNearestStation finds none,
     * loadData(false, true) goes on to the permission checks, the saved pick or a new location
     * request.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        int[] position = KaohsiungMetroView.findNearestStation(latitude, longitude);
        if (position[0] != -1 && position[1] != -1) {
            showState(0);
            binding.metroView
                    .selectStation(position[0], position[1], false, false);
        } else {
            loadData(false, true);
        }
    }

    private boolean onSearchTouch(View view, MotionEvent event) {
        // A finger lift anywhere on the search box fully expands the sheet and turns the leading
        // icon into a back arrow; returning false leaves the touch to the EditText for focus and
        // cursor placement.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // Expand sheet
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            // Change to back icon
            if (!layout.imageViewBack.isEnabled()) {
                layout.imageViewBack.setImageDrawable(
                        AppUtils
                                .getTintedDrawable(activity, R.drawable.ic_arrow_back_black_24dp,
                                        theme.getElevationMax()));
                layout.imageViewBack.setEnabled(true);
            }
        }

        return false;
    }

    private boolean onSearchAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Returns false only for a key event that is neither Search nor Enter along with a
        // non-search action; any other call, including a non-search action without an event, hides
        // the keyboard and is consumed. Results are already live from the text watcher.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && keyEvent != null &&
                keyEvent.getKeyCode() != KeyEvent.KEYCODE_SEARCH &&
                keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        // Hide keyboard
        AppUtils.hideKeyboard((Activity) activity);

        return true;
    }

    /**
     * Back arrow: hides the keyboard, half-expands the sheet and clears the box, and the watcher
     * then brings back history.
     */
    private void onSearchIconClick(View view) {
        // Hide keyboard
        AppUtils.hideKeyboard((Activity) activity);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        layout.editText.setText(null);

        // Change to search icon
        if (layout.imageViewBack.isEnabled()) {
            layout.imageViewBack.setImageDrawable(
                    AppUtils.getTintedDrawable(activity, R.drawable.ic_search_black_24dp,
                            theme.getElevationMax()));
            layout.imageViewBack.setEnabled(false);
        }
    }

    private void onClearTextClick(View view) {
        // Setting null text runs the watcher, which resets searchText and the list.
        layout.editText.setText(null);
    }

    private void onRegularTypeClick(View view) {
        // A tap on the already active type does nothing, so no haptic, hint or preference write
        // follows.
        if (layout.viewCost.isActivated()) {
            return;
        }

        layout.viewCost.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        layout.viewCost.setActivated(true);
        layout.viewSpend.setActivated(false);
        layout.amazingSwitch.setVisibility(View.GONE);
        // Type 0 is the regular fare; the spend switch is hidden because it only picks among spend
        // types.
        binding.metroView.setType(0);
        PrefUtil.putInt(activity, "pref_metro_type_kaohsiung", binding.metroView.getType());

        updateCostHint();
    }

    private void onSpendTypeClick(View view) {
        if (layout.viewSpend.isActivated()) {
            return;
        }

        layout.viewSpend.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        layout.viewCost.setActivated(false);
        layout.viewSpend.setActivated(true);
        layout.amazingSwitch.setVisibility(View.VISIBLE);
        // Switches to the spend type matching the switch's current index, as index + 1, and saves
        // it.
        binding.metroView.setType(layout.amazingSwitch.getSelection() + 1);
        PrefUtil.putInt(activity, "pref_metro_type_kaohsiung", binding.metroView.getType());

        updateCostHint();
    }

    /**
     * Shows the hint for the active fare type only while a station is selected: fades in over 500
     * ms, then after a 2000 ms hold fades out over 500 ms.
     */
    public void updateCostHint() {
        if (selectedStation[0] == -1 || selectedStation[1] == -1) {
            return;
        }
        if (layout.viewSpend.isActivated()) {
            binding.costHint
                    .setText(getString(R.string.metro_spend_hint));
        } else {
            binding.costHint
                    .setText(getString(R.string.metro_cost_hint));
        }
        // Stops any fade still running before the new one starts.
        binding.costHint
                .animate().cancel();
        // setStartDelay(0) is needed because the view's animator keeps the 2000 ms delay set by an
        // earlier fade-out.
        binding.costHint
                .animate().alpha(1).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // setListener(null) drops the fade-in listener so the end of the fade-out does not
                // start yet another fade-out.
                binding.costHint
                        .animate().alpha(0).setDuration(500).setStartDelay(2000).setListener(null)
                        .start();
            }
        }).setStartDelay(0).start();
    }

    /**
     * Clears the station: hides its badges, fare controls and detail views, shows the station
     * prompt, stops both loops and drops their data, then lets loadData(false, false) show history
     * or an empty state without requesting a location or restoring the saved pick.
     */
    private void onResetClick(View view) {
        layout.textViewLabel1.setVisibility(View.GONE);
        layout.textViewLabel2.setVisibility(View.GONE);
        layout.viewButtonContainer.setVisibility(View.GONE);
        layout.viewCost.setVisibility(View.GONE);
        layout.viewSpend.setVisibility(View.GONE);
        layout.textView.setVisibility(View.GONE);
        layout.amazingSwitch.setVisibility(View.GONE);
        layout.imageViewClose.setVisibility(View.GONE);
        layout.viewContainerStation.setVisibility(View.GONE);
        layout.space.setVisibility(View.GONE);
        layout.viewStation.setVisibility(View.VISIBLE);

        // A new array, like every selection change, so answers still in flight compare unequal and
        // are dropped.
        selectedStation = new int[]{-1, -1};
        binding.metroView
                .selectStation(selectedStation[0], selectedStation[1], false, false);

        handler.removeCallbacksAndMessages(null);
        nearbyBikes = null;
        countdown = 0;
        // Both loading flags are cleared here too, so a later pick or onResume can start the loops
        // again.
        loadingMetro = false;

        bikeHandler.removeCallbacksAndMessages(null);
        arrivals = null;
        bikeCountdown = 0;
        loadingBike = false;

        loadData(false, false);

        // Clearing the saved name stops restoreSavedSelection from bringing this station back on
        // the next start.
        PrefUtil.putString(activity, "pref_metro_selection_kaohsiung", null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onLocateClick(View view) {
        checkLocationPermission();
    }

    private void onAdClick(View view) {
        // Passed to NativeAdHelper.loadNativeAd as its click handler; a click asks for another ad.
        loadAd();
    }

    private void onTypeChanged(int selection) {
        // Switch index i becomes map type i + 1 and is saved; unlike the type toggles, this does
        // not replay the cost hint.
        binding.metroView.setType(selection + 1);
        PrefUtil.putInt(activity, "pref_metro_type_kaohsiung", selection + 1);
    }

    // -1: no station nearby, -2: no location permission, -3: GPS disabled, 0: list or empty state
    public final void showState(int state) {
        // State -1 first tries the saved pick, then the history list, and only with neither shows
        // the not-found message without a button. States -2 and -3 show a button whose text names
        // the missing permission or GPS.
        if (state == -1) {
            if (restoreSavedSelection()) {
                return;
            }
            if (history.size() > 0) {
                showState(0);
                return;
            }
            layout.imageViewEmpty.setVisibility(View.GONE);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) layout.textViewEmpty.getLayoutParams();
            params.topMargin = params.bottomMargin = AppUtils.dpToPixelSize(8, activity);
            layout.textViewEmpty.requestLayout();
            // The empty states give the search container a 148 dp minimum height; state 0 with
            // rows resets it to 0.
            layout.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148, activity));
            layout.buttonEmpty.setVisibility(View.GONE);
            layout.textViewEmpty.setText(R.string.metro_station_not_found);
            layout.viewEmpty.setVisibility(View.VISIBLE);
            layout.recyclerView.setVisibility(View.GONE);
        } else if (state == -2) {
            layout.imageViewEmpty.setVisibility(View.GONE);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) layout.textViewEmpty.getLayoutParams();
            params.topMargin = AppUtils.dpToPixelSize(8, activity);
            params.bottomMargin = 0;
            layout.textViewEmpty.requestLayout();
            layout.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148, activity));
            layout.buttonEmpty.setVisibility(View.VISIBLE);
            layout.textViewEmpty.setText(R.string.metro_empty);
            layout.buttonEmpty.setText(R.string.metro_no_permission_cta);
            layout.viewEmpty.setVisibility(View.VISIBLE);
            layout.recyclerView.setVisibility(View.GONE);
        } else if (state == -3) {
            layout.imageViewEmpty.setVisibility(View.GONE);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) layout.textViewEmpty.getLayoutParams();
            params.topMargin = AppUtils.dpToPixelSize(8, activity);
            params.bottomMargin = 0;
            layout.textViewEmpty.requestLayout();
            layout.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148, activity));
            layout.buttonEmpty.setVisibility(View.VISIBLE);
            layout.textViewEmpty.setText(R.string.metro_empty);
            layout.buttonEmpty.setText(R.string.metro_no_gps_cta);
            layout.viewEmpty.setVisibility(View.VISIBLE);
            layout.recyclerView.setVisibility(View.GONE);
        } else if (state == 0) {
            // The empty view shows only with no selection and either no query and no history, or a
            // query without matches; in the latter case the message includes the query.
            if (selectedStation[0] == -1 && selectedStation[1] == -1 &&
                    (TextUtils.isEmpty(searchText) && history.size() == 0 ||
                            !TextUtils.isEmpty(searchText) && searchResults.size() == 0)) {
                layout.imageViewEmpty.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) layout.textViewEmpty.getLayoutParams();
                params.topMargin = AppUtils.dpToPixelSize(4, activity);
                params.bottomMargin = AppUtils.dpToPixelSize(8, activity);
                layout.textViewEmpty.requestLayout();

                layout.textViewEmpty.setText(
                        TextUtils.isEmpty(searchText) ?
                                getString(R.string.metro_no_history) : getString(R.string.metro_search_no_result, searchText));

                layout.buttonEmpty.setVisibility(View.GONE);
                layout.recyclerView.setVisibility(View.GONE);
                layout.viewEmpty.setVisibility(View.VISIBLE);
                layout.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148, activity));
            } else {
                layout.viewEmpty.setVisibility(View.GONE);
                layout.viewSearchContainer.setMinimumHeight(0);
                layout.recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Decides what the sheet shows without a user action. centerLocation with stored coordinates
     * hands over to setLocation. With no query and no selection, a missing permission or GPS shows
     * state -2 or -3 unless allowRestoreFallback brings back the saved pick; otherwise the list
     * shows and, when allowed, a location is requested. Callers pass false after a reset or a pick
     * so neither a restore nor a location request follows.
     */
    public final void loadData(boolean centerLocation, boolean allowRestoreFallback) {
        // 0 stands for no coordinate, so a point exactly on latitude or longitude 0 is not used.
        if (centerLocation && latitude != 0 && longitude != 0) {
            setLocation(latitude, longitude);
            return;
        }

        // <= -1 covers the {-1, -1} no-selection marker.
        if (TextUtils.isEmpty(searchText) &&
                (selectedStation[0] <= -1 || selectedStation[1] <= -1)) {
            if (!LocationHelper.hasLocationPermission(activity)) {
                if (allowRestoreFallback && restoreSavedSelection()) {
                    showState(0);
                    return;
                }
                showState(-2);
                if (!transitionsSet) {
                    setupLayoutTransitions();
                }
                return;
            }

            if (!LocationHelper.isGpsEnabled(activity)) {
                if (allowRestoreFallback && restoreSavedSelection()) {
                    showState(0);
                    return;
                }
                showState(-3);
                if (!transitionsSet) {
                    setupLayoutTransitions();
                }
                return;
            }

            // Permission and GPS are both present: the list shows history while the location
            // request runs.
            showState(0);
            if (allowRestoreFallback) {
                requestLocation();
            } else if (!transitionsSet) {
                setupLayoutTransitions();
            }
            return;
        }

        // A query or a selection exists: the list shows, and on the allowed path the saved pick is
        // selected again.
        showState(0);
        if (allowRestoreFallback) {
            restoreSavedSelection();
        }
        if (!transitionsSet) {
            setupLayoutTransitions();
        }
    }

    /**
     * Looks up the saved Chinese station name on the current map and selects it, returning true;
     * returns false for no saved name or a name the map no longer has. The pick reaches
     * applySelection through the map's listener.
     */
    public final boolean restoreSavedSelection() {
        String savedStation =
                PrefUtil.getString(activity, "pref_metro_selection_kaohsiung", null);
        if (!TextUtils.isEmpty(savedStation)) {
            int[] position = KaohsiungMetroView.findStationByName(savedStation);
            if (position[0] != -1 && position[1] != -1) {
                binding.metroView
                        .selectStation(position[0], position[1], false, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Created on first use and kept, so requestLocation and onPause work with the same client.
     */
    public final FusedLocationProviderClient getLocationClient() {
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(activity);
        }
        return locationClient;
    }

    /**
     * Works through three steps in order: asks for fine location under code 400, then asks to turn
     * on location under code 402, and with both in place requests a location. Each success
     * callback ends in requestLocation.
     */
    public final void checkLocationPermission() {
        if (!LocationHelper.hasLocationPermission(activity)) {
            PermissionHelper.requestPermission((BaseActivity2) activity, this,
                    Manifest.permission.ACCESS_FINE_LOCATION, 400,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            requestLocation();
                        }
                    });
        } else if (!LocationHelper.isGpsEnabled(activity)) {
            LocationHelper.requestEnableLocation(this, getSettingsClient(), 402,
                    new RequestCallback() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            requestLocation();
                        }
                    });
        } else {
            requestLocation();
        }
    }

    public final void requestLocation() {
        // Asks LocationHelper for a location; a result selects the nearest station, and a result
        // with no station near enough for findNearestStation shows state -1.
        LocationHelper.requestLocation(getLocationClient(), true, new LocationCallback() {
            @Override
            public void onLocationResult(Location location) {
                super.onLocationResult(location);
                // A result arriving after the fragment left its activity is ignored, since the
                // code below uses the activity and the views.
                if (!isAdded()) {
                    return;
                }

                int[] position =
                        KaohsiungMetroView.findNearestStation(location.getLatitude(), location.getLongitude());
                if (position[0] != -1 && position[1] != -1) {
                    binding.metroView
                            .selectStation(position[0], position[1], true, false);
                } else {
                    // State -1 still falls back to the saved pick or the history list before
                    // showing the not-found message.
                    showState(-1);
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                Toast.makeText(activity, R.string.gps_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void postApplySelection(int line, int station, String stationZh, String stationEn) {
        // Defers applySelection to a later turn of the current thread's looper, so the map's own
        // listener call returns before the sheet is rebuilt.
        new Handler().post(() -> applySelection(line, station, stationZh, stationEn));
    }

    /**
     * Makes the sheet show the chosen station: syncs the fare controls, stores the selection,
     * fills badges and name, saves the name, restarts both loops from zero, refreshes the list and
     * half-expands the sheet.
     */
    private void applySelection(int line, int station, String stationZh, String stationEn) {
        // Type 0 is the regular fare; types 1 to 3 select switch entry type - 1.
        if (binding.metroView.getType() == 0) {
            layout.viewCost.setActivated(true);
            layout.viewSpend.setActivated(false);
        } else {
            layout.viewCost.setActivated(false);
            layout.viewSpend.setActivated(true);
            layout.amazingSwitch.setSelection(binding.metroView.getType() - 1);
        }
        // The cost hint plays only when moving from no selection to a station, not when switching
        // between stations.
        if (selectedStation[0] == -1 || selectedStation[1] == -1) {
            selectedStation = new int[]{line, station};
            updateCostHint();
        } else {
            selectedStation = new int[]{line, station};
        }

        // A station on two lines returns two IDs and two colours; the second badge shows only
        // then.
        String[] text = KaohsiungMetroView.getStationIds(line, station);
        int[] color = KaohsiungMetroView.getLineColor(line, station);
        layout.textViewLabel1.setVisibility(View.VISIBLE);
        layout.viewButtonContainer.setVisibility(View.VISIBLE);

        if (text.length == 1) {
            layout.textViewLabel2.setVisibility(View.GONE);
            layout.textViewLabel1.setText(text[0]);
            layout.textViewLabel1.setBackground(
                    AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8, activity), color[0]));
            layout.textViewLabel1.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        } else {
            layout.textViewLabel2.setVisibility(View.VISIBLE);
            layout.textViewLabel1.setText(text[0]);
            layout.textViewLabel1.setBackground(
                    AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8, activity), color[0]));
            layout.textViewLabel1.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
            layout.textViewLabel2.setText(text[1]);
            layout.textViewLabel2.setBackground(
                    AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8, activity), color[1]));
            layout.textViewLabel2.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        }
        // The station title follows the locale, Chinese or English.
        layout.textViewStation.setText(LocaleUtils.isChinese() ? stationZh : stationEn);
        // Saved by Chinese name, which restoreSavedSelection later resolves back to a map
        // position.
        PrefUtil.putString(activity, "pref_metro_selection_kaohsiung", stationZh);

        layout.imageViewClose.setVisibility(View.VISIBLE);
        layout.viewCost.setVisibility(View.VISIBLE);
        layout.viewSpend.setVisibility(View.VISIBLE);
        layout.textView.setVisibility(View.VISIBLE);
        // The spend switch is visible exactly when the spend type is active.
        layout.amazingSwitch
                .setVisibility(layout.viewCost.isActivated() ? View.GONE : View.VISIBLE);
        layout.viewStation.setVisibility(View.GONE);
        layout.viewContainerStation.setVisibility(View.VISIBLE);
        layout.space.setVisibility(View.VISIBLE);

        // Timetable of the new station; the timetable row counts and every later position depend
        // on its length.
        bikeStations = binding.metroView.getTimetable(line, station);
        // Start loading nearby bikes
        handler.removeCallbacksAndMessages(null);
        nearbyBikes = null;
        countdown = 0;
        loadingMetro = false;
        // With the countdown at 0 and no load flagged, the first tick loads at once, and the
        // nulled list makes the section show a placeholder until it answers.
        handler.post(metroRefresh);

        bikeHandler.removeCallbacksAndMessages(null);
        arrivals = null;
        bikeCountdown = 0;
        loadingBike = false;
        // The arrivals loop restarts the same way, from 0 with no data.
        bikeHandler.post(bikeRefresh);

        if (adapter != null) {
            // A full refresh, since the adapter switches from search rows to section rows with a
            // different count.
            adapter.notifyDataSetChanged();
        }
        sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        // With a selection set this reaches loadData's last branch: list shown and transitions
        // installed, with no restore or location request.
        loadData(false, false);
        if (!transitionsSet) {
            setupLayoutTransitions();
        }

        if (!adLoading) {
            loadAd();
        }
        // Scrolls back to the arrivals header at the top.
        layout.recyclerView.scrollToPosition(0);
    }

    /**
     * Redraws the bike rows, mainly to move each row's countdown ring; does nothing while that
     * section is folded.
     */
    public final void refreshBikes() {
        if (!expandStates[3]) {
            return;
        }
        // position is the bike header's index: the arrivals block, both timetable blocks and the
        // ad slot. Example: all open, 3 arrivals, 4 timetable entries and no ad give 4 + 5 + 5 =
        // 14, so bike rows start at 15.
        int position = (expandStates[4] ? (arrivals != null && !arrivals.isEmpty() ? arrivals
                .size() : 1) + 1 : 1) +
                (expandStates[0] ? bikeStations.length + 1 : 1) +
                (expandStates[1] ? bikeStations.length + 1 : 1) +
                (isAdSlotVisible() ? 1 : 0);
        // With no bikes one placeholder row fills the section, so only that row is redrawn.
        if (nearbyBikes == null || nearbyBikes.isEmpty()) {
            if (adapter != null) {
                adapter.notifyItemChanged(position + 1);
            }
        } else {
            if (adapter != null) {
                adapter.notifyItemRangeChanged(position + 1, nearbyBikes.size());
            }
        }
    }

    /**
     * Redraws the arrival rows to advance their countdown rings; nothing happens while the section
     * is folded.
     */
    public final void refreshArrivals() {
        if (expandStates[4]) {
            if (arrivals == null || arrivals.isEmpty()) {
                if (adapter != null) {
                    adapter.notifyItemChanged(1);
                }
            } else {
                // With the ad at position 2, arrivals sit at 1 and then from 3 on, so the ad row
                // is skipped. Example: 4 arrivals redraw row 1, then rows 3 to 5.
                if (isAdSlotVisible() && arrivals.size() > 1) {
                    adapter.notifyItemChanged(1);
                    adapter.notifyItemRangeChanged(3, arrivals.size() - 1);
                } else {
                    // Without the ad row, arrivals fill rows 1 through arrivals.size().
                    adapter.notifyItemRangeChanged(1, arrivals.size());
                }
            }
        }
    }

    /**
     * Requests bike stations around the selected station's coordinate through
     * TrainApi.fetchNearbyBikes with the arguments 3 and 300. Success and failure both reset the
     * countdown to 15 and restart the loop on the main thread.
     */
    public final void loadNearbyBikes() {
        if (selectedStation[0] == -1 || selectedStation[1] == -1) {
            return;
        }
        float[] location =
                KaohsiungMetroView.getStationCoordinate(selectedStation[0], selectedStation[1]);
        // A station without a coordinate skips the request and waits another 15 seconds before
        // trying again.
        if (location == null) {
            countdown = 15;
            loadingMetro = false;
            handler.postDelayed(metroRefresh, 1000);
            return;
        }
        // Set before the request so the placeholder reads as loading and the loop pauses.
        loadingMetro = true;

        if (nearbyBikes == null || nearbyBikes.isEmpty()) {
            // Only while the section shows a placeholder is one row redrawn, at the index computed
            // from the timetable length and the two timetable flags.
            if (expandStates[3] && adapter != null) {
                int expandCount = (expandStates[0] ? 1 : 0) + (expandStates[1] ? 1 : 0);
                adapter.notifyItemChanged(
                        (bikeStations.length == 0 ? 0 : expandCount * bikeStations.length + 2) + 1);
            }
        }

        // An answer for a station no longer selected is dropped on the main thread, as the new
        // selection runs its own countdown.
        int[] station = selectedStation;
        TrainApi.fetchNearbyBikes(activity, location[0], location[1], 3, 300, new BikeNearbyCallback() {
            @Override
            public void onSuccess(List<BikeNearbyWidgetModel> bikes) {
                super.onSuccess(bikes);
                // Returns early when the selection was cleared before the answer came.
                if (selectedStation[0] == -1 || selectedStation[1] == -1) {
                    return;
                }
                // Computed before the post: the first non-empty answer after a placeholder changes
                // the row count, which needs a full refresh instead of a range update.
                boolean shouldAnimate = !bikes.isEmpty() &&
                        (nearbyBikes == null || nearbyBikes.isEmpty());
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (station != selectedStation) {
                        return;
                    }
                    nearbyBikes = bikes;
                    countdown = 15;
                    loadingMetro = false;
                    handler.postDelayed(metroRefresh, 1000);
                    if (shouldAnimate) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A same-size or empty answer only needs the bike rows redrawn.
                        refreshBikes();
                    }
                });
            }

            @Override
            public void onFailure() {
                super.onFailure();
                if (selectedStation[0] == -1 || selectedStation[1] == -1) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (station != selectedStation) {
                        return;
                    }
                    // A failure keeps the previous list, so stations already shown stay, and a
                    // section that never loaded reads as R.string.load_failed.
                    countdown = 15;
                    loadingMetro = false;
                    handler.postDelayed(metroRefresh, 1000);

                    refreshBikes();
                });
            }
        });
    }

    /**
     * Created on first use and kept for the enable-location request in checkLocationPermission.
     */
    public final SettingsClient getSettingsClient() {
        if (settingsClient == null) {
            settingsClient = LocationServices.getSettingsClient(activity);
        }

        return settingsClient;
    }

    /**
     * Requests arrivals for the selected station from its first ID and two names from
     * getStationNames; without IDs or names it skips the request and waits another 15 seconds.
     */
    public final void loadArrivals() {
        if (selectedStation[0] == -1 || selectedStation[1] == -1) {
            return;
        }

        String[] ids = KaohsiungMetroView.getStationIds(selectedStation[0], selectedStation[1]);
        if (ids == null) {
            bikeCountdown = 15;
            loadingBike = false;
            bikeHandler.postDelayed(bikeRefresh, 1000);
            return;
        }
        // Set before the request so the placeholder reads as loading and the loop pauses.
        loadingBike = true;
        // Shows the loading placeholder at once when no arrivals are held.
        if ((arrivals == null || arrivals.isEmpty()) && expandStates[4] && adapter != null) {
            refreshArrivals();
        }
        // A line break inside the ID is removed before it is sent.
        String id = ids[0].replace("\n", "");
        // ids now holds the station names; the first two are sent.
        ids = KaohsiungMetroView.getStationNames(selectedStation[0], selectedStation[1]);

        if (ids == null) {
            bikeCountdown = 15;
            loadingBike = false;
            bikeHandler.postDelayed(bikeRefresh, 1000);
            return;
        }

        // As with the bikes, an answer for a station no longer selected is dropped.
        int[] station = selectedStation;
        TrainApi.fetchMetroArrivals(activity, ids[0], ids[1], id, new MetroArrivalCallback() {
            @Override
            public void onSuccess(List<TimetableEntry> entries) {
                super.onSuccess(entries);
                // Also stops when the fragment is no longer added, since the code below touches
                // the adapter.
                if (selectedStation[0] == -1 || selectedStation[1] == -1 || !isAdded()) {
                    return;
                }
                // Computed before the post for the same reason as with the bikes: the first
                // non-empty answer changes the row count.
                boolean shouldAnimate = !entries.isEmpty() && (arrivals == null || arrivals.isEmpty());
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!isAdded() || station != selectedStation) {
                        return;
                    }
                    arrivals = entries;
                    bikeCountdown = 15;
                    loadingBike = false;
                    bikeHandler.postDelayed(bikeRefresh, 1000);
                    if (shouldAnimate) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        refreshArrivals();
                    }
                });
            }

            @Override
            public void onFailure() {
                super.onFailure();
                // A failure keeps the previous arrivals and only restarts the countdown, then
                // redraws the rows.
                if (selectedStation[0] != -1 && selectedStation[1] != -1) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (station != selectedStation) {
                            return;
                        }
                        bikeCountdown = 15;
                        loadingBike = false;
                        bikeHandler.postDelayed(bikeRefresh, 1000);

                        refreshArrivals();
                    });
                }
            }
        });
    }

    private void collapseSheet() {
        // Used as the map's drag listener, so touching the map pushes the sheet down to its peek
        // height.
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public final void loadAd() {
        // Asks for a native ad only when ads are enabled and, under a ButtonType parent, only
        // while the parent's current page is the tab whose entry in tabOrder is 1; other parents
        // do not restrict it.
        if (NativeAdHelper.isAdEnabled(activity) &&
                !(getParentFragment() instanceof ButtonType && ((ButtonType) getParentFragment())
                        .getCurrentPage() != ButtonType.tabOrder.indexOf(Integer.valueOf(1)))) {
            adLoading = true;
            NativeAdHelper.loadNativeAd(activity, "ca-app-pub-0000000000000000/0000000000",
                    this::onAdClick, new NativeAdCallback() {
                        @Override
                        public void onAdLoaded(NativeAd ad) {
                            if (!isAdded()) {
                                return;
                            }
                            // The ad is kept even if adLoading was reset meanwhile; a full refresh
                            // follows because showing the ad adds a row and shifts every later
                            // position.
                            nativeAd = ad;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onAdFailed(AdLoadError errorMessage) {
                            // Clearing the flag lets the next bikeRefresh tick ask again.
                            adLoading = false;
                        }
                    });
        }
    }

    /**
     * Serves two lists from the same fields. With no selection, one row per history entry or
     * search match. With a selection, section rows in this order: arrivals header at 0, arrivals
     * with the ad at 2, last-train header and rows, first-train header and rows, bike header and
     * rows, info header and the info row.
     */
    public class MetroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public MetroAdapter() {
            super();
            // Stable ids let RecyclerView keep rows matched while sections open and close;
            // getItemId derives them from the same layout sums.
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types: 0 timetable entry, 1 section header, 2 search result, 3 station info, 4
            // bike station, 5 arrival, 6 ad; any other value falls through to a header.
            if (viewType == 2) {
                return new SearchResultViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.item_metro_search_result,
                                parent, false));
            } else if (viewType == 0) {
                return new TimetableViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.item_metro_timetable, parent,
                                false));
            } else if (viewType == 3) {
                return new InfoViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.item_metro_info, parent,
                                false));
            } else if (viewType == 4) {
                return new BikeViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.item_bike_collection, parent,
                                false));
            } else if (viewType == 5) {
                return new ArrivalViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.item_metro, parent, false));
            } else if (viewType == 6) {
                return new AdViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.item_metro_ad, parent, false));
            }
            return new SectionViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.item_metro_section, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            // Placeholder sections count as 1 row here, matching getItemCount. The long condition
            // below excludes the five header positions: 0, the last-train header after the
            // arrivals block and ad slot, the first-train header after that, the bike header, and
            // the info header just before the optional info row.
            int timeLength = arrivals != null && !arrivals.isEmpty() ? arrivals.size() : 1;
            int bikeLength = nearbyBikes != null && !nearbyBikes.isEmpty() ? nearbyBikes
                    .size() : 1;
            // Without a selection each row is a history entry or a search match.
            if (selectedStation[0] == -1 && selectedStation[1] == -1) {
                return 2;
            } else if (isAdSlotVisible() && position == 2) {
                return 6;
            } else if (position != 0 && position != (expandStates[4] ? timeLength + 1 : 1) + (isAdSlotVisible() ? 1 : 0) &&
                    position != (expandStates[4] ? timeLength + 1 : 1) +
                    (expandStates[0] ? bikeStations.length + 1 : 1) +
                    (isAdSlotVisible() ? 1 : 0) &&
                    position != (expandStates[4] ? timeLength + 1 : 1) +
                    (expandStates[0] ? bikeStations.length + 1 : 1) +
                    (expandStates[1] ? bikeStations.length + 1 : 1) +
                    (isAdSlotVisible() ? 1 : 0) &&
                    position != getItemCount() - (expandStates[2] ? 2 : 1)) {
                // Bike rows lie strictly between the bike header and the position after its
                // bikeLength rows. Example: all open, 3 arrivals, 4 entries, 2 bikes and no ad
                // give 14 < position < 17, so rows 15 and 16.
                if (expandStates[3] &&
                        (expandStates[4] ? timeLength + 1 : 1) +
                                (expandStates[0] ? bikeStations.length + 1 : 1) +
                                (expandStates[1] ? bikeStations.length + 1 : 1) +
                                (isAdSlotVisible() ? 1 : 0) < position &&
                        position < (expandStates[4] ? timeLength + 1 : 1) +
                                (expandStates[0] ? bikeStations.length + 1 : 1) +
                                (expandStates[1] ? bikeStations.length + 1 : 1) +
                                bikeLength + 1 +
                                (isAdSlotVisible() ? 1 : 0)) {
                    return 4;
                } else if (position == getItemCount() - 1 && expandStates[2]) {
                    // The info row is last and exists only while the info section is open.
                    return 3;
                } else if (position > 0 && position < (expandStates[4] ? timeLength : 0) + 1 +
                        (isAdSlotVisible() ? 1 : 0)) {
                    // Arrival rows follow header 0 up to the end of the arrivals block; the ad at
                    // 2 was already returned above.
                    return 5;
                }
                // Any other non-header row is a timetable entry.
                return 0;
            }
            return 1;
        }

        /**
         * Ids by row kind: search rows encode line * 10000 + station, headers 0 to 4, the info row
         * 5, timetable rows from 101 and from 201 for the two sections, bike rows 300 + index for
         * the placeholder and 400 + index for real stations, arrivals 500 + index.
         */
        @Override
        public long getItemId(int position) {
            int type = getItemViewType(position);
            if (type == 2) {
                MetroPredictionModel model = TextUtils.isEmpty(searchText) ? history.get(position) :
                        searchResults.get(position);
                return model.getPosition().get(0)
                        * 10000 + model.getPosition().get(1);
            } else if (type == 1) {
                int timeLength = arrivals != null && !arrivals.isEmpty() ? arrivals.size() : 1;
                // Header ids follow the header order: 0 arrivals, 1 last train, 2 first train, 3
                // bikes, 4 info.
                if (position == 0) {
                    return 0;
                } else if (position == (expandStates[4] ? timeLength + 1 : 1) + (isAdSlotVisible() ? 1 : 0)) {
                    return 1;
                } else if (position == (expandStates[4] ? timeLength + 1 : 1) +
                        (expandStates[0] ? bikeStations.length + 1 : 1) +
                        (isAdSlotVisible() ? 1 : 0)) {
                    return 2;
                } else if (position == (expandStates[4] ? timeLength + 1 : 1) +
                        (expandStates[0] ? bikeStations.length + 1 : 1) +
                        (expandStates[1] ? bikeStations.length + 1 : 1) +
                        (isAdSlotVisible() ? 1 : 0)) {
                    return 3;
                }
                return 4;
            } else if (type == 3) {
                return 5;
            } else if (type == 4) {
                int timeLength = arrivals != null && !arrivals.isEmpty() ? arrivals.size() : 1;
                // Turns the position into a bike index by subtracting the bike header's index and
                // one.
                position -= 1 + (expandStates[4] ? timeLength + 1 : 1) +
                        (expandStates[0] ? bikeStations.length + 1 : 1) +
                        (expandStates[1] ? bikeStations.length + 1 : 1) +
                        (isAdSlotVisible() ? 1 : 0);
                // Placeholder and real bike rows get different ids, so a first load replaces the
                // placeholder row instead of rebinding it.
                if (nearbyBikes != null && !nearbyBikes.isEmpty()) {
                    return position + 400;
                }
                return position + 300;
            } else if (type == 5) {
                // Index among arrivals after skipping the ad at 2, plus 500; the first arrival is
                // 500.
                return position - 1 - (position >= 2 && isAdSlotVisible() ? 1 : 0) + 500;
            }

            int timeLength = arrivals != null && !arrivals.isEmpty() ? arrivals.size() : 1;
            // Rows before the first-train header belong to the last-train section and count from
            // 101; the rest count from 201 after that header.
            if (position < (expandStates[4] ? timeLength + 1 : 1)
                    + (expandStates[0] ? bikeStations.length + 1 : 1)
                    + (isAdSlotVisible() ? 1 : 0)) {
                return position - 1 - (expandStates[4] ? timeLength : 0) - (isAdSlotVisible() ? 1 : 0) + 100;
            }
            return position - ((expandStates[4] ? timeLength + 1 : 1)
                    + (expandStates[0] ? bikeStations.length + 1 : 1)) - (isAdSlotVisible() ? 1 : 0) + 200;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 2) {
                // Search rows read history or searchResults by the same rule as getItemCount, so
                // the position is a direct index.
                MetroPredictionModel model = TextUtils.isEmpty(searchText) ? history.get(position) :
                        searchResults.get(position);
                SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
                viewHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                viewHolder.binding.nameText.setTextColor(theme.getWindowBackground());
                viewHolder.binding.subtitleText.setTextColor(theme.getElevationMax());
                viewHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());

                // The clock icon marks history rows; search matches show none.
                if (TextUtils.isEmpty(searchText)) {
                    viewHolder.binding.clockIcon.setImageDrawable(
                            AppUtils
                                    .getTintedDrawable(activity, R.drawable.ic_access_time_black_16dp,
                                            theme.getElevationMax()));
                    viewHolder.binding.clockIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.binding.clockIcon.setVisibility(View.GONE);
                }

                // The title uses the locale's name and the subtitle ends with the other language's
                // name.
                viewHolder.binding.nameText
                        .setText(LocaleUtils.isChinese() ? model.getName() : model.getNameEn());

                // Example: IDs "A1" and "B2" with a line break give "A1 / B2 ・ " followed by the
                // name in the other language.
                StringBuilder ids = new StringBuilder();
                for (String id : model.getIds()) {
                    if (!TextUtils.isEmpty(ids.toString())) {
                        ids.append(" / ");
                    }
                    ids.append(id.replace("\n", ""));
                }
                ids.append(" ・ ").append(LocaleUtils.isChinese() ? model.getNameEn() : model.getName());
                viewHolder.binding.subtitleText.setText(ids.toString());
            } else if (type == 0) {
                TimetableViewHolder viewHolder = (TimetableViewHolder) holder;
                int timeLength = arrivals != null && !arrivals.isEmpty() ? arrivals.size() : 1;
                int offset;
                boolean bottomItem;
                String[] times;
                // Rows before the first-train header belong to the last-train section.
                if (position < (expandStates[4] ? timeLength + 1 : 1) +
                        (expandStates[0] ? bikeStations.length + 1 : 1) +
                        (isAdSlotVisible() ? 1 : 0)) {
                    // offset is the entry index, counting from the row after the last-train
                    // header. Example: all open, 3 arrivals and no ad put that header at 4, so row
                    // 5 is entry 0.
                    offset = position -
                            (expandStates[4] ? timeLength + 1 : 1) - 1 - (isAdSlotVisible() ? 1 : 0);
                    bottomItem = true;
                    times = bikeStations[offset];
                } else {
                    // Example with 4 entries as above: the first-train header is at 9, so row 10
                    // is entry 0.
                    offset = position - ((expandStates[4] ? timeLength + 1 : 1) +
                            (expandStates[0] ? bikeStations.length + 1 : 1))
                            - 1 - (isAdSlotVisible() ? 1 : 0);
                    times = bikeStations[offset];
                    bottomItem = false;
                }

                viewHolder.binding.labelText.setTextColor(theme.getWindowBackground());
                // times[1] has to be a colour string that Color.parseColor accepts.
                int color = Color.parseColor(times[1]);
                viewHolder.binding.lineBadge.setBackgroundColor(color);
                viewHolder.binding.lineBadge.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
                viewHolder.binding.directionText.setTextColor(theme.getWindowBackground());
                viewHolder.binding.timesText.setTextColor(theme.getWindowBackground());
                viewHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());

                // Station info
                viewHolder.binding.lineBadge.setText(times[0]);
                // Index 2 holds the Chinese direction and 3 the English one.
                viewHolder.binding.directionText
                        .setText(times[(LocaleUtils.isChinese() ? 2 : 3)]);

                // Times
                SpannableStringBuilder sb = new SpannableStringBuilder();
                // The times after index 3 split into halves: last-train rows show the second half
                // and first-train rows the first. Example: 10 items leave 6 times at 4 to 9; the
                // first half is 4 to 6 and the second 7 to 9.
                int durationStartIndex = bottomItem ? 4 + (times.length - 4) / 2 : 4;
                int durationEndIndex = bottomItem ? times.length : 4 + (times.length - 4) / 2;
                for (int i = durationStartIndex; i < durationEndIndex; i++) {
                    sb.append(times[i]);
                    // First-train rows bold characters 0 to 5 of the builder, and last-train rows
                    // the final five after the last time; a five-character time is covered whole.
                    if (!bottomItem && i == durationStartIndex) {
                        // Bold the 1st time
                        sb.setSpan(new TypefaceSpan("sans-serif-medium"), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (i != durationEndIndex - 1) {
                        // A full-width space separates the times.
                        sb.append("　"); // Append fullwidth whitespace
                    } else if (bottomItem) {
                        sb.setSpan(new TypefaceSpan("sans-serif-medium"), sb.length() - 5, sb.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                viewHolder.binding.timesText.setText(sb);
            } else if (type == 3) {
                // Styles each part, then hides the progress, image, provider and help blocks; the
                // rest of the row shows the near-exit text, the fixed bike text and the two
                // station buttons.
                InfoViewHolder viewHolder = (InfoViewHolder) holder;
                viewHolder.binding.imageViewProgressive.setBackgroundColor(theme.getPrimaryDark());
                viewHolder.binding.textViewProvider.setTextColor(theme.getElevationMax());
                viewHolder.binding.textViewEmpty.setTextColor(theme.getDividerOverlay());
                viewHolder.binding.buttonEmpty.setBackgroundColor(
                        AppUtils.withAlpha(theme.getGradientColor0(), 25));
                viewHolder.binding.buttonEmpty.setRippleColor(
                        ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
                viewHolder.binding.buttonEmpty.setTextColor(theme.getGradientColor0());
                DrawableCompat.setTint(viewHolder.binding.progressBar.getIndeterminateDrawable(),
                        theme.getGradientColor0());

                viewHolder.binding.textViewWc.setTextColor(theme.getWindowBackground());
                viewHolder.binding.textViewWc.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(activity, R.drawable.ic_wc, theme.getGradientColor0()), null, null, null);
                viewHolder.binding.textViewWcContent.setTextColor(theme.getWindowBackground());
                viewHolder.binding.viewDivider1.setBackgroundColor(theme.getSurfaceAlt());

                viewHolder.binding.textViewInfo.setTextColor(theme.getWindowBackground());
                viewHolder.binding.textViewInfo.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(activity, R.drawable.ic_metro_help, theme.getGradientColor0()), null, null, null);
                viewHolder.binding.textViewInfoContent.setTextColor(theme.getWindowBackground());
                viewHolder.binding.viewDivider2.setBackgroundColor(theme.getSurfaceAlt());

                viewHolder.binding.textViewBike.setTextColor(theme.getWindowBackground());
                viewHolder.binding.textViewBike.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(activity, R.drawable.ic_bike_pass, theme.getGradientColor0()), null, null, null);
                viewHolder.binding.textViewBikeContent.setTextColor(theme.getWindowBackground());
                viewHolder.binding.viewDivider3.setBackgroundColor(theme.getSurfaceAlt());

                viewHolder.binding.textViewStationInfo.setTextColor(theme.getWindowBackground());
                viewHolder.binding.textViewStationInfo.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(activity, R.drawable.ic_station_info, theme.getGradientColor0()), null, null, null);
                viewHolder.binding.buttonStationInfo.setBackgroundColor(
                        AppUtils.withAlpha(theme.getGradientColor0(), 25));
                viewHolder.binding.buttonStationInfo.setRippleColor(
                        ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
                viewHolder.binding.buttonStationInfo.setTextColor(theme.getGradientColor0());

                viewHolder.binding.textViewStationLocation.setTextColor(theme.getWindowBackground());
                viewHolder.binding.textViewStationLocation.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(activity, R.drawable.ic_station_map, theme.getGradientColor0()), null, null, null);
                viewHolder.binding.buttonStationLocation.setBackgroundColor(
                        AppUtils.withAlpha(theme.getGradientColor0(), 25));
                viewHolder.binding.buttonStationLocation.setRippleColor(
                        ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
                viewHolder.binding.buttonStationLocation.setTextColor(theme.getGradientColor0());

                viewHolder.binding.imageViewProgressive.setVisibility(View.GONE);
                viewHolder.binding.imageView.setVisibility(View.GONE);
                viewHolder.binding.viewClickArea.setVisibility(View.GONE);
                viewHolder.binding.progressBar.setVisibility(View.GONE);
                viewHolder.binding.textViewProvider.setVisibility(View.GONE);
                viewHolder.binding.textViewInfo.setVisibility(View.GONE);
                viewHolder.binding.textViewInfoContent.setVisibility(View.GONE);
                viewHolder.binding.viewDivider2.setVisibility(View.GONE);

                // The text comes from the map's getNearExitText for the selected station.
                viewHolder.binding.textViewWcContent.setText(
                        binding.metroView.getNearExitText(selectedStation[0], selectedStation[1]));
                // The bike text is fixed, in Chinese or English by locale.
                viewHolder.binding.textViewBikeContent.setText(LocaleUtils.isChinese() ? "開放" : "Available");
            } else if (type == 4) {
                BikeViewHolder viewHolder = (BikeViewHolder) holder;
                viewHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                viewHolder.binding.availableBikesText.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(activity, R.drawable.ic_directions_bike_grey_16dp,
                                theme.getDividerOverlay()), null, null, null);
                viewHolder.binding.availableBikesText.setTextColor(theme.getDividerOverlay());
                viewHolder.binding.emptySpacesText.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(activity, R.drawable.ic_local_parking_grey_16dp,
                                theme.getDividerOverlay()), null, null, null);
                viewHolder.binding.emptySpacesText.setTextColor(theme.getDividerOverlay());

                // Both counts take the smaller of the two text sizes so they match.
                float textSize = Math.min(viewHolder.binding.availableBikesText.getTextSize(),
                        viewHolder.binding.emptySpacesText.getTextSize());
                viewHolder.binding.availableBikesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viewHolder.binding.emptySpacesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                viewHolder.binding.areaText.setTextColor(theme.getDividerOverlay());
                viewHolder.binding.stationNameText.setTextColor(theme.getWindowBackground());
                viewHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());

                // The placeholder reads loading while a request is out, load failed while no list
                // has ever arrived, and the empty message when the answer held no stations.
                if (nearbyBikes == null || nearbyBikes.isEmpty()) {
                    viewHolder.binding.areaText.setText(null);
                    if (loadingMetro) {
                        viewHolder.binding.stationNameText.setText(R.string.loading);
                    } else if (nearbyBikes == null) {
                        viewHolder.binding.stationNameText.setText(R.string.load_failed);
                    } else {
                        viewHolder.binding.stationNameText.setText(R.string.metro_nearby_bike_empty);
                    }
                    viewHolder.binding.availableBikesText.setText("-");
                    viewHolder.binding.emptySpacesText.setText("-");
                    viewHolder.binding.statusView.setText("－");
                    viewHolder.binding.statusView.setTextColor(theme.getDisabledText());
                    viewHolder.binding.statusView.setColors(theme.getPrimaryTone(),
                            theme.getPrimaryTone());
                } else {
                    // Bike index: the position minus the bike header's index minus one.
                    int timeLength = arrivals != null && !arrivals.isEmpty() ? arrivals.size() : 1;
                    int index = position - ((expandStates[4] ? timeLength + 1 : 1) +
                            (expandStates[0] ? bikeStations.length + 1 : 1) +
                            (expandStates[1] ? bikeStations.length + 1 : 1) +
                            (isAdSlotVisible() ? 1 : 0)) - 1;
                    BikeNearbyWidgetModel model = nearbyBikes.get(index);
                    viewHolder.binding.areaText.setText(BikeAreaFormatter.format(model.getArea(), model.isV2()));
                    viewHolder.binding.stationNameText.setText(LocaleUtils.isChinese() ||
                            TextUtils.isEmpty(model.getNameEn()) ? model.getNameZh() : model.getNameEn());
                    viewHolder.binding.availableBikesText.setText(String.format(Locale.getDefault(), "%d", model
                            .getAvailableBikes()));
                    viewHolder.binding.emptySpacesText.setText(String.format(Locale.getDefault(), "%d", model
                            .getEmptySpaces()));

                    // 1: available, 2: no bikes, 3: no free spaces, 4: out of service, -1: unknown
                    int stationState = 4;
                    // Example: active with 0 bikes and 5 spaces gives 2; active with neither gives
                    // -1, shown as a dash; inactive gives 4 whatever the counts.
                    if (model.isActive()) {
                        if (model.getAvailableBikes() > 0) {
                            stationState = model.getEmptySpaces() > 0 ? 1 : 3;
                        } else {
                            stationState = model.getEmptySpaces() > 0 ? 2 : -1;
                        }
                    }
                    viewHolder.binding.statusView
                            .setText(stationState != -1 ? getString(
                                    stationState == 1 ? R.string.bike_available :
                                            stationState == 2 ? R.string.bike_none :
                                                    stationState == 3 ? R.string.bike_overflow :
                                                            R.string.bike_no_service) : "－");
                    // Available stations use the red accent, empty ones the disabled icon colour,
                    // full ones the gradient colour, the rest disabled text.
                    viewHolder.binding.statusView.setTextColor(
                            stationState == 1 ? theme.getAccentRed() :
                                    stationState == 2 ?
                                            theme.getIconDisabled() :
                                            stationState == 3 ?
                                                    theme.getGradientColor0() :
                                                    theme.getDisabledText());
                    if (stationState == 2) {
                        viewHolder.binding.statusView
                                .setColors(theme.getIconDisabled(), theme.getIconDisabled());
                    } else if (stationState == 3) {
                        viewHolder.binding.statusView
                                .setColors(theme.getGradientColor0(), theme.getGradientColor0());
                    } else {
                        viewHolder.binding.statusView
                                .setColors(theme.getPrimaryTone(), theme.getPrimaryTone());
                    }
                }

                // The ring shows seconds left to the next bike reload out of 15; refreshBikes
                // rebinds these rows each second to move it.
                viewHolder.binding.statusView.setMaxProgress(15);
                viewHolder.binding.statusView.setProgress(countdown);

                FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) viewHolder.binding.divider.getLayoutParams();
                // The divider starts 16 dp in from the left.
                layoutParams.leftMargin = AppUtils.dpToPixelSize(16, activity);
                viewHolder.binding.divider.requestLayout();
            } else if (type == 5) {
                ArrivalViewHolder viewHolder = (ArrivalViewHolder) holder;
                viewHolder.binding.directionText.setTextColor(theme.getWindowBackground());
                viewHolder.binding.destinationText.setTextColor(theme.getWindowBackground());
                viewHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                // The arrival row's icon is hidden in this list.
                viewHolder.binding.iconView.setVisibility(View.GONE);

                // The ring shows seconds left to the next arrivals reload out of 15.
                viewHolder.binding.countdownView.setProgress(bikeCountdown);
                viewHolder.binding.countdownView.setMaxProgress(15);

                if (arrivals == null || arrivals.isEmpty()) {
                    viewHolder.binding.countdownView.setLabel("－", theme.getDisabledText(), AppUtils.spToPx(17, activity));
                    viewHolder.binding.countdownView.setColors(theme.getPrimaryTone(),
                            theme.getPrimaryTone());

                    // Loading and failure are told apart by the flag alone; line labels and
                    // destination stay hidden.
                    if (loadingBike) {
                        viewHolder.binding.directionText.setText(R.string.loading);
                    } else {
                        viewHolder.binding.directionText.setText(R.string.load_failed);
                    }
                    viewHolder.binding.lineLabel.setVisibility(View.GONE);
                    viewHolder.binding.secondLineLabel.setVisibility(View.GONE);
                    viewHolder.binding.destinationText.setVisibility(View.GONE);
                } else {
                    // Subtracts the header and, from row 2 on, the ad row. Example with the ad:
                    // row 3 is arrival 1.
                    int index = position - 1 - (isAdSlotVisible() && position >= 2 ? 1 : 0);
                    TimetableEntry entry = arrivals.get(index);
                    // An entry reading R.string.arriving is shown as is in the disabled icon
                    // colour.
                    if (entry.getTime().equals(getString(R.string.arriving))) {
                        viewHolder.binding.countdownView
                                .setLabel(entry.getTime(), theme.getIconDisabled(), AppUtils.spToPx(17, activity));
                        viewHolder.binding.countdownView
                                .setColors(theme.getIconDisabled(),
                                        theme.getIconDisabled());
                    } else {
                        // A minute value ends in 分; the number is parsed out and shown with the
                        // localized quantity string, the number large and red, one separator
                        // character in the TimelineMargin style, and the unit small.
                        if (entry.getTime().contains("分")) {
                            int time = Integer.parseInt(entry.getTime().replace("分", ""));
                            String etaCache =
                                    ColorHelper.getQuantityString(activity, LocaleUtils.getLocale(), R.string.min, time);
                            String minCache =
                                    ColorHelper.getLocalizedText(activity, LocaleUtils.getLocale(), R.string.min_string);
                            // splitIndex is where the number ends, one character before the unit.
                            // Example: for a label "5 min" with unit "min", 5 - 3 - 1 = 1, so the
                            // number spans 0 to 1, the gap 1 to 2 and the unit 2 to 5.
                            int splitIndex = etaCache.length() - minCache.length() - 1;
                            Spannable str = new SpannableString(etaCache);
                            str.setSpan(
                                    new TextAppearanceSpan(null, 0,
                                            (int) Math.min(AppUtils.dpToPx(24, activity),
                                                    AppUtils.spToPx(24, activity)),
                                            ColorStateList.valueOf(theme.getAccentRed()), null), 0,
                                    splitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            str.setSpan(
                                    new TextAppearanceSpan(activity, R.style.TimelineMargin),
                                    splitIndex, etaCache.length() - minCache.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            str.setSpan(
                                    new TextAppearanceSpan(null, 0,
                                            (int) Math.min(AppUtils.dpToPx(13, activity),
                                                    AppUtils.spToPx(13, activity)),
                                            ColorStateList.valueOf(theme.getPrimaryLight()), null),
                                    etaCache.length() - minCache.length(), etaCache.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            viewHolder.binding.countdownView.setLabel(str, theme.getAccentRed(), AppUtils.spToPx(24, activity));
                        } else if (entry.getTime().contains(":")) {
                            // A clock time is split at the colon into two parts for
                            // R.string.metro_eta; the character right after the first part and the
                            // last character get a small red span.
                            String left = entry.getTime().split(":")[0];
                            String right = entry.getTime().split(":")[1];
                            Spannable str = new SpannableString(getString(R.string.metro_eta, left, right));
                            str.setSpan(
                                    new TextAppearanceSpan(null, 0,
                                            (int) Math.min(AppUtils.dpToPx(11, activity),
                                                    AppUtils.spToPx(11, activity)),
                                            ColorStateList.valueOf(theme.getAccentRed()), null),
                                    left.length(), left.length() + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            str.setSpan(
                                    new TextAppearanceSpan(null, 0,
                                            (int) Math.min(AppUtils.dpToPx(11, activity),
                                                    AppUtils.spToPx(11, activity)),
                                            ColorStateList.valueOf(theme.getAccentRed()), null),
                                    str.length() - 1, str.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewHolder.binding.countdownView.setLabel(str, theme.getAccentRed(), AppUtils.spToPx(17, activity));
                        } else {
                            // Any other text is shown plain in the disabled text colour.
                            viewHolder.binding.countdownView.setLabel(entry.getTime(), theme.getDisabledText(), AppUtils.spToPx(17, activity));
                        }
                        viewHolder.binding.countdownView
                                .setColors(theme.getPrimaryTone(),
                                        theme.getPrimaryTone());
                    }

                    viewHolder.binding.directionText.setText(R.string.metro_to);
                    viewHolder.binding.destinationText
                            .setText(LocaleUtils.isChinese() ? entry.getDestination() :
                                    entry.getDestinationEn());
                    viewHolder.binding.destinationText.setVisibility(View.VISIBLE);

                    // A code that MetroLookup.isLineCode accepts gets a filled badge with white
                    // text; any other gets a 3 dp outline in the line colour.
                    viewHolder.binding.lineLabel.setText(entry.getLineCode());
                    if (MetroLookup.isLineCode(entry.getLineCode())) {
                        viewHolder.binding.lineLabel.setBackground(AppUtils
                                .createRoundedRectDrawable(AppUtils.dpToPx(8, activity),
                                        entry.getLineColor()));
                        viewHolder.binding.lineLabel
                                .setTextColor(ContextCompat
                                        .getColor(activity, R.color.white_text));
                    } else {
                        viewHolder.binding.lineLabel
                                .setTextColor(theme.getWindowBackground());
                        viewHolder.binding.lineLabel.setBackground(AppUtils
                                .createRoundedStrokeDrawable(AppUtils.dpToPx(8, activity),
                                        AppUtils.dpToPx(3, activity),
                                        entry.getLineColor()));
                    }
                    viewHolder.binding.lineLabel.setVisibility(View.VISIBLE);
                    // The second label shows only for entries with a branch code, styled by the
                    // same rule.
                    if (!TextUtils.isEmpty(entry.getBranchCode())) {
                        viewHolder.binding.secondLineLabel.setText(entry.getBranchCode());
                        if (MetroLookup.isLineCode(entry.getBranchCode())) {
                            viewHolder.binding.secondLineLabel
                                    .setBackground(AppUtils.createRoundedRectDrawable(
                                            AppUtils.dpToPx(8, activity),
                                            entry.getBranchColor()));
                            viewHolder.binding.secondLineLabel
                                    .setTextColor(ContextCompat.getColor(activity, R.color.white_text));
                        } else {
                            viewHolder.binding.secondLineLabel.setTextColor(theme.getWindowBackground());
                            viewHolder.binding.secondLineLabel
                                    .setBackground(AppUtils.createRoundedStrokeDrawable(
                                            AppUtils.dpToPx(8, activity),
                                            AppUtils.dpToPx(3, activity),
                                            entry.getBranchColor()));
                        }
                        viewHolder.binding.secondLineLabel.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.binding.secondLineLabel.setVisibility(View.GONE);
                    }
                }
            } else if (type == 1) {
                SectionViewHolder viewHolder = (SectionViewHolder) holder;
                // Section
                viewHolder.binding.titleText.setTextColor(theme.getWindowBackground());
                viewHolder.binding.expandArrow.setColor(theme.getDividerOverlay());
                viewHolder.binding.expandArrow
                        .setBackgroundResource(theme.getSelectableBgBorderless());

                // Header titles are found by the same position sums as getItemViewType; each arrow
                // is set without animation while binding.
                int timeLength = arrivals != null && !arrivals.isEmpty() ? arrivals.size() : 1;
                if (position == 0) {
                    viewHolder.binding.titleText.setText(R.string.metro_eta_title);
                    viewHolder.binding.expandArrow.setState(expandStates[4] ? 1 : 0, false);
                } else if (position == (expandStates[4] ? timeLength + 1 : 1) + (isAdSlotVisible() ? 1 : 0)) {
                    viewHolder.binding.titleText.setText(R.string.metro_timetable_last);
                    viewHolder.binding.expandArrow.setState(expandStates[0] ? 1 : 0, false);
                } else if (position == (expandStates[4] ? timeLength + 1 : 1) +
                        (expandStates[0] ? bikeStations.length + 1 : 1) +
                        (isAdSlotVisible() ? 1 : 0)) {
                    viewHolder.binding.titleText.setText(R.string.metro_timetable_first);
                    viewHolder.binding.expandArrow.setState(expandStates[1] ? 1 : 0, false);
                } else if (position == (expandStates[4] ? timeLength + 1 : 1) +
                        (expandStates[0] ? bikeStations.length + 1 : 1) +
                        (expandStates[1] ? bikeStations.length + 1 : 1) +
                        (isAdSlotVisible() ? 1 : 0)) {
                    viewHolder.binding.titleText.setText(R.string.metro_nearby_bikes);
                    viewHolder.binding.expandArrow.setState(expandStates[3] ? 1 : 0, false);
                } else {
                    viewHolder.binding.titleText.setText(R.string.metro_info);
                    viewHolder.binding.expandArrow.setState(expandStates[2] ? 1 : 0, false);
                }

                ConstraintLayout.LayoutParams params =
                        (ConstraintLayout.LayoutParams) viewHolder.binding.titleText.getLayoutParams();
                // Only the first header sits flush at the top; the others get 16 dp above.
                params.topMargin = AppUtils.dpToPixelSize(position == 0 ? 0 : 16, activity);
                viewHolder.binding.titleText.requestLayout();
            } else if (type == 6) {
                AdViewHolder viewHolder = (AdViewHolder) holder;
                FixedNativeAdView adView = viewHolder.binding.adView;
                RoundFrameLayout mediaView = viewHolder.binding.mediaLayout;
                TextView headline = viewHolder.binding.titleText;
                TextView cta = viewHolder.binding.callToAction;
                ImageView icon = viewHolder.binding.iconView;
                AdChoicesView adChoicesView = viewHolder.binding.adChoices;

                viewHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                viewHolder.binding.iconView.setBackgroundColor(theme.getRippleOverlay());
                viewHolder.binding.titleText.setTextColor(theme.getWindowBackground());
                viewHolder.binding.callToAction.setTextColor(theme.getElevationMax());
                viewHolder.binding.callToAction.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        AppUtils.getTintedDrawable(activity, R.drawable.ic_keyboard_arrow_right_black_24dp, theme.getDividerOverlay()), null);
                viewHolder.binding.adLabel.setTextColor(theme.getDividerOverlay());
                viewHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());

                // NativeAdHelper fills the ad views from nativeAd; no body text view is passed.
                NativeAdHelper.bindNativeAd(nativeAd, adView, mediaView, headline, null, cta, icon, adChoicesView);
            }
        }

        @Override
        public int getItemCount() {
            // Without a selection the count is the history size or the match count, decided by the
            // query.
            if (selectedStation[0] == -1 && selectedStation[1] == -1) {
                return TextUtils.isEmpty(searchText) ? history.size() : searchResults.size();
            } else {
                // Each open timetable section adds bikeStations.length rows.
                int expandCount = (expandStates[0] ? 1 : 0) + (expandStates[1] ? 1 : 0);
                int timeLength = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                int bikeLength = nearbyBikes == null || nearbyBikes.isEmpty() ? 1 : nearbyBikes
                        .size();

                // The two timetable headers stay when bikeStations is empty, as the header
                // positions assume. Example: all sections expanded, 3 arrivals, 4 bikeStations, 2
                // bikes, no ad gives 4 + 10 + 2 + 3 = 19.
                return (expandStates[4] ? timeLength + 1 : 1) +
                        (expandCount * bikeStations.length + 2) +
                        (expandStates[2] ? 2 : 1) +
                        (expandStates[3] ? 1 + bikeLength : 1) +
                        (isAdSlotVisible() ? 1 : 0);
            }
        }

        /**
         * Holds a timetable entry row; onBindViewHolder does all of its binding.
         */
        public class TimetableViewHolder extends RecyclerView.ViewHolder {
            public final ItemMetroTimetableBinding binding;

            public TimetableViewHolder(View view) {
                super(view);
                this.binding = ItemMetroTimetableBinding.bind(view);
            }
        }

        /**
         * Section header whose click opens or folds its section and saves the flags.
         */
        public class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ItemMetroSectionBinding binding;

            public SectionViewHolder(View view) {
                super(view);
                this.binding = ItemMetroSectionBinding.bind(view);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A header being removed or not yet laid out has position -1 and is ignored.
                int position = getAdapterPosition();
                if (position == -1) {
                    return;
                }

                // Positions are compared with the flags as they were before this click, so the
                // clicked header is found in the layout that was on screen.
                int timeLength = arrivals != null && !arrivals.isEmpty() ? arrivals.size() : 1;
                boolean state;
                if (position == 0) {
                    state = !expandStates[4];
                    expandStates[4] = state;
                    // The ad row sits inside the arrivals block, so it is inserted or removed
                    // together with the arrival rows; folded, isAdSlotVisible() is already false,
                    // so the removal asks whether the ad was shown.
                    if (state) {
                        notifyItemRangeInserted(position + 1, timeLength + (isAdSlotVisible() ? 1 : 0));
                    } else {
                        notifyItemRangeRemoved(position + 1, timeLength + (NativeAdHelper.shouldShowAd(activity, nativeAd) ? 1 : 0));
                    }
                } else if (position == (expandStates[4] ? timeLength + 1 : 1) +
                        (isAdSlotVisible() ? 1 : 0)) {
                    state = !expandStates[0];
                    expandStates[0] = state;
                    if (state) {
                        // A timetable section adds or removes bikeStations.length rows right after
                        // its header.
                        notifyItemRangeInserted(position + 1, bikeStations.length);
                    } else {
                        notifyItemRangeRemoved(position + 1, bikeStations.length);
                    }
                } else if (position == (expandStates[4] ? timeLength + 1 : 1) +
                        (expandStates[0] ? bikeStations.length + 1 : 1) +
                        (isAdSlotVisible() ? 1 : 0)) {
                    state = !expandStates[1];
                    expandStates[1] = state;
                    if (state) {
                        notifyItemRangeInserted(position + 1, bikeStations.length);
                    } else {
                        notifyItemRangeRemoved(position + 1, bikeStations.length);
                    }
                } else if (position == (expandStates[4] ? timeLength + 1 : 1) +
                        (expandStates[0] ? bikeStations.length + 1 : 1) +
                        (expandStates[1] ? bikeStations.length + 1 : 1) +
                        (isAdSlotVisible() ? 1 : 0)) {
                    state = !expandStates[3];
                    expandStates[3] = state;
                    if (state) {
                        // The bike section holds one placeholder when empty, so one row is
                        // inserted or removed; otherwise one per station.
                        if (nearbyBikes == null || nearbyBikes.isEmpty()) {
                            notifyItemInserted(position + 1);
                        } else {
                            notifyItemRangeInserted(position + 1, nearbyBikes.size());
                        }
                    } else {
                        if (nearbyBikes == null || nearbyBikes.isEmpty()) {
                            notifyItemRemoved(position + 1);
                        } else {
                            notifyItemRangeRemoved(position + 1, nearbyBikes.size());
                        }
                    }
                } else {
                    state = !expandStates[2];
                    expandStates[2] = state;
                    if (state) {
                        // The info section has one row.
                        notifyItemInserted(position + 1);
                    } else {
                        notifyItemRemoved(position + 1);
                    }
                }

                // Persist state
                int savedState = (expandStates[0] ? 1 : 0) + (expandStates[1] ? 2 : 0) +
                        (expandStates[2] ? 4 : 0) + (expandStates[3] ? 8 : 0) +
                        (expandStates[4] ? 16 : 0);
                // Same bit weights loadHistory reads: 1, 2, 4, 8 and 16 for indices 0 to 4.
                // Example: all open except bikes saves 1 + 2 + 4 + 16 = 23.
                PrefUtil.putInt(activity, "pref_metro_expend_state_kaohsiung", savedState);

                // Only here does the arrow animate.
                binding.expandArrow.setState(state ? 1 : 0, true);
            }
        }

        /**
         * Station info row whose two buttons open station images.
         */
        public class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final StationDetailBinding binding;

            public InfoViewHolder(View view) {
                super(view);
                this.binding = StationDetailBinding.bind(view);
                binding.buttonStationInfo.setOnClickListener(this);
                binding.buttonStationLocation.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The station info button uses the map's primary code and the location button its
                // secondary code; either becomes a one-image list passed to PhotoActivity as JSON
                // under "urls". An empty code shows an error toast instead.
                int position = getAdapterPosition();
                if (position == -1) {
                    return;
                }

                List<String> images = new ArrayList<>();
                if (v == binding.buttonStationInfo) {
                    String id = MetroFragment.this.binding.metroView
                            .getStationPrimaryCode(selectedStation[0], selectedStation[1]);
                    if (TextUtils.isEmpty(id)) {
                        Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The code is formatted into an image address and passed through ServerUrl.of.
                    images.add(ServerUrl.of(String.format(Locale.getDefault(), "https://i.imgur.com/%s.png", id)));
                } else {
                    String id = MetroFragment.this.binding.metroView
                            .getStationSecondaryCode(selectedStation[0], selectedStation[1]);
                    if (TextUtils.isEmpty(id)) {
                        Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    images.add(ServerUrl.of(String.format(Locale.getDefault(), "https://i.imgur.com/%s.png", id)));
                }
                Intent intent = new Intent(activity, PhotoActivity.class);
                intent.putExtra("urls", new Gson().toJson(images));
                activity.startActivity(intent);
            }
        }

        /**
         * Bike station row: a click opens its details, a long click shows its distance from the
         * metro station.
         */
        public class BikeViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnLongClickListener {
            public final ItemBikeCollectionBinding binding;

            public BikeViewHolder(View view) {
                super(view);
                this.binding = ItemBikeCollectionBinding.bind(view);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Placeholder rows, a cleared selection and rows being removed do nothing.
                int position = getAdapterPosition();

                if (position == -1) {
                    return;
                }

                if (selectedStation[0] == -1 || selectedStation[1] == -1) {
                    return;
                }

                if (nearbyBikes == null || nearbyBikes.isEmpty()) {
                    return;
                }

                int timeLength = arrivals != null && !arrivals.isEmpty() ? arrivals.size() : 1;
                // Turns the position into a bike index by subtracting the bike header's index and
                // one. Example: header at 14, row 16 gives index 1.
                position -= 1 + (expandStates[4] ? timeLength + 1 : 1) +
                        (expandStates[0] ? bikeStations.length + 1 : 1) +
                        (expandStates[1] ? bikeStations.length + 1 : 1) +
                        (isAdSlotVisible() ? 1 : 0);

                // BikeActivity gets the station's area, ID and coordinates.
                BikeNearbyWidgetModel model = nearbyBikes.get(position);
                Intent intent = new Intent(activity, BikeActivity.class);
                intent.putExtra("area", model.getArea());
                intent.putExtra("stationId", model.getStationId());
                intent.putExtra("lat", model.getLatitude());
                intent.putExtra("lng", model.getLongitude());
                startActivity(intent);
            }

            @Override
            public boolean onLongClick(View v) {
                // Toasts the distance from the selected station's coordinate to this bike station,
                // computed by MetroLookup.getDistance with the argument 6. Non-positive
                // coordinates, a station without a coordinate, or an empty or "0" distance return
                // false and show nothing.
                int position = getAdapterPosition();

                if (position == -1) {
                    return false;
                }

                if (selectedStation[0] == -1 || selectedStation[1] == -1) {
                    return false;
                }

                if (nearbyBikes == null || nearbyBikes.isEmpty()) {
                    return false;
                }

                int timeLength = arrivals != null && !arrivals.isEmpty() ? arrivals.size() : 1;
                position -= 1 + (expandStates[4] ? timeLength + 1 : 1) +
                        (expandStates[0] ? bikeStations.length + 1 : 1) +
                        (expandStates[1] ? bikeStations.length + 1 : 1) +
                        (isAdSlotVisible() ? 1 : 0);

                BikeNearbyWidgetModel model = nearbyBikes.get(position);
                if (model.getLatitude() <= 0 || model.getLongitude() <= 0) {
                    return false;
                }

                float[] nullableTargetLocation =
                        KaohsiungMetroView.getStationCoordinate(selectedStation[0], selectedStation[1]);
                if (nullableTargetLocation == null) {
                    return false;
                }

                LatLng targetLocation = new LatLng(nullableTargetLocation[0], nullableTargetLocation[1]);
                LatLng bikeLocation = new LatLng(model.getLatitude(), model.getLongitude());

                String distance =
                        MetroLookup.getDistance(activity, 6, targetLocation, bikeLocation);
                if (TextUtils.isEmpty(distance) || distance.equals("0")) {
                    return false;
                }

                Toast.makeText(activity, getString(R.string.metro_bike_near_exit, distance), Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
        }

        /**
         * Holds an arrival row; onBindViewHolder does all of its binding.
         */
        public class ArrivalViewHolder extends RecyclerView.ViewHolder {
            public final ItemMetroBinding binding;

            public ArrivalViewHolder(View view) {
                super(view);
                this.binding = ItemMetroBinding.bind(view);
            }
        }

        /**
         * History or search row: a click picks the station, a long click on history offers
         * deletion.
         */
        public class SearchResultViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnLongClickListener {
            public final ItemMetroSearchResultBinding binding;

            public SearchResultViewHolder(View view) {
                super(view);
                this.binding = ItemMetroSearchResultBinding.bind(view);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position indexes history or searchResults by the same rule the adapter used
                // to draw the row.
                int position = getAdapterPosition();
                if (position == -1) {
                    return;
                }

                MetroPredictionModel model;
                if (TextUtils.isEmpty(searchText)) {
                    model = history.get(position);
                } else {
                    model = searchResults.get(position);
                }

                // Hide keyboard
                AppUtils.hideKeyboard((Activity) activity);

                // Drops the picked object from the in-memory history; stored rows are removed by
                // name on the next line.
                history.remove(model);
                LitePal.deleteAll(MetroPredictionModel.class, "name = ?", model.getName());
                // A new record is built with clone and area 1, saved, and put at the front.
                MetroPredictionModel newModel = new MetroPredictionModel();
                newModel.clone(model);
                newModel.setArea(1);
                newModel.save();
                history.add(0, newModel);
                // Rows from index 10 on are deleted from storage and from the list, leaving ten.
                if (history.size() > 10) {
                    List<MetroPredictionModel> sublist = history.subList(10, history.size());
                    for (MetroPredictionModel entry : sublist) {
                        entry.delete();
                    }
                    history.removeAll(sublist);
                }
                // Moves the picked station to the front of the list; selecting it below then
                // reaches applySelection through the map listener.
                MetroAdapter.this.notifyDataSetChanged();

                MetroFragment.this.binding.metroView
                        .selectStation(model.getPosition().get(0), model.getPosition().get(1), true, false);
            }

            @Override
            public boolean onLongClick(View v) {
                // Only history rows, shown while the query is empty, offer deletion after a themed
                // confirmation; search matches return false.
                int position = getAdapterPosition();
                if (position != -1 && position < getItemCount() && v == itemView) {
                    if (TextUtils.isEmpty(searchText)) {
                        final MetroPredictionModel model = history.get(getAdapterPosition());
                        new AlertDialog
                                .Builder(activity, theme
                                .getAlertDialogStyle())
                                .setTitle(R.string.settings_clear_history)
                                .setMessage(R.string.clear_single_history)
                                .setPositiveButton(R.string.remove, (d, i) -> {
                                    // Deletes the stored row and the list entry, then showState(0)
                                    // shows the empty message if it was the last one.
                                    model.delete();
                                    history.remove(model);

                                    MetroAdapter.this.notifyDataSetChanged();
                                    showState(0);
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Holds the native ad row; onBindViewHolder styles it and hands its views to
         * NativeAdHelper.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {

            public final ItemMetroAdBinding binding;

            public AdViewHolder(View itemView) {
                super(itemView);
                this.binding = ItemMetroAdBinding.bind(itemView);
            }
        }
    }
}
