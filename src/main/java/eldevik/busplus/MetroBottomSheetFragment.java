package eldevik.busplus;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import eldevik.busplus.activity.BikeActivity;
import eldevik.busplus.activity.PhotoActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.libs.metro.TaipeiMetroView;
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
 * Bottom-sheet fragment for the metro map: a selected station shows arrivals, timetables, nearby
 * bikes, station info and an optional native ad in one list, and with no station selected the list
 * shows search history or search results.
 */
public class MetroBottomSheetFragment extends BaseFragment2 {
    public MetroFragmentBinding binding;
    public MetroLayoutBinding layout;
    public BottomSheetBehavior<View> bottomSheet;
    public ThemeHelper.ThemeStyle theme;
    public boolean inflated;
    public double lat, lng;
    public String searchText;
    /**
     * Expanded state of each list section, by index: 0 last-train timetable, 1 first-train
     * timetable, 2 station info, 3 nearby bikes, 4 arrivals. Each index is one bit of the saved
     * preference value.
     */
    public final boolean[] expandedStates = {true, true, true, true, true};
    public String[][] timetable = new String[0][];
    public List<BikeNearbyWidgetModel> bikeList;
    public List<TimetableEntry> arrivals;
    public MetroAdapter adapter;
    /**
     * Line and station index of the current selection. {-1, -1} means no station is selected, and
     * the adapter then shows search rows instead of station sections.
     */
    public int[] selectedStation = new int[]{-1, -1};
    public List<MetroPredictionModel> searchHistory = new ArrayList<>();
    /**
     * Final so that the TextWatcher and the adapter always share this one list. It is cleared and
     * refilled in place.
     */
    public final List<MetroPredictionModel> searchResults = new ArrayList<>();
    public LocationClient metroClient;
    public LocationClient2 bikeClient;
    public NativeAd nativeAd;
    public boolean bikeLoading = false, metroLoading = false, transitionsSet = false, adRequested = false;
    public final int maxSpan = 2;
    /**
     * Seconds left before bikes reload. It is set to 15 after each load and drives the progress
     * ring on bike rows.
     */
    public int bikeCountdown = 0;
    public final Handler bikeHandler = new Handler();
    /**
     * Ticks once a second. It counts down while no request is running and starts a reload at zero.
     * It does not repost itself when it starts a load, because the load callbacks post it again
     * when they finish.
     */
    public final Runnable bikeRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick is skipped while a load is in progress, so the countdown pauses instead of
            // running ahead of a pending request.
            if (bikeCountdown > 0 && !bikeLoading) {
                bikeCountdown--;
                refreshBikeList();
            }
            if (bikeCountdown == 0 && !bikeLoading) {
                loadBikes();
            } else {
                bikeHandler.postDelayed(this, 1000);
            }
        }
    };
    public int metroCountdown = 0;
    public final Handler metroHandler = new Handler();
    /**
     * Same one-second cycle as the bike runnable, for train arrivals. It also retries the ad
     * request on every tick until one is in flight or has loaded.
     */
    public final Runnable metroRunnable = new Runnable() {
        @Override
        public void run() {
            if (metroCountdown > 0 && !metroLoading) {
                metroCountdown--;
                refreshMetroList();
            }
            if (metroCountdown == 0 && !metroLoading) {
                loadMetroTimetable();
            } else {
                metroHandler.postDelayed(this, 1000);
            }
            if (!adRequested) {
                loadAd();
            }
        }
    };

    private void notifyParentTab(int index) {
        if (getParentFragment() instanceof MainFragment) {
            ((MainFragment) getParentFragment()).handleMetroEvent(index);
        }
    }

    /**
     * Called when the map selects a station. It syncs the fare-type buttons with the map, fills
     * the badges, saves the choice by its Chinese name, and restarts both refresh loops from zero
     * so the first tick loads right away.
     */
    private void showStation(int line, int station, String zh, String en) {
        if (binding.metroView.getType() == 0) {
            layout.ticketButton.setActivated(true);
            layout.cardButton.setActivated(false);
        } else {
            layout.ticketButton.setActivated(false);
            layout.cardButton.setActivated(true);
            layout.ticketSelector.setSelection(binding.metroView.getType() - 1);
        }
        // Both branches store the new selection. The cost hint is shown only when moving from no
        // selection to a selection, not when switching between stations.
        if (selectedStation[0] != -1 && selectedStation[1] != -1) {
            selectedStation = new int[]{line, station};
        } else {
            selectedStation = new int[]{line, station};
            showCostHint();
        }
        String[] texts = TaipeiMetroView.getStationIds(line, station);
        int[] colors = TaipeiMetroView.getLineColors(line, station);
        layout.lineBadge.setVisibility(View.VISIBLE);
        layout.badgeContainer.setVisibility(View.VISIBLE);
        layout.lineBadge.setText(texts[0]);
        layout.lineBadge.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8.0f, context), colors[0]));
        layout.lineBadge.setTextColor(ResourceCompat.getColor(context, MetroLookup.isLightColor(colors[0]) ? R.color.black_text : R.color.white_text));
        // Transfer stations return two ids, one per line, and these get a second badge.
        if (texts.length == 2) {
            layout.secondLineBadge.setVisibility(View.VISIBLE);
            layout.secondLineBadge.setText(texts[1]);
            layout.secondLineBadge.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8.0f, context), colors[1]));
            layout.secondLineBadge.setTextColor(ResourceCompat.getColor(context, MetroLookup.isLightColor(colors[1]) ? R.color.black_text : R.color.white_text));
        } else {
            layout.secondLineBadge.setVisibility(View.GONE);
        }
        layout.stationName.setText(LocaleUtils.isChinese() ? zh : en);
        PrefUtil.putString(context, "pref_metro_selection_taipei", zh);
        layout.cancelButton.setVisibility(View.VISIBLE);
        layout.ticketButton.setVisibility(View.VISIBLE);
        layout.cardButton.setVisibility(View.VISIBLE);
        layout.typeTitle.setVisibility(View.VISIBLE);
        layout.ticketSelector.setVisibility(layout.ticketButton.isActivated() ? View.GONE : View.VISIBLE);
        layout.placeholderView.setVisibility(View.GONE);
        layout.detailsContainer.setVisibility(View.VISIBLE);
        layout.detailsSpacer.setVisibility(View.VISIBLE);
        timetable = binding.metroView.loadTimetable(line, station);
        // Pending ticks for the previous station are dropped before the cached data is cleared.
        // Otherwise an old tick could count down on the new station's data.
        bikeHandler.removeCallbacksAndMessages(null);
        bikeList = null;
        bikeCountdown = 0;
        bikeLoading = false;
        bikeHandler.post(bikeRunnable);
        metroHandler.removeCallbacksAndMessages(null);
        arrivals = null;
        metroCountdown = 0;
        metroLoading = false;
        metroHandler.post(metroRunnable);
        // The list changes from search rows to station sections, so a full refresh is needed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        loadData(false, false);
        if (!transitionsSet) {
            setupLayoutTransitions();
        }
        if (!adRequested) {
            loadAd();
        }
        layout.recyclerView.o1(0);
    }

    /**
     * Deferred by one message, so the map listener returns before the sheet and the list are
     * rebuilt.
     */
    private void postMetroSelected(int line, int id, String zh, String en) {
        new Handler().post(() -> showStation(line, id, zh, en));
    }

    private void collapseSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Selects the single-ticket fare, which is map type 0. Clicking the button that is already
     * active does nothing.
     */
    private void onTaipeiMetroClick(View view) {
        if (layout.ticketButton.isActivated()) {
            return;
        }
        layout.ticketButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        layout.ticketButton.setActivated(true);
        layout.cardButton.setActivated(false);
        layout.ticketSelector.setVisibility(View.GONE);
        binding.metroView.setType(0);
        PrefUtil.putInt(context, "pref_metro_type_taipei", binding.metroView.getType());
        showCostHint();
    }

    /**
     * Selects the card fare. Map types 1 and above are the card options, at the selector index
     * plus 1.
     */
    private void onBikeTypeClick(View view) {
        if (layout.cardButton.isActivated()) {
            return;
        }
        layout.cardButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        layout.ticketButton.setActivated(false);
        layout.cardButton.setActivated(true);
        layout.ticketSelector.setVisibility(View.VISIBLE);
        binding.metroView.setType(layout.ticketSelector.getSelection() + 1);
        PrefUtil.putInt(context, "pref_metro_type_taipei", binding.metroView.getType());
        showCostHint();
    }

    /**
     * Selector index 0 becomes map type 1, because type 0 is reserved for the single ticket.
     */
    private void setMetroType(int type) {
        binding.metroView.setType(type + 1);
        PrefUtil.putInt(context, "pref_metro_type_taipei", type + 1);
    }

    /**
     * Clears the selection and returns to the search or empty view. Handlers are cleared before
     * the lists are cleared so that no tick reloads data for the station that was removed.
     */
    private void onResetClick(View view) {
        layout.lineBadge.setVisibility(View.GONE);
        layout.secondLineBadge.setVisibility(View.GONE);
        layout.badgeContainer.setVisibility(View.GONE);
        layout.ticketButton.setVisibility(View.GONE);
        layout.cardButton.setVisibility(View.GONE);
        layout.typeTitle.setVisibility(View.GONE);
        layout.ticketSelector.setVisibility(View.GONE);
        layout.cancelButton.setVisibility(View.GONE);
        layout.detailsContainer.setVisibility(View.GONE);
        layout.detailsSpacer.setVisibility(View.GONE);
        layout.placeholderView.setVisibility(View.VISIBLE);
        selectedStation = new int[]{-1, -1};
        binding.metroView.selectStation(-1, -1, false, false);
        bikeHandler.removeCallbacksAndMessages(null);
        bikeList = null;
        bikeCountdown = 0;
        bikeLoading = false;
        metroHandler.removeCallbacksAndMessages(null);
        arrivals = null;
        metroCountdown = 0;
        metroLoading = false;
        loadData(false, false);
        // Removing the saved name stops restoreSavedStation from selecting this station again.
        PrefUtil.putString(context, "pref_metro_selection_taipei", null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onLocationClick(View view) {
        requestLocationPermission();
    }

    private void onAdRetryClick(View view) {
        loadAd();
    }

    private void onSearchIconClick(View view) {
        AppUtils.hideKeyboard((Activity) context);
        bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        layout.searchEdit.setText(null);
        if (layout.searchIcon.isEnabled()) {
            layout.searchIcon.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_search_black_24dp, theme.getHintColor()));
            layout.searchIcon.setEnabled(false);
        }
    }

    private void onClearTextClick(View view) {
        layout.searchEdit.setText(null);
    }

    /**
     * Tapping the field fully expands the sheet and turns the search icon into an enabled back
     * arrow. It returns false so the EditText still gets focus and the cursor.
     */
    private boolean onSearchTouch(View view, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (!layout.searchIcon.isEnabled()) {
                layout.searchIcon.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_arrow_back_black_24dp, theme.getHintColor()));
                layout.searchIcon.setEnabled(true);
            }
        }
        return false;
    }

    private boolean onSearchAction(TextView view, int actionId, KeyEvent event) {
        // Key codes 84 and 66 are also accepted as a search action. Returns true to consume the
        // action after hiding the keyboard.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && event != null && event.getKeyCode() != 84
                && event.getKeyCode() != 66) {
            return false;
        }
        AppUtils.hideKeyboard((Activity) context);
        return true;
    }

    /**
     * A coordinate of 0 for lat or lng means "no location given" in loadData.
     */
    public static MetroBottomSheetFragment newInstance(double lat, double lng) {
        Bundle args = new Bundle();
        MetroBottomSheetFragment fragment = new MetroBottomSheetFragment();
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        fragment.setArguments(args);
        return fragment;
    }

    public final void setupRecyclerView() {
        layout.recyclerView.setHasFixedSize(true);
        layout.recyclerView.setItemAnimator(new DefaultItemAnimator());
        layout.recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
        adapter = new MetroAdapter();
        layout.recyclerView.setAdapter(adapter);
        // The cast assumes the animator set above is a ChangeAnimationItemAnimator. Change
        // animations are turned off so the once-a-second refreshes do not flash the rows.
        if (layout.recyclerView.getItemAnimator() != null) {
            layout.recyclerView.getItemAnimator().setAddDuration(500);
            ((ChangeAnimationItemAnimator) layout.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        layout.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(theme.getAccentColor());
                return edgeEffect;
            }
        });
    }

    public final void setupSearch() {
        layout.searchEdit.setOnTouchListener((v, event) -> onSearchTouch(v, event));
        layout.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Results are rebuilt on every edit. Text that is only whitespace counts as empty
                // and shows history, but the clear button still appears for it.
                searchResults.clear();
                if (TextUtils.isEmpty(s.toString().trim())) {
                    searchText = null;
                } else {
                    searchText = s.toString();
                    List<MetroPredictionModel> result = binding.metroView.search(searchText);
                    searchResults.addAll(result);
                }
                layout.clearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
                if (adapter != null) adapter.notifyDataSetChanged();
                updateResultList(0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        layout.searchEdit.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        layout.searchIcon.setOnClickListener(view -> onSearchIconClick(view));
        layout.searchIcon.setEnabled(false);
        layout.clearButton.setOnClickListener(view -> onClearTextClick(view));
    }

    public final void applyTheme() {
        binding.getRoot().setBackgroundColor(theme.isDark() ? theme.getSheetColor() : theme.getBackgroundColor());
        layout.typeTitle.setTextColor(theme.getAccentColor());
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{theme.getSheetColor(),
                AppUtils.withAlpha(theme.getSheetColor(), 0)});
        gradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        layout.shadowView.setBackground(gradient);
        layout.getRoot().setBackgroundColor(theme.getSheetColor());
        layout.stationCard.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4.0f, context),
                theme.getCardColor()));
        layout.stationName.setTextColor(theme.getPrimaryTextColor());
        layout.cancelButton.setImageDrawable(AppUtils.createStateDrawable(context,
                R.drawable.ic_cancel_black_24dp, theme.getSecondaryTextColor(), theme.getPrimaryTextColor()));
        layout.placeholderView.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4.0f, context), theme.getSurfaceColor()));
        layout.searchIcon.setBackgroundResource(theme.getBorderlessSelectableBackground());
        layout.searchIcon.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_search_black_24dp,
                theme.getHintColor()));
        layout.clearButton.setBackgroundResource(theme.getBorderlessSelectableBackground());
        layout.clearButton.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_clear_black_24dp,
                theme.getSecondaryTextColor()));
        layout.searchEdit.setHintTextColor(theme.getHintColor());
        layout.searchEdit.setTextColor(theme.getPrimaryTextColor());
        // getTextCursorDrawable exists only from API 29. NoSuchMethodError is caught in case the
        // call reaches a runtime without it.
        try {
            Drawable cursorDrawable = null;
            if (AppUtils.isApiLevelAtLeast(29)) {
                cursorDrawable = layout.searchEdit.getTextCursorDrawable();
            }
            if (cursorDrawable != null) {
                cursorDrawable.setTint(theme.getAccentColor());
            }
        } catch (NoSuchMethodError ignored) {
        }
        layout.emptyIcon.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_search_black_24dp,
                theme.getHintColor()));
        layout.emptyText.setTextColor(theme.getHintColor());
        layout.actionButton.setTextColor(theme.getAccentColor());
        layout.actionButton.setBackgroundTintList(ColorStateList.valueOf(AppUtils.withAlpha(theme.getAccentColor(), 25)));
        layout.actionButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getAccentColor(), 50)));
        binding.costHint.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(50.0f, context), theme.getToastColor()));
        binding.costHint.setTextColor(ResourceCompat.getColor(context, theme.isDark() ? R.color.white_text : R.color.black_text));
    }

    /**
     * Runs once per view, guarded by transitionsSet. animateParentHierarchy is off so the
     * animations stay inside each container and do not move the bottom sheet. The badge container
     * animates only views that appear.
     */
    public final void setupLayoutTransitions() {
        transitionsSet = true;
        LayoutTransition layoutTransition1 = new LayoutTransition();
        layoutTransition1.setAnimateParentHierarchy(false);
        layout.contentContainer.setLayoutTransition(layoutTransition1);
        LayoutTransition layoutTransition2 = new LayoutTransition();
        layoutTransition2.setAnimateParentHierarchy(false);
        layout.listContainer.setLayoutTransition(layoutTransition2);
        LayoutTransition layoutTransition3 = new LayoutTransition();
        layoutTransition3.setAnimateParentHierarchy(false);
        layout.detailsContainer.setLayoutTransition(layoutTransition3);
        LayoutTransition layoutTransition4 = new LayoutTransition();
        layoutTransition4.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition4.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        layoutTransition4.disableTransitionType(LayoutTransition.CHANGING);
        layoutTransition4.disableTransitionType(LayoutTransition.DISAPPEARING);
        layoutTransition4.setAnimateParentHierarchy(false);
        layout.badgeContainer.setLayoutTransition(layoutTransition4);
    }

    /**
     * Fades the hint in over 500 ms, keeps it for 2 s, then fades it out over 500 ms. Any running
     * fade is cancelled first so repeated calls restart the sequence. Nothing is shown without a
     * selection.
     */
    public void showCostHint() {
        if (selectedStation[0] != -1 && selectedStation[1] != -1) {
            if (layout.cardButton.isActivated()) {
                binding.costHint.setText(getString(R.string.metro_spend_hint));
            } else {
                binding.costHint.setText(getString(R.string.metro_cost_hint));
            }
            binding.costHint.animate().cancel();
            binding.costHint.animate()
                    .alpha(1.0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            binding.costHint.animate()
                                    .alpha(0.0f)
                                    .setDuration(500)
                                    .setStartDelay(2000)
                                    .setListener(null)
                                    .start();
                        }
                    })
                    .setStartDelay(0)
                    .start();
        }
    }

    /**
     * type is a state code: 0 shows the list or its empty message, -1 means no station was found
     * near the location, -2 means location permission is missing, -3 means location services are
     * off.
     */
    public final void updateResultList(int type) {
        if (type == -1) { // No result
            // With no nearby station, a saved selection is tried first. After that the history is
            // shown, and the "not found" message appears only if the history is also empty.
            if (restoreSavedStation()) {
                return;
            }
            if (searchHistory.size() > 0) {
                updateResultList(0);
            } else {
                layout.emptyIcon.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.emptyText.getLayoutParams();
                params.topMargin = params.bottomMargin = AppUtils.dpToPixelSize(8.0f, context);
                layout.emptyText.requestLayout();
                layout.listContainer.setMinimumHeight(AppUtils.dpToPixelSize(148.0f, context));
                layout.actionButton.setVisibility(View.GONE);
                layout.emptyText.setText(R.string.metro_station_not_found);
                layout.emptyView.setVisibility(View.VISIBLE);
                layout.recyclerView.setVisibility(View.GONE);
            }
        } else if (type == -2) { // No permission
            layout.emptyIcon.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.emptyText.getLayoutParams();
            params.topMargin = AppUtils.dpToPixelSize(8.0f, context);
            params.bottomMargin = 0;
            layout.emptyText.requestLayout();
            layout.listContainer.setMinimumHeight(AppUtils.dpToPixelSize(148.0f, context));
            layout.actionButton.setVisibility(View.VISIBLE);
            layout.emptyText.setText(R.string.metro_empty);
            layout.actionButton.setText(R.string.metro_no_permission_cta);
            layout.emptyView.setVisibility(View.VISIBLE);
            layout.recyclerView.setVisibility(View.GONE);
        } else if (type == -3) { // Gps not open
            layout.emptyIcon.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.emptyText.getLayoutParams();
            params.topMargin = AppUtils.dpToPixelSize(8.0f, context);
            params.bottomMargin = 0;
            layout.emptyText.requestLayout();
            layout.listContainer.setMinimumHeight(AppUtils.dpToPixelSize(148.0f, context));
            layout.actionButton.setVisibility(View.VISIBLE);
            layout.emptyText.setText(R.string.metro_empty);
            layout.actionButton.setText(R.string.metro_no_gps_cta);
            layout.emptyView.setVisibility(View.VISIBLE);
            layout.recyclerView.setVisibility(View.GONE);
        } else if (type == 0) {
            // The empty view is shown only with no selection and an empty source: no history when
            // there is no query, or no results for a query.
            if (selectedStation[0] == -1 && selectedStation[1] == -1 && (
                    (TextUtils.isEmpty(searchText) && searchHistory.size() == 0) ||
                            (!TextUtils.isEmpty(searchText) && searchResults.size() == 0))) {
                layout.emptyIcon.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.emptyText.getLayoutParams();
                params.topMargin = AppUtils.dpToPixelSize(4.0f, context);
                params.bottomMargin = AppUtils.dpToPixelSize(8.0f, context);
                layout.emptyText.requestLayout();
                layout.emptyText.setText(TextUtils.isEmpty(searchText) ? getString(R.string.metro_no_history) :
                        getString(R.string.metro_search_no_result, searchText));
                layout.actionButton.setVisibility(View.GONE);
                layout.recyclerView.setVisibility(View.GONE);
                layout.emptyView.setVisibility(View.VISIBLE);
                layout.listContainer.setMinimumHeight(AppUtils.dpToPixelSize(148.0f, context));
            } else {
                layout.emptyView.setVisibility(View.GONE);
                layout.listContainer.setMinimumHeight(0);
                layout.recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks for permission first (request 400), then for location settings (request 402). Only
     * after both succeed does it fetch the position.
     */
    public final void requestLocationPermission() {
        if (!LocationHelper.hasLocationPermission(context)) {
            PermissionHelper.requestPermission((BaseActivity2) context, this, Manifest.permission.ACCESS_FINE_LOCATION,
                    400, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            fetchCurrentLocation();
                        }
                    });
        } else {
            if (!LocationHelper.isLocationEnabled(context)) {
                LocationHelper.requestLocationSettings(this, getBikeClient(), 402, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        fetchCurrentLocation();
                    }
                });
            } else {
                fetchCurrentLocation();
            }
        }
    }

    /**
     * useLocation uses the coordinates passed in the arguments, if both are non-zero. useSaved
     * allows restoring the saved station, or fetching a location when permission and GPS are
     * available.
     */
    public final void loadData(boolean useLocation, boolean useSaved) {
        if (useLocation && lat != 0 && lng != 0) {
            setLocation(lat, lng);
            return;
        }
        if (!TextUtils.isEmpty(searchText) || (selectedStation[0] > -1 && selectedStation[1] > -1)) {
            updateResultList(0);
            if (useSaved) {
                restoreSavedStation();
            }
            if (!transitionsSet) setupLayoutTransitions();
        } else {
            if (!LocationHelper.hasLocationPermission(context)) {
                // A saved station overrides the permission or GPS prompt. The prompt shows only
                // when nothing could be restored.
                if (!useSaved || !restoreSavedStation()) {
                    updateResultList(-2);
                    if (!transitionsSet) setupLayoutTransitions();
                } else {
                    updateResultList(0);
                }
            } else if (!LocationHelper.isLocationEnabled(context)) {
                if (!useSaved || !restoreSavedStation()) {
                    updateResultList(-3);
                    if (!transitionsSet) setupLayoutTransitions();
                } else {
                    updateResultList(0);
                }
            } else {
                updateResultList(0);
                if (useSaved) {
                    fetchCurrentLocation();
                } else {
                    if (!transitionsSet) setupLayoutTransitions();
                }
            }
        }
    }

    /**
     * Looks up the station by its saved Chinese name and selects it on the map. Returns false if
     * nothing is saved or the name no longer matches a station.
     */
    public final boolean restoreSavedStation() {
        String name = PrefUtil.getString(context, "pref_metro_selection_taipei", null);
        if (!TextUtils.isEmpty(name)) {
            int[] station = TaipeiMetroView.findStation(name);
            if (station[0] != -1 && station[1] != -1) {
                // The map's selection listener calls showStation, which fills in the rest of the
                // sheet.
                binding.metroView.selectStation(station[0], station[1], false, false);
                return true;
            }
        }
        return false;
    }

    public final LocationClient getMetroClient() {
        if (metroClient == null) {
            metroClient = LocationClientFactory.createLocationClient(context);
        }
        return metroClient;
    }

    public final void fetchCurrentLocation() {
        LocationHelper.requestLocation(getMetroClient(), true, new LocationCallback() {
            @Override
            public void onFailure() {
                super.onFailure();
                Toast.makeText(context, R.string.gps_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLocationResult(Location location) {
                super.onLocationResult(location);

                // The result can arrive after the fragment is detached, so the binding is used
                // only while it is still added.
                if (isAdded()) {
                    int[] station = TaipeiMetroView.findNearestStation(location.getLatitude(), location.getLongitude());
                    if (station[0] != -1 && station[1] != -1) {
                        binding.metroView.selectStation(station[0], station[1], true, false);
                    } else {
                        updateResultList(-1);
                    }
                }
            }
        });
    }

    /**
     * Loads arrivals for the selected station. When the station has no ids, it waits 15 s and
     * tries again instead of stopping the loop.
     */
    public final void loadMetroTimetable() {
        if (selectedStation[0] != -1 && selectedStation[1] != -1) {
            String[] record = TaipeiMetroView.getStationIds(selectedStation[0], selectedStation[1]);
            if (record == null) {
                metroCountdown = 15;
                metroLoading = false;
                metroHandler.postDelayed(metroRunnable, 1000);
                return;
            }
            metroLoading = true;
            // Redraws the placeholder row as "loading" only when there is nothing to show yet and
            // the section is expanded.
            if ((arrivals == null || arrivals.isEmpty()) && expandedStates[4] && adapter != null) {
                refreshMetroList();
            }
            // Station ids may contain line breaks for display, and these are removed before the id
            // is used in the request.
            String code = record[0].replace("\n", "");
            record = TaipeiMetroView.getApiIds(selectedStation[0], selectedStation[1]);
            if (record == null) {
                metroCountdown = 15;
                metroLoading = false;
                metroHandler.postDelayed(metroRunnable, 1000);
                return;
            }
            TrainApi.getMetroArrivals(context, record[0], record[1], code, new MetroArrivalCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    // The failure may come after the selection was cleared. In that case the loop
                    // is not restarted, which leaves it stopped.
                    if (selectedStation[0] != -1 && selectedStation[1] != -1) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            metroCountdown = 15;
                            metroLoading = false;
                            metroHandler.postDelayed(metroRunnable, 1000);
                            refreshMetroList();
                        });
                    }
                }

                @Override
                public void onResult(List<TimetableEntry> timetables) {
                    super.onResult(timetables);

                    if (selectedStation[0] != -1 && selectedStation[1] != -1 && isAdded()) {
                        // firstLoad means the list grows from one placeholder row to real rows.
                        // Row count changes, so it needs a full refresh instead of item updates.
                        boolean firstLoad = !timetables.isEmpty() && (arrivals == null || arrivals.isEmpty());
                        if (!firstLoad) {
                            // Lock arriving item
                            for (TimetableEntry target : timetables) {
                                if (target.getTime().equals(getString(R.string.arriving))) {
                                    // Only runs when not firstLoad. Since firstLoad is false
                                    // whenever the old list is null or empty and the new one has
                                    // entries, a non-empty arrivals list is always there to scan.
                                    for (TimetableEntry timetable : arrivals) {
                                        if (timetable.getDestinationId().equals(target.getDestinationId())) {
                                            String time = timetable.getTime();
                                            if (time.contains(":") && !time.startsWith("00") &&
                                                    !time.startsWith("01")) {
                                                target.setTime(time);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!isAdded()) {
                                return;
                            }
                            arrivals = timetables;
                            metroCountdown = 15;
                            metroLoading = false;
                            metroHandler.postDelayed(metroRunnable, 1000);
                            if (firstLoad) {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                refreshMetroList();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Asks for up to 3 bike stations within 300 of the station's coordinates. It uses the same
     * 15-second retry and countdown cycle as the arrivals.
     */
    public final void loadBikes() {
        if (selectedStation[0] != -1 && selectedStation[1] != -1) {
            float[] loc = TaipeiMetroView.getStationLocation(selectedStation[0], selectedStation[1]);
            if (loc == null) {
                bikeCountdown = 15;
                bikeLoading = false;
                bikeHandler.postDelayed(bikeRunnable, 1000);
                return;
            }
            bikeLoading = true;
            if ((bikeList == null || bikeList.isEmpty()) && expandedStates[3] && adapter != null) {
                refreshBikeList();
            }
            TrainApi.getNearbyBikes(context, loc[0], loc[1], 3, 300, new NearbyBikeCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    if (selectedStation[0] != -1 && selectedStation[1] != -1) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            bikeCountdown = 15;
                            bikeLoading = false;
                            bikeHandler.postDelayed(bikeRunnable, 1000);
                            refreshBikeList();
                        });
                    }
                }

                @Override
                public void onResult(List<BikeNearbyWidgetModel> news) {
                    super.onResult(news);

                    if (selectedStation[0] != -1 && selectedStation[1] != -1) {
                        // Computed on the calling thread, before the main-thread post replaces
                        // bikeList.
                        boolean firstLoad = !news.isEmpty() && (bikeList == null || bikeList.isEmpty());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            bikeList = news;
                            bikeCountdown = 15;
                            bikeLoading = false;
                            bikeHandler.postDelayed(bikeRunnable, 1000);
                            if (firstLoad) {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                refreshBikeList();
                            }
                        });
                    }
                }
            });
        }
    }

    public final LocationClient2 getBikeClient() {
        if (bikeClient == null) {
            bikeClient = LocationClientFactory.createLocationClient2(context);
        }
        return bikeClient;
    }

    /**
     * The ad row exists only when an ad is ready and the arrivals section is expanded, because the
     * ad sits inside that section.
     */
    public final boolean isBikeAdShown() {
        return NativeAdHelper.isAdReady(context, nativeAd) && expandedStates[4];
    }

    @Override
    public void onLocationRequested(boolean viewCreated) {
        if (bottomSheet != null) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }
        requestLocationPermission();
    }

    public final void loadPreferences() {
        // History rows are saved with area 0. Position and ids are worked out again from the
        // station name on each load, and names that no longer match a station keep empty lists.
        searchHistory = LitePal.where("area = 0")
                .find(MetroPredictionModel.class);
        for (MetroPredictionModel model : searchHistory) {
            int[] position = TaipeiMetroView.findStation(model.getName());
            model.getPosition().clear();
            model.getIds().clear();
            if (position[0] != -1 && position[1] != -1) {
                model.getPosition().add(position[0]);
                model.getPosition().add(position[1]);
                model.getIds().addAll(Arrays.asList(
                        TaipeiMetroView.getStationIds(position[0], position[1])));
            }
        }
        // New entries are saved last, so reversing puts the newest first.
        Collections.reverse(searchHistory);
        // The default 31 (binary 11111) expands all five sections. For example, 23 (10111) leaves
        // only bit 3 clear, which collapses nearby bikes.
        int timetableEnabledState = PrefUtil.getInt(context, "pref_metro_expend_state_taipei", 31);
        expandedStates[0] = ((timetableEnabledState) & 1) == 1;
        expandedStates[1] = ((timetableEnabledState >> 1) & 1) == 1;
        expandedStates[2] = ((timetableEnabledState >> 2) & 1) == 1;
        expandedStates[3] = ((timetableEnabledState >> 3) & 1) == 1;
        expandedStates[4] = ((timetableEnabledState >> 4) & 1) == 1;
        if (getArguments() != null) {
            lat = getArguments().getDouble("lat", 0);
            lng = getArguments().getDouble("lng", 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 401 is the return from the app settings screen opened after a permanent denial, and 402
        // is the return from the location settings prompt.
        if (requestCode == 401) {
            if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                updateResultList(0);
                fetchCurrentLocation();
            } else {
                Toast.makeText(context, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 402) {
            if (LocationHelper.isLocationEnabled(context)) {
                fetchCurrentLocation();
            } else {
                Toast.makeText(context, R.string.gps_not_open_nearby_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPreferences();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment keeps its binding across view recreation. The old root is detached from its
        // previous parent and reused, and inflated makes onViewCreated skip setup.
        if (binding != null) {
            inflated = true;
            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }
            return binding.getRoot();
        } else {
            binding = MetroFragmentBinding.inflate(inflater, container, false);
            layout = binding.layout;
            return binding.getRoot();
        }
    }

    @Override
    public void onPause() {
        LocationHelper.removeUpdates(getMetroClient());
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 400) {
            PermissionHelper.handlePermissionResult(permissions, grantResults, (BaseActivity2) context, new PermissionCallback() {
                @Override
                public void onPermanentlyDenied() {
                    super.onPermanentlyDenied();
                    PermissionHelper.showPermissionSettingsDialog((BaseActivity2) context, MetroBottomSheetFragment.this,
                            Manifest.permission.ACCESS_FINE_LOCATION, 401,
                            (dialog, i) -> Toast.makeText(context, R.string.permission_request_fail,
                                    Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onDenied() {
                    super.onDenied();
                    Toast.makeText(context, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onGranted() {
                    updateResultList(0);
                    fetchCurrentLocation();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ThemeHelper.ThemeStyle newTheme = ThemeHelper.getThemeStyle(context);
        if (!newTheme.equals(theme)) {
            theme = newTheme;
            applyTheme();
            layout.ticketButton.refreshTheme();
            layout.cardButton.refreshTheme();
            layout.ticketSelector.refreshTheme();
            binding.metroView.loadFareTable();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        showCostHint();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (inflated) {
            return;
        }
        theme = ThemeHelper.getThemeStyle(context);
        applyTheme();
        setupRecyclerView();
        setupTypeSelector();
        setupSearch();
        setupBikeButton();
        // The location from the arguments is used only on a fresh start, not when state is
        // restored.
        loadData(savedInstanceState == null, true);
    }

    /**
     * Stores the coordinates and selects the nearest station. If none is found, it falls back to
     * the saved station or the prompts.
     */
    public void setLocation(double latitude, double longitude) {
        lat = latitude;
        lng = longitude;
        int[] station = TaipeiMetroView.findNearestStation(latitude, longitude);
        if (station[0] != -1 && station[1] != -1) {
            updateResultList(0);
            binding.metroView.selectStation(station[0], station[1], false, false);
        } else {
            loadData(false, true);
        }
    }

    /**
     * Refreshes the rows below the bike header so their countdown rings move. With 3 arrivals, a
     * timetable of length 2, every section expanded and no ad, the header is at 4 + 3 + 3 = 10,
     * and the bikes start at 11.
     */
    public final void refreshBikeList() {
        if (expandedStates[3]) {
            int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
            // Position of the nearby bikes header
            int expandPosition = (expandedStates[4] ? metroListSize + 1 : 1) +
                    (expandedStates[0] ? timetable.length + 1 : 1) +
                    (expandedStates[1] ? timetable.length + 1 : 1) +
                    (isBikeAdShown() ? 1 : 0);
            if (bikeList == null || bikeList.isEmpty()) {
                if (adapter != null) adapter.notifyItemChanged(expandPosition + 1);
            } else {
                if (adapter != null)
                    adapter.notifyItemRangeChanged(expandPosition + 1, bikeList.size());
            }
        }
    }

    /**
     * Arrival rows start at position 1. With an ad at position 2, the first train stays at 1 and
     * the others move to 3 and after. For example, with 3 trains, 1 and then 3 to 4 are refreshed.
     */
    public final void refreshMetroList() {
        if (expandedStates[4]) {
            if (arrivals == null || arrivals.isEmpty()) {
                if (adapter != null) adapter.notifyItemChanged(1);
            } else {
                if (isBikeAdShown() && arrivals.size() > 1) {
                    adapter.notifyItemChanged(1);
                    adapter.notifyItemRangeChanged(3, arrivals.size() - 1);
                } else {
                    adapter.notifyItemRangeChanged(1, arrivals.size());
                }
            }
        }
    }

    public final void setupTypeSelector() {
        layout.ticketSelector.setLabels(new String[]{getString(R.string.metro_ticket),
                getString(R.string.metro_ticket_heart_card)});
        binding.metroView.setType(PrefUtil.getInt(context, "pref_metro_type_taipei", 0));
        binding.metroView.setMetroListener(this::notifyParentTab);
        // The sheet opens half expanded at about 160 dp of the space left under the bars and tabs.
        // For example, 160 / 800 gives a ratio of 0.2. A ratio outside what the behavior accepts
        // falls back to 0.28.
        bottomSheet = BottomSheetBehavior.from(layout.getRoot());
        float screenHeight = AppUtils.getScreenHeight(context) - AppUtils.getStatusBarHeight(context) -
                AppUtils.getActionBarHeight(context) - AppUtils.getTabHeight(context);
        screenHeight -= AppUtils.dpToPx(56, context);
        try {
            bottomSheet.setHalfExpandedRatio(AppUtils.dpToPx(160.0f, context) / screenHeight);
        } catch (Exception ignored) {
            bottomSheet.setHalfExpandedRatio(0.28f);
        }
        bottomSheet.u0(AppUtils.dpToPixelSize(64.0f, context));
        bottomSheet.p0(false);
        bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        // The ratio is worked out again from the map's real height after the first layout, and the
        // listener removes itself so this runs only once.
        binding.metroView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.metroView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    bottomSheet.setHalfExpandedRatio(AppUtils.dpToPx(160.0f, context) /
                            binding.metroView.getHeight());
                } catch (Exception ignored) {
                    bottomSheet.setHalfExpandedRatio(0.28f);
                }
            }
        });
        binding.metroView.setOnMetroSelectedListener((line, station, zh, en) -> postMetroSelected(line, station, zh, en));
        binding.metroView.setOnDragListener(() -> collapseSheet());
        bottomSheet.S(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Leaving the expanded state hides the keyboard. The icon shows a back arrow only
                // while there is text to clear.
                if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    AppUtils.hideKeyboard((Activity) context);
                    layout.searchEdit.clearFocus();
                    if (TextUtils.isEmpty(layout.searchEdit.getText()) && layout.searchIcon.isEnabled()) {
                        layout.searchIcon.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_search_black_24dp, theme.getHintColor()));
                        layout.searchIcon.setEnabled(false);
                    } else if (!TextUtils.isEmpty(layout.searchEdit.getText()) && !layout.searchIcon.isEnabled()) {
                        layout.searchIcon.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_arrow_back_black_24dp, theme.getHintColor()));
                        layout.searchIcon.setEnabled(true);
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        layout.ticketButton.setOnClickListener(view -> onTaipeiMetroClick(view));
        layout.cardButton.setOnClickListener(view -> onBikeTypeClick(view));
        layout.ticketSelector.setOnChangedListener(index -> setMetroType(index));
        layout.cancelButton.setOnClickListener(view -> onResetClick(view));
    }

    public final void setupBikeButton() {
        layout.actionButton.setOnClickListener(view -> onLocationClick(view));
    }

    public final void loadAd() {
        // Requests an ad only if ads are enabled and, when inside MainFragment, only while this
        // page is the current tab. adRequested is set before loading and reset on failure, which
        // lets the metro tick retry.
        if (NativeAdHelper.isAdEnabled(context) && (!(getParentFragment() instanceof MainFragment)
                || ((MainFragment) getParentFragment()).getCurrentPage() == MainFragment.tabOrder.indexOf(0))) {
            adRequested = true;
            NativeAdHelper.loadNativeAd(context, "ca-app-pub-0000000000000000/0000000000",
                    view -> onAdRetryClick(view), new NativeAdCallback() {
                        @Override
                        public void onFailed(AdLoadResult.Error adError) {
                            adRequested = false;
                        }

                        @Override
                        public void onLoaded(NativeAd ad) {
                            if (!isAdded()) return;
                            nativeAd = ad;
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Fixed section order for a station: arrivals header and rows (the ad at 2), last-train header
     * and rows, first-train header and rows, bikes header and rows, info header and item. A
     * collapsed section keeps only its header, and an empty arrival or bike list still takes one
     * placeholder row.
     */
    public class MetroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public MetroAdapter() {
            // Stable ids let the list animate section inserts and removals. getItemId therefore
            // gives each kind of row its own id range.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 2) { // Search item
                return new SearchResultViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_metro_search_result, parent, false));
            } else if (viewType == 0) { // Timetable item
                return new TimetableViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_metro_timetable, parent, false));
            } else if (viewType == 3) { // Metro info item
                return new MetroInfoViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_metro_info, parent, false));
            } else if (viewType == 4) { // Bike info item
                return new BikeViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_bike_collection, parent, false));
            } else if (viewType == 5) { // Metro arrival time item
                return new MetroTrainViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_metro, parent, false));
            } else if (viewType == 6) { // Metro ad item
                return new MetroAdViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_metro_ad, parent, false));
            } else { // Headers
                return new SectionViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_metro_section, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            int type = getItemViewType(i);
            if (type == 2) {
                boolean isHistory = TextUtils.isEmpty(searchText);
                MetroPredictionModel item = isHistory ? searchHistory.get(i) : searchResults.get(i);
                SearchResultViewHolder searchHolder = (SearchResultViewHolder) holder;
                searchHolder.itemView.setBackgroundResource(theme.getSelectableBackground());
                searchHolder.binding.title.setTextColor(theme.getPrimaryTextColor());
                searchHolder.binding.subtitle.setTextColor(theme.getHintColor());
                searchHolder.binding.divider.setBackgroundColor(theme.getDividerColor());
                if (isHistory) {
                    searchHolder.binding.historyIcon.setImageDrawable(AppUtils.getTintedDrawable(context,
                            R.drawable.ic_access_time_black_16dp, theme.getHintColor()));
                    searchHolder.binding.historyIcon.setVisibility(View.VISIBLE);
                } else {
                    searchHolder.binding.historyIcon.setVisibility(View.GONE);
                }
                searchHolder.binding.title.setText(LocaleUtils.isChinese() ? item.getName() : item.getNameEn());
                StringBuilder idString = new StringBuilder();
                for (String id : item.getIds()) {
                    if (!TextUtils.isEmpty(idString.toString())) {
                        idString.append(" / ");
                    }
                    idString.append(id.replace("\n", ""));
                }
                searchHolder.binding.subtitle.setText(idString.append(" ・ ")
                        .append(LocaleUtils.isChinese() ? item.getNameEn() : item.getName()).toString());
            } else if (type == 0) {
                TimetableViewHolder timetableHolder = (TimetableViewHolder) holder;
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                String[] entry;
                // The last-train section comes before the first-train section, so positions below
                // the first-train header belong to the last-train timetable.
                boolean displayFirst = i < (expandedStates[4] ? metroListSize + 1 : 1) +
                        (expandedStates[0] ? timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0);
                if (displayFirst) {
                    // Last entry
                    entry = timetable[i - (expandedStates[4] ?
                            metroListSize + 1 : 1) - 1 - (isBikeAdShown() ? 1 : 0)];
                } else {
                    // First entry
                    entry = timetable[i - (expandedStates[4] ?
                            metroListSize + 1 : 1) - (expandedStates[0] ?
                            timetable.length + 1 : 1) - 1 - (isBikeAdShown() ? 1 : 0)];
                }
                timetableHolder.binding.header.setTextColor(theme.getPrimaryTextColor());
                // Timetable entries are laid out as line id, color, Chinese destination, English
                // destination, and then times. The first half of the times is for the first train
                // and the second half for the last train.
                int bgColor = Color.parseColor(entry[1]);
                timetableHolder.binding.lineBadge.setBackgroundColor(bgColor);
                timetableHolder.binding.lineBadge.setTextColor(ResourceCompat.getColor(context, R.color.white_text));
                timetableHolder.binding.destination.setTextColor(theme.getPrimaryTextColor());
                timetableHolder.binding.times.setTextColor(theme.getPrimaryTextColor());
                timetableHolder.binding.divider.setBackgroundColor(theme.getDividerColor());
                timetableHolder.binding.lineBadge.setText(entry[0]);
                timetableHolder.binding.destination.setText(entry[(LocaleUtils.isChinese() ? 2 : 3)]);
                SpannableStringBuilder spb = new SpannableStringBuilder();
                // For example, an entry of length 10 holds 3 times per half. The first-train rows
                // use indices 4 to 6 with the first time in bold, and the last-train rows use
                // indices 7 to 9 with the final time in bold.
                int start = !displayFirst ? 4 : (entry.length - 4) / 2 + 4;
                int count = !displayFirst ? (entry.length - 4) / 2 + 4 : entry.length;
                for (int index = start; index < count; index++) {
                    spb.append(entry[index]);
                    if (!displayFirst && index == start) {
                        spb.setSpan(new TypefaceSpan("sans-serif-medium"), 0, entry[index].length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (index != count - 1) {
                        spb.append("　");
                    } else if (displayFirst) {
                        spb.setSpan(new TypefaceSpan("sans-serif-medium"), spb.length() - entry[index].length(),
                                spb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                timetableHolder.binding.times.setText(spb);
            } else if (type == 3) {
                MetroInfoViewHolder infoHolder = (MetroInfoViewHolder) holder;
                infoHolder.binding.previewImage.setBackgroundColor(theme.getBackgroundColor());
                infoHolder.binding.imageHint.setTextColor(theme.getHintColor());
                infoHolder.binding.errorText.setTextColor(theme.getSecondaryTextColor());
                infoHolder.binding.retryButton.setBackgroundColor(AppUtils.withAlpha(theme.getAccentColor(), 25));
                infoHolder.binding.retryButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getAccentColor(), 50)));
                infoHolder.binding.retryButton.setTextColor(theme.getAccentColor());
                Drawable drawable = infoHolder.binding.progressBar.getIndeterminateDrawable();
                DrawableUtils.tint(drawable, theme.getAccentColor());
                infoHolder.binding.toiletTitle.setTextColor(theme.getPrimaryTextColor());
                infoHolder.binding.toiletTitle.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_wc, theme.getAccentColor()),
                        null, null, null);
                infoHolder.binding.toiletText.setTextColor(theme.getPrimaryTextColor());
                infoHolder.binding.toiletDivider.setBackgroundColor(theme.getDividerColor());
                infoHolder.binding.helpTitle.setTextColor(theme.getPrimaryTextColor());
                infoHolder.binding.helpTitle.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_metro_help, theme.getAccentColor()),
                        null, null, null);
                infoHolder.binding.helpText.setTextColor(theme.getPrimaryTextColor());
                infoHolder.binding.helpDivider.setBackgroundColor(theme.getDividerColor());
                infoHolder.binding.bikePassTitle.setTextColor(theme.getPrimaryTextColor());
                infoHolder.binding.bikePassTitle.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_bike_pass, theme.getAccentColor()),
                        null, null, null);
                infoHolder.binding.bikePassText.setTextColor(theme.getPrimaryTextColor());
                infoHolder.binding.bikePassDivider.setBackgroundColor(theme.getDividerColor());
                infoHolder.binding.stationInfoTitle.setTextColor(theme.getPrimaryTextColor());
                infoHolder.binding.stationInfoTitle.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_station_info, theme.getAccentColor()),
                        null, null, null);
                infoHolder.binding.exitMapButton.setBackgroundColor(AppUtils.withAlpha(theme.getAccentColor(), 25));
                infoHolder.binding.exitMapButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getAccentColor(), 50)));
                infoHolder.binding.exitMapButton.setTextColor(theme.getAccentColor());
                infoHolder.binding.stationMapTitle.setTextColor(theme.getPrimaryTextColor());
                infoHolder.binding.stationMapTitle.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_station_map, theme.getAccentColor()),
                        null, null, null);
                infoHolder.binding.stationInfoButton.setBackgroundColor(AppUtils.withAlpha(theme.getAccentColor(), 25));
                infoHolder.binding.stationInfoButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getAccentColor(), 50)));
                infoHolder.binding.stationInfoButton.setTextColor(theme.getAccentColor());
                infoHolder.showStationImage();
                String[] exits = binding.metroView.getExitInfo(selectedStation[0], selectedStation[1]);
                infoHolder.binding.toiletText.setText(exits[0]);
                infoHolder.binding.helpText.setText(exits[1]);
                infoHolder.binding.bikePassText.setText(exits[2]);
            } else if (type == 4) {
                BikeViewHolder bikeHolder = (BikeViewHolder) holder;
                bikeHolder.itemView.setBackgroundResource(theme.getSelectableBackground());
                bikeHolder.binding.availableBikes.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_directions_bike_grey_16dp, theme.getSecondaryTextColor()),
                        null, null, null);
                bikeHolder.binding.availableBikes.setTextColor(theme.getSecondaryTextColor());
                bikeHolder.binding.emptySpaces.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_local_parking_grey_16dp, theme.getSecondaryTextColor()),
                        null, null, null);
                bikeHolder.binding.emptySpaces.setTextColor(theme.getSecondaryTextColor());
                float textSize = Math.min(bikeHolder.binding.availableBikes.getTextSize(), bikeHolder.binding.emptySpaces.getTextSize());
                bikeHolder.binding.availableBikes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                bikeHolder.binding.emptySpaces.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                bikeHolder.binding.areaText.setTextColor(theme.getSecondaryTextColor());
                bikeHolder.binding.stationName.setTextColor(theme.getPrimaryTextColor());
                bikeHolder.binding.divider.setBackgroundColor(theme.getDividerColor());
                // One placeholder row stands for the bike list. It shows loading while a request
                // runs, failure when the list is null, and "none nearby" when the list is empty.
                if (bikeList == null || bikeList.isEmpty()) {
                    bikeHolder.binding.areaText.setText(null);
                    if (bikeLoading) {
                        bikeHolder.binding.stationName.setText(R.string.loading);
                    } else if (bikeList == null) {
                        bikeHolder.binding.stationName.setText(R.string.load_failed);
                    } else {
                        bikeHolder.binding.stationName.setText(R.string.metro_nearby_bike_empty);
                    }
                    bikeHolder.binding.availableBikes.setText("-");
                    bikeHolder.binding.emptySpaces.setText("-");
                    bikeHolder.binding.statusView.setText("－");
                    bikeHolder.binding.statusView.setTextColor(theme.getInactiveColor());
                    bikeHolder.binding.statusView.setProgressColors(theme.getProgressColor(), theme.getProgressColor());
                } else {
                    int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                    int start = (expandedStates[4] ?
                            metroListSize + 1 : 1) + (expandedStates[0] ?
                            timetable.length + 1 : 1) + (expandedStates[1] ?
                            timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0);
                    BikeNearbyWidgetModel model = bikeList.get(i - start - 1);
                    bikeHolder.binding.areaText.setText(BikeAreaHelper.getAreaName(model.getArea(), model.isV2()));
                    bikeHolder.binding.stationName.setText(LocaleUtils.isChinese() || TextUtils.isEmpty(model.getNameEn()) ?
                            model.getNameZh() : model.getNameEn());
                    bikeHolder.binding.availableBikes.setText(String.format(Locale.getDefault(), "%d", model.getAvailableBikes()));
                    bikeHolder.binding.emptySpaces.setText(String.format(Locale.getDefault(), "%d", model.getEmptySpaces()));
                    // Status code: 1 means bikes and docks are both free, 2 means no bikes, 3
                    // means no free docks, -1 means both are zero, and 4 (the default) means an
                    // inactive station.
                    int type1 = 4;
                    if (model.isActive()) {
                        if (model.getAvailableBikes() > 0) {
                            if (model.getEmptySpaces() > 0) {
                                type1 = 1;
                            } else {
                                type1 = 3;
                            }
                        } else if (model.getEmptySpaces() > 0) {
                            type1 = 2;
                        } else {
                            type1 = -1;
                        }
                    }
                    bikeHolder.binding.statusView.setText(type1 != -1 ?
                            (type1 == 1 ? getString(R.string.bike_available) :
                                    type1 == 2 ? getString(R.string.bike_none) : type1 == 3 ?
                                            getString(R.string.bike_overflow) : getString(R.string.bike_no_service))
                            : "－");
                    bikeHolder.binding.statusView.setTextColor(type1 == 1 ? theme.getPositiveColor() : type1 == 2 ? theme.getAlertColor() :
                            type1 == 3 ? theme.getAccentColor() : theme.getInactiveColor());
                    if (type1 == 2) {
                        bikeHolder.binding.statusView.setProgressColors(theme.getAlertColor(), theme.getAlertColor());
                    } else if (type1 == 3) {
                        bikeHolder.binding.statusView.setProgressColors(theme.getAccentColor(), theme.getAccentColor());
                    } else {
                        bikeHolder.binding.statusView.setProgressColors(theme.getProgressColor(), theme.getProgressColor());
                    }
                }
                bikeHolder.binding.statusView.setMaxProgress(15);
                bikeHolder.binding.statusView.setProgress(bikeCountdown);
                ((FrameLayout.LayoutParams) bikeHolder.binding.divider.getLayoutParams()).leftMargin =
                        AppUtils.dpToPixelSize(16.0f, context);
                bikeHolder.binding.divider.requestLayout();
            } else if (type == 5) {
                MetroTrainViewHolder trainHolder = (MetroTrainViewHolder) holder;
                trainHolder.binding.directionLabel.setTextColor(theme.getPrimaryTextColor());
                trainHolder.binding.destination.setTextColor(theme.getPrimaryTextColor());
                trainHolder.binding.divider.setBackgroundColor(theme.getDividerColor());
                trainHolder.binding.icon.setVisibility(View.GONE);
                trainHolder.binding.countdownView.setProgress(metroCountdown);
                trainHolder.binding.countdownView.setMaxProgress(15);
                if (arrivals == null || arrivals.isEmpty()) {
                    trainHolder.binding.countdownView.setLabel("－", theme.getInactiveColor(),
                            AppUtils.spToPx(17.0f, context));
                    trainHolder.binding.countdownView.setRingColors(theme.getProgressColor(), theme.getProgressColor());
                    if (metroLoading) {
                        trainHolder.binding.directionLabel.setText(R.string.loading);
                    } else {
                        trainHolder.binding.directionLabel.setText(R.string.load_failed);
                    }
                    trainHolder.binding.lineBadge.setVisibility(View.GONE);
                    trainHolder.binding.branchBadge.setVisibility(View.GONE);
                    trainHolder.binding.destination.setVisibility(View.GONE);
                } else {
                    // Skips the header, plus the ad row for positions after 2. Position 1 is train
                    // 0 and position 3 is train 1 when an ad is shown.
                    TimetableEntry train = arrivals.get(i - 1 - (isBikeAdShown() && i >= 2 ? 1 : 0));
                    if (train.getTime().equals(getString(R.string.arriving))) {
                        trainHolder.binding.countdownView.setLabel(train.getTime(), theme.getAlertColor(),
                                AppUtils.spToPx(17.0f, context));
                        trainHolder.binding.countdownView.setRingColors(theme.getAlertColor(), theme.getAlertColor());
                    } else {
                        // A clock time such as "12:05" is shown with a smaller, colored separator
                        // and a final unit character.
                        if (train.getTime().contains(":")) {
                            String hour = train.getTime().split(":")[0];
                            String minute = train.getTime().split(":")[1];
                            Spannable spannable = new SpannableString(getString(R.string.metro_eta, hour, minute));
                            spannable.setSpan(new TextAppearanceSpan(null, 0,
                                            (int) Math.min(AppUtils.dpToPx(11.0f, context), AppUtils.spToPx(11.0f, context)),
                                            ColorStateList.valueOf(theme.getPositiveColor()), null),
                                    hour.length(), hour.length() + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new TextAppearanceSpan(null, 0,
                                            (int) Math.min(AppUtils.dpToPx(11.0f, context), AppUtils.spToPx(11.0f, context)),
                                            ColorStateList.valueOf(theme.getPositiveColor()), null),
                                    spannable.length() - 1, spannable.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            trainHolder.binding.countdownView.setLabel(spannable, theme.getPositiveColor(),
                                    AppUtils.spToPx(17.0f, context));
                        } else {
                            trainHolder.binding.countdownView.setLabel(train.getTime(), theme.getInactiveColor(),
                                    AppUtils.spToPx(17.0f, context));
                        }
                        trainHolder.binding.countdownView.setRingColors(theme.getProgressColor(), theme.getProgressColor());
                    }
                    trainHolder.binding.directionLabel.setText(R.string.metro_to);
                    if (MetroLookup.needsRoute(train.getOriginId(), train.getDestinationId())) {
                        trainHolder.binding.destination.setText(
                                getString(R.string.metro_station_with_route,
                                        LocaleUtils.isChinese() ? train.getDestination() : train.getDestinationEn(),
                                        LocaleUtils.isChinese() ? train.getRoute() : train.getRouteEn()));
                    } else {
                        trainHolder.binding.destination.setText(LocaleUtils.isChinese() ? train.getDestination() : train.getDestinationEn());
                    }
                    trainHolder.binding.destination.setVisibility(View.VISIBLE);
                    trainHolder.binding.lineBadge.setText(train.getLineCode());
                    if (MetroLookup.isLineCode(train.getLineCode())) {
                        trainHolder.binding.lineBadge.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8.0f, context),
                                train.getLineColor()));
                        trainHolder.binding.lineBadge.setTextColor(ResourceCompat.getColor(context,
                                MetroLookup.isLightColor(train.getLineColor()) ? R.color.black_text : R.color.white_text));
                    } else {
                        trainHolder.binding.lineBadge.setTextColor(theme.getPrimaryTextColor());
                        trainHolder.binding.lineBadge.setBackground(AppUtils.createRoundedStrokeDrawable(AppUtils.dpToPx(8.0f, context),
                                AppUtils.dpToPx(3.0f, context), train.getLineColor()));
                    }
                    trainHolder.binding.lineBadge.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(train.getBranchCode())) {
                        trainHolder.binding.branchBadge.setText(train.getBranchCode());
                        if (MetroLookup.isLineCode(train.getBranchCode())) {
                            trainHolder.binding.branchBadge.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8.0f, context),
                                    train.getBranchColor()));
                            trainHolder.binding.branchBadge.setTextColor(ResourceCompat.getColor(context,
                                    MetroLookup.isLightColor(train.getBranchColor()) ? R.color.black_text : R.color.white_text));
                        } else {
                            trainHolder.binding.branchBadge.setTextColor(theme.getPrimaryTextColor());
                            trainHolder.binding.branchBadge.setBackground(AppUtils.createRoundedStrokeDrawable(AppUtils.dpToPx(8.0f, context),
                                    AppUtils.dpToPx(3.0f, context), train.getBranchColor()));
                        }
                        trainHolder.binding.branchBadge.setVisibility(View.VISIBLE);
                    } else {
                        trainHolder.binding.branchBadge.setVisibility(View.GONE);
                    }
                }
            } else if (type == 1) {
                SectionViewHolder sectionHolder = (SectionViewHolder) holder;
                sectionHolder.binding.title.setTextColor(theme.getPrimaryTextColor());
                sectionHolder.binding.expandIcon.setColor(theme.getSecondaryTextColor());
                sectionHolder.binding.expandIcon.setBackgroundResource(theme.getBorderlessSelectableBackground());
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                // Header titles follow the same offsets as getItemViewType. The info header is
                // whatever header is left over.
                if (i == 0) {
                    sectionHolder.binding.title.setText(R.string.metro_eta_title);
                    sectionHolder.binding.expandIcon.setExpanded(expandedStates[4] ? 1 : 0, false);
                } else if (i == (expandedStates[4] ? metroListSize + 1 : 1) + (isBikeAdShown() ? 1 : 0)) {
                    sectionHolder.binding.title.setText(R.string.metro_timetable_last);
                    sectionHolder.binding.expandIcon.setExpanded(expandedStates[0] ? 1 : 0, false);
                } else if (i == (expandedStates[4] ?
                        metroListSize + 1 : 1) + (expandedStates[0] ?
                        timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0)) {
                    sectionHolder.binding.title.setText(R.string.metro_timetable_first);
                    sectionHolder.binding.expandIcon.setExpanded(expandedStates[1] ? 1 : 0, false);
                } else if (i == (expandedStates[4] ?
                        metroListSize + 1 : 1) + (expandedStates[0] ?
                        timetable.length + 1 : 1) +
                        (expandedStates[1] ? timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0)) {
                    sectionHolder.binding.title.setText(R.string.metro_nearby_bikes);
                    sectionHolder.binding.expandIcon.setExpanded(expandedStates[3] ? 1 : 0, false);
                } else {
                    sectionHolder.binding.title.setText(R.string.metro_info);
                    sectionHolder.binding.expandIcon.setExpanded(expandedStates[2] ? 1 : 0, false);
                }
                ((ConstraintLayout.LayoutParams) sectionHolder.binding.title.getLayoutParams()).topMargin =
                        AppUtils.dpToPixelSize((i == 0 ? 0 : 16), context);
                sectionHolder.binding.title.requestLayout();
            } else if (type == 6) {
                MetroAdViewHolder adHolder = (MetroAdViewHolder) holder;
                FixedNativeAdView adView = adHolder.binding.adView;
                RoundFrameLayout mediaView = adHolder.binding.mediaContainer;
                TextView titleView = adHolder.binding.headline;
                TextView priceView = adHolder.binding.body;
                ImageView iconView = adHolder.binding.icon;
                AdChoicesView choiceView = adHolder.binding.adChoices;
                adHolder.itemView.setBackgroundResource(theme.getSelectableBackground());
                adHolder.binding.icon.setBackgroundColor(theme.getPlaceholderColor());
                adHolder.binding.headline.setTextColor(theme.getPrimaryTextColor());
                adHolder.binding.body.setTextColor(theme.getHintColor());
                adHolder.binding.body.setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        AppUtils.getTintedDrawable(context, R.drawable.ic_keyboard_arrow_right_black_24dp,
                                theme.getSecondaryTextColor()),
                        null);
                adHolder.binding.advertiser.setTextColor(theme.getSecondaryTextColor());
                adHolder.binding.divider.setBackgroundColor(theme.getDividerColor());
                NativeAdHelper.bindNativeAd(nativeAd, adView, mediaView, titleView, null, priceView, iconView,
                        choiceView);
            }
        }

        @Override
        public int getItemViewType(int i) {
            int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
            int bikeListSize = bikeList == null || bikeList.isEmpty() ? 1 : bikeList.size();
            // Two -1 values mean no selection, and then every row is a search row (type 2).
            if (selectedStation[0] != -1 || selectedStation[1] != -1) {
                // The ad is checked first so that position 2 is never read as a train row.
                if (isBikeAdShown() && i == 2) {
                    return 6;
                } else if (i == 0 || i == (expandedStates[4] ?
                        metroListSize + 1 : 1) + (isBikeAdShown() ? 1 : 0)
                        || i == (expandedStates[4] ?
                        metroListSize + 1 : 1) + (expandedStates[0] ? timetable.length + 1 : 1) +
                        (isBikeAdShown() ? 1 : 0)
                        || i == (expandedStates[4] ? metroListSize + 1 : 1)
                        + (expandedStates[0] ? timetable.length + 1 : 1) +
                        (expandedStates[1] ? timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0) ||
                        i == getItemCount() - (expandedStates[2] ? 2 : 1)) {
                    return 1;
                } else if (expandedStates[3] && (expandedStates[4] ?
                        metroListSize + 1 : 1) +
                        (expandedStates[0] ? timetable.length + 1 : 1) +
                        (expandedStates[1] ? timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0) < i &&
                        i < (expandedStates[4] ?
                                metroListSize + 1 : 1) +
                                (expandedStates[0] ? timetable.length + 1 : 1) +
                                (expandedStates[1] ? timetable.length + 1 : 1) +
                                bikeListSize + 1 + (isBikeAdShown() ? 1 : 0)) {
                    return 4;
                } else if (i == getItemCount() - 1 && expandedStates[2]) {
                    return 3;
                } else if (i > 0 && i < (expandedStates[4] ? metroListSize : 0)
                        + 1 + (isBikeAdShown() ? 1 : 0)) {
                    return 5;
                } else {
                    return 0;
                }
            } else {
                return 2;
            }
        }

        @Override
        public int getItemCount() {
            if (selectedStation[0] != -1 || selectedStation[1] != -1) {
                // Count example: 3 trains, timetable length 2, 4 bikes, every section expanded, ad
                // shown. This gives 4 + (2*2 + 2) + 2 + 5 + 1 = 18.
                int metroCollapseCount = (expandedStates[0] ? 1 : 0) + (expandedStates[1] ? 1 : 0);
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                int bikeListSize = bikeList == null || bikeList.isEmpty() ? 1 : bikeList.size();
                int count = 0;
                count += expandedStates[4] ? metroListSize + 1 : 1; // Metro dynamic list (ETA)
                // When the timetable is empty, its two headers are left out too.
                count += timetable.length != 0 ? metroCollapseCount * timetable.length + 2 : 0; // Timetable headers and rows
                count += expandedStates[2] ? 2 : 1; // Info header and item
                if (expandedStates[3]) {
                    count += 1 + bikeListSize; // Bike header and bikes item
                } else {
                    count += 1;
                }
                count += isBikeAdShown() ? 1 : 0;
                return count;
            } else {
                if (TextUtils.isEmpty(searchText)) {
                    return searchHistory.size();
                } else {
                    return searchResults.size();
                }
            }
        }

        @Override
        public long getItemId(int i) {
            int type = getItemViewType(i);
            if (type == 2) {
                // Search item
                MetroPredictionModel item = TextUtils.isEmpty(searchText) ?
                        searchHistory.get(i) : searchResults.get(i);
                int pos1 = item.getPosition().get(0);
                int pos2 = item.getPosition().get(1);
                // A single position would map to two numbers if the station index went past 9999,
                // which would give two stations the same id.
                return pos1 * 10000 + pos2;
            } else if (type == 3) {
                // The fixed ids 0 to 5 and 87 are used only once each, and row ids start at 100.
                // Ranges: last-train rows 100, first-train rows 200, bike placeholder 300, bikes
                // 400, trains 500.
                return 5L;
            } else if (type == 6) {
                return 87L;
            } else if (type == 1) {
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                if (i == 0) { // Metro header
                    return 0L;
                } else if (i == (expandedStates[4] ? metroListSize + 1 : 1) + (isBikeAdShown() ? 1 : 0)) { // Last-train header
                    return 1L;
                } else if (i == (expandedStates[4] ? metroListSize + 1 : 1) + (expandedStates[0] ? timetable.length + 1 : 1) +
                        (isBikeAdShown() ? 1 : 0)) { // First-train header
                    return 2L;
                } else if (i == (expandedStates[4] ? metroListSize + 1 : 1) + (expandedStates[0] ? timetable.length + 1 : 1) +
                        (expandedStates[1] ? timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0)) { // Bike header
                    return 3L;
                } else {
                    return 4L;
                }
            } else if (type == 4) {
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                int bikeStart = (expandedStates[4] ? metroListSize + 1 : 1) +
                        (expandedStates[0] ? timetable.length + 1 : 1) + (expandedStates[1] ?
                        timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0); // Bike header
                if (bikeList == null || bikeList.isEmpty()) {
                    return i - bikeStart - 1 + 300;
                } else {
                    return i - bikeStart - 1 + 400;
                }
            } else if (type == 5) {
                int metroCount = 1 + (isBikeAdShown() && i >= 2 ? 1 : 0);
                return i - metroCount + 500;
            } else { // Timetable rows
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                int metroStart = 0;
                metroStart += expandedStates[4] ? metroListSize + 1 : 1; // Metro header and list
                metroStart += expandedStates[0] ? timetable.length + 1 : 1; // Last-train section
                metroStart += isBikeAdShown() ? 1 : 0; // Ad item
                if (i < metroStart) {
                    return i - (expandedStates[4] ? metroListSize + 1 : 1) - (isBikeAdShown() ? 1 : 0) + 100; // Last-train
                } else {
                    return i - metroStart + 200; // First-train
                }
            }
        }

        public class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final SectionItemBinding binding;

            public SectionViewHolder(View itemView) {
                super(itemView);
                binding = SectionItemBinding.bind(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * Toggles one section and inserts or removes exactly the rows that section adds to
             * getItemCount. The flag must change before the notify call, so the adapter already
             * reports the new count.
             */
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position == -1) {
                    return;
                }
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                boolean isExpand;
                if (position == 0) {
                    isExpand = !expandedStates[4];
                    expandedStates[4] = isExpand;
                    if (isExpand) {
                        // Toggling arrivals also adds or removes the ad row, because the ad is
                        // shown only while arrivals are expanded.
                        notifyItemRangeInserted(position + 1, metroListSize + (isBikeAdShown() ? 1 : 0));
                    } else {
                        notifyItemRangeRemoved(position + 1, metroListSize + (isBikeAdShown() ? 1 : 0));
                    }
                } else if (position == (expandedStates[4] ? metroListSize + 1 : 1) + (isBikeAdShown() ? 1 : 0)) {
                    isExpand = !expandedStates[0];
                    expandedStates[0] = isExpand;
                    if (isExpand) {
                        notifyItemRangeInserted(position + 1, timetable.length);
                    } else {
                        notifyItemRangeRemoved(position + 1, timetable.length);
                    }
                } else if (position == (expandedStates[4] ? metroListSize + 1 : 1) + (expandedStates[0] ?
                        timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0)) {
                    isExpand = !expandedStates[1];
                    expandedStates[1] = isExpand;
                    if (isExpand) {
                        notifyItemRangeInserted(position + 1, timetable.length);
                    } else {
                        notifyItemRangeRemoved(position + 1, timetable.length);
                    }
                } else if (position == (expandedStates[4] ? metroListSize + 1 : 1) + (expandedStates[0] ?
                        timetable.length + 1 : 1) + (expandedStates[1] ? timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0)) {
                    isExpand = !expandedStates[3];
                    expandedStates[3] = isExpand;
                    if (isExpand) {
                        if (bikeList == null || bikeList.isEmpty()) {
                            notifyItemInserted(position + 1);
                        } else {
                            notifyItemRangeInserted(position + 1, bikeList.size());
                        }
                    } else if (bikeList == null || bikeList.isEmpty()) {
                        notifyItemRemoved(position + 1);
                    } else {
                        notifyItemRangeRemoved(position + 1, bikeList.size());
                    }
                } else {
                    isExpand = !expandedStates[2];
                    expandedStates[2] = isExpand;
                    if (isExpand) {
                        notifyItemInserted(position + 1);
                    } else {
                        notifyItemRemoved(position + 1);
                    }
                }
                // Packs the flags back into the bit layout read by loadPreferences, where bit n
                // holds expandedStates[n].
                int state = (expandedStates[0] ? 1 : 0) + (expandedStates[1] ? 2 : 0) +
                        (expandedStates[2] ? 4 : 0) + (expandedStates[3] ? 8 : 0) +
                        (expandedStates[4] ? 16 : 0);
                PrefUtil.putInt(context, "pref_metro_expend_state_taipei", state);
                binding.expandIcon.setExpanded(isExpand ? 1 : 0, true);
            }
        }

        public class TimetableViewHolder extends RecyclerView.ViewHolder {
            public final TimetableItemBinding binding;

            public TimetableViewHolder(View itemView) {
                super(itemView);
                binding = TimetableItemBinding.bind(itemView);
            }
        }

        public class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnLongClickListener {
            public final SearchResultItemBinding binding;

            public SearchResultViewHolder(View itemView) {
                super(itemView);
                binding = SearchResultItemBinding.bind(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            /**
             * Moves the chosen station to the front of the history. The stored row is replaced by
             * a copy with area 0, and the list keeps at most 10 entries, deleting the oldest from
             * the database.
             */
            @Override
            public void onClick(View view) {
                int index = getAdapterPosition();
                if (index == -1) {
                    return;
                }
                MetroPredictionModel item;
                if (TextUtils.isEmpty(searchText)) {
                    item = searchHistory.get(getAdapterPosition());
                } else {
                    item = searchResults.get(getAdapterPosition());
                }
                AppUtils.hideKeyboard((Activity) context);
                searchHistory.remove(item);
                LitePal.deleteAll(MetroPredictionModel.class, "name = ?", item.getName());
                MetroPredictionModel copiedItem = new MetroPredictionModel();
                copiedItem.clone(item);
                copiedItem.setArea(0);
                copiedItem.save();
                searchHistory.add(0, copiedItem);
                if (searchHistory.size() > 10) {
                    // subList is a view of the list, so the rows are deleted from the database
                    // before removeAll changes the list behind it.
                    List<MetroPredictionModel> deleteItems = searchHistory.subList(10, searchHistory.size());
                    for (MetroPredictionModel deleteItem : deleteItems) {
                        deleteItem.delete();
                    }
                    searchHistory.removeAll(deleteItems);
                }
                MetroAdapter.this.notifyDataSetChanged();
                MetroBottomSheetFragment.this.binding.metroView.selectStation(item.getPosition().get(0),
                        item.getPosition().get(1), true, false);
            }

            @Override
            public boolean onLongClick(View view) {
                int position = getAdapterPosition();
                // Long-press deletes entries only from the history, not from live search results.
                if (position != -1 && position < getItemCount() && view == itemView
                        && TextUtils.isEmpty(searchText)) {
                    MetroPredictionModel item = searchHistory.get(getAdapterPosition());
                    new AlertDialogBuilder.Builder(context, theme.getDialogTheme())
                            .setTitle(R.string.settings_clear_history)
                            .setMessage(R.string.clear_single_history)
                            .setPositiveButton(R.string.remove,
                                    (dialogInterface, which) -> deleteHistoryItem(item, dialogInterface, which))
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                    return true;
                } else {
                    return false;
                }
            }

            private void deleteHistoryItem(MetroPredictionModel item, DialogInterface dialogInterface, int which) {
                item.delete();
                searchHistory.remove(item);
                notifyDataSetChanged();
                updateResultList(0);
            }
        }

        public class MetroInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final MetroInfoItemBinding binding;

            public MetroInfoViewHolder(View itemView) {
                super(itemView);
                binding = MetroInfoItemBinding.bind(itemView);
                binding.retryButton.setOnClickListener(this);
                binding.imageContainer.setOnClickListener(this);
                binding.exitMapButton.setOnClickListener(this);
                binding.stationInfoButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (getAdapterPosition() == -1) {
                    return;
                }
                if (view == binding.retryButton) {
                    binding.progressBar.post(() -> binding.progressBar.setVisibility(View.VISIBLE));
                    binding.errorText.post(() -> {
                        binding.errorText.setVisibility(View.GONE);
                        binding.retryButton.setVisibility(View.GONE);
                    });
                    loadStationImage();
                } else {
                    List<String> urls = new ArrayList<>();
                    if (view == binding.imageContainer) {
                        String key = MetroBottomSheetFragment.this.binding.metroView.
                                getStationCode(selectedStation[0], selectedStation[1]);
                        if (TextUtils.isEmpty(key)) {
                            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        urls.add(String.format(Locale.getDefault(), "https://i.imgur.com/%s.png",
                                key));
                    } else if (view == binding.exitMapButton) {
                        String[] codes = MetroBottomSheetFragment.this.binding.metroView.getLookupKey(selectedStation[0],
                                selectedStation[1]);
                        if (codes == null) {
                            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (String code : codes) {
                            urls.add(String.format(Locale.getDefault(), "https://i.imgur.com/%s.png",
                                    code));
                        }
                    } else {
                        String key = MetroBottomSheetFragment.this.binding.metroView.
                                getLookupValue(selectedStation[0], selectedStation[1]);
                        if (TextUtils.isEmpty(key)) {
                            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        urls.add(String.format(Locale.getDefault(), "https://i.imgur.com/%s.png",
                                key));
                    }
                    Intent photo = new Intent(context, PhotoActivity.class);
                    photo.putExtra("urls", new GsonHelper().toJson(urls));
                    context.startActivity(photo);
                }
            }

            /**
             * Shows a blurred thumbnail first. Once it loads, the full image is downloaded into
             * the file cache and faded in over the thumbnail.
             */
            public final void loadStationImage() {
                binding.errorText.post(() -> {
                    binding.errorText.setVisibility(View.GONE);
                    binding.retryButton.setVisibility(View.GONE);
                });
                binding.progressBar.post(() -> binding.progressBar.setVisibility(View.VISIBLE));
                String url = String.format(Locale.getDefault(),
                        "https://i.imgur.com/%st.png",
                        MetroBottomSheetFragment.this.binding.metroView.getStationCode(selectedStation[0], selectedStation[1]));
                long startTime = System.currentTimeMillis();
                ImageLoader.with(context.getApplicationContext())
                        .load(url)
                        .transition(CrossFadeTransitions.withCrossFade(new CrossFadeFactory.Builder().setCrossFadeEnabled(true).build()))
                        .transform(new BlurTransformation(100))
                        .diskCacheStrategy(CacheStrategy.ALL)
                        .listener(new ImageLoadListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable drawable, Object model, GlideTarget<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                                String wideUrl = String.format(Locale.getDefault(),
                                        "https://i.imgur.com/%s.png",
                                        MetroBottomSheetFragment.this.binding.metroView.getStationCode(selectedStation[0], selectedStation[1]));
                                binding.progressBar.post(() -> binding.progressBar.setVisibility(View.INVISIBLE));
                                binding.errorText.post(() -> {
                                    binding.errorText.setVisibility(View.GONE);
                                    binding.retryButton.setVisibility(View.GONE);
                                });
                                new Handler().post(() -> MetroInfoViewHolder.this.downloadImage(wideUrl, startTime));
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, GlideTarget<Drawable> glideTarget, boolean isFirstResource) {
                                if (isAdded()) {
                                    binding.progressBar.post(() -> binding.progressBar.setVisibility(View.INVISIBLE));
                                    binding.errorText.post(() -> {
                                        binding.errorText.setVisibility(View.VISIBLE);
                                        binding.retryButton.setVisibility(View.VISIBLE);
                                    });
                                }
                                return false;
                            }
                        })
                        .into(binding.previewImage);
            }

            public final void downloadImage(final String url, final long startTime) {
                ImageCache.download(context, "metro", url, new RequestCallback() {
                    @Override
                    public void onFailure() {
                        super.onFailure();
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (isAdded()) {
                                binding.previewImage.setImageDrawable(null);
                                binding.errorText.post(() -> {
                                    binding.errorText.setVisibility(View.VISIBLE);
                                    binding.retryButton.setVisibility(View.VISIBLE);
                                });
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        new Handler(Looper.getMainLooper()).post(() ->
                                ImageLoader.with(context.getApplicationContext())
                                        .loadFile(ImageCache.getFile(context, "metro", url))
                                        .listener(new ImageLoadListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, GlideTarget<Drawable> glideTarget, boolean isFirstResource) {
                                                if (isAdded()) {
                                                    binding.previewImage.setImageDrawable(null);
                                                    binding.errorText.post(() -> {
                                                        binding.errorText.setVisibility(View.VISIBLE);
                                                        binding.retryButton.setVisibility(View.VISIBLE);
                                                    });
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable drawable, Object model, GlideTarget<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                                                new Handler(Looper.getMainLooper()).post(() -> {
                                                    binding.errorText.post(() -> {
                                                        binding.errorText.setVisibility(View.GONE);
                                                        binding.retryButton.setVisibility(View.GONE);
                                                    });
                                                    // The fade-in starts at least 300 ms after loading
                                                    // began. For example, a download of 120 ms waits
                                                    // another 180 ms, and anything slower starts at
                                                    // once.
                                                    long duration = 300 - (System.currentTimeMillis() - startTime);
                                                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                                                    animator.setStartDelay(Math.max(duration, 0));
                                                    animator.setDuration(500);
                                                    animator.addUpdateListener(anim -> binding.stationImage.setAlpha((float)
                                                            anim.getAnimatedValue()));
                                                    animator.start();
                                                });
                                                return false;
                                            }
                                        })
                                        .into(binding.stationImage));
                    }
                });
            }

            /**
             * Uses the cached full image directly when there is one. If decoding it fails, it goes
             * through the thumbnail and download path instead.
             */
            public void showStationImage() {
                binding.errorText.post(() -> {
                    binding.errorText.setVisibility(View.GONE);
                    binding.retryButton.setVisibility(View.GONE);
                });
                binding.stationImage.setAlpha(0f);
                String url = String.format(Locale.getDefault(),
                        "https://i.imgur.com/%s.png",
                        MetroBottomSheetFragment.this.binding.metroView.getStationCode(selectedStation[0], selectedStation[1]));
                if (ImageCache.contains(context, "metro", url)) {
                    ImageLoader.with(context.getApplicationContext())
                            .loadFile(ImageCache.getFile(context, "metro", url))
                            .listener(new ImageLoadListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable drawable, Object model, GlideTarget<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        binding.progressBar.post(() -> {
                                            binding.progressBar.setVisibility(View.GONE);
                                        });
                                        binding.stationImage.post(() -> {
                                            binding.stationImage.setAlpha(1f);
                                        });
                                    });
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, GlideTarget<Drawable> glideTarget, boolean isFirstResource) {
                                    new Handler(Looper.getMainLooper()).post(() -> loadStationImage());
                                    return false;
                                }
                            })
                            .into(binding.stationImage);
                } else {
                    loadStationImage();
                }
            }
        }

        public class MetroTrainViewHolder extends RecyclerView.ViewHolder {
            public final MetroTrainItemBinding binding;

            public MetroTrainViewHolder(View itemView) {
                super(itemView);
                binding = MetroTrainItemBinding.bind(itemView);
            }
        }

        public class MetroAdViewHolder extends RecyclerView.ViewHolder {
            public final MetroAdItemBinding binding;

            public MetroAdViewHolder(@NonNull View itemView) {
                super(itemView);
                binding = MetroAdItemBinding.bind(itemView);
            }
        }

        public class BikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public final BikeItemBinding binding;

            public BikeViewHolder(@NonNull View itemView) {
                super(itemView);
                binding = BikeItemBinding.bind(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == -1 || selectedStation[0] == -1 || selectedStation[1] == -1 ||
                        bikeList == null || bikeList.isEmpty()) {
                    return;
                }
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                int bikeStart = (expandedStates[4] ? metroListSize + 1 : 1) +
                        (expandedStates[0] ?
                                timetable.length + 1 : 1) + (expandedStates[1] ? timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0); // Bike header
                // Converts the adapter position to a bike index using the same header offsets as
                // onBindViewHolder.
                int index = getAdapterPosition() - bikeStart - 1;
                BikeNearbyWidgetModel item = bikeList.get(index);
                Intent bike = new Intent(context, BikeActivity.class);
                bike.putExtra("area", item.getArea());
                bike.putExtra("stationId", item.getStationId());
                bike.putExtra("lat", item.getLatitude());
                bike.putExtra("lng", item.getLongitude());
                startActivity(bike);
            }

            @Override
            public boolean onLongClick(View v) {
                if (getAdapterPosition() == -1 || selectedStation[0] == -1 || selectedStation[1] == -1 || bikeList == null ||
                        bikeList.isEmpty()) {
                    return false;
                }
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                int bikeStart = (expandedStates[4] ? metroListSize + 1 : 1) +
                        (expandedStates[0] ? timetable.length + 1 : 1) + (expandedStates[1] ?
                        timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0); // Bike header
                int index = getAdapterPosition() - bikeStart - 1;
                BikeNearbyWidgetModel item = bikeList.get(index);
                // Coordinates of zero or below count as missing, and then no distance toast is
                // shown.
                if (item.getLatitude() <= 0 || item.getLongitude() <= 0) {
                    return false;
                }
                float[] lonlat = TaipeiMetroView.getStationLocation(selectedStation[0], selectedStation[1]);
                if (lonlat == null) {
                    return false;
                }
                LatLng exit = new LatLng(lonlat[0], lonlat[1]);
                LatLng end = new LatLng(item.getLatitude(), item.getLongitude());
                String distance = MetroLookup.getDistance(context, 1, exit, end);
                if (TextUtils.isEmpty(distance) || distance.equals("0")) {
                    return false;
                }
                String distanceSR = getString(R.string.metro_bike_near_exit, distance);
                Toast.makeText(context, distanceSR, Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
        }
    }
}
