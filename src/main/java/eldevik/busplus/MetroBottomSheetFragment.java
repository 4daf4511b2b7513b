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
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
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
 * Keeps all list state in public fields that the inner adapter and view holders read directly, so
 * any change to a field that affects row counts needs an adapter notification before the next
 * layout pass.
 */
public class MetroBottomSheetFragment extends BaseFragment2 {
    /**
     * Built once in onCreateView; later calls reuse it, so the map and list survive the view being
     * recreated.
     */
    public MetroFragmentBinding binding;
    /**
     * The bottom-sheet part of binding; BottomSheetBehavior is attached to its root in
     * setupTypeSelector.
     */
    public MetroSearchBinding layout;
    /**
     * Null until setupTypeSelector runs, which is why onLocationRequested checks it before use.
     */
    public BottomSheetBehavior<View> bottomSheet;
    /**
     * Theme currently applied to the views; onResume compares a fresh copy with equals and
     * re-themes only when it differs.
     */
    public ThemeHelper.ThemeStyle theme;
    /**
     * Set when onCreateView reuses an existing binding; onViewCreated then returns early because
     * the adapter, sheet and listeners are already set up.
     */
    public boolean inflated;
    /**
     * Start coordinates from the fragment arguments, 0 when absent. loadData(true, …) uses them
     * only when both are non-zero, so a real coordinate of exactly 0 counts as missing.
     */
    public double lat, lng;
    /**
     * Null when the search box is empty or only whitespace, otherwise the raw text. getItemCount,
     * onBindViewHolder, getItemId and the click handlers all test it to choose searchHistory or
     * searchResults, so it must change together with searchResults.
     */
    public String searchText;
    /**
     * Fold state per section: index 0 last-train timetable, 1 first-train timetable, 2 station
     * info, 3 nearby bikes, 4 live arrivals. Index k is stored as bit k of a preference mask (bit
     * values 1, 2, 4, 8, 16); the default mask 31 opens all five.
     */
    public final boolean[] expandedStates = {true, true, true, true, true};
    /**
     * Static rows for the selected station from metroView.loadTimetable. Each row holds the line
     * badge text at 0, a color string for Color.parseColor at 1, the Chinese and English direction
     * at 2 and 3, and times from 4 on. Its length sizes both timetable sections, so it starts
     * empty rather than null.
     */
    public String[][] timetable = new String[0][];
    /**
     * Nearby bike stations. Null means not loaded yet or the last request failed, empty means the
     * answer had none; both still take one placeholder row while the section is open.
     */
    public List<BikeNearbyWidgetModel> bikeList;
    /**
     * Live arrivals, with the same null/empty meaning as bikeList; a null or empty list is drawn
     * as one placeholder row, which is why every position formula uses a size of at least 1.
     */
    public List<TimetableEntry> arrivals;
    public MetroAdapter adapter;
    /**
     * {line, station} of the selected station, {-1, -1} for none. Each selection stores a new
     * array, and the network callbacks compare their snapshot by reference, so changing the array
     * in place would let stale answers through.
     */
    public int[] selectedStation = new int[]{-1, -1};
    /**
     * Past picks, newest at index 0; a pick in SearchResultViewHolder trims it to 10 entries
     * together with their database rows.
     */
    public List<MetroPredictionModel> searchHistory = new ArrayList<>();
    /**
     * Cleared and refilled from metroView.search on every text change; final, so the adapter reads
     * the same list object throughout.
     */
    public final List<MetroPredictionModel> searchResults = new ArrayList<>();
    /**
     * Created on first use by getMetroClient and shared by location requests and onPause, which
     * stops its updates.
     */
    public FusedLocationProviderClient metroClient;
    /**
     * Settings client created by getBikeClient and used only to ask the user to turn location on.
     */
    public SettingsClient bikeClient;
    /**
     * Set when an ad arrives; with expandedStates[4] it decides through isBikeAdShown whether the
     * extra row at position 2 exists.
     */
    public NativeAd nativeAd;
    /**
     * bikeLoading and metroLoading are true while a request is out, and the tick loops neither
     * count down nor send a request then. transitionsSet makes setupLayoutTransitions run once.
     * adRequested is set when loadAd really sends a request and cleared on failure, so the metro
     * tick retries.
     */
    public boolean bikeLoading = false, metroLoading = false, transitionsSet = false, adRequested = false;
    public final int maxSpan = 2;
    /**
     * Seconds left before the next bike request, set to 15 after every answer or early exit and
     * drawn as the ring on bike rows.
     */
    public int bikeCountdown = 0;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructed
     * the fragment.
     */
    public final Handler bikeHandler = new Handler();
    /**
     * One tick per second. Example: after an answer sets bikeCountdown to 15, fifteen ticks lower
     * it to 0, each redrawing the bike rows, and the fifteenth also calls loadBikes instead of
     * posting again; loadBikes posts the runnable again from its answer or early exit.
     */
    public final Runnable bikeRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop stops while the page is not resumed; onResume starts it again.
            if (!isResumed()) {
                return;
            }
            // Counting pauses while a request is out, so the ring holds its value until the answer
            // resets it.
            if (bikeCountdown > 0 && !bikeLoading) {
                bikeCountdown--;
                refreshBikeList();
            }
            // Either this run posts itself again or loadBikes takes over and posts from its
            // callback; with no station selected loadBikes posts nothing, so the loop ends.
            if (bikeCountdown == 0 && !bikeLoading) {
                loadBikes();
            } else {
                bikeHandler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Seconds left before the next arrivals request, reset to 15 by loadMetroTimetable and drawn
     * as the ring on each arrival row.
     */
    public int metroCountdown = 0;
    public final Handler metroHandler = new Handler();
    /**
     * Same countdown scheme as bikeRunnable, driving loadMetroTimetable, and each run also tries
     * to request the ad.
     */
    public final Runnable metroRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop stops while the page is not resumed; onResume starts it again.
            if (!isResumed()) {
                return;
            }
            if (metroCountdown > 0 && !metroLoading) {
                metroCountdown--;
                refreshMetroList();
            }
            if (metroCountdown == 0 && !metroLoading) {
                loadMetroTimetable();
            } else {
                metroHandler.postDelayed(this, 1000);
            }
            // loadAd sets adRequested only when ads are enabled and the metro tab is current, so
            // this keeps trying once a second until those hold and a request is out.
            if (!adRequested) {
                loadAd();
            }
        }
    };

    /**
     * Receives map events from metroView's listener and forwards the index to MainFragment only
     * when that is the parent; otherwise the event is dropped.
     */
    private void notifyParentTab(int index) {
        if (getParentFragment() instanceof MainFragment) {
            ((MainFragment) getParentFragment()).handleMetroEvent(index);
        }
    }

    /**
     * Applies a station picked on the map: syncs the fare buttons to the map's fare type, stores
     * the selection, fills the line badges and name, loads the timetable, restarts both refresh
     * loops from scratch and half-expands the sheet. It is called only from postMetroSelected.
     */
    private void showStation(int line, int station, String zh, String en) {
        // Fare type 0 activates the cost button; any other type activates the spend button with
        // the switch at type − 1, so type 2 selects switch index 1.
        if (binding.metroView.getType() == 0) {
            layout.viewCost.setActivated(true);
            layout.viewSpend.setActivated(false);
        } else {
            layout.viewCost.setActivated(false);
            layout.viewSpend.setActivated(true);
            layout.amazingSwitch.setSelection(binding.metroView.getType() - 1);
        }
        // Both branches store a fresh array, which makes in-flight callbacks of the previous
        // station drop their answers; the cost hint is shown only when there was no selection
        // before.
        if (selectedStation[0] != -1 && selectedStation[1] != -1) {
            selectedStation = new int[]{line, station};
        } else {
            selectedStation = new int[]{line, station};
            showCostHint();
        }
        // A station has one or two codes; colors lines up with texts by index, and the second
        // badge is shown only when there are two codes.
        String[] texts = TaipeiMetroView.getStationIds(line, station);
        int[] colors = TaipeiMetroView.getLineColors(line, station);
        layout.textViewLabel1.setVisibility(View.VISIBLE);
        layout.viewButtonContainer.setVisibility(View.VISIBLE);
        layout.textViewLabel1.setText(texts[0]);
        layout.textViewLabel1.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8.0f, context), colors[0]));
        // Black text on light line colors and white on dark ones, as judged by
        // MetroLookup.isLightColor.
        layout.textViewLabel1.setTextColor(ContextCompat.getColor(context, MetroLookup.isLightColor(colors[0]) ? R.color.black_text : R.color.white_text));
        if (texts.length == 2) {
            layout.textViewLabel2.setVisibility(View.VISIBLE);
            layout.textViewLabel2.setText(texts[1]);
            layout.textViewLabel2.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8.0f, context), colors[1]));
            layout.textViewLabel2.setTextColor(ContextCompat.getColor(context, MetroLookup.isLightColor(colors[1]) ? R.color.black_text : R.color.white_text));
        } else {
            layout.textViewLabel2.setVisibility(View.GONE);
        }
        layout.textViewStation.setText(LocaleUtils.isChinese() ? zh : en);
        // Remembers the Chinese name so restoreSavedStation can select the same station again
        // through findStation.
        PrefUtil.putString(context, "pref_metro_selection_taipei", zh);
        layout.imageViewClose.setVisibility(View.VISIBLE);
        layout.viewCost.setVisibility(View.VISIBLE);
        layout.viewSpend.setVisibility(View.VISIBLE);
        layout.textView.setVisibility(View.VISIBLE);
        // The switch is visible only in spend mode, matching the activation set at the top of this
        // method.
        layout.amazingSwitch.setVisibility(layout.viewCost.isActivated() ? View.GONE : View.VISIBLE);
        layout.viewStation.setVisibility(View.GONE);
        layout.viewContainerStation.setVisibility(View.VISIBLE);
        layout.space.setVisibility(View.VISIBLE);
        // Loaded before any notify, because getItemCount and every position formula use
        // timetable.length.
        timetable = binding.metroView.loadTimetable(line, station);
        // Drops pending bike ticks of the previous station and clears its list so rows show the
        // placeholder; posting with the countdown at 0 makes the first tick request at once.
        bikeHandler.removeCallbacksAndMessages(null);
        bikeList = null;
        bikeCountdown = 0;
        bikeLoading = false;
        bikeHandler.post(bikeRunnable);
        // The same reset and immediate restart for arrivals.
        metroHandler.removeCallbacksAndMessages(null);
        arrivals = null;
        metroCountdown = 0;
        metroLoading = false;
        metroHandler.post(metroRunnable);
        // One full refresh after both lists are cleared, since row counts may have changed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Half height leaves the map visible above the station panel.
        bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        // With a selection, loadData(false, false) only switches the panel from any empty message
        // to the list.
        loadData(false, false);
        // Transitions are installed here if no earlier path did it.
        if (!transitionsSet) {
            setupLayoutTransitions();
        }
        if (!adRequested) {
            loadAd();
        }
        // Brings the arrivals header into view for the new station.
        layout.recyclerView.scrollToPosition(0);
    }

    /**
     * Posts through a Handler on the current looper so showStation runs after the map's listener
     * call has returned.
     */
    private void postMetroSelected(int line, int id, String zh, String en) {
        new Handler().post(() -> showStation(line, id, zh, en));
    }

    /**
     * Called when the map is dragged, moving the sheet down to its peek height.
     */
    private void collapseSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Switches the fare mode to type 0; a tap on the already active button does nothing, so no
     * haptic or hint repeats.
     */
    private void onTaipeiMetroClick(View view) {
        if (layout.viewCost.isActivated()) {
            return;
        }
        layout.viewCost.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        layout.viewCost.setActivated(true);
        layout.viewSpend.setActivated(false);
        layout.amazingSwitch.setVisibility(View.GONE);
        binding.metroView.setType(0);
        // Persisted so setupTypeSelector restores the mode on the next view creation.
        PrefUtil.putInt(context, "pref_metro_type_taipei", binding.metroView.getType());
        showCostHint();
    }

    /**
     * Switches to spend mode with the fare type taken from the switch: index 0 gives type 1 and
     * index 1 gives type 2, the same mapping setMetroType uses.
     */
    private void onBikeTypeClick(View view) {
        if (layout.viewSpend.isActivated()) {
            return;
        }
        layout.viewSpend.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        layout.viewCost.setActivated(false);
        layout.viewSpend.setActivated(true);
        layout.amazingSwitch.setVisibility(View.VISIBLE);
        binding.metroView.setType(layout.amazingSwitch.getSelection() + 1);
        PrefUtil.putInt(context, "pref_metro_type_taipei", binding.metroView.getType());
        showCostHint();
    }

    /**
     * Called when the switch changes; stores index + 1 on the map and in preferences.
     */
    private void setMetroType(int type) {
        binding.metroView.setType(type + 1);
        PrefUtil.putInt(context, "pref_metro_type_taipei", type + 1);
    }

    /**
     * Clears the selection: hides the station header, tells the map to deselect, stops both loops
     * and clears their data, forgets the saved name and lets loadData show history or a permission
     * or location prompt.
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
        // Reset before loadData, which branches on whether a station is selected.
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
        // Removing the saved name keeps restoreSavedStation from selecting this station again.
        PrefUtil.putString(context, "pref_metro_selection_taipei", null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onLocationClick(View view) {
        requestLocationPermission();
    }

    /**
     * Given to NativeAdHelper as the retry action of the ad view.
     */
    private void onAdRetryClick(View view) {
        loadAd();
    }

    /**
     * Acts as a back button while enabled: hides the keyboard, drops to half height and clears the
     * query, which through the TextWatcher brings back the history list; then becomes a disabled
     * search icon again.
     */
    private void onSearchIconClick(View view) {
        AppUtils.hideKeyboard((Activity) context);
        bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        layout.editText.setText(null);
        if (layout.imageViewBack.isEnabled()) {
            layout.imageViewBack.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_search_black_24dp, theme.getElevationMax()));
            layout.imageViewBack.setEnabled(false);
        }
    }

    private void onClearTextClick(View view) {
        layout.editText.setText(null);
    }

    /**
     * On finger lift, expands the sheet fully for typing and turns the search icon into an enabled
     * back arrow. Returns false so the EditText still handles the touch and takes focus.
     */
    private boolean onSearchTouch(View view, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (!layout.imageViewBack.isEnabled()) {
                layout.imageViewBack.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_arrow_back_black_24dp, theme.getElevationMax()));
                layout.imageViewBack.setEnabled(true);
            }
        }
        return false;
    }

    /**
     * Consumes the IME search action, the search and enter keys (key codes 84 and 66) and any
     * action that arrives without a KeyEvent; it only hides the keyboard, since results already
     * update on every keystroke.
     */
    private boolean onSearchAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH && event != null && event.getKeyCode() != 84
                && event.getKeyCode() != 66) {
            return false;
        }
        AppUtils.hideKeyboard((Activity) context);
        return true;
    }

    /**
     * Only the coordinates travel in the arguments; loadPreferences reads them back with 0 as the
     * default.
     */
    public static MetroBottomSheetFragment newInstance(double lat, double lng) {
        Bundle args = new Bundle();
        MetroBottomSheetFragment fragment = new MetroBottomSheetFragment();
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the list once per view. Each EdgeEffect takes its glow color from theme when the
     * RecyclerView creates it.
     */
    public final void setupRecyclerView() {
        layout.recyclerView.setHasFixedSize(true);
        // New rows slide in over 500 ms; change animations are switched off below.
        layout.recyclerView.setItemAnimator(new DefaultItemAnimator());
        layout.recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
        adapter = new MetroAdapter();
        layout.recyclerView.setAdapter(adapter);
        // The cast assumes the animator set above is a SimpleItemAnimator. Change
        // animations are turned off so the once-a-second refreshes do not flash the rows.
        if (layout.recyclerView.getItemAnimator() != null) {
            layout.recyclerView.getItemAnimator().setAddDuration(500);
            ((SimpleItemAnimator) layout.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        layout.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(theme.getGradientColor0());
                return edgeEffect;
            }
        });
    }

    /**
     * Wires the search box: a touch expands the sheet, each text change recomputes searchText and
     * searchResults, and the back and clear icons act on the box.
     */
    public final void setupSearch() {
        layout.editText.setOnTouchListener((v, event) -> onSearchTouch(v, event));
        layout.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Results are rebuilt from scratch; blank or whitespace-only text maps to null so
                // the adapter shows history instead of results.
                searchResults.clear();
                if (TextUtils.isEmpty(s.toString().trim())) {
                    searchText = null;
                } else {
                    searchText = s.toString();
                    List<MetroPredictionModel> result = binding.metroView.search(searchText);
                    searchResults.addAll(result);
                }
                // The clear icon follows the raw text, so whitespace alone still shows it;
                // INVISIBLE keeps its space so the field does not shift.
                layout.imageViewClear.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
                if (adapter != null) adapter.notifyDataSetChanged();
                // Chooses between the list and the 'no history' or 'no result' message after the
                // adapter has its new counts.
                updateResultList(0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        layout.editText.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        layout.imageViewBack.setOnClickListener(view -> onSearchIconClick(view));
        // Starts disabled; enabled means the icon currently shows the back arrow.
        layout.imageViewBack.setEnabled(false);
        layout.imageViewClear.setOnClickListener(view -> onClearTextClick(view));
    }

    /**
     * Colors every static view from theme; runs on first view creation and again from onResume
     * when the theme changed. List rows get their colors at bind time instead.
     */
    public final void applyTheme() {
        binding.getRoot().setBackgroundColor(theme.isWhiteTheme() ? theme.getPrimaryDarkAlt() : theme.getPrimaryDark());
        layout.textView.setTextColor(theme.getGradientColor0());
        // Vertical fade from the sheet background to fully transparent, used as the shadow under
        // the search bar.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{theme.getPrimaryDarkAlt(),
                AppUtils.withAlpha(theme.getPrimaryDarkAlt(), 0)});
        gradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        layout.viewShadow.setBackground(gradient);
        layout.getRoot().setBackgroundColor(theme.getPrimaryDarkAlt());
        layout.viewSearch.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4.0f, context),
                theme.getRippleOverlayAlt()));
        layout.textViewStation.setTextColor(theme.getWindowBackground());
        layout.imageViewClose.setImageDrawable(AppUtils.createStateDrawable(context,
                R.drawable.ic_cancel_black_24dp, theme.getDividerOverlay(), theme.getWindowBackground()));
        layout.viewStation.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4.0f, context), theme.getRippleOverlay()));
        layout.imageViewBack.setBackgroundResource(theme.getSelectableBgBorderless());
        layout.imageViewBack.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_search_black_24dp,
                theme.getElevationMax()));
        layout.imageViewClear.setBackgroundResource(theme.getSelectableBgBorderless());
        layout.imageViewClear.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_clear_black_24dp,
                theme.getDividerOverlay()));
        layout.editText.setHintTextColor(theme.getElevationMax());
        layout.editText.setTextColor(theme.getWindowBackground());
        // getTextCursorDrawable exists from API 29; the version check guards the call and the
        // catch keeps a missing method from stopping the rest of the theming.
        try {
            Drawable cursorDrawable = null;
            if (AppUtils.isApiLevelAtLeast(29)) {
                cursorDrawable = layout.editText.getTextCursorDrawable();
            }
            if (cursorDrawable != null) {
                cursorDrawable.setTint(theme.getGradientColor0());
            }
        } catch (NoSuchMethodError ignored) {
        }
        layout.imageViewEmpty.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_search_black_24dp,
                theme.getElevationMax()));
        layout.textViewEmpty.setTextColor(theme.getElevationMax());
        layout.buttonEmpty.setTextColor(theme.getGradientColor0());
        layout.buttonEmpty.setBackgroundTintList(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 25)));
        layout.buttonEmpty.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
        binding.costHint.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(50.0f, context), theme.getAccentColorDeep()));
        binding.costHint.setTextColor(ContextCompat.getColor(context, theme.isWhiteTheme() ? R.color.white_text : R.color.black_text));
    }

    /**
     * Installs animated layout changes on the sheet containers, setting transitionsSet first so
     * callers can test the flag. setAnimateParentHierarchy(false) keeps each animation inside its
     * container instead of also animating the parents.
     */
    public final void setupLayoutTransitions() {
        transitionsSet = true;
        LayoutTransition layoutTransition1 = new LayoutTransition();
        layoutTransition1.setAnimateParentHierarchy(false);
        layout.viewContainer.setLayoutTransition(layoutTransition1);
        LayoutTransition layoutTransition2 = new LayoutTransition();
        layoutTransition2.setAnimateParentHierarchy(false);
        layout.viewSearchContainer.setLayoutTransition(layoutTransition2);
        LayoutTransition layoutTransition3 = new LayoutTransition();
        layoutTransition3.setAnimateParentHierarchy(false);
        layout.viewContainerStation.setLayoutTransition(layoutTransition3);
        // The button row animates only children that appear; disappearing children and the moves
        // they cause happen at once.
        LayoutTransition layoutTransition4 = new LayoutTransition();
        layoutTransition4.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition4.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        layoutTransition4.disableTransitionType(LayoutTransition.CHANGING);
        layoutTransition4.disableTransitionType(LayoutTransition.DISAPPEARING);
        layoutTransition4.setAnimateParentHierarchy(false);
        layout.viewButtonContainer.setLayoutTransition(layoutTransition4);
    }

    /**
     * Flashes the fare-mode hint: fades in over 500 ms, then out over 500 ms after a 2000 ms
     * pause. Does nothing without a selection; the text depends on which fare button is active.
     */
    public void showCostHint() {
        if (selectedStation[0] != -1 && selectedStation[1] != -1) {
            if (layout.viewSpend.isActivated()) {
                binding.costHint.setText(getString(R.string.metro_spend_hint));
            } else {
                binding.costHint.setText(getString(R.string.metro_cost_hint));
            }
            // Cancels a running flash so repeated calls restart it rather than stacking.
            binding.costHint.animate().cancel();
            // View.animate() hands back the same animator each time, so the start delay left by
            // the fade-out is reset to 0 here and the fade-out clears the listener; otherwise its
            // end would start another fade-out after every run.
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
     * Sets the panel below the search bar from a state code: -1 no station near the position, -2
     * location permission missing, -3 location switched off, 0 the list or an empty-result
     * message.
     */
    public final void updateResultList(int type) {
        if (type == -1) { // No result
            // A saved station takes priority; its selection reaches showStation through the map
            // listener, so nothing else is shown now.
            if (restoreSavedStation()) {
                return;
            }
            // With history to show, falls back to the normal state.
            if (searchHistory.size() > 0) {
                updateResultList(0);
            } else {
                // Message only, without icon or button, with 8 dp above and below.
                layout.imageViewEmpty.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.textViewEmpty.getLayoutParams();
                params.topMargin = params.bottomMargin = AppUtils.dpToPixelSize(8.0f, context);
                layout.textViewEmpty.requestLayout();
                layout.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148.0f, context));
                layout.buttonEmpty.setVisibility(View.GONE);
                layout.textViewEmpty.setText(R.string.metro_station_not_found);
                layout.viewEmpty.setVisibility(View.VISIBLE);
                layout.recyclerView.setVisibility(View.GONE);
            }
        } else if (type == -2) { // No permission
            layout.imageViewEmpty.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.textViewEmpty.getLayoutParams();
            params.topMargin = AppUtils.dpToPixelSize(8.0f, context);
            params.bottomMargin = 0;
            layout.textViewEmpty.requestLayout();
            layout.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148.0f, context));
            layout.buttonEmpty.setVisibility(View.VISIBLE);
            layout.textViewEmpty.setText(R.string.metro_empty);
            layout.buttonEmpty.setText(R.string.metro_no_permission_cta);
            layout.viewEmpty.setVisibility(View.VISIBLE);
            layout.recyclerView.setVisibility(View.GONE);
        } else if (type == -3) { // Gps not open
            layout.imageViewEmpty.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.textViewEmpty.getLayoutParams();
            params.topMargin = AppUtils.dpToPixelSize(8.0f, context);
            params.bottomMargin = 0;
            layout.textViewEmpty.requestLayout();
            layout.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148.0f, context));
            layout.buttonEmpty.setVisibility(View.VISIBLE);
            layout.textViewEmpty.setText(R.string.metro_empty);
            layout.buttonEmpty.setText(R.string.metro_no_gps_cta);
            layout.viewEmpty.setVisibility(View.VISIBLE);
            layout.recyclerView.setVisibility(View.GONE);
        } else if (type == 0) {
            // The empty view appears only when nothing is selected and the list in use is empty:
            // no query and no history, or a query with no matches. Example: a query with 3 matches
            // shows the list; a query with none shows the message with the query filled in.
            if (selectedStation[0] == -1 && selectedStation[1] == -1 && (
                    (TextUtils.isEmpty(searchText) && searchHistory.size() == 0) ||
                            (!TextUtils.isEmpty(searchText) && searchResults.size() == 0))) {
                layout.imageViewEmpty.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.textViewEmpty.getLayoutParams();
                params.topMargin = AppUtils.dpToPixelSize(4.0f, context);
                params.bottomMargin = AppUtils.dpToPixelSize(8.0f, context);
                layout.textViewEmpty.requestLayout();
                layout.textViewEmpty.setText(TextUtils.isEmpty(searchText) ? getString(R.string.metro_no_history) :
                        getString(R.string.metro_search_no_result, searchText));
                layout.buttonEmpty.setVisibility(View.GONE);
                layout.recyclerView.setVisibility(View.GONE);
                layout.viewEmpty.setVisibility(View.VISIBLE);
                layout.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148.0f, context));
            } else {
                layout.viewEmpty.setVisibility(View.GONE);
                layout.viewSearchContainer.setMinimumHeight(0);
                layout.recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ensures permission, then enabled location, then asks for a position. Request code 400
     * returns through onRequestPermissionsResult and 402 through onActivityResult; the callbacks
     * here fetch directly when the helper reports success.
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
                LocationHelper.requestEnableLocation(this, getBikeClient(), 402, new RequestCallback() {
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
     * Decides the first panel and whether to locate the user. useLocation lets the argument
     * coordinates pick the station; useSaved lets a stored name or a location fetch pick one. On a
     * fresh start onViewCreated passes true, true; after a restore only useSaved is true, and
     * showStation and the reset pass false, false.
     */
    public final void loadData(boolean useLocation, boolean useSaved) {
        // setLocation calls back here with useLocation false when no station matches, so this
        // cannot loop.
        if (useLocation && lat != 0 && lng != 0) {
            setLocation(lat, lng);
            return;
        }
        // A query or a selection already decides the list, so the location state is not checked.
        if (!TextUtils.isEmpty(searchText) || (selectedStation[0] > -1 && selectedStation[1] > -1)) {
            updateResultList(0);
            // Restoring happens after the list update; the restored selection arrives later
            // through the map listener.
            if (useSaved) {
                restoreSavedStation();
            }
            if (!transitionsSet) setupLayoutTransitions();
        } else {
            // Without permission a saved station stands in if one exists; otherwise the permission
            // prompt appears.
            if (!LocationHelper.hasLocationPermission(context)) {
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
                // Permission and location are both available: show the list and, when useSaved,
                // find the nearest station from a fresh position.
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
     * Selects the station whose Chinese name showStation saved. Returns false for a missing or
     * empty name or one findStation no longer knows; on true, showStation follows through the map
     * listener.
     */
    public final boolean restoreSavedStation() {
        String name = PrefUtil.getString(context, "pref_metro_selection_taipei", null);
        if (!TextUtils.isEmpty(name)) {
            int[] station = TaipeiMetroView.findStation(name);
            if (station[0] != -1 && station[1] != -1) {
                binding.metroView.selectStation(station[0], station[1], false, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Created on first use and cached for the fragment's lifetime.
     */
    public final FusedLocationProviderClient getMetroClient() {
        if (metroClient == null) {
            metroClient = LocationServices.getFusedLocationProviderClient(context);
        }
        return metroClient;
    }

    /**
     * Requests a position; on success the nearest station is selected on the map, or the -1 panel
     * is shown when none matches. Failure only shows a toast.
     */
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

                // Drops results that arrive after the fragment left its activity, since the
                // binding and resources are used below.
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
     * Fetches live arrivals for the selected station. If either id lookup fails it retries in 15
     * seconds; otherwise the request's callback sets the countdown to 15, reposts metroRunnable
     * and redraws. Without a selection nothing is posted and the loop stops.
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
            // Set before the redraw below so the placeholder row reads 'loading'.
            metroLoading = true;
            // Only an open section with no rows yet needs its placeholder redrawn.
            if ((arrivals == null || arrivals.isEmpty()) && expandedStates[4] && adapter != null) {
                refreshMetroList();
            }
            // The display code can hold line breaks; they are removed before it is sent with the
            // two API ids.
            String code = record[0].replace("\n", "");
            record = TaipeiMetroView.getApiIds(selectedStation[0], selectedStation[1]);
            if (record == null) {
                metroCountdown = 15;
                metroLoading = false;
                metroHandler.postDelayed(metroRunnable, 1000);
                return;
            }
            // An answer for a station no longer selected is dropped on the main thread, as the new
            // selection runs its own countdown.
            int[] station = selectedStation;
            TrainApi.fetchMetroArrivals(context, record[0], record[1], code, new MetroArrivalCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    // Failures after a reset are ignored; otherwise the main thread restarts the
                    // countdown and redraws, and the placeholder then reads 'load failed' if no
                    // arrivals were kept.
                    if (selectedStation[0] != -1 && selectedStation[1] != -1) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (station != selectedStation) {
                                return;
                            }
                            metroCountdown = 15;
                            metroLoading = false;
                            metroHandler.postDelayed(metroRunnable, 1000);
                            refreshMetroList();
                        });
                    }
                }

                @Override
                public void onSuccess(List<TimetableEntry> timetables) {
                    super.onSuccess(timetables);

                    if (selectedStation[0] != -1 && selectedStation[1] != -1 && isAdded()) {
                        // firstLoad means the row count goes from the single placeholder to a real
                        // list, which needs a full refresh instead of a range change.
                        boolean firstLoad = !timetables.isEmpty() && (arrivals == null || arrivals.isEmpty());
                        if (!firstLoad) {
                            // Lock arriving item
                            for (TimetableEntry target : timetables) {
                                // A new 'arriving' entry keeps the previous time for the same
                                // destination when that time contains ':' and does not start with
                                // '00' or '01'. Example: previous '03:10', new 'arriving' → the
                                // row keeps '03:10'; previous '00:40' → it shows 'arriving'. This
                                // runs on the callback's thread and reads arrivals there.
                                if (target.getTime().equals(getString(R.string.arriving))) {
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
                        // State changes are applied on the main thread, where the adapter reads
                        // them.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // Dropped when the fragment is gone or another station was picked
                            // meanwhile; the new selection runs its own loop.
                            if (!isAdded() || station != selectedStation) {
                                return;
                            }
                            arrivals = timetables;
                            metroCountdown = 15;
                            metroLoading = false;
                            metroHandler.postDelayed(metroRunnable, 1000);
                            // A first non-empty answer refreshes everything; later answers rebind
                            // the arrival rows in place so the list does not jump.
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
     * Fetches bike stations near the selected station's coordinates, passing 3 and 300 to
     * TrainApi.fetchNearbyBikes, with the same countdown, placeholder and staleness rules as
     * loadMetroTimetable.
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
            // As with the arrivals, an answer for a station no longer selected is dropped.
            int[] station = selectedStation;
            TrainApi.fetchNearbyBikes(context, loc[0], loc[1], 3, 300, new BikeNearbyCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    if (selectedStation[0] != -1 && selectedStation[1] != -1) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (station != selectedStation) {
                                return;
                            }
                            bikeCountdown = 15;
                            bikeLoading = false;
                            bikeHandler.postDelayed(bikeRunnable, 1000);
                            refreshBikeList();
                        });
                    }
                }

                @Override
                public void onSuccess(List<BikeNearbyWidgetModel> news) {
                    super.onSuccess(news);

                    if (selectedStation[0] != -1 && selectedStation[1] != -1) {
                        // Computed on the callback's thread from the list current at that moment;
                        // see firstLoad in loadMetroTimetable.
                        boolean firstLoad = !news.isEmpty() && (bikeList == null || bikeList.isEmpty());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (station != selectedStation) {
                                return;
                            }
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

    /**
     * Created on first use and cached; passed to LocationHelper when asking to turn location on.
     */
    public final SettingsClient getBikeClient() {
        if (bikeClient == null) {
            bikeClient = LocationServices.getSettingsClient(context);
        }
        return bikeClient;
    }

    /**
     * The ad row exists only while arrivals are open; it sits at position 2, right after the first
     * arrival row, and every position formula adds one for it.
     */
    public final boolean isBikeAdShown() {
        return NativeAdHelper.shouldShowAd(context, nativeAd) && expandedStates[4];
    }

    @Override
    public void onLocationRequested(boolean viewCreated) {
        if (bottomSheet != null) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }
        requestLocationPermission();
    }

    /**
     * Reads saved state in onCreate, before any view exists: history from LitePal, fold flags from
     * the preference mask and the start coordinates from the arguments.
     */
    public final void loadPreferences() {
        // History rows are saved with area 0. Position and ids are worked out again from the
        // station name on each load, and names that no longer match a station are left out.
        searchHistory = LitePal.where("area = 0")
                .find(MetroPredictionModel.class);
        // Iterates a copy so entries can be removed from searchHistory inside the loop.
        for (MetroPredictionModel model : new ArrayList<>(searchHistory)) {
            int[] position = TaipeiMetroView.findStation(model.getName());
            // Position and ids are cleared first, so each model holds only what the current map
            // data gives.
            model.getPosition().clear();
            model.getIds().clear();
            if (position[0] != -1 && position[1] != -1) {
                model.getPosition().add(position[0]);
                model.getPosition().add(position[1]);
                model.getIds().addAll(Arrays.asList(
                        TaipeiMetroView.getStationIds(position[0], position[1])));
            } else {
                // A name no longer on the map is left out, as its row has no station to pick.
                searchHistory.remove(model);
            }
        }
        // Reversed so the last row the query returns comes first; SearchResultViewHolder.onClick
        // inserts new picks at index 0.
        Collections.reverse(searchHistory);
        // Bit k of the mask feeds expandedStates[k]. Example: 27 (binary 11011) opens sections 0,
        // 1, 3 and 4 and folds 2, the station info.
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

        if (requestCode == 401) {
            if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                updateResultList(0);
                fetchCurrentLocation();
            } else {
                Toast.makeText(context, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 402) {
            // Location may still be off if the user backed out; only then the toast is shown.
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
        LocationHelper.stopLocationUpdates(getMetroClient());
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 400) {
            PermissionHelper.handleResult(permissions, grantResults, (BaseActivity2) context, new PermissionCallback() {
                @Override
                public void onShowRationale() {
                    super.onShowRationale();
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
                    // The panel is switched to the list before locating, so the permission prompt
                    // disappears at once.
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
            layout.viewCost.refreshTheme();
            layout.viewSpend.refreshTheme();
            layout.amazingSwitch.refreshTheme();
            binding.metroView.loadFareTable();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        showCostHint();
        // The refresh loops of a selected station start again unless a load is on the way,
        // whose answer starts its own.
        if (selectedStation[0] != -1 && selectedStation[1] != -1) {
            if (!bikeLoading) {
                // removeCallbacks first, so the loop does not run as two chains ticking twice a
                // second.
                bikeHandler.removeCallbacks(bikeRunnable);
                bikeHandler.post(bikeRunnable);
            }
            if (!metroLoading) {
                metroHandler.removeCallbacks(metroRunnable);
                metroHandler.post(metroRunnable);
            }
        }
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
        loadData(savedInstanceState == null, true);
    }

    /**
     * Selects the station nearest the given coordinates and keeps them in lat and lng. With no
     * match it falls back to loadData(false, true), whose permission and location branches then
     * run.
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
     * Rebinds only the bike rows so their countdown ring moves. Example: arrivals open with 3
     * trains, both timetables open with 2 rows each and the ad shown: header = (3+1) + (2+1) +
     * (2+1) + 1 = 11, so bikes start at 12.
     */
    public final void refreshBikeList() {
        if (expandedStates[3]) {
            int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
            // Position of the nearby bikes header
            int expandPosition = (expandedStates[4] ? metroListSize + 1 : 1) +
                    (expandedStates[0] ? timetable.length + 1 : 1) +
                    (expandedStates[1] ? timetable.length + 1 : 1) +
                    (isBikeAdShown() ? 1 : 0);
            // A null or empty list has one placeholder row right after the header.
            if (bikeList == null || bikeList.isEmpty()) {
                if (adapter != null) adapter.notifyItemChanged(expandPosition + 1);
            } else {
                if (adapter != null)
                    adapter.notifyItemRangeChanged(expandPosition + 1, bikeList.size());
            }
        }
    }

    /**
     * Rebinds arrival rows, which start at position 1. With the ad at 2, the first arrival is
     * rebound alone and the rest from 3: 4 trains rebind rows 1 and 3 to 5; without the ad, rows 1
     * to 4.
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

    /**
     * Connects the fare switch, the map's listeners and the bottom sheet. Called once per view
     * from onViewCreated, before loadData.
     */
    public final void setupTypeSelector() {
        layout.amazingSwitch.setLabels(new String[]{getString(R.string.metro_ticket),
                getString(R.string.metro_ticket_heart_card)});
        // Restores the fare type saved by the buttons or the switch, 0 when none was saved.
        binding.metroView.setType(PrefUtil.getInt(context, "pref_metro_type_taipei", 0));
        binding.metroView.setMetroListener(this::notifyParentTab);
        bottomSheet = BottomSheetBehavior.from(layout.getRoot());
        // Estimates the space below the bars: screen height minus status, action and tab bars and
        // another 56 dp. The half-expanded ratio is 160 dp of that, e.g. 640 dp left gives 0.25.
        float screenHeight = AppUtils.getScreenHeight(context) - AppUtils.getStatusBarHeight(context) -
                AppUtils.getActionBarHeight(context) - AppUtils.getTabHeight(context);
        screenHeight -= AppUtils.dpToPx(56, context);
        // setHalfExpandedRatio rejects ratios outside the open range 0 to 1, as on a very short
        // screen; 0.28 is used then.
        try {
            bottomSheet.setHalfExpandedRatio(AppUtils.dpToPx(160.0f, context) / screenHeight);
        } catch (Exception ignored) {
            bottomSheet.setHalfExpandedRatio(0.28f);
        }
        // When collapsed, 64 dp of the sheet stays visible.
        bottomSheet.setPeekHeight(AppUtils.dpToPixelSize(64.0f, context));
        // The half-expanded state is used only when fitToContents is false.
        bottomSheet.setFitToContents(false);
        bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        // After the first layout the ratio is recomputed from the map's real height; the listener
        // removes itself so this runs once. A height of 0 gives an infinite ratio, which falls
        // back to 0.28.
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
        // Map selections reach showStation through postMetroSelected.
        binding.metroView.setOnMetroSelectedListener((line, station, zh, en) -> postMetroSelected(line, station, zh, en));
        binding.metroView.setOnDragListener(() -> collapseSheet());
        // At half or collapsed height the keyboard goes away and the icon follows the text: back
        // arrow while a query remains, search icon when empty.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    AppUtils.hideKeyboard((Activity) context);
                    layout.editText.clearFocus();
                    if (TextUtils.isEmpty(layout.editText.getText()) && layout.imageViewBack.isEnabled()) {
                        layout.imageViewBack.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_search_black_24dp, theme.getElevationMax()));
                        layout.imageViewBack.setEnabled(false);
                    } else if (!TextUtils.isEmpty(layout.editText.getText()) && !layout.imageViewBack.isEnabled()) {
                        layout.imageViewBack.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_arrow_back_black_24dp, theme.getElevationMax()));
                        layout.imageViewBack.setEnabled(true);
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        layout.viewCost.setOnClickListener(view -> onTaipeiMetroClick(view));
        layout.viewSpend.setOnClickListener(view -> onBikeTypeClick(view));
        layout.amazingSwitch.setOnChangedListener(index -> setMetroType(index));
        layout.imageViewClose.setOnClickListener(view -> onResetClick(view));
    }

    /**
     * The empty-state button serves both the permission prompt and the location-off prompt.
     */
    public final void setupBikeButton() {
        layout.buttonEmpty.setOnClickListener(view -> onLocationClick(view));
    }

    /**
     * Requests a native ad only when ads are enabled and this fragment is either not inside
     * MainFragment or on its current page. adRequested is set before any callback so ticks do not
     * send a second request; failure clears it and the next tick retries.
     */
    public final void loadAd() {
        if (NativeAdHelper.isAdEnabled(context) && (!(getParentFragment() instanceof MainFragment)
                || ((MainFragment) getParentFragment()).getCurrentPage() == MainFragment.tabOrder.indexOf(0))) {
            adRequested = true;
            NativeAdHelper.loadNativeAd(context, "ca-app-pub-0000000000000000/0000000000",
                    view -> onAdRetryClick(view), new NativeAdCallback() {
                        @Override
                        public void onAdFailed(AdLoadError adError) {
                            adRequested = false;
                        }

                        @Override
                        public void onAdLoaded(NativeAd ad) {
                            // Ads that arrive after the fragment left its activity are ignored.
                            if (!isAdded()) return;
                            nativeAd = ad;
                            // A full refresh, because the new ad adds a row while arrivals are
                            // open.
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Two modes. Without a selection each row is a history or search entry (type 2). With one,
     * rows run: arrivals header at 0, arrivals or one placeholder (5), optional ad at 2 (6),
     * last-train header and rows (1, 0), first-train header and rows, bikes header and rows or one
     * placeholder (4), info header and item (3). A folded section keeps only its header.
     */
    public class MetroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public MetroAdapter() {
            // Ids come from getItemId, which gives each row kind its own number band.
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
                // Same choice as getItemCount, so positions index the list in use.
                boolean isHistory = TextUtils.isEmpty(searchText);
                MetroPredictionModel item = isHistory ? searchHistory.get(i) : searchResults.get(i);
                SearchResultViewHolder searchHolder = (SearchResultViewHolder) holder;
                searchHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                searchHolder.binding.nameText.setTextColor(theme.getWindowBackground());
                searchHolder.binding.subtitleText.setTextColor(theme.getElevationMax());
                searchHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                if (isHistory) {
                    searchHolder.binding.clockIcon.setImageDrawable(AppUtils.getTintedDrawable(context,
                            R.drawable.ic_access_time_black_16dp, theme.getElevationMax()));
                    searchHolder.binding.clockIcon.setVisibility(View.VISIBLE);
                } else {
                    searchHolder.binding.clockIcon.setVisibility(View.GONE);
                }
                searchHolder.binding.nameText.setText(LocaleUtils.isChinese() ? item.getName() : item.getNameEn());
                // Subtitle: the station's codes with line breaks removed, joined by ' / ', then '
                // ・ ' and the name in the other language; e.g. codes A1 and B2 in Chinese mode
                // give 'A1 / B2 ・ ' followed by the English name.
                StringBuilder idString = new StringBuilder();
                for (String id : item.getIds()) {
                    if (!TextUtils.isEmpty(idString.toString())) {
                        idString.append(" / ");
                    }
                    idString.append(id.replace("\n", ""));
                }
                searchHolder.binding.subtitleText.setText(idString.append(" ・ ")
                        .append(LocaleUtils.isChinese() ? item.getNameEn() : item.getName()).toString());
            } else if (type == 0) {
                TimetableViewHolder timetableHolder = (TimetableViewHolder) holder;
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                String[] entry;
                // True for rows of the last-train section, which lies before the first-train
                // header. Example: arrivals open with 2 trains, 3 timetable rows, no ad:
                // last-train header 3 and rows 4–6, first-train header 7 and rows 8–10; rows 5 and
                // 9 both map to timetable[1].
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
                timetableHolder.binding.labelText.setTextColor(theme.getWindowBackground());
                // entry[1] must be a color string that Color.parseColor accepts.
                int bgColor = Color.parseColor(entry[1]);
                timetableHolder.binding.lineBadge.setBackgroundColor(bgColor);
                timetableHolder.binding.lineBadge.setTextColor(ContextCompat.getColor(context, R.color.white_text));
                timetableHolder.binding.directionText.setTextColor(theme.getWindowBackground());
                timetableHolder.binding.timesText.setTextColor(theme.getWindowBackground());
                timetableHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                timetableHolder.binding.lineBadge.setText(entry[0]);
                timetableHolder.binding.directionText.setText(entry[(LocaleUtils.isChinese() ? 2 : 3)]);
                SpannableStringBuilder spb = new SpannableStringBuilder();
                // Times from entry[4] on are split in half: last-train rows show the second half
                // and bold their final time, first-train rows show the first half and bold their
                // first time. Example: 8 fields give times at 4–7; first-train shows 4–5,
                // last-train 6–7.
                int start = !displayFirst ? 4 : (entry.length - 4) / 2 + 4;
                int count = !displayFirst ? (entry.length - 4) / 2 + 4 : entry.length;
                for (int index = start; index < count; index++) {
                    spb.append(entry[index]);
                    if (!displayFirst && index == start) {
                        spb.setSpan(new TypefaceSpan("sans-serif-medium"), 0, entry[index].length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (index != count - 1) {
                        // Times are separated by a full-width space.
                        spb.append("　");
                    } else if (displayFirst) {
                        spb.setSpan(new TypefaceSpan("sans-serif-medium"), spb.length() - entry[index].length(),
                                spb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                timetableHolder.binding.timesText.setText(spb);
            } else if (type == 3) {
                MetroInfoViewHolder infoHolder = (MetroInfoViewHolder) holder;
                infoHolder.binding.imageViewProgressive.setBackgroundColor(theme.getPrimaryDark());
                infoHolder.binding.textViewProvider.setTextColor(theme.getElevationMax());
                infoHolder.binding.textViewEmpty.setTextColor(theme.getDividerOverlay());
                infoHolder.binding.buttonEmpty.setBackgroundColor(AppUtils.withAlpha(theme.getGradientColor0(), 25));
                infoHolder.binding.buttonEmpty.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
                infoHolder.binding.buttonEmpty.setTextColor(theme.getGradientColor0());
                Drawable drawable = infoHolder.binding.progressBar.getIndeterminateDrawable();
                DrawableCompat.setTint(drawable, theme.getGradientColor0());
                infoHolder.binding.textViewWc.setTextColor(theme.getWindowBackground());
                infoHolder.binding.textViewWc.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_wc, theme.getGradientColor0()),
                        null, null, null);
                infoHolder.binding.textViewWcContent.setTextColor(theme.getWindowBackground());
                infoHolder.binding.viewDivider1.setBackgroundColor(theme.getSurfaceAlt());
                infoHolder.binding.textViewInfo.setTextColor(theme.getWindowBackground());
                infoHolder.binding.textViewInfo.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_metro_help, theme.getGradientColor0()),
                        null, null, null);
                infoHolder.binding.textViewInfoContent.setTextColor(theme.getWindowBackground());
                infoHolder.binding.viewDivider2.setBackgroundColor(theme.getSurfaceAlt());
                infoHolder.binding.textViewBike.setTextColor(theme.getWindowBackground());
                infoHolder.binding.textViewBike.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_bike_pass, theme.getGradientColor0()),
                        null, null, null);
                infoHolder.binding.textViewBikeContent.setTextColor(theme.getWindowBackground());
                infoHolder.binding.viewDivider3.setBackgroundColor(theme.getSurfaceAlt());
                infoHolder.binding.textViewStationInfo.setTextColor(theme.getWindowBackground());
                infoHolder.binding.textViewStationInfo.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_station_info, theme.getGradientColor0()),
                        null, null, null);
                infoHolder.binding.buttonStationLocation.setBackgroundColor(AppUtils.withAlpha(theme.getGradientColor0(), 25));
                infoHolder.binding.buttonStationLocation.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
                infoHolder.binding.buttonStationLocation.setTextColor(theme.getGradientColor0());
                infoHolder.binding.textViewStationLocation.setTextColor(theme.getWindowBackground());
                infoHolder.binding.textViewStationLocation.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_station_map, theme.getGradientColor0()),
                        null, null, null);
                infoHolder.binding.buttonStationInfo.setBackgroundColor(AppUtils.withAlpha(theme.getGradientColor0(), 25));
                infoHolder.binding.buttonStationInfo.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
                infoHolder.binding.buttonStationInfo.setTextColor(theme.getGradientColor0());
                // Loads the station photo on every bind, from cache when possible.
                infoHolder.showStationImage();
                // getExitInfo fills the three content fields in order 0, 1, 2: the WC, info and
                // bike rows.
                String[] exits = binding.metroView.getExitInfo(selectedStation[0], selectedStation[1]);
                infoHolder.binding.textViewWcContent.setText(exits[0]);
                infoHolder.binding.textViewInfoContent.setText(exits[1]);
                infoHolder.binding.textViewBikeContent.setText(exits[2]);
            } else if (type == 4) {
                BikeViewHolder bikeHolder = (BikeViewHolder) holder;
                bikeHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                bikeHolder.binding.availableBikesText.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_directions_bike_grey_16dp, theme.getDividerOverlay()),
                        null, null, null);
                bikeHolder.binding.availableBikesText.setTextColor(theme.getDividerOverlay());
                bikeHolder.binding.emptySpacesText.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_local_parking_grey_16dp, theme.getDividerOverlay()),
                        null, null, null);
                bikeHolder.binding.emptySpacesText.setTextColor(theme.getDividerOverlay());
                // Both counters take the smaller of the two text sizes so they match.
                float textSize = Math.min(bikeHolder.binding.availableBikesText.getTextSize(), bikeHolder.binding.emptySpacesText.getTextSize());
                bikeHolder.binding.availableBikesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                bikeHolder.binding.emptySpacesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                bikeHolder.binding.areaText.setTextColor(theme.getDividerOverlay());
                bikeHolder.binding.stationNameText.setTextColor(theme.getWindowBackground());
                bikeHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                // Placeholder row: 'loading' while a request is out, 'load failed' when the list
                // is null, otherwise the 'no bikes nearby' text.
                if (bikeList == null || bikeList.isEmpty()) {
                    bikeHolder.binding.areaText.setText(null);
                    if (bikeLoading) {
                        bikeHolder.binding.stationNameText.setText(R.string.loading);
                    } else if (bikeList == null) {
                        bikeHolder.binding.stationNameText.setText(R.string.load_failed);
                    } else {
                        bikeHolder.binding.stationNameText.setText(R.string.metro_nearby_bike_empty);
                    }
                    bikeHolder.binding.availableBikesText.setText("-");
                    bikeHolder.binding.emptySpacesText.setText("-");
                    bikeHolder.binding.statusView.setText("－");
                    bikeHolder.binding.statusView.setTextColor(theme.getDisabledText());
                    bikeHolder.binding.statusView.setColors(theme.getPrimaryTone(), theme.getPrimaryTone());
                } else {
                    int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                    int start = (expandedStates[4] ?
                            metroListSize + 1 : 1) + (expandedStates[0] ?
                            timetable.length + 1 : 1) + (expandedStates[1] ?
                            timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0);
                    // start is the bikes header position, so the first bike row maps to index 0.
                    BikeNearbyWidgetModel model = bikeList.get(i - start - 1);
                    bikeHolder.binding.areaText.setText(BikeAreaFormatter.format(model.getArea(), model.isV2()));
                    bikeHolder.binding.stationNameText.setText(LocaleUtils.isChinese() || TextUtils.isEmpty(model.getNameEn()) ?
                            model.getNameZh() : model.getNameEn());
                    bikeHolder.binding.availableBikesText.setText(String.format(Locale.getDefault(), "%d", model.getAvailableBikes()));
                    bikeHolder.binding.emptySpacesText.setText(String.format(Locale.getDefault(), "%d", model.getEmptySpaces()));
                    // Status code: 4 when inactive; when active, 1 with bikes and free spaces, 3
                    // with bikes but no space, 2 with spaces but no bikes, -1 with neither, which
                    // shows a dash. Example: active, 0 bikes, 5 spaces → 2, the 'none' text in the
                    // disabled-icon color.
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
                    bikeHolder.binding.statusView.setTextColor(type1 == 1 ? theme.getAccentRed() : type1 == 2 ? theme.getIconDisabled() :
                            type1 == 3 ? theme.getGradientColor0() : theme.getDisabledText());
                    if (type1 == 2) {
                        bikeHolder.binding.statusView.setColors(theme.getIconDisabled(), theme.getIconDisabled());
                    } else if (type1 == 3) {
                        bikeHolder.binding.statusView.setColors(theme.getGradientColor0(), theme.getGradientColor0());
                    } else {
                        bikeHolder.binding.statusView.setColors(theme.getPrimaryTone(), theme.getPrimaryTone());
                    }
                }
                // The ring shows the seconds left before the next bike request, out of 15.
                bikeHolder.binding.statusView.setMaxProgress(15);
                bikeHolder.binding.statusView.setProgress(bikeCountdown);
                ((FrameLayout.LayoutParams) bikeHolder.binding.divider.getLayoutParams()).leftMargin =
                        AppUtils.dpToPixelSize(16.0f, context);
                bikeHolder.binding.divider.requestLayout();
            } else if (type == 5) {
                MetroTrainViewHolder trainHolder = (MetroTrainViewHolder) holder;
                trainHolder.binding.directionText.setTextColor(theme.getWindowBackground());
                trainHolder.binding.destinationText.setTextColor(theme.getWindowBackground());
                trainHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                trainHolder.binding.iconView.setVisibility(View.GONE);
                // Every arrival row shows the shared countdown as its ring.
                trainHolder.binding.countdownView.setProgress(metroCountdown);
                trainHolder.binding.countdownView.setMaxProgress(15);
                // Placeholder row: dash label, 'loading' or 'load failed' text, and no badges or
                // destination.
                if (arrivals == null || arrivals.isEmpty()) {
                    trainHolder.binding.countdownView.setLabel("－", theme.getDisabledText(),
                            AppUtils.spToPx(17.0f, context));
                    trainHolder.binding.countdownView.setColors(theme.getPrimaryTone(), theme.getPrimaryTone());
                    if (metroLoading) {
                        trainHolder.binding.directionText.setText(R.string.loading);
                    } else {
                        trainHolder.binding.directionText.setText(R.string.load_failed);
                    }
                    trainHolder.binding.lineLabel.setVisibility(View.GONE);
                    trainHolder.binding.secondLineLabel.setVisibility(View.GONE);
                    trainHolder.binding.destinationText.setVisibility(View.GONE);
                } else {
                    // Row 1 is the first arrival; with the ad at 2, later rows shift by one, so
                    // row 3 maps to arrivals[1].
                    TimetableEntry train = arrivals.get(i - 1 - (isBikeAdShown() && i >= 2 ? 1 : 0));
                    // 'Arriving' gets its own label and ring colors.
                    if (train.getTime().equals(getString(R.string.arriving))) {
                        trainHolder.binding.countdownView.setLabel(train.getTime(), theme.getIconDisabled(),
                                AppUtils.spToPx(17.0f, context));
                        trainHolder.binding.countdownView.setColors(theme.getIconDisabled(), theme.getIconDisabled());
                    } else {
                        // A clock time is split at ':' and formatted with metro_eta; the character
                        // right after the hour and the last character are shrunk to 11 (the
                        // smaller of dp and sp) and tinted. This relies on the resource string
                        // placing exactly one character in each of those spots.
                        if (train.getTime().contains(":")) {
                            String hour = train.getTime().split(":")[0];
                            String minute = train.getTime().split(":")[1];
                            Spannable spannable = new SpannableString(getString(R.string.metro_eta, hour, minute));
                            spannable.setSpan(new TextAppearanceSpan(null, 0,
                                            (int) Math.min(AppUtils.dpToPx(11.0f, context), AppUtils.spToPx(11.0f, context)),
                                            ColorStateList.valueOf(theme.getAccentRed()), null),
                                    hour.length(), hour.length() + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new TextAppearanceSpan(null, 0,
                                            (int) Math.min(AppUtils.dpToPx(11.0f, context), AppUtils.spToPx(11.0f, context)),
                                            ColorStateList.valueOf(theme.getAccentRed()), null),
                                    spannable.length() - 1, spannable.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            trainHolder.binding.countdownView.setLabel(spannable, theme.getAccentRed(),
                                    AppUtils.spToPx(17.0f, context));
                        } else {
                            // Any other text without ':' is shown as-is in the disabled color.
                            trainHolder.binding.countdownView.setLabel(train.getTime(), theme.getDisabledText(),
                                    AppUtils.spToPx(17.0f, context));
                        }
                        trainHolder.binding.countdownView.setColors(theme.getPrimaryTone(), theme.getPrimaryTone());
                    }
                    trainHolder.binding.directionText.setText(R.string.metro_to);
                    // Some origin and destination pairs also show the route, as decided by
                    // MetroLookup.needsRoute.
                    if (MetroLookup.needsRoute(train.getOriginId(), train.getDestinationId())) {
                        trainHolder.binding.destinationText.setText(
                                getString(R.string.metro_station_with_route,
                                        LocaleUtils.isChinese() ? train.getDestination() : train.getDestinationEn(),
                                        LocaleUtils.isChinese() ? train.getRoute() : train.getRouteEn()));
                    } else {
                        trainHolder.binding.destinationText.setText(LocaleUtils.isChinese() ? train.getDestination() : train.getDestinationEn());
                    }
                    trainHolder.binding.destinationText.setVisibility(View.VISIBLE);
                    trainHolder.binding.lineLabel.setText(train.getLineCode());
                    // Known line codes get a filled badge with readable text; other codes get a 3
                    // dp outline in the line color.
                    if (MetroLookup.isLineCode(train.getLineCode())) {
                        trainHolder.binding.lineLabel.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8.0f, context),
                                train.getLineColor()));
                        trainHolder.binding.lineLabel.setTextColor(ContextCompat.getColor(context,
                                MetroLookup.isLightColor(train.getLineColor()) ? R.color.black_text : R.color.white_text));
                    } else {
                        trainHolder.binding.lineLabel.setTextColor(theme.getWindowBackground());
                        trainHolder.binding.lineLabel.setBackground(AppUtils.createRoundedStrokeDrawable(AppUtils.dpToPx(8.0f, context),
                                AppUtils.dpToPx(3.0f, context), train.getLineColor()));
                    }
                    trainHolder.binding.lineLabel.setVisibility(View.VISIBLE);
                    // A second badge appears only when a branch code is present, styled the same
                    // way.
                    if (!TextUtils.isEmpty(train.getBranchCode())) {
                        trainHolder.binding.secondLineLabel.setText(train.getBranchCode());
                        if (MetroLookup.isLineCode(train.getBranchCode())) {
                            trainHolder.binding.secondLineLabel.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8.0f, context),
                                    train.getBranchColor()));
                            trainHolder.binding.secondLineLabel.setTextColor(ContextCompat.getColor(context,
                                    MetroLookup.isLightColor(train.getBranchColor()) ? R.color.black_text : R.color.white_text));
                        } else {
                            trainHolder.binding.secondLineLabel.setTextColor(theme.getWindowBackground());
                            trainHolder.binding.secondLineLabel.setBackground(AppUtils.createRoundedStrokeDrawable(AppUtils.dpToPx(8.0f, context),
                                    AppUtils.dpToPx(3.0f, context), train.getBranchColor()));
                        }
                        trainHolder.binding.secondLineLabel.setVisibility(View.VISIBLE);
                    } else {
                        trainHolder.binding.secondLineLabel.setVisibility(View.GONE);
                    }
                }
            } else if (type == 1) {
                // Title and arrow state follow the header's position, using the same formulas as
                // getItemViewType; any header not matched is the station info header.
                SectionViewHolder sectionHolder = (SectionViewHolder) holder;
                sectionHolder.binding.titleText.setTextColor(theme.getWindowBackground());
                sectionHolder.binding.expandArrow.setColor(theme.getDividerOverlay());
                sectionHolder.binding.expandArrow.setBackgroundResource(theme.getSelectableBgBorderless());
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                if (i == 0) {
                    sectionHolder.binding.titleText.setText(R.string.metro_eta_title);
                    sectionHolder.binding.expandArrow.setState(expandedStates[4] ? 1 : 0, false);
                } else if (i == (expandedStates[4] ? metroListSize + 1 : 1) + (isBikeAdShown() ? 1 : 0)) {
                    sectionHolder.binding.titleText.setText(R.string.metro_timetable_last);
                    sectionHolder.binding.expandArrow.setState(expandedStates[0] ? 1 : 0, false);
                } else if (i == (expandedStates[4] ?
                        metroListSize + 1 : 1) + (expandedStates[0] ?
                        timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0)) {
                    sectionHolder.binding.titleText.setText(R.string.metro_timetable_first);
                    sectionHolder.binding.expandArrow.setState(expandedStates[1] ? 1 : 0, false);
                } else if (i == (expandedStates[4] ?
                        metroListSize + 1 : 1) + (expandedStates[0] ?
                        timetable.length + 1 : 1) +
                        (expandedStates[1] ? timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0)) {
                    sectionHolder.binding.titleText.setText(R.string.metro_nearby_bikes);
                    sectionHolder.binding.expandArrow.setState(expandedStates[3] ? 1 : 0, false);
                } else {
                    sectionHolder.binding.titleText.setText(R.string.metro_info);
                    sectionHolder.binding.expandArrow.setState(expandedStates[2] ? 1 : 0, false);
                }
                ((ConstraintLayout.LayoutParams) sectionHolder.binding.titleText.getLayoutParams()).topMargin =
                        AppUtils.dpToPixelSize((i == 0 ? 0 : 16), context);
                // The first header has no top margin, the others 16 dp.
                sectionHolder.binding.titleText.requestLayout();
            } else if (type == 6) {
                MetroAdViewHolder adHolder = (MetroAdViewHolder) holder;
                FixedNativeAdView adView = adHolder.binding.adView;
                RoundFrameLayout mediaView = adHolder.binding.mediaLayout;
                TextView titleView = adHolder.binding.titleText;
                TextView priceView = adHolder.binding.callToAction;
                ImageView iconView = adHolder.binding.iconView;
                AdChoicesView choiceView = adHolder.binding.adChoices;
                adHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                adHolder.binding.iconView.setBackgroundColor(theme.getRippleOverlay());
                adHolder.binding.titleText.setTextColor(theme.getWindowBackground());
                adHolder.binding.callToAction.setTextColor(theme.getElevationMax());
                adHolder.binding.callToAction.setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        AppUtils.getTintedDrawable(context, R.drawable.ic_keyboard_arrow_right_black_24dp,
                                theme.getDividerOverlay()),
                        null);
                adHolder.binding.adLabel.setTextColor(theme.getDividerOverlay());
                adHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                // Ad content is bound by NativeAdHelper; only colors are set here.
                NativeAdHelper.bindNativeAd(nativeAd, adView, mediaView, titleView, null, priceView, iconView,
                        choiceView);
            }
        }

        @Override
        public int getItemViewType(int i) {
            int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
            int bikeListSize = bikeList == null || bikeList.isEmpty() ? 1 : bikeList.size();
            // Sectioned rows are used when either index is set; search mode needs both at -1.
            if (selectedStation[0] != -1 || selectedStation[1] != -1) {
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
                    // The info header sits one before the end while the info item is open, at the
                    // end otherwise.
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
                    // Bike rows lie strictly between the bikes header and header + bikeListSize +
                    // 1.
                    return 4;
                } else if (i == getItemCount() - 1 && expandedStates[2]) {
                    // The info item is last and exists only while its section is open.
                    return 3;
                } else if (i > 0 && i < (expandedStates[4] ? metroListSize : 0)
                        + 1 + (isBikeAdShown() ? 1 : 0)) {
                    // Arrival rows run from 1 through the last train or the placeholder, stretched
                    // by one for the ad.
                    return 5;
                } else {
                    // Anything left is a timetable row.
                    return 0;
                }
            } else {
                return 2;
            }
        }

        @Override
        public int getItemCount() {
            if (selectedStation[0] != -1 || selectedStation[1] != -1) {
                // Number of open timetable sections, each adding timetable.length rows.
                int metroCollapseCount = (expandedStates[0] ? 1 : 0) + (expandedStates[1] ? 1 : 0);
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                int bikeListSize = bikeList == null || bikeList.isEmpty() ? 1 : bikeList.size();
                int count = 0;
                count += expandedStates[4] ? metroListSize + 1 : 1; // Metro dynamic list (ETA)
                // The two headers stay when the timetable is empty, as the header positions assume.
                count += metroCollapseCount * timetable.length + 2; // Timetable headers and rows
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
                return pos1 * 10000 + pos2;
            } else if (type == 3) {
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
                // The ad row is skipped: with the ad, rows 1 and 3 give 500 and 501.
                int metroCount = 1 + (isBikeAdShown() && i >= 2 ? 1 : 0);
                return i - metroCount + 500;
            } else { // Timetable rows
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                int metroStart = 0;
                metroStart += expandedStates[4] ? metroListSize + 1 : 1; // Metro header and list
                metroStart += expandedStates[0] ? timetable.length + 1 : 1; // Last-train section
                metroStart += isBikeAdShown() ? 1 : 0; // Ad item
                if (i < metroStart) {
                    // Offset within the last-train section: its first row gives 101.
                    return i - (expandedStates[4] ? metroListSize + 1 : 1) - (isBikeAdShown() ? 1 : 0) + 100; // Last-train
                } else {
                    // metroStart is the first-train header, so its first row gives 201.
                    return i - metroStart + 200; // First-train
                }
            }
        }

        /**
         * A header row that folds or opens its section on tap and stores the new fold mask.
         */
        public class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ItemMetroSectionBinding binding;

            public SectionViewHolder(View itemView) {
                super(itemView);
                binding = ItemMetroSectionBinding.bind(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // -1 means the row is no longer in the adapter, so the tap is ignored.
                int position = getAdapterPosition();
                if (position == -1) {
                    return;
                }
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                boolean isExpand;
                // Each branch flips its flag before notifying, so formulas such as isBikeAdShown()
                // already see the new state.
                if (position == 0) {
                    isExpand = !expandedStates[4];
                    expandedStates[4] = isExpand;
                    if (isExpand) {
                        // Toggling arrivals also adds or removes the ad row, because the ad is
                        // shown only while arrivals are expanded; folded, isBikeAdShown() is
                        // already false, so the removal asks whether the ad was shown.
                        notifyItemRangeInserted(position + 1, metroListSize + (isBikeAdShown() ? 1 : 0));
                    } else {
                        notifyItemRangeRemoved(position + 1, metroListSize + (NativeAdHelper.shouldShowAd(context, nativeAd) ? 1 : 0));
                    }
                } else if (position == (expandedStates[4] ? metroListSize + 1 : 1) + (isBikeAdShown() ? 1 : 0)) {
                    isExpand = !expandedStates[0];
                    expandedStates[0] = isExpand;
                    if (isExpand) {
                        // Opening inserts the timetable rows right after this header; folding
                        // removes the same number.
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
                        // The bike section inserts or removes one placeholder or every bike row,
                        // matching what getItemCount counts.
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
                    // The info section has one row.
                    isExpand = !expandedStates[2];
                    expandedStates[2] = isExpand;
                    if (isExpand) {
                        notifyItemInserted(position + 1);
                    } else {
                        notifyItemRemoved(position + 1);
                    }
                }
                // Mask with bit k set for each open section k; e.g. all open except bikes gives 1
                // + 2 + 4 + 16 = 23.
                int state = (expandedStates[0] ? 1 : 0) + (expandedStates[1] ? 2 : 0) +
                        (expandedStates[2] ? 4 : 0) + (expandedStates[3] ? 8 : 0) +
                        (expandedStates[4] ? 16 : 0);
                PrefUtil.putInt(context, "pref_metro_expend_state_taipei", state);
                // Animated arrow change; onBindViewHolder uses the non-animated form.
                binding.expandArrow.setState(isExpand ? 1 : 0, true);
            }
        }

        public class TimetableViewHolder extends RecyclerView.ViewHolder {
            public final ItemMetroTimetableBinding binding;

            public TimetableViewHolder(View itemView) {
                super(itemView);
                binding = ItemMetroTimetableBinding.bind(itemView);
            }
        }

        /**
         * A history or search row: a tap selects the station and moves it to the front of history;
         * a long press on a history row offers deletion.
         */
        public class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnLongClickListener {
            public final ItemMetroSearchResultBinding binding;

            public SearchResultViewHolder(View itemView) {
                super(itemView);
                binding = ItemMetroSearchResultBinding.bind(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Ignored when the row is no longer in the adapter.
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
                // The entry leaves the list and every stored row with the same name is deleted, so
                // each name keeps a single row.
                searchHistory.remove(item);
                LitePal.deleteAll(MetroPredictionModel.class, "name = ?", item.getName());
                // A fresh copy is saved with area 0, the value loadPreferences queries, and placed
                // first in history.
                MetroPredictionModel copiedItem = new MetroPredictionModel();
                copiedItem.clone(item);
                copiedItem.setArea(0);
                copiedItem.save();
                searchHistory.add(0, copiedItem);
                // Keeps 10 entries: the tail sublist is deleted from the database, then removed
                // from the list. Example: 11 entries → the one at index 10 goes.
                if (searchHistory.size() > 10) {
                    List<MetroPredictionModel> deleteItems = searchHistory.subList(10, searchHistory.size());
                    for (MetroPredictionModel deleteItem : deleteItems) {
                        deleteItem.delete();
                    }
                    searchHistory.removeAll(deleteItems);
                }
                // Full refresh because the list order changed.
                MetroAdapter.this.notifyDataSetChanged();
                // The map selection uses the position stored on the tapped item.
                MetroBottomSheetFragment.this.binding.metroView.selectStation(item.getPosition().get(0),
                        item.getPosition().get(1), true, false);
            }

            @Override
            public boolean onLongClick(View view) {
                int position = getAdapterPosition();
                // Only history rows, shown when the query is empty, can be deleted; the bounds
                // check skips a row that has moved.
                if (position != -1 && position < getItemCount() && view == itemView
                        && TextUtils.isEmpty(searchText)) {
                    MetroPredictionModel item = searchHistory.get(getAdapterPosition());
                    new AlertDialog.Builder(context, theme.getAlertDialogStyle())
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

            /**
             * Deletes the stored row and the list entry, then refreshes; updateResultList(0) shows
             * 'no history' when it was the last one.
             */
            private void deleteHistoryItem(MetroPredictionModel item, DialogInterface dialogInterface, int which) {
                item.delete();
                searchHistory.remove(item);
                notifyDataSetChanged();
                updateResultList(0);
            }
        }

        /**
         * The station info item: a photo with a retry button and buttons that open station images
         * in PhotoActivity.
         */
        public class MetroInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final StationDetailBinding binding;

            public MetroInfoViewHolder(View itemView) {
                super(itemView);
                binding = StationDetailBinding.bind(itemView);
                binding.buttonEmpty.setOnClickListener(this);
                binding.viewClickArea.setOnClickListener(this);
                binding.buttonStationLocation.setOnClickListener(this);
                binding.buttonStationInfo.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (getAdapterPosition() == -1) {
                    return;
                }
                // Retry shows the progress bar and hides the message before loading the photo
                // again.
                if (view == binding.buttonEmpty) {
                    binding.progressBar.post(() -> binding.progressBar.setVisibility(View.VISIBLE));
                    binding.textViewEmpty.post(() -> {
                        binding.textViewEmpty.setVisibility(View.GONE);
                        binding.buttonEmpty.setVisibility(View.GONE);
                    });
                    loadStationImage();
                } else {
                    // The other buttons build a list of image URLs from codes of the selected
                    // station and pass it as JSON to PhotoActivity. A missing code shows an error
                    // toast and opens nothing.
                    List<String> urls = new ArrayList<>();
                    if (view == binding.viewClickArea) {
                        String key = MetroBottomSheetFragment.this.binding.metroView.
                                getStationCode(selectedStation[0], selectedStation[1]);
                        if (TextUtils.isEmpty(key)) {
                            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        urls.add(ServerUrl.of(String.format(Locale.getDefault(), "https://i.imgur.com/%s.png",
                                key)));
                    } else if (view == binding.buttonStationLocation) {
                        // The location button can yield several codes, one image each.
                        String[] codes = MetroBottomSheetFragment.this.binding.metroView.getLookupKey(selectedStation[0],
                                selectedStation[1]);
                        if (codes == null) {
                            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (String code : codes) {
                            urls.add(ServerUrl.of(String.format(Locale.getDefault(), "https://i.imgur.com/%s.png",
                                    code)));
                        }
                    } else {
                        String key = MetroBottomSheetFragment.this.binding.metroView.
                                getLookupValue(selectedStation[0], selectedStation[1]);
                        if (TextUtils.isEmpty(key)) {
                            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        urls.add(ServerUrl.of(String.format(Locale.getDefault(), "https://i.imgur.com/%s.png",
                                key)));
                    }
                    Intent photo = new Intent(context, PhotoActivity.class);
                    photo.putExtra("urls", new Gson().toJson(urls));
                    context.startActivity(photo);
                }
            }

            /**
             * Progressive load: a blurred preview from a separate URL pattern goes into
             * imageViewProgressive; once it is ready the full image is downloaded to the 'metro'
             * cache and faded in. A failed preview shows the retry message.
             */
            public final void loadStationImage() {
                binding.textViewEmpty.post(() -> {
                    binding.textViewEmpty.setVisibility(View.GONE);
                    binding.buttonEmpty.setVisibility(View.GONE);
                });
                binding.progressBar.post(() -> binding.progressBar.setVisibility(View.VISIBLE));
                String url = ServerUrl.of(String.format(Locale.getDefault(),
                        "https://i.imgur.com/%st.png",
                        MetroBottomSheetFragment.this.binding.metroView.getStationCode(selectedStation[0], selectedStation[1])));
                // Start of the load, used to time the fade-in.
                long startTime = System.currentTimeMillis();
                Glide.with(context.getApplicationContext())
                        .load(url)
                        .transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()))
                        .transform(new BlurTransformation(100))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                                // URL of the full image, the same one showStationImage looks up in
                                // the cache.
                                String wideUrl = ServerUrl.of(String.format(Locale.getDefault(),
                                        "https://i.imgur.com/%s.png",
                                        MetroBottomSheetFragment.this.binding.metroView.getStationCode(selectedStation[0], selectedStation[1])));
                                binding.progressBar.post(() -> binding.progressBar.setVisibility(View.INVISIBLE));
                                binding.textViewEmpty.post(() -> {
                                    binding.textViewEmpty.setVisibility(View.GONE);
                                    binding.buttonEmpty.setVisibility(View.GONE);
                                });
                                // Posted so the download starts after Glide's callback returns;
                                // returning false lets Glide still set the preview.
                                new Handler().post(() -> MetroInfoViewHolder.this.downloadImage(wideUrl, startTime));
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource) {
                                // The UI is touched only while the fragment is attached.
                                if (isAdded()) {
                                    binding.progressBar.post(() -> binding.progressBar.setVisibility(View.INVISIBLE));
                                    binding.textViewEmpty.post(() -> {
                                        binding.textViewEmpty.setVisibility(View.VISIBLE);
                                        binding.buttonEmpty.setVisibility(View.VISIBLE);
                                    });
                                }
                                return false;
                            }
                        })
                        .into(binding.imageViewProgressive);
            }

            /**
             * Downloads the full image into the 'metro' cache, then loads the cached file into
             * imageView and fades it in. Failures clear the preview and show the retry message.
             */
            public final void downloadImage(final String url, final long startTime) {
                ImageCache.download(context, "metro", url, new RequestCallback() {
                    @Override
                    public void onFailure() {
                        super.onFailure();
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (isAdded()) {
                                binding.imageViewProgressive.setImageDrawable(null);
                                binding.textViewEmpty.post(() -> {
                                    binding.textViewEmpty.setVisibility(View.VISIBLE);
                                    binding.buttonEmpty.setVisibility(View.VISIBLE);
                                });
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        new Handler(Looper.getMainLooper()).post(() ->
                                Glide.with(context.getApplicationContext())
                                        .load(ImageCache.getFile(context, "metro", url))
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource) {
                                                if (isAdded()) {
                                                    binding.imageViewProgressive.setImageDrawable(null);
                                                    binding.textViewEmpty.post(() -> {
                                                        binding.textViewEmpty.setVisibility(View.VISIBLE);
                                                        binding.buttonEmpty.setVisibility(View.VISIBLE);
                                                    });
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                                                new Handler(Looper.getMainLooper()).post(() -> {
                                                    binding.textViewEmpty.post(() -> {
                                                        binding.textViewEmpty.setVisibility(View.GONE);
                                                        binding.buttonEmpty.setVisibility(View.GONE);
                                                    });
                                                    // The fade starts no earlier than 300 ms after
                                                    // loadStationImage began: a load that took 120 ms
                                                    // waits 180 ms, one that took 400 ms starts at once.
                                                    long duration = 300 - (System.currentTimeMillis() - startTime);
                                                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                                                    animator.setStartDelay(Math.max(duration, 0));
                                                    animator.setDuration(500);
                                                    animator.addUpdateListener(anim -> binding.imageView.setAlpha((float)
                                                            anim.getAnimatedValue()));
                                                    animator.start();
                                                });
                                                return false;
                                            }
                                        })
                                        .into(binding.imageView));
                    }
                });
            }

            /**
             * Called on every bind. A cached full image is shown directly; a cache miss or a
             * failed cached load falls back to loadStationImage.
             */
            public void showStationImage() {
                binding.textViewEmpty.post(() -> {
                    binding.textViewEmpty.setVisibility(View.GONE);
                    binding.buttonEmpty.setVisibility(View.GONE);
                });
                // Hidden until the full image is ready, so the fade or the cached reveal makes it
                // visible.
                binding.imageView.setAlpha(0f);
                String url = ServerUrl.of(String.format(Locale.getDefault(),
                        "https://i.imgur.com/%s.png",
                        MetroBottomSheetFragment.this.binding.metroView.getStationCode(selectedStation[0], selectedStation[1])));
                if (ImageCache.contains(context, "metro", url)) {
                    Glide.with(context.getApplicationContext())
                            .load(ImageCache.getFile(context, "metro", url))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        binding.progressBar.post(() -> {
                                            binding.progressBar.setVisibility(View.GONE);
                                        });
                                        binding.imageView.post(() -> {
                                            binding.imageView.setAlpha(1f);
                                        });
                                    });
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource) {
                                    new Handler(Looper.getMainLooper()).post(() -> loadStationImage());
                                    return false;
                                }
                            })
                            .into(binding.imageView);
                } else {
                    loadStationImage();
                }
            }
        }

        public class MetroTrainViewHolder extends RecyclerView.ViewHolder {
            public final ItemMetroBinding binding;

            public MetroTrainViewHolder(View itemView) {
                super(itemView);
                binding = ItemMetroBinding.bind(itemView);
            }
        }

        public class MetroAdViewHolder extends RecyclerView.ViewHolder {
            public final ItemMetroAdBinding binding;

            public MetroAdViewHolder(@NonNull View itemView) {
                super(itemView);
                binding = ItemMetroAdBinding.bind(itemView);
            }
        }

        /**
         * Bike row: a tap opens the bike station; a long press shows its distance from the metro
         * station.
         */
        public class BikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public final ItemBikeCollectionBinding binding;

            public BikeViewHolder(@NonNull View itemView) {
                super(itemView);
                binding = ItemBikeCollectionBinding.bind(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Placeholder rows and a missing selection do nothing.
                if (getAdapterPosition() == -1 || selectedStation[0] == -1 || selectedStation[1] == -1 ||
                        bikeList == null || bikeList.isEmpty()) {
                    return;
                }
                int metroListSize = arrivals == null || arrivals.isEmpty() ? 1 : arrivals.size();
                int bikeStart = (expandedStates[4] ? metroListSize + 1 : 1) +
                        (expandedStates[0] ?
                                timetable.length + 1 : 1) + (expandedStates[1] ? timetable.length + 1 : 1) + (isBikeAdShown() ? 1 : 0); // Bike header
                // Bike index from the bikes header position, as in onBindViewHolder.
                int index = getAdapterPosition() - bikeStart - 1;
                BikeNearbyWidgetModel item = bikeList.get(index);
                // BikeActivity receives the area, station id and coordinates of the tapped
                // station.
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
                // Non-positive coordinates count as missing and leave the long press unhandled.
                if (item.getLatitude() <= 0 || item.getLongitude() <= 0) {
                    return false;
                }
                float[] lonlat = TaipeiMetroView.getStationLocation(selectedStation[0], selectedStation[1]);
                if (lonlat == null) {
                    return false;
                }
                LatLng exit = new LatLng(lonlat[0], lonlat[1]);
                LatLng end = new LatLng(item.getLatitude(), item.getLongitude());
                // Distance from the metro station's location to the bike station, formatted by
                // MetroLookup; an empty or '0' result shows nothing.
                String distance = MetroLookup.getDistance(context, 1, exit, end);
                if (TextUtils.isEmpty(distance) || distance.equals("0")) {
                    return false;
                }
                String distanceSR = getString(R.string.metro_bike_near_exit, distance);
                Toast.makeText(context, distanceSR, Toast.LENGTH_SHORT)
                        .show();
                // Returns true only after the toast, so every other case leaves the long press
                // unconsumed.
                return true;
            }
        }
    }
}
