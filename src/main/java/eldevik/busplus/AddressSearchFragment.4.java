package eldevik.busplus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.ViewPagerBottomSheetBehavior;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.TrainActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.NearestStopModel;
import eldevik.busplus.models.PredictionModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Search screen fragment that moves between nearby stops, stops of one route, a search panel and
 * direction results. Each mode has one sheet shown while the others stay hidden.
 */
public class AddressSearchFragment extends BaseFragment2 implements kv7, TextView.OnEditorActionListener, TextWatcher {
    public s5<String, Bitmap> bitmapCache;
    public String selectedRoute;
    public boolean isAdShown;
    public boolean locationReady;
    public PredictionModel originModel;
    public PredictionModel destinationModel;
    public AddressModel homeAddress;
    public AddressModel destinationAddress;
    public sx7 destinationMarker;
    public PlacesClient placesClient;
    public MainActivity mainActivity;
    public SearchBinding binding;
    public StopsPanelBinding panelHelper;
    public StopPagerBinding mapHelper;
    public RouteDetailBinding bottomBinding;
    public BottomSheetBehavior<View> bottomSheetBehavior;
    public DirectionsAdapter nearbyAdapter;
    public BottomSheetBehavior<View> routeSheetBehavior;
    public ResultsAdapter routeAdapter;
    public ViewPagerBottomSheetBehavior<View> pagerSheetBehavior;
    public LetterPagerAdapter pagerAdapter;
    public DirectionStepAdapter nearbyAdapter2;
    public ThemeHelper.ThemeStyle themeStyle;
    public NativeAd firstNativeAd;
    public InterstitialAd interstitialAd;
    public Drawable flagDrawable;
    public Typeface metroTypeface;
    public Typeface boldFont;
    public final List<sx7> markers = new ArrayList<>();
    public LinkedHashMap<String, List<NearestStopModel>> stopsByRoute = new LinkedHashMap<>();
    public int selectedIndex = -1;
    public boolean pickingOrigin = false;
    public int selectedPosition = -1;
    public final List<MapPolyline> routes = new ArrayList<>();
    public Calendar calendar = Calendar.getInstance();
    public final List<RailwayStation> railwayStations = new ArrayList<>();

    @Override
    public boolean onBackPressed() {
        // Back presses are handled one layer at a time: first the search panel, then route or
        // direction state, then the stop pager. Only after all three does the default behaviour
        // run.
        if (isSearching()) {
            updateSheets(false);
            return true;
        }

        if (originModel != null) {
            // When a route is selected, back leaves the route detail and returns to the list of
            // direction results, keeping origin and destination.
            if (selectedPosition > -1) {
                // Sheets are made hideable before they are set to HIDDEN, and set to COLLAPSED
                // before hiding is turned off. This order is used throughout, since a sheet that
                // cannot be hidden would refuse the hidden state.
                routeSheetBehavior.s0(true);
                routeSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);

                setBottomSheetVisible(true);
                AppUtils.setStatusBarColor(mainActivity, 0);
                binding.directionHeader.setActivated(true);
                binding.directionHeader.animate()
                        .translationY(0)
                        .setDuration(300)
                        .start();

                mainActivity.animateBottomBar(false);
                binding.routesView.setVisibility(View.VISIBLE);
            } else {
                // With no route selected, back clears the whole direction query and returns to the
                // stop view.
                originModel = null;
                destinationModel = null;

                resetSelection();
                updateSheets(false);

                new Handler().post(() -> resetToStops());
            }

            refreshNearestStops();
            return true;
        }

        // When the stop pager is open, back returns to the nearby-stops sheet. The order matters:
        // the pager is hidden before the list sheet is made undraggable again.
        if (pagerSheetBehavior.f0() != BottomSheetBehavior.STATE_HIDDEN) {
            pagerSheetBehavior.s0(true);
            pagerSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);

            bottomSheetBehavior.y0(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.s0(false);

            new Handler().post(() -> showStopsOnly());
            return true;
        }

        return super.onBackPressed();
    }

    public final void initViews(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(mainActivity, false);

        setupViews();
        initMapView(savedInstanceState);

        ud.C0(binding.mapView, (v, insets) -> insets.c());
        binding.mapView.a(this);
        // Sizes are measured only once the map has been laid out, so the real height is known. All
        // three sheets get the map height minus the status bar and an 8dp gap, so a fully open
        // sheet stops under the status bar.
        binding.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the sheets are sized only once, not on every
                // later layout.
                binding.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int mapHeight = binding.mapView.getHeight() - AppUtils.getStatusBarHeight(context) - AppUtils.dpToPixelSize(8, context);
                AddressSearchFragment.getPanelHelper(AddressSearchFragment.this).getRoot().getLayoutParams().height = mapHeight;
                AddressSearchFragment.getPanelHelper(AddressSearchFragment.this).getRoot().requestLayout();

                AddressSearchFragment.getMapHelper(AddressSearchFragment.this).getRoot().getLayoutParams().height = mapHeight;
                AddressSearchFragment.getMapHelper(AddressSearchFragment.this).getRoot().requestLayout();

                AddressSearchFragment.getBottomBinding(AddressSearchFragment.this).getRoot().getLayoutParams().height = mapHeight;
                AddressSearchFragment.getBottomBinding(AddressSearchFragment.this).getRoot().requestLayout();
            }
        });

        bottomSheetBehavior = BottomSheetBehavior.c0(panelHelper.getRoot());
        int peekHeight = AppUtils.dpToPixelSize(256, context);
        bottomSheetBehavior.u0(peekHeight);

        nearbyAdapter2 = new DirectionStepAdapter(null);
        panelHelper.recyclerView.setHasFixedSize(true);
        panelHelper.recyclerView.setItemAnimator(new in());
        panelHelper.recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
        panelHelper.recyclerView.setAdapter(nearbyAdapter2);

        binding.searchEditText.setOnTouchListener((v, event) -> onSearchTouch(v, event));
        binding.navigationButton.setOnClickListener(this::onFlagClick);
        binding.navigationButton.setEnabled(false);
        binding.actionButton.setOnClickListener(this::onLocationClick);
        binding.actionButton.setImageDrawable(AppUtils.createTintedDrawable(context, R.drawable.ic_direction_black_24dp, themeStyle.getAccentColor()));
        binding.actionButton.setVisibility(View.VISIBLE);

        pagerSheetBehavior = ViewPagerBottomSheetBehavior.J0(mapHelper.getRoot());
        pagerSheetBehavior.u0(peekHeight);

        mapHelper.helpButton.setOnClickListener(this::showStopMapHelp);
        mapHelper.viewPager.c(new ViewPager.n() {
            private void refreshSheetState() {
                AddressSearchFragment.getPagerSheetBehavior(AddressSearchFragment.this).K0();
            }

            @Override
            public void c(int position) {
                super.c(position);

                // The sheet refresh is posted so it runs after the pager has finished switching
                // pages.
                AddressSearchFragment.getMapHelper(AddressSearchFragment.this).viewPager.post(this::refreshSheetState);

                AddressSearchFragment.setSelectedIndex2(AddressSearchFragment.this, position);
                AddressSearchFragment.setStopsVisible(AddressSearchFragment.this, true);
                AddressSearchFragment.refreshSheets(AddressSearchFragment.this);
            }
        });

        ud.C0(binding.searchCard, (v, insets) -> insets.c());
        ((ConstraintLayout.b) binding.searchBarContainer.getLayoutParams()).topMargin = (int) (AppUtils.dpToPx(8, context) + AppUtils.getStatusBarHeight(context));
        binding.searchBarContainer.requestLayout();

        animateSheetViews(false, false);
        binding.locateButton.setOnClickListener(this::onLocateClick);

        setupRecyclerView();

        loadBannerAd();

        resetMapState();

        // a search bar request arrived before the views were ready
        if (locationReady) {
            locationReady = false;
            showSearchBar(false);
        }

        binding.streetViewImage.setOnClickListener(this::onResultsClick);
        binding.streetViewImage.setOnLongClickListener(this::onResultsLongClick);

        mapHelper.backButton.setOnClickListener(this::onBackClick);
        mapHelper.submitButton.setOnClickListener(this::onSubmitClick);

        panelHelper.refreshButton.setOnClickListener(this::onRefreshClick);
        panelHelper.actionButton.setOnClickListener(this::onCloseClick);
    }

    public final void showNoDirectionResultDialog() {
        new l0.a(context, themeStyle.getDialogTheme())
                .q(R.string.stop_map_direction_no_result)
                .g(R.string.stop_map_direction_no_result_content)
                .setPositiveButton(R.string.ok, null)
                .r();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible && binding != null) {
            if (!isSearching() &&
                    originModel == null &&
                    LocationHelper.hasLocationPermission(context) &&
                    LocationHelper.isLocationEnabled(context)) {
                destinationModel = null;
                selectedRoute = null;
                selectedIndex = -1;
                new Handler().post(() -> {
                    clearFlagAndMarker();
                });

                requestLocationPermission();
            }
        }
    }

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

    public final void showDatePicker(boolean isDeparture) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        uz9 picker = uz9.V((view, year12, monthOfYear, dayOfMonth) -> onDateSelected(isDeparture, view, year12, monthOfYear, dayOfMonth), year, month, day);
        picker.f0(true);
        picker.O(true);
        picker.c0(uz9.d.VERSION_2);
        picker.X(themeStyle.getAccentColor());
        // The date picker's limit is set to the present day, so past dates cannot be chosen.
        picker.a0(Calendar.getInstance());
        picker.show(mainActivity.getSupportFragmentManager(), "DatePickerDialog");
    }

    public final void showTimePicker(boolean isDeparture, int year, int monthOfYear, int dayOfMonth) {
        int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
        int minute = this.calendar.get(Calendar.MINUTE);

        w0a.d onTimeSetListener = (view, hourOfDay, minute1, second) -> onTimeChanged(isDeparture, year, monthOfYear, dayOfMonth, view, hourOfDay, minute1, second);
        // This compares the chosen date with the fragment's stored calendar. If the day matches,
        // the picker opens at the stored hour and minute; on any other day it opens at 8:00.
        boolean isToday = year == this.calendar.get(Calendar.YEAR) && monthOfYear == this.calendar.get(Calendar.MONTH) && dayOfMonth == this.calendar.get(Calendar.DAY_OF_MONTH);

        w0a timePickerDialog = w0a.o0(onTimeSetListener, isToday ? hour : 8, isToday ? minute : 0, false);
        timePickerDialog.E0(true);
        timePickerDialog.Q(true);
        timePickerDialog.R(false);
        timePickerDialog.A0(w0a.e.VERSION_2);
        timePickerDialog.s0(themeStyle.getAccentColor());

        // This is a new calendar for the present moment, so "today" here means the real current
        // day, not the stored one.
        Calendar calendar = Calendar.getInstance();
        boolean nowToday = year == calendar.get(Calendar.YEAR) && monthOfYear == calendar.get(Calendar.MONTH) && dayOfMonth == calendar.get(Calendar.DAY_OF_MONTH);
        // When the chosen day is today, the picker's limit is set to the present time, so no
        // earlier time can be picked for today.
        if (nowToday) {
            int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
            int nowMinute = calendar.get(Calendar.MINUTE);
            timePickerDialog.v0(nowHour, nowMinute, 0);
        }

        timePickerDialog.show(mainActivity.getSupportFragmentManager(), "TimePickerDialog");
    }

    public void showSecondFadingPanel() {
        binding.secondFadingPanel.setVisibility(View.VISIBLE);
        binding.secondFadingPanel.clearAnimation();

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.precious);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAdded()) {
                    binding.secondFadingPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        binding.secondFadingPanel.startAnimation(anim);
    }

    public final void showDirectionTimingDialog() {
        new l0.a(context, themeStyle.getDialogTheme())
                .e(R.array.directionTiming, this::onTimingSelected)
                .r();
    }

    public final void openTrainRoute(LatLng origin, LatLng destination, long time) {
        // With no stations loaded there is nothing to match against, so the user gets an error
        // instead of an empty train screen.
        if (railwayStations.size() == 0) {
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only stations closer than 200 to a point can be chosen. If no station is that close, the
        // station stays null and the method stops with an error toast.
        double nearestOriginDistance = 200;
        RailwayStation originStation = null;

        double nearestDestinationDistance = 200;
        RailwayStation destinationStation = null;

        // Each station is checked for origin and destination on its own, so the same station can
        // be the nearest to both ends. That case is rejected below, since it gives no trip.
        for (RailwayStation railwayStation : railwayStations) {
            LatLng point = new LatLng(railwayStation.getLatitude(), railwayStation.getLongitude());

            if (hg9.b(point, origin) < nearestOriginDistance) {
                nearestOriginDistance = hg9.b(point, origin);
                originStation = railwayStation;
            }

            if (hg9.b(point, destination) < nearestDestinationDistance) {
                nearestDestinationDistance = hg9.b(point, destination);
                destinationStation = railwayStation;
            }
        }

        if (originStation == null || destinationStation == null || originStation.equals(destinationStation)) {
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, TrainActivity.class);
        // A time of zero means "now", so the current clock is used.
        time = time == 0 ? System.currentTimeMillis() : time;
        // times below this are treated as seconds
        intent.putExtra("time", time < 1000000000000L ? time * 1000 : time);
        intent.putExtra("timingType", 0);
        intent.putExtra("dept", originStation.getName());
        intent.putExtra("deptEn", originStation.getNameEn());
        intent.putExtra("deptCode", originStation.getCode());
        intent.putExtra("deptKey", originStation.getKey());
        intent.putExtra("dest", destinationStation.getName());
        intent.putExtra("destEn", destinationStation.getNameEn());
        intent.putExtra("destCode", destinationStation.getCode());
        intent.putExtra("destKey", destinationStation.getKey());
        startActivity(intent);
    }

    public final void setBottomSheetVisible(boolean visible) {
        animateBottomSheet(visible, true);
    }

    public final void animateBottomSheet(boolean visible, boolean animated) {
        // Running animations are cancelled first, so a slide that is still going cannot end after
        // this call and undo the new position.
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

        // When the container has not been measured yet, its height is 0 and a height-based offset
        // would leave it on screen. It is moved down by the full screen height instead, and the
        // map state is updated after the next layout.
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

                                        AddressSearchFragment.updateMapState(AddressSearchFragment.this, false, false);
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

        // When the height is known, the container is pushed below the screen by its height plus
        // 116dp. The extra margin keeps its shadow and the space above it out of view.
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

    public void onSearchBarRequested(boolean reset) {
        // While views don't exist yet or a reset is asked for, only a flag is set. initViews shows
        // the search bar later.
        if (reset || binding == null) {
            locationReady = true;
        } else {
            isAdShown = true;
            showSearchBar(false);
        }
    }

    public final void showSearchBar(boolean directMode) {
        new Handler().post(() -> {
            notifyPredictionChanged();
        });

        binding.searchBarContainer.animate()
                .translationY(0)
                .setDuration(300)
                .start();

        binding.directionHeader.setActivated(false);
        // A header with no measured height would move by 0 and stay visible. In that case the
        // slide waits for the first layout.
        if (binding.directionHeader.getHeight() != 0) {
            binding.directionHeader.animate()
                    .translationY(-binding.directionHeader.getHeight())
                    .setDuration(300)
                    .start();
        } else {
            binding.directionHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    binding.directionHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    binding.directionHeader.animate()
                            .translationY(-binding.directionHeader.getHeight())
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
        binding.actionButton.setImageDrawable(AppUtils.createTintedDrawable(context, R.drawable.ic_clear_black_24dp, 0xFF757983));
        binding.actionButton.setVisibility(View.INVISIBLE);
        binding.hintView.setVisibility(View.GONE);

        // Whether this search picks the origin rather than the destination is decided by
        // directMode.
        pickingOrigin = directMode;
        animateSheetViews(true, true);
        bottomSheetBehavior.s0(true);
        bottomSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);
        pagerSheetBehavior.s0(true);
        pagerSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);
        routeSheetBehavior.s0(true);
        routeSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);

        setBottomSheetVisible(false);
        binding.routesView.setVisibility(View.GONE);

        AppUtils.setStatusBarColor(mainActivity, 0x3D000818);
    }

    public final void animateSheetViews(boolean showSearch, boolean animated) {
        binding.searchPanel.setActivated(showSearch);
        // The larger elevation is set at once when the search panel is shown. When it hides with
        // animation, the smaller elevation waits for the end of the slide so the card keeps its
        // shadow while it moves.
        if (showSearch || !animated) {
            ud.I0(binding.searchCard, AppUtils.dpToPx(showSearch ? 12 : 8, context));
        }

        // With no animation the duration is 0, so the panels jump straight to their end position.
        long duration = animated ? 400 : 0;
        // Hiding moves the panels down by the screen height plus the status bar height. Because
        // the status bar adds to the offset, the panels land fully below the visible area even in
        // edge-to-edge layouts.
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
                            ud.I0(binding.searchCard, AppUtils.dpToPx(8, context));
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

    public final void restoreSelectedStops(boolean closeFirst) {
        // When no route is selected, or the route has no stops loaded, the nearby-stops list is
        // shown; otherwise the pager for that route is shown.
        if (TextUtils.isEmpty(selectedRoute) || !stopsByRoute.containsKey(selectedRoute)) {
            pagerSheetBehavior.s0(true);
            pagerSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);

            bottomSheetBehavior.y0(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.s0(false);
        } else {
            pagerSheetBehavior.y0(BottomSheetBehavior.STATE_COLLAPSED);
            pagerSheetBehavior.s0(false);

            bottomSheetBehavior.s0(true);
            bottomSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);

            new Handler().post(() -> updateStopHeader(closeFirst));
        }
    }

    /**
     * Status codes: -3 means no stops were found, -2 means location permission is missing, and any
     * other negative value means location is off. 0 means loading, and a positive value means
     * results are ready.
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

    public void markStopCollected(int position, int busPos) {
        if (TextUtils.isEmpty(selectedRoute)) {
            return;
        }

        List<NearestStopModel> model = stopsByRoute.get(selectedRoute);
        // Both indexes are checked against the list sizes, so a stale position after a reload is
        // ignored instead of throwing an exception.
        if (model != null && position < model.size() && busPos < model.get(position).stops.size()) {
            model.get(position).stops.get(busPos).isCollected = true;
        }
    }

    /**
     * Any failure, such as a pager index outside the stop list, ends in an error toast instead of
     * a crash.
     */
    public final void openStreetView() {
        try {
            List<NearestStopModel> model = stopsByRoute.get(selectedRoute);
            if (model != null) {
                int index = getCurrentTabIndex();
                NearestStopModel item = model.get(index);
                String url = String.format(Locale.getDefault(), "google.streetview:cbll=%f,%f", item.latitude, item.longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The intent is limited to the Maps app, so resolveActivity finds no handler when
                // that app is missing and the toast explains it.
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

    public final void showInterstitialThen(boolean hideSheet) {
        // The ad and the loading view are shown only when no direction query is active yet.
        if (originModel == null) {
            if (interstitialAd == null) {
                loadInterstitialAd(false);
            } else {
                interstitialAd.show(mainActivity);
            }

            binding.loadingView.setVisibility(View.VISIBLE);
        }

        binding.mapView.a(map -> showFlagMarker(hideSheet, map));
    }

    public final void maybeShowDirectionInterstitial() {
        // Users in this test group never see the direction interstitial.
        if (AbTestHelper.getBoolean(context, "android_direction_abtest_group")) {
            return;
        }

        if (NativeAdHelper.isAdEnabled(context) && originModel != null && destinationModel != null) {
            // The flag starts as true, so the first qualifying direction search skips the ad and
            // clears the flag; later searches show it.
            if (PrefUtil.getBoolean(context, "pref_direction_should_skip_interstitial", true)) {
                PrefUtil.setBoolean(context, "pref_direction_should_skip_interstitial", false);
            } else {
                if (interstitialAd == null) {
                    loadInterstitialAd(true);
                } else {
                    interstitialAd.show(mainActivity);
                }
            }
        }
    }

    public final void loadStreetView() {
        binding.streetViewImage.setVisibility(View.GONE);

        if (TextUtils.isEmpty(selectedRoute)) {
            binding.mapView.a(this::applyBottomPadding);
            return;
        }

        List<NearestStopModel> model = stopsByRoute.get(selectedRoute);
        if (model == null) {
            return;
        }

        NearestStopModel stop = model.get(mapHelper.viewPager.getCurrentItem());
        // With no cached street view address, one is fetched and stored on the stop. It is applied
        // only while the fragment is still attached, and it is applied on the UI thread.
        if (TextUtils.isEmpty(stop.streetViewUrl)) {
            binding.mapView.a(this::applyTopPadding);

            TrainApi.getStreetViewUrl(context, stop.latitude, stop.longitude, new BookingCallback() {
                private void applyStreetViewUrl(NearestStopModel stop, String url) {
                    stop.streetViewUrl = url;
                    AddressSearchFragment.selectStop(AddressSearchFragment.this, stop);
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
            // The middle padding is used only when this stop's street view has not loaded before.
            if (!stop.loadStreetViewSucceeded) {
                binding.mapView.a(this::applyMidPadding);
            }

            showStreetView(stop);
        }
    }

    public final void refreshNearestStops() {
        // The value -1 means no route result is selected, so there is nothing to refresh.
        if (selectedPosition == -1) {
            return;
        }

        new Handler().post(this::resetSelectedIndex);
    }

    public final void resetSelection() {
        selectedRoute = null;
        selectedIndex = -1;
        updateMarkers(false);
        if (pagerAdapter != null) {
            pagerAdapter.j();
        }
    }

    public final void updateSheets(boolean resumeState) {
        // The search views are updated in a posted call so they change after the sheet states set
        // below.
        new Handler().post(this::updateSearchViews);

        if (originModel == null) {
            new Handler().post(this::showSearchPanel);

            routeSheetBehavior.s0(true);
            routeSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);
            setBottomSheetVisible(false);

            // origin is null, but destination is not null
            if (destinationModel != null && resumeState) {
                pagerSheetBehavior.s0(true);
                pagerSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);

                bottomSheetBehavior.y0(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetBehavior.s0(false);

                setLocationStatus(0);
                loadNearbyStops(destinationModel.lat, destinationModel.lng, false);
            } else {
                // A selected stop index means the stop pager was open last, so it comes back
                // instead of the list.
                if (selectedIndex > -1) {
                    pagerSheetBehavior.y0(BottomSheetBehavior.STATE_COLLAPSED);
                    pagerSheetBehavior.s0(false);
                } else {
                    bottomSheetBehavior.y0(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetBehavior.s0(false);
                }

                // Current location is loaded again only when it can be read and there are no stops
                // yet, or when the last load never finished.
                if (LocationHelper.hasLocationPermission(context) &&
                        LocationHelper.isLocationEnabled(context) &&
                        (stopsByRoute.isEmpty() || panelHelper.progressBar.getVisibility() == View.VISIBLE)) {
                    loadCurrentLocation();
                }
            }
        } else {
            new Handler().post(this::hideSearchPanel);

            // With both ends set and a resume asked for, the directions are requested again.
            // Otherwise the results already present are shown again.
            if (destinationModel != null && resumeState) {
                showInterstitialThen(false);
                requestDirections();
            } else if (destinationModel != null && routes.size() > 0) {
                if (selectedPosition > -1) {
                    routeSheetBehavior.y0(BottomSheetBehavior.STATE_COLLAPSED);
                    routeSheetBehavior.s0(false);
                } else {
                    binding.routesView.setVisibility(View.VISIBLE);
                    setBottomSheetVisible(true);
                }
            }
        }
    }
}
