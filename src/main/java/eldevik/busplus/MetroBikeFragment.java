/*
 * Shows the Danhai metro map with a bottom sheet that either searches stations or, once a station
 * is picked, lists train arrivals, last-train and first-train timetables, nearby bike-share
 * stations and a native ad row among the arrivals. A station can be picked on the map, from search
 * history or results, from the nearest GPS fix or from the saved selection, and map picks reach
 * applyMetroSelection. applyMetroSelection resets two one-second countdown loops; each loop
 * reloads its data every 15 seconds, and each answer posts the next tick. The adapter derives
 * every row position from selectedStation, the sectionExpanded flags, stationLines and the sizes
 * of timetables and bikeList, so a change to any of them needs a matching notify call. The fare
 * type, selection, open sections and up to ten recent picks persist in preferences and LitePal.
 */
package eldevik.busplus;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import eldevik.busplus.activity.BikeActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.libs.metro.DanhaiMetroView;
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
 * Metro and Bike view
 */
public class MetroBikeFragment extends BaseFragment2 {

    // GPS coordinate to locate the corresponding MRT station
    public double lat, lng;
    /**
     * Open flags for the list sections, saved as bit i of the "pref_metro_expend_state_danhai"
     * mask: index 4 is arrivals, 0 last trains, 1 first trains and 3 nearby bikes. Index 2 is only
     * saved and loaded.
     */
    public final boolean[] sectionExpanded = new boolean[]{true, true, true, true, true};
    public MetroAdapter adapter;
    public MetroBikeBinding binding;
    public MetroSearchBinding views;
    public ThemeHelper.ThemeStyle theme;
    public SettingsClient settingsClient;
    public BottomSheetBehavior<View> bottomSheet;
    /**
     * Timetable rows of the selected station from metroView.loadTimetable. Each row holds badge
     * text, a color string, the Chinese and English direction, and then the times. The first half
     * of the times fills the first-train block and the second half the last-train block.
     */
    public String[][] stationLines = new String[][]{};
    /**
     * Selected {line, station}, or {-1, -1} for none. Each selection or clear stores a new array,
     * so the load callbacks compare the captured reference with == to notice a newer selection.
     */
    public int[] selectedStation = new int[]{-1, -1};
    /**
     * Recent picks with area 3, newest first in memory, capped at ten by
     * SearchResultViewHolder.onClick.
     */
    public List<MetroPredictionModel> searchHistory = new ArrayList<>();
    public final List<MetroPredictionModel> searchResults = new ArrayList<>();
    /**
     * Raw text of the search box, or null when the box is empty or holds only blanks; null makes
     * the list show history instead of results.
     */
    public String searchKeyword;
    public NativeAd nativeAd;
    /**
     * Set once onCreateView hands back the kept binding, so onViewCreated skips the one-time
     * setup; nothing resets it.
     */
    public boolean viewReused;
    /**
     * Seconds left before the next bike reload, counted down from 15 and drawn as the status
     * ring's progress; 0 means the next tick loads.
     */
    public int bikeCountdown = 0;
    /**
     * True while a bike request is in flight; the answer then posts the next tick.
     */
    public boolean bikeLoading = false;
    /**
     * Null before any load or after a failed first load, and empty when no stations were found;
     * both cases show one placeholder row.
     */
    public List<BikeNearbyWidgetModel> bikeList;
    public final Handler bikeHandler = new Handler();
    /**
     * One tick per second that counts down and redraws the bike rows. At 0 it starts a load and
     * does not repost; the load's answer resets the countdown to 15 and posts the next tick. After
     * a fresh selection the countdown is 0, so the first tick loads at once.
     */
    public final Runnable bikeCountdownTask = new Runnable() {
        @Override
        public void run() {
            // The loop stops while the page is not resumed; onResume starts it again.
            if (!isResumed()) {
                return;
            }
            if (bikeCountdown > 0 && !bikeLoading) {
                bikeCountdown--;
                notifyBikeChanged();
            }

            if (bikeCountdown == 0 && !bikeLoading) {
                loadBikeNearby();
            } else {
                bikeHandler.postDelayed(this, 1000);
            }
        }
    };
    public int timetableCountdown = 0;
    public boolean timetableLoading = false;
    public List<TimetableEntry> timetables;
    public final Handler timetableHandler = new Handler();

    /**
     * Runs the same loop as bikeCountdownTask for arrivals, and each tick also asks for a native
     * ad while none is pending.
     */
    public final Runnable timetableCountdownTask = new Runnable() {
        @Override
        public void run() {
            // The loop stops while the page is not resumed; onResume starts it again.
            if (!isResumed()) {
                return;
            }
            if (timetableCountdown > 0 && !timetableLoading) {
                timetableCountdown--;
                notifyTimetableChanged();
            }

            if (timetableCountdown == 0 && !timetableLoading) {
                loadTimetable();
            } else {
                timetableHandler.postDelayed(this, 1000);
            }

            // Only a failed load clears adPending, so after a successful ad the ticks stop asking.
            // A request skipped because another tab is showing leaves the flag false, and the next
            // tick tries again.
            if (!adPending) {
                loadNativeAd();
            }
        }
    };
    public FusedLocationProviderClient locationClient;
    public boolean transitionsSet = false;
    public final int maxSpan = 2;
    /**
     * True from the start of an ad request, and it stays true after success; only a failure sets
     * it back to false.
     */
    public boolean adPending = false;

    /**
     * Forwards the metro view's index to the parent only when the parent is a ButtonType;
     * otherwise the event is dropped.
     */
    private void notifyParentPosition(int position) {
        if (getParentFragment() instanceof ButtonType) {
            (((ButtonType) getParentFragment())).handleMetroEvent(position);
        }
    }

    /**
     * Runs the selection on a later turn of this thread's message queue instead of inside the
     * metro view's listener call.
     */
    private void postMetroSelection(int line, int station, String zh, String en) {
        new Handler().post(() -> applyMetroSelection(line, station, zh, en));
    }

    /**
     * Shows the picked station in the sheet and restarts what depends on it: labels, fare toggles,
     * the saved selection, timetable rows and both reload loops. Type 0 activates the cost toggle,
     * and types 1 to 3 activate the other toggle with the switch set to type - 1, so type 2
     * selects switch index 1.
     */
    private void applyMetroSelection(int line, int station, String zh, String en) {
        if (binding.metroView.getType() == 0) {
            views.viewCost.setActivated(true);
            views.viewSpend.setActivated(false);
        } else {
            views.viewCost.setActivated(false);
            views.viewSpend.setActivated(true);
            views.amazingSwitch.setSelection(binding.metroView.getType() - 1);
        }

        // The hint appears only when coming from no selection, so moving between stations does not
        // repeat it. Both branches store a new array, which the load callbacks rely on.
        if (selectedStation[0] == -1 || selectedStation[1] == -1) {
            selectedStation = new int[]{line, station};
            showCostHint();
        } else {
            selectedStation = new int[]{line, station};
        }

        // A station with two ids gets a second label; lockStation and color are read in step by
        // index.
        String[] lockStation = DanhaiMetroView.getStationIdsAt(line, station);
        int[] color = DanhaiMetroView.defaultColor(line, station);
        views.textViewLabel1.setVisibility(View.VISIBLE);
        views.viewButtonContainer.setVisibility(View.VISIBLE);
        views.textViewLabel1.setText(lockStation[0]);
        views.textViewLabel1.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8, activity), color[0]));
        views.textViewLabel1.setTextColor(ContextCompat.getColor(activity, R.color.white_text));

        if (lockStation.length == 2) {
            views.textViewLabel2.setVisibility(View.VISIBLE);
            views.textViewLabel2.setText(lockStation[1]);
            views.textViewLabel2.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8, activity), color[1]));
            views.textViewLabel2.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        } else {
            views.textViewLabel2.setVisibility(View.GONE);
        }

        views.textViewStation.setText(LocaleUtils.isChinese() ? zh : en);

        // The Chinese name is the key that restoreSavedStation and loadSearchHistory map back to a
        // position.
        PrefUtil.putString(activity, "pref_metro_selection_danhai", zh);

        views.imageViewClose.setVisibility(View.VISIBLE);

        views.viewCost.setVisibility(View.VISIBLE);
        views.viewSpend.setVisibility(View.VISIBLE);
        views.textView.setVisibility(View.VISIBLE);
        // The ticket switch applies only while the non-cost toggle is active.
        views.amazingSwitch.setVisibility(views.viewCost.isActivated() ? View.GONE : View.VISIBLE);
        views.viewStation.setVisibility(View.GONE);

        views.viewContainerStation.setVisibility(View.VISIBLE);

        views.space.setVisibility(View.VISIBLE);
        // stationLines must be set before the adapter refresh below, because the row counts use
        // its length.
        stationLines = binding.metroView.loadTimetable(line, station);
        // Clearing the handler drops ticks still queued for the previous station. Answers already
        // posted to the main looper are not on this handler, so their own station check drops
        // them. A countdown of 0 makes the first tick load at once.
        bikeHandler.removeCallbacksAndMessages(null);
        bikeList = null;
        bikeCountdown = 0;
        bikeLoading = false;
        bikeHandler.post(bikeCountdownTask);
        timetableHandler.removeCallbacksAndMessages(null);
        timetables = null;
        timetableCountdown = 0;
        timetableLoading = false;
        timetableHandler.post(timetableCountdownTask);
        // A full refresh is needed because the list switches from search rows to station sections
        // and the row count changes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        // With a station set, this only switches the sheet to the list state.
        refreshStation(false, false);

        if (!transitionsSet) {
            setupLayoutTransitions();
        }

        if (!adPending) {
            loadNativeAd();
        }

        views.recyclerView.scrollToPosition(0);
    }

    private void collapseSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Switches to fare type 0, saves it and shows the hint; a tap on the toggle that is already
     * active does nothing.
     */
    private void onDanhaiTypeClicked(View view) {
        if (views.viewCost.isActivated()) return;

        views.viewCost.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        views.viewCost.setActivated(true);
        views.viewSpend.setActivated(false);
        views.amazingSwitch.setVisibility(View.GONE);
        binding.metroView.setType(0);
        PrefUtil.putInt(activity, "pref_metro_type_danhai", binding.metroView.getType());
        showCostHint();
    }

    /**
     * Switches to the type chosen on the ticket switch, storing index 0 to 2 as type 1 to 3, so
     * index 1 becomes type 2.
     */
    private void onSecondTypeClicked(View view) {
        if (views.viewSpend.isActivated()) return;

        views.viewSpend.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        views.viewCost.setActivated(false);
        views.viewSpend.setActivated(true);
        views.amazingSwitch.setVisibility(View.VISIBLE);
        binding.metroView.setType(views.amazingSwitch.getSelection() + 1);
        PrefUtil.putInt(activity, "pref_metro_type_danhai", binding.metroView.getType());
        showCostHint();
    }

    /**
     * Called when the ticket switch changes; uses the same index + 1 mapping as
     * onSecondTypeClicked.
     */
    private void saveMetroType(int value) {
        int type = value + 1;
        binding.metroView.setType(type);
        PrefUtil.putInt(activity, "pref_metro_type_danhai", type);
    }

    /**
     * Undoes applyMetroSelection: hides the station header, clears the map marker and the saved
     * selection, stops both loops and returns the list to search or history rows.
     */
    private void clearSelection(View view) {
        views.textViewLabel1.setVisibility(View.GONE);
        views.textViewLabel2.setVisibility(View.GONE);
        views.viewButtonContainer.setVisibility(View.GONE);
        views.viewCost.setVisibility(View.GONE);
        views.viewSpend.setVisibility(View.GONE);
        views.textView.setVisibility(View.GONE);
        views.amazingSwitch.setVisibility(View.GONE);
        views.imageViewClose.setVisibility(View.GONE);
        views.viewContainerStation.setVisibility(View.GONE);
        views.space.setVisibility(View.GONE);
        views.viewStation.setVisibility(View.VISIBLE);

        // A new array again, so any answer still pending for the old station fails its reference
        // check.
        selectedStation = new int[]{-1, -1};
        binding.metroView.selectStation(-1, -1, false, false);
        bikeHandler.removeCallbacksAndMessages(null);
        bikeList = null;
        bikeCountdown = 0;
        bikeLoading = false;
        timetableHandler.removeCallbacksAndMessages(null);
        timetables = null;
        timetableCountdown = 0;
        timetableLoading = false;
        refreshStation(false, false);
        PrefUtil.putString(activity, "pref_metro_selection_danhai", null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the list and its adapter. The adapter stays null until this runs, which is why other
     * methods check it before notifying.
     */
    public final void setupRecyclerView() {
        views.recyclerView.setHasFixedSize(true);
        views.recyclerView.setItemAnimator(new DefaultItemAnimator());
        views.recyclerView.setLayoutManager(new NpaLinearLayoutManager(activity));
        adapter = new MetroAdapter();
        views.recyclerView.setAdapter(adapter);

        // Change animations are off, so the per-second updates from the countdown loops redraw
        // rows in place instead of cross-fading. New rows fade in over 500 ms.
        if (views.recyclerView.getItemAnimator() != null) {
            views.recyclerView.getItemAnimator().setAddDuration(500);
            ((SimpleItemAnimator) views.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Tints the over-scroll glow with the theme accent.
        views.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(activity);
                edgeEffect.setColor(theme.getGradientColor0());
                return edgeEffect;
            }
        });
    }

    /**
     * On finger up the sheet opens fully, and the search icon becomes an enabled back arrow.
     * Returning false lets the EditText still take focus and place the cursor.
     */
    private boolean onSearchTouch(View view, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (!views.imageViewBack.isEnabled()) {
                views.imageViewBack.setImageDrawable(AppUtils.getTintedDrawable(activity, R.drawable.ic_arrow_back_black_24dp, theme.getElevationMax()));
                views.imageViewBack.setEnabled(true);
            }
        }

        return false;
    }

    /**
     * Hides the keyboard on the search or enter key. A null event, as sent with an IME action,
     * also counts. Returning true marks the action as handled.
     */
    private boolean onSearchEditorAction(TextView view, int actionID, KeyEvent event) {
        if (actionID == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            AppUtils.hideKeyboard((Activity) activity);
            return true;
        }

        return false;
    }

    private void clearSearchText(View view) {
        views.editText.setText(null);
    }

    /**
     * The back arrow leaves search. It hides the keyboard, returns the sheet to half height and
     * clears the text, which through the watcher brings back history. The icon then reverts to a
     * disabled search glass.
     */
    private void onSearchClick(View view) {
        AppUtils.hideKeyboard((Activity) activity);
        bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        views.editText.setText(null);

        if (views.imageViewBack.isEnabled()) {
            views.imageViewBack.setImageDrawable(AppUtils.getTintedDrawable(activity, R.drawable.ic_search_black_24dp, theme.getElevationMax()));
            views.imageViewBack.setEnabled(false);
        }
    }

    /**
     * Wires the search box. Every text change rebuilds searchResults from the metro view and
     * refreshes the whole list, because its size follows the number of matches.
     */
    public final void setupSearchView() {
        views.editText.setOnTouchListener((view, motionEvent) -> onSearchTouch(view, motionEvent));
        views.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                searchResults.clear();

                // Blank-only input counts as empty, so "  " gives null and the history list. The
                // stored keyword keeps the untrimmed text.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    searchKeyword = null;
                } else {
                    searchKeyword = s.toString();
                    final List<MetroPredictionModel> matchList = binding.metroView.searchStations(searchKeyword);
                    searchResults.addAll(matchList);
                }

                // INVISIBLE keeps the clear button's space. The test uses the raw text, so blanks
                // still show the button.
                views.imageViewClear.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                showStateView(0);
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        views.editText.setOnEditorActionListener((view, actionID, event) -> onSearchEditorAction(view, actionID, event));
        views.imageViewBack.setOnClickListener(this::onSearchClick);
        // Starts disabled: the icon stays a search glass until a touch opens the sheet.
        views.imageViewBack.setEnabled(false);
        views.imageViewClear.setOnClickListener(this::clearSearchText);
    }

    /**
     * Paints every themed view. It runs in onViewCreated and again from onResume when the theme
     * has changed.
     */
    public final void applyTheme() {
        binding.getRoot().setBackgroundColor(theme.isWhiteTheme() ? theme.getPrimaryDarkAlt() : theme.getPrimaryDark());
        views.textView.setTextColor(theme.getGradientColor0());
        // A fade from the sheet color to fully transparent, used for the shadow strip.
        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{theme.getPrimaryDarkAlt(), AppUtils.withAlpha(theme.getPrimaryDarkAlt(), 0)});
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        views.viewShadow.setBackground(gradientDrawable);
        views.getRoot().setBackgroundColor(theme.getPrimaryDarkAlt());
        views.viewSearch.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, activity), theme.getRippleOverlayAlt()));
        views.textViewStation.setTextColor(theme.getWindowBackground());
        views.imageViewClose.setImageDrawable(AppUtils.createStateDrawable(activity, R.drawable.ic_cancel_black_24dp, theme.getDividerOverlay(), theme.getWindowBackground()));
        views.viewStation.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, activity), theme.getRippleOverlay()));
        views.imageViewBack.setBackgroundResource(theme.getSelectableBgBorderless());
        views.imageViewBack.setImageDrawable(AppUtils.getTintedDrawable(activity, R.drawable.ic_search_black_24dp, theme.getElevationMax()));
        views.imageViewClear.setBackgroundResource(theme.getSelectableBgBorderless());
        views.imageViewClear.setImageDrawable(AppUtils.getTintedDrawable(activity, R.drawable.ic_clear_black_24dp, theme.getDividerOverlay()));
        views.editText.setHintTextColor(theme.getElevationMax());
        views.editText.setTextColor(theme.getWindowBackground());

        // getTextCursorDrawable exists only from API 29 on; the catch covers a runtime without the
        // method.
        try {
            Drawable cursor = null;
            if (AppUtils.isApiLevelAtLeast(29)) {
                cursor = views.editText.getTextCursorDrawable();
            }
            if (cursor != null) {
                cursor.setTint(theme.getGradientColor0());
            }
        } catch (NoSuchMethodError ignored) {
        }

        views.imageViewEmpty.setImageDrawable(AppUtils.getTintedDrawable(activity, R.drawable.ic_search_black_24dp, theme.getElevationMax()));
        views.textViewEmpty.setTextColor(theme.getElevationMax());
        views.buttonEmpty.setTextColor(theme.getGradientColor0());
        views.buttonEmpty.setBackgroundTintList(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 25)));
        views.buttonEmpty.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
        binding.costHint.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(50, activity), theme.getAccentColorDeep()));
        binding.costHint.setTextColor(ContextCompat.getColor(activity, theme.isWhiteTheme() ? R.color.white_text : R.color.black_text));
    }

    /**
     * Gives the sheet containers layout animations. It runs once, guarded by transitionsSet, and
     * its callers run it after their first showStateView call, so that first change is not
     * animated.
     */
    public final void setupLayoutTransitions() {
        transitionsSet = true;
        final LayoutTransition mainTransition = new LayoutTransition();
        // setAnimateParentHierarchy(false) keeps each animation inside its own container instead
        // of also animating the ancestors' layout.
        mainTransition.setAnimateParentHierarchy(false);
        views.viewContainer.setLayoutTransition(mainTransition);
        final LayoutTransition stateTransition = new LayoutTransition();
        stateTransition.setAnimateParentHierarchy(false);
        views.viewSearchContainer.setLayoutTransition(stateTransition);
        final LayoutTransition actionTransition = new LayoutTransition();
        actionTransition.setAnimateParentHierarchy(false);
        views.viewContainerStation.setLayoutTransition(actionTransition);
        final LayoutTransition transitioner = new LayoutTransition();
        // Only the appearing animation is kept for the station labels
        transitioner.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transitioner.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transitioner.disableTransitionType(LayoutTransition.CHANGING);
        transitioner.disableTransitionType(LayoutTransition.DISAPPEARING);
        transitioner.setAnimateParentHierarchy(false);
        views.viewButtonContainer.setLayoutTransition(transitioner);
    }

    /**
     * Flashes the fare hint: a 500 ms fade-in, a 2 s hold and a 500 ms fade-out, about 3 s in all.
     * Cancelling first restarts the cycle when it is already running. Nothing happens without a
     * selected station.
     */
    public void showCostHint() {
        if (selectedStation[0] != -1 && selectedStation[1] != -1) {
            if (views.viewSpend.isActivated()) {
                binding.costHint.setText(getString(R.string.metro_spend_hint));
            } else {
                binding.costHint.setText(getString(R.string.metro_cost_hint));
            }

            binding.costHint.animate().cancel();
            binding.costHint.animate()
                    .alpha(1F)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The fade-out clears the listener; otherwise its own end would start
                            // the fade-out again and again.
                            binding.costHint.animate()
                                    .alpha(0F)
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
     * Switches the sheet between the list and a message. -1 means no station near the GPS fix and
     * falls back to the saved station, then to history, then to a not-found note. -2 is no
     * location permission and -3 location off, each with a button. 0 shows the list when there is
     * something to list, else a no-history or no-result message.
     */
    public final void showStateView(int stateCode) {
        if (stateCode == -1) {
            // restoreSavedStation has already selected the saved station on the map, so the empty
            // branch leaves the sheet as it is.
            if (restoreSavedStation()) {
            } else if (searchHistory.size() > 0) {
                showStateView(0);
            } else {
                views.imageViewEmpty.setVisibility(View.GONE);
                final LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) views.textViewEmpty.getLayoutParams();
                textLayoutParams.topMargin = textLayoutParams.bottomMargin = AppUtils.dpToPixelSize(8, activity);
                views.textViewEmpty.requestLayout();
                // The message states give the sheet a 148 dp minimum height; state 0 with a list
                // sets it back to 0.
                views.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148, activity));
                views.buttonEmpty.setVisibility(View.GONE);
                views.textViewEmpty.setText(R.string.metro_station_not_found);
                views.viewEmpty.setVisibility(View.VISIBLE);
                views.recyclerView.setVisibility(View.GONE);
            }
        } else if (stateCode == -2) {
            views.imageViewEmpty.setVisibility(View.GONE);
            final LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) views.textViewEmpty.getLayoutParams();
            textLayoutParams.topMargin = AppUtils.dpToPixelSize(8, activity);
            textLayoutParams.bottomMargin = 0;
            views.textViewEmpty.requestLayout();
            views.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148, activity));
            views.buttonEmpty.setVisibility(View.VISIBLE);
            views.textViewEmpty.setText(R.string.metro_empty);
            views.buttonEmpty.setText(R.string.metro_no_permission_cta);
            views.viewEmpty.setVisibility(View.VISIBLE);
            views.recyclerView.setVisibility(View.GONE);
        } else if (stateCode == -3) {
            views.imageViewEmpty.setVisibility(View.GONE);
            final LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) views.textViewEmpty.getLayoutParams();
            textLayoutParams.topMargin = AppUtils.dpToPixelSize(8, activity);
            textLayoutParams.bottomMargin = 0;
            views.textViewEmpty.requestLayout();
            views.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148, activity));
            views.buttonEmpty.setVisibility(View.VISIBLE);
            views.textViewEmpty.setText(R.string.metro_empty);
            views.buttonEmpty.setText(R.string.metro_no_gps_cta);
            views.viewEmpty.setVisibility(View.VISIBLE);
            views.recyclerView.setVisibility(View.GONE);
        } else if (stateCode == 0) {
            // The list shows when a station is selected, when history is non-empty with no
            // keyword, or when results are non-empty with a keyword. For example, keyword "x" with
            // no matches shows the no-result text naming "x".
            if ((selectedStation[0] != -1 || selectedStation[1] != -1) || (TextUtils.isEmpty(searchKeyword) && searchHistory.size() != 0 || !TextUtils.isEmpty(searchKeyword) && searchResults.size() != 0)) {
                views.viewEmpty.setVisibility(View.GONE);
                views.viewSearchContainer.setMinimumHeight(0);
                views.recyclerView.setVisibility(View.VISIBLE);
            } else {
                views.imageViewEmpty.setVisibility(View.VISIBLE);
                final LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) views.textViewEmpty.getLayoutParams();
                textLayoutParams.topMargin = AppUtils.dpToPixelSize(4, activity);
                textLayoutParams.bottomMargin = AppUtils.dpToPixelSize(8, activity);
                views.textViewEmpty.requestLayout();
                views.textViewEmpty.setText(TextUtils.isEmpty(searchKeyword) ? getString(R.string.metro_no_history) : getString(R.string.metro_search_no_result, searchKeyword));
                views.buttonEmpty.setVisibility(View.GONE);
                views.recyclerView.setVisibility(View.GONE);
                views.viewEmpty.setVisibility(View.VISIBLE);
                views.viewSearchContainer.setMinimumHeight(AppUtils.dpToPixelSize(148, activity));
            }
        }
    }

    /**
     * Walks the location prerequisites in order. It first checks the permission (request 400,
     * answered in onRequestPermissionsResult), then the system location switch (request 402,
     * answered in onActivityResult), and then asks for a GPS fix. Any step already satisfied
     * passes straight on, and the last step calls requestGpsLocation.
     */
    public final void requestLocationPermission() {
        if (!LocationHelper.hasLocationPermission(activity)) {
            PermissionHelper.requestPermission((BaseActivity2) activity, MetroBikeFragment.this, Manifest.permission.ACCESS_FINE_LOCATION, 400, new PermissionCallback() {
                @Override
                public void onGranted() {
                    requestGpsLocation();
                }
            });
        } else if (!LocationHelper.isLocationEnabled(activity)) {
            LocationHelper.requestEnableLocation(MetroBikeFragment.this, getSettingsClient(), 402, new RequestCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    requestGpsLocation();
                }
            });
        } else {
            requestGpsLocation();
        }
    }

    /**
     * Chooses what the sheet shows when no new pick is made. restorePosition uses the coordinates
     * passed to newInstance, but both must be nonzero, so a zero in either skips that path.
     * showState allows restoring the saved station and, when location is ready, asking for a fix.
     */
    public final void refreshStation(boolean restorePosition, boolean showState) {
        if (restorePosition && lat != 0D && lng != 0D) {
            showStationLocation(lat, lng);
        } else if (!TextUtils.isEmpty(searchKeyword) || (selectedStation[0] > -1 && selectedStation[1] > -1)) {
            showStateView(0);

            if (showState) {
                restoreSavedStation();
            }

            if (!transitionsSet) {
                setupLayoutTransitions();
            }
        } else if (!LocationHelper.hasLocationPermission(activity)) {
            if (showState && restoreSavedStation()) {
                showStateView(0);
            } else {
                showStateView(-2);

                if (!transitionsSet) {
                    setupLayoutTransitions();
                }
            }
        } else if (!LocationHelper.isLocationEnabled(activity)) {
            if (showState && restoreSavedStation()) {
                showStateView(0);
            } else {
                showStateView(-3);

                if (!transitionsSet) {
                    setupLayoutTransitions();
                }
            }
        } else {
            // Location is usable. Without showState the list is shown as it is, and no fix is
            // requested.
            showStateView(0);

            if (showState) {
                requestGpsLocation();
            } else if (!transitionsSet) {
                setupLayoutTransitions();
            }
        }
    }

    /**
     * Maps the Chinese name saved by applyMetroSelection back to a map position and selects it.
     * Returns false when nothing is saved or the name no longer matches a station.
     */
    public final boolean restoreSavedStation() {
        String value = PrefUtil.getString(activity, "pref_metro_selection_danhai", null);

        if (!TextUtils.isEmpty(value)) {
            int[] selected = DanhaiMetroView.findStationPosition(value);

            if (selected[0] != -1 && selected[1] != -1) {
                binding.metroView.selectStation(selected[0], selected[1], false, false);
                return true;
            }
        }

        return false;
    }

    /**
     * Created on first use and kept for the fragment's life; onPause also uses it to stop updates.
     */
    public final FusedLocationProviderClient getFusedLocationClient() {
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(activity);
        }

        return locationClient;
    }

    /**
     * Asks for a fix and selects the nearest station with the third argument true, unlike the
     * restore paths. With no station nearby the sheet goes to state -1. The isAdded check drops a
     * fix that arrives after the fragment is detached.
     */
    public final void requestGpsLocation() {
        LocationHelper.requestLocation(getFusedLocationClient(), true, new LocationCallback() {
            @Override
            public void onFailure() {
                super.onFailure();
                Toast.makeText(activity, R.string.gps_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLocationResult(Location location) {
                super.onLocationResult(location);

                if (!isAdded()) {
                    return;
                }

                int[] point = DanhaiMetroView.findNearestStation(location.getLatitude(), location.getLongitude());

                if (point[0] != -1 && point[1] != -1) {
                    binding.metroView.selectStation(point[0], point[1], true, false);
                } else {
                    showStateView(-1);
                }
            }
        });
    }

    /**
     * Fetches arrivals for the selected station and restarts the countdown when the answer
     * arrives. A station without ids or names waits 15 s and retries through the tick. Without a
     * selection it does nothing, which leaves the loop stopped.
     */
    public final void loadTimetable() {
        if ((selectedStation[0] != -1 && selectedStation[1] != -1)) {
            String[] ids = DanhaiMetroView.getStationIdsAt(selectedStation[0], selectedStation[1]);

            if (ids == null) {
                timetableCountdown = 15;
                timetableLoading = false;
                timetableHandler.postDelayed(timetableCountdownTask, 1000);
                return;
            }

            timetableLoading = true;

            // The placeholder row is redrawn, now as loading text, only when no entries are shown
            // yet.
            if ((timetables == null || timetables.isEmpty()) && sectionExpanded[4] && adapter != null) {
                notifyTimetableChanged();
            }

            // Line breaks in the first id are removed before the id is sent.
            String id = ids[0].replace("\n", "");
            String[] code = DanhaiMetroView.getStationNames(selectedStation[0], selectedStation[1]);

            if (code == null) {
                timetableCountdown = 15;
                timetableLoading = false;
                timetableHandler.postDelayed(timetableCountdownTask, 1000);
                return;
            }

            // Callbacks may come from another thread, so state changes are reposted to the main
            // looper. There an answer for a station no longer selected is dropped, as the new
            // selection runs its own countdown.
            int[] station = selectedStation;
            TrainApi.fetchMetroArrivals(activity, code[0], code[1], id, new MetroArrivalCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();

                    // With no selection the loop is left stopped; the next selection starts it
                    // again.
                    if (selectedStation[0] == -1 || selectedStation[1] == -1) {
                        return;
                    }

                    new Handler(Looper.getMainLooper()).post(() -> refreshTimetable());
                }

                // The previous entries are kept, so a failure after a success still shows the old
                // times. With no entries, the placeholder now reads failed because loading is
                // false.
                private void refreshTimetable() {
                    if (station != selectedStation) {
                        return;
                    }

                    timetableCountdown = 15;
                    timetableLoading = false;
                    timetableHandler.postDelayed(timetableCountdownTask, 1000);
                    notifyTimetableChanged();
                }

                @Override
                public void onSuccess(List<TimetableEntry> success) {
                    super.onSuccess(success);

                    if (selectedStation[0] == -1 || selectedStation[1] == -1 || !isAdded()) {
                        return;
                    }

                    // change is true when the first entries arrive while only the placeholder is
                    // shown; the row count then changes, so the whole list is refreshed instead of
                    // a range. Because !change means either an empty answer or existing entries,
                    // the cache loop below reads timetables only when it is non-empty.
                    boolean change = !success.isEmpty() && (timetables == null || timetables.isEmpty());

                    // Entries now shown as arriving keep the clock time known from the previous result
                    if (!change) {
                        for (TimetableEntry entry : success) {
                            if (entry.getTime().equals(getString(R.string.arriving))) {
                                for (TimetableEntry cacheValue : timetables) {
                                    if (cacheValue.getDestinationId().equals(entry.getDestinationId())) {
                                        String cacheTime = cacheValue.getTime();

                                        // Only clock times are copied, and not those starting with
                                        // 00 or 01. For example, "14:32" is copied, while "00:15"
                                        // and "3分" are not.
                                        if (cacheTime.contains(":") && !(cacheTime.startsWith("00") || cacheTime.startsWith("01"))) {
                                            entry.setTime(cacheTime);
                                        }

                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The merge has already edited entries in the answer list; the swap into
                    // timetables happens on the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> deliverTimetable(success, change));
                }

                private void deliverTimetable(List<TimetableEntry> success, boolean change) {
                    if (!isAdded() || station != selectedStation) {
                        return;
                    }

                    timetables = success;
                    timetableCountdown = 15;
                    timetableLoading = false;
                    timetableHandler.postDelayed(timetableCountdownTask, 1000);

                    if (!change) {
                        notifyTimetableChanged();
                    } else {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Redraws arrival rows in place, for example to advance the countdown ring. With the ad at
     * position 2, the rows are 1 and then 3 onward, so 4 entries notify 1 and 3 to 5. With no
     * entries only the placeholder at 1 is redrawn, and nothing happens while the section is
     * folded.
     */
    public final void notifyTimetableChanged() {
        if (sectionExpanded[4]) {
            if (timetables != null && !timetables.isEmpty()) {
                if (adapter != null) {
                    if (isAdEnabled() && timetables.size() > 1) {
                        adapter.notifyItemChanged(1);
                        adapter.notifyItemRangeChanged(3, timetables.size() - 1);
                    } else {
                        adapter.notifyItemRangeChanged(1, timetables.size());
                    }
                }
            } else {
                if (adapter != null) {
                    adapter.notifyItemChanged(1);
                }
            }
        }
    }

    /**
     * Works like loadTimetable, for bike stations around the selected station's coordinates. A
     * station without coordinates waits 15 s and retries through the tick.
     */
    public final void loadBikeNearby() {
        if ((selectedStation[0] != -1 && selectedStation[1] != -1)) {
            float[] point = DanhaiMetroView.getStationCoordinates(selectedStation[0], selectedStation[1]);

            if (point == null) {
                bikeCountdown = 15;
                bikeLoading = false;
                bikeHandler.postDelayed(bikeCountdownTask, 1000);
                return;
            }

            bikeLoading = true;

            // Only the placeholder row is redrawn, now as loading text, and only when no stations
            // are shown yet.
            if ((bikeList == null || bikeList.isEmpty()) && sectionExpanded[3] && adapter != null) {
                notifyBikeChanged();
            }

            // Searches around the station with the fixed arguments 3 and 300 given to the API. An
            // answer for a station no longer selected is dropped, like the arrivals'.
            int[] station = selectedStation;
            TrainApi.fetchNearbyBikes(activity, point[0], point[1], 3, 300, new BikeNearbyCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();

                    if (selectedStation[0] == -1 || selectedStation[1] == -1) {
                        return;
                    }

                    new Handler(Looper.getMainLooper()).post(() -> refreshBikes());
                }

                // bikeList is kept, so the placeholder says failed only when no list was ever
                // loaded; an empty list keeps the no-stations text.
                private void refreshBikes() {
                    if (station != selectedStation) {
                        return;
                    }

                    bikeCountdown = 15;
                    bikeLoading = false;
                    bikeHandler.postDelayed(bikeCountdownTask, 1000);
                    notifyBikeChanged();
                }

                @Override
                public void onSuccess(List<BikeNearbyWidgetModel> success) {
                    super.onSuccess(success);

                    if (selectedStation[0] == -1 || selectedStation[1] == -1) {
                        return;
                    }

                    // update is true when the first stations replace the placeholder; the row
                    // count then changes, so the list needs a full refresh.
                    boolean update = !success.isEmpty() && (bikeList == null || bikeList.isEmpty());
                    new Handler(Looper.getMainLooper()).post(() -> deliverBikes(success, update));
                }

                private void deliverBikes(List<BikeNearbyWidgetModel> success, boolean update) {
                    if (station != selectedStation) {
                        return;
                    }

                    bikeList = success;
                    bikeCountdown = 15;
                    bikeLoading = false;
                    bikeHandler.postDelayed(bikeCountdownTask, 1000);

                    if (!update) {
                        notifyBikeChanged();
                    } else {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Finds the first bike row by adding up everything above it. That is the arrivals header plus
     * its rows (one placeholder when empty), the last-train header and rows, the first-train
     * header and rows, the ad and the bike header. With all sections open, 3 arrivals, 2 timetable
     * rows and the ad, length is 3 + 1 + 2 + 1 + 2 + 1 + 1 = 11, the bike header's position, so
     * the first bike row is 12.
     */
    public final void notifyBikeChanged() {
        if (sectionExpanded[3]) {
            int timetablesCount = timetables == null || timetables.isEmpty() ? 1 : timetables.size();
            int length = 0;

            if (sectionExpanded[4]) {
                length += timetablesCount;
            }

            length += 1;

            if (sectionExpanded[0]) {
                length += stationLines.length;
            }

            length += 1;

            if (sectionExpanded[1]) {
                length += stationLines.length;
            }

            length += 1;

            if (isAdEnabled()) {
                length += 1;
            }

            if (bikeList == null || bikeList.isEmpty()) {
                if (adapter != null) {
                    adapter.notifyItemChanged(length + 1);
                }
            } else {
                if (adapter != null) {
                    adapter.notifyItemRangeChanged(length + 1, bikeList.size());
                }
            }
        }
    }

    public final void setupSpinnerAndSheet() {
        views.amazingSwitch.setLabels(new String[]{getString(R.string.metro_ticket), getString(R.string.metro_ticket_easy_card), getString(R.string.metro_ticket_heart_card)});
        // The saved fare type, 0 by default, goes to the map first; applyMetroSelection later
        // mirrors it in the toggles.
        binding.metroView.setType(PrefUtil.getInt(activity, "pref_metro_type_danhai", 0));
        // Index events from the map go to notifyParentPosition.
        binding.metroView.setMetroListener(index -> notifyParentPosition(index));
        bottomSheet = BottomSheetBehavior.from(views.getRoot());
        // Estimates the sheet's travel height as the screen minus the status bar, action bar, tab
        // bar and 56 dp, so the half-expanded sheet is about 160 dp tall. For example, 160 dp over
        // 600 dp gives a ratio of 0.267.
        float searchHeight = (float) AppUtils.getScreenHeight(activity) - (float) AppUtils.getStatusBarHeight(activity) - (float) AppUtils.getActionBarHeight(activity) - (float) AppUtils.getTabHeight(activity) - (float) AppUtils.dpToPx(56f, activity);
        float offset = (float) AppUtils.dpToPx(160f, activity) / searchHeight;

        // setHalfExpandedRatio throws for a ratio outside the open range 0 to 1, as on a very
        // short screen, and 0.28 is used then.
        try {
            bottomSheet.setHalfExpandedRatio(offset);
        } catch (Exception e) {
            bottomSheet.setHalfExpandedRatio(0.28F);
        }

        // The collapsed sheet shows 64 dp. Fit-to-contents must be off for the sheet to use its
        // half-expanded state.
        bottomSheet.setPeekHeight(AppUtils.dpToPixelSize(64f, activity));
        bottomSheet.setFitToContents(false);
        bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        // Once the map has its real size, the ratio is recomputed from its height; the listener
        // removes itself, so this runs only once.
        binding.metroView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.metroView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                try {
                    bottomSheet.setHalfExpandedRatio((float) AppUtils.dpToPx(160f, activity) / (float) binding.metroView.getHeight());
                } catch (Exception e) {
                    bottomSheet.setHalfExpandedRatio(0.28F);
                }
            }
        });
        // Map picks pass through postMetroSelection to applyMetroSelection, and dragging the map
        // collapses the sheet.
        binding.metroView.setOnMetroSelectedListener((position, station, zh, en) -> postMetroSelection(position, station, zh, en));
        binding.metroView.setOnDragListener(() -> collapseSheet());
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // A sheet resting half open or collapsed ends the search: the keyboard hides and
                // focus leaves the box. The icon follows the text, showing a back arrow when there
                // is text and a search glass when there is none.
                if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    AppUtils.hideKeyboard((Activity) activity);
                    views.editText.clearFocus();

                    if (TextUtils.isEmpty(views.editText.getText()) && views.imageViewBack.isEnabled()) {
                        views.imageViewBack.setImageDrawable(AppUtils.getTintedDrawable(activity, R.drawable.ic_search_black_24dp, theme.getElevationMax()));
                        views.imageViewBack.setEnabled(false);
                    } else if (!TextUtils.isEmpty(views.editText.getText()) && !views.imageViewBack.isEnabled()) {
                        views.imageViewBack.setImageDrawable(AppUtils.getTintedDrawable(activity, R.drawable.ic_arrow_back_black_24dp, theme.getElevationMax()));
                        views.imageViewBack.setEnabled(true);
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        views.viewCost.setOnClickListener(this::onDanhaiTypeClicked);
        views.viewSpend.setOnClickListener(this::onSecondTypeClicked);
        views.amazingSwitch.setOnChangedListener(value -> saveMetroType(value));
        views.imageViewClose.setOnClickListener(this::clearSelection);
    }

    /**
     * Override from BaseFragment2 that opens the sheet to half height before the location steps;
     * hidden is not read.
     */
    @Override
    public void onLocationRequested(boolean hidden) {
        if (bottomSheet != null) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }

        requestLocationPermission();
    }

    public final void setupSectionButton() {
        views.buttonEmpty.setOnClickListener(this::onLocateClick);
    }

    private void onLocateClick(View view) {
        requestLocationPermission();
    }

    public final SettingsClient getSettingsClient() {
        if (settingsClient == null) {
            settingsClient = LocationServices.getSettingsClient(activity);
        }

        return settingsClient;
    }

    /**
     * The ad row exists only while the arrivals section is open, always at position 2; every
     * position formula adds one when this is true.
     */
    public final boolean isAdEnabled() {
        return NativeAdHelper.shouldShowAd(activity, nativeAd) && sectionExpanded[4];
    }

    /**
     * Loads the state needed before the view exists: history rows with area 3, the open-sections
     * mask and the coordinates from newInstance.
     */
    public final void loadSearchHistory() {
        searchHistory = LitePal.where("area = 3").find(MetroPredictionModel.class);

        // Iterates a copy so that entries can be removed from searchHistory during the loop. Each
        // kept entry's position and ids are rebuilt from the current map by its name.
        for (MetroPredictionModel entry : new ArrayList<>(searchHistory)) {
            int[] value = DanhaiMetroView.findStationPosition(entry.getName());
            entry.getPosition().clear();
            entry.getIds().clear();

            if (value[0] != -1 && value[1] != -1) {
                entry.getPosition().add(value[0]);
                entry.getPosition().add(value[1]);
                entry.getIds().addAll(Arrays.asList(DanhaiMetroView.getStationIdsAt(value[0], value[1])));
            } else {
                // A name no longer on the map is left out, as its row has no station to pick.
                searchHistory.remove(entry);
            }
        }

        // Reversed to match the in-memory order, where each new pick is saved as a new row and
        // placed at index 0.
        Collections.reverse(searchHistory);
        // The default 31 sets bits 0 to 4, so every section is open. A stored 23 (1 + 2 + 4 + 16)
        // folds only the bike section, bit 3.
        int expend = PrefUtil.getInt(activity, "pref_metro_expend_state_danhai", (1 << 0) | (1 << 1) | (1 << 2) | (1 << 3) | (1 << 4));
        sectionExpanded[0] = ((expend >> 0) & 1) == 1;
        sectionExpanded[1] = ((expend >> 1) & 1) == 1;
        sectionExpanded[2] = ((expend >> 2) & 1) == 1;
        sectionExpanded[3] = ((expend >> 3) & 1) == 1;
        sectionExpanded[4] = ((expend >> 4) & 1) == 1;

        // Missing coordinates default to 0, which refreshStation treats as none.
        if (getArguments() != null) {
            lat = getArguments().getDouble("lat", 0D);
            lng = getArguments().getDouble("lng", 0D);
        }
    }

    /**
     * Builds the fragment with coordinates that loadSearchHistory reads back; refreshStation uses
     * them only when both are nonzero.
     */
    public static MetroBikeFragment newInstance(double lat, double lng) {
        Bundle pending = new Bundle();
        MetroBikeFragment instance = new MetroBikeFragment();
        pending.putDouble("lat", lat);
        pending.putDouble("lng", lng);
        instance.setArguments(pending);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSearchHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The binding outlives the view. On a later onCreateView the kept root is detached from
        // its old parent, because a view can have only one parent, and then returned with its
        // listeners and state.
        if (binding != null) {
            viewReused = true;

            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }

            return binding.getRoot();
        } else {
            binding = MetroBikeBinding.inflate(inflater, container, false);
            views = binding.searchBinding;
        }

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (viewReused) {
            return;
        }

        // Setup order matters: the theme comes before applyTheme and the adapter, the adapter
        // before the sheet and search listeners that refresh it, and refreshStation comes last.
        // restorePosition is true only on a fresh start, not on recreation from saved state.
        theme = ThemeHelper.getThemeStyle(activity);
        applyTheme();
        setupRecyclerView();
        setupSpinnerAndSheet();
        setupSearchView();
        setupSectionButton();
        refreshStation(savedInstanceState == null, true);
    }

    @Override
    public void onPause() {
        // Stops the location updates a fix request may have started; the countdown loops stop on
        // their own through their isResumed check.
        LocationHelper.stopLocationUpdates(getFusedLocationClient());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme may have changed while the page was away; only then is everything repainted.
        ThemeHelper.ThemeStyle theme = ThemeHelper.getThemeStyle(activity);

        if (!theme.equals(this.theme)) {
            this.theme = theme;
            applyTheme();
            views.viewCost.refreshTheme();
            views.viewSpend.refreshTheme();
            views.amazingSwitch.refreshTheme();
            binding.metroView.refreshTheme();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Flashes the fare hint again on each return while a station is selected.
        showCostHint();
        // The refresh loops of a selected station start again unless a load is on the way,
        // whose answer starts its own.
        if (selectedStation[0] != -1 && selectedStation[1] != -1) {
            if (!bikeLoading) {
                bikeHandler.removeCallbacks(bikeCountdownTask);
                bikeHandler.post(bikeCountdownTask);
            }
            if (!timetableLoading) {
                timetableHandler.removeCallbacks(timetableCountdownTask);
                timetableHandler.post(timetableCountdownTask);
            }
        }
    }

    /**
     * Stores the position for later restores and selects the nearest station without a GPS
     * request. With no station nearby it falls back to refreshStation with showState on;
     * restorePosition false there keeps that call from coming back here.
     */
    public void showStationLocation(double lat2, double lng2) {
        lat = lat2;
        lng = lng2;
        int[] point = DanhaiMetroView.findNearestStation(lat2, lng2);

        if (point[0] == -1 || point[1] == -1) {
            refreshStation(false, true);
        } else {
            showStateView(0);
            binding.metroView.selectStation(point[0], point[1], false, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 400 is the code requestLocationPermission uses. When a rationale is due, the settings
        // dialog opens with code 401, which onActivityResult checks again.
        if (requestCode == 400) {
            PermissionHelper.handleResult(permissions, grantResults, (BaseActivity2) activity, new PermissionCallback() {
                @Override
                public void onShowRationale() {
                    super.onShowRationale();
                    PermissionHelper.showPermissionSettingsDialog((BaseActivity2) activity, MetroBikeFragment.this, Manifest.permission.ACCESS_FINE_LOCATION, 401, (dialog, which) -> {
                        Toast.makeText(activity, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onDenied() {
                    super.onDenied();
                    Toast.makeText(activity, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onGranted() {
                    showStateView(0);
                    requestGpsLocation();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 401 returns from the settings screen, and 402 from the prompt to turn location on.
        if (requestCode == 401) {
            if (PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showStateView(0);
                requestGpsLocation();
            } else {
                Toast.makeText(activity, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 402) {
            if (LocationHelper.isLocationEnabled(activity)) {
                requestGpsLocation();
            } else {
                Toast.makeText(activity, R.string.gps_not_open_nearby_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requests an ad only while this fragment's tab is current in a ButtonType parent; otherwise
     * adPending stays false and the next arrival tick asks again. The retry click handler passed
     * along calls back into this method.
     */
    public final void loadNativeAd() {
        if (NativeAdHelper.isAdEnabled(activity)) {
            if (getParentFragment() instanceof ButtonType && (((ButtonType) getParentFragment()).getCurrentPage() != ButtonType.tabOrder.indexOf(3))) {
                return;
            }

            adPending = true;
            NativeAdHelper.loadNativeAd(activity, "ca-app-pub-0000000000000000/0000000000", this::onAdRetryClick, new NativeAdCallback() {
                @Override
                public void onAdFailed(final AdLoadError error) {
                    // Clearing the flag lets the next arrival tick try again.
                    adPending = false;
                }

                @Override
                public void onAdLoaded(final NativeAd ad) {
                    if (!isAdded()) {
                        return;
                    }

                    // The ad changes the row count, so the whole list is refreshed. adPending
                    // stays true, so the countdown ticks stop requesting ads.
                    nativeAd = ad;

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void onAdRetryClick(View view) {
        loadNativeAd();
    }

    /**
     * Builds the sheet's list. With no station it shows one type 2 row per history entry or search
     * result. With a station the order is: arrivals header, arrival rows (type 5) with the ad
     * (type 6) at position 2, last-train header and rows (type 0), first-train header and rows,
     * then bike header and rows (type 4). Headers are type 1, and each header stays when its
     * section is folded.
     */
    public class MetroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public MetroAdapter() {
            // Stable ids let the animator match rows across full refreshes; getItemId gives each
            // kind of row its own range.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            // No selection means only the search rows, taken from history when the keyword is
            // empty.
            if (selectedStation[0] == -1 && selectedStation[1] == -1) {
                return TextUtils.isEmpty(searchKeyword) ? searchHistory.size() : searchResults.size();
            }

            int count = 0;
            int length = (sectionExpanded[0] ? 1 : 0) + (sectionExpanded[1] ? 1 : 0);
            // Open arrivals take a header plus one row per entry, or one placeholder; a folded
            // section keeps only the header.
            count += sectionExpanded[4] ? 1 + (timetables == null || timetables.isEmpty() ? 1 : timetables.size()) : 1;
            // Both timetable headers stay when stationLines is empty, as the position formulas
            // elsewhere assume; the rows follow the entries.
            count += 2 + length * stationLines.length;
            count += sectionExpanded[3] ? 1 + (bikeList == null || bikeList.isEmpty() ? 1 : bikeList.size()) : 1;
            count += isAdEnabled() ? 1 : 0;
            return count;
        }

        @Override
        public long getItemId(int position) {
            int viewType = getItemViewType(position);

            if (viewType == 2) {
                MetroPredictionModel value = (TextUtils.isEmpty(searchKeyword) ? searchHistory.get(position) : searchResults.get(position));
                return value.getPosition().get(0) * 10000 + value.getPosition().get(1);
            } else if (viewType == 1) {
                int timetablesCount = timetables == null || timetables.isEmpty() ? 1 : timetables.size();
                int length = 0;

                if (position == 0) {
                    return 0;
                }

                length += 1;

                // The last-train header follows the arrivals block; 3 entries and the ad put it at
                // (3 + 1) + 1 = 5.
                if (position == (sectionExpanded[4] ? (timetablesCount + 1) : 1) + (isAdEnabled() ? 1 : 0)) {
                    return 1;
                }

                if (sectionExpanded[0]) {
                    length += stationLines.length;
                }

                if (position == (sectionExpanded[4] ? (timetablesCount + 1) : 1) + length + (isAdEnabled() ? 1 : 0)) {
                    return 2;
                }

                return 3;
            } else if (viewType == 4) {
                int timetablesCount = timetables == null || timetables.isEmpty() ? 1 : timetables.size();
                int stationCount = sectionExpanded[4] ? timetablesCount + 1 : 1;
                stationCount += sectionExpanded[0] ? stationLines.length + 1 : 1;
                stationCount += sectionExpanded[1] ? stationLines.length + 1 : 1;
                stationCount += isAdEnabled() ? 1 : 0;
                // Index among the bike rows, computed as in notifyBikeChanged; the base keeps the
                // placeholder apart from real rows.
                return position - stationCount - 1 + (bikeList == null || bikeList.isEmpty() ? 300 : 400);
            } else if (viewType == 5) {
                // Entry index: position 1 is entry 0, and past the ad at position 2, position 3 is
                // entry 1.
                return 500 + position - 1 - (position >= 2 && isAdEnabled() ? 1 : 0);
            } else {
                int timetablesCount = timetables == null || timetables.isEmpty() ? 1 : timetables.size();
                int stationCount = sectionExpanded[4] ? timetablesCount + 1 : 1;
                stationCount += sectionExpanded[0] ? stationLines.length + 1 : 1;

                // Positions before the first-train header get 100 plus the row's 1-based number,
                // and later ones 200 plus it.
                if (position < stationCount + (isAdEnabled() ? 1 : 0)) {
                    return 100 + position - (sectionExpanded[4] ? timetablesCount + 1 : 1) - (isAdEnabled() ? 1 : 0);
                } else {
                    return 200 + position - (stationCount) - (isAdEnabled() ? 1 : 0);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            int timetablesCount = timetables == null || timetables.isEmpty() ? 1 : timetables.size();
            int bikesCount = bikeList == null || bikeList.isEmpty() ? 1 : bikeList.size();

            // The ad check must come before the header and range checks, which would otherwise
            // also claim position 2.
            if (selectedStation[0] == -1 && selectedStation[1] == -1) {
                return 2;
            }

            if (isAdEnabled() && position == 2) {
                return 6;
            }

            // The four header positions, each the sum of the blocks above it: arrivals, last
            // trains, first trains, then bikes.
            if (position == 0 || position == (sectionExpanded[4] ? timetablesCount + 1 : 1) + (isAdEnabled() ? 1 : 0) || position == (sectionExpanded[4] ? (timetablesCount + 1) : 1) + (sectionExpanded[0] ? stationLines.length + 1 : 1) + (isAdEnabled() ? 1 : 0) || position == (sectionExpanded[4] ? (timetablesCount + 1) : 1) + (sectionExpanded[0] ? stationLines.length + 1 : 1) + (sectionExpanded[1] ? stationLines.length + 1 : 1) + (isAdEnabled() ? 1 : 0)) {
                return 1;
            } else if (sectionExpanded[3] && ((sectionExpanded[4] ? (timetablesCount + 1) : 1) + (sectionExpanded[0] ? stationLines.length + 1 : 1) + (sectionExpanded[1] ? stationLines.length + 1 : 1) + (isAdEnabled() ? 1 : 0) < position && position < (sectionExpanded[4] ? (timetablesCount + 1) : 1) + (sectionExpanded[0] ? stationLines.length + 1 : 1) + (sectionExpanded[1] ? stationLines.length + 1 : 1) + bikesCount + 1 + (isAdEnabled() ? 1 : 0))) {
                return 4;
            } else {
                // Remaining positions inside the open arrivals block are arrival rows, and all
                // others are timetable rows.
                return (position > 0 && position < (sectionExpanded[4] ? timetablesCount : 0) + 1 + (isAdEnabled() ? 1 : 0)) ? 5 : 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                return new SearchResultViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_metro_search_result, parent, false));
            } else if (viewType == 0) {
                return new MetroTimetableViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_metro_timetable, parent, false));
            } else if (viewType == 4) {
                return new BikeViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_bike_collection, parent, false));
            } else if (viewType == 5) {
                return new TimetableViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_metro, parent, false));
            } else if (viewType == 6) {
                return new AdViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_metro_ad, parent, false));
            } else {
                return new SectionViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_metro_section, parent, false));
            }
        }

        /**
         * The type is computed again from the position, so each branch reads the current lists.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);

            if (viewType == 2) {
                boolean history = TextUtils.isEmpty(searchKeyword);
                MetroPredictionModel value = (history ? searchHistory.get(position) : searchResults.get(position));
                ((SearchResultViewHolder) holder).itemView.setBackgroundResource(theme.getSelectableBgWhite());
                ((SearchResultViewHolder) holder).binding.nameText.setTextColor(theme.getWindowBackground());
                ((SearchResultViewHolder) holder).binding.subtitleText.setTextColor(theme.getElevationMax());
                ((SearchResultViewHolder) holder).binding.divider.setBackgroundColor(theme.getSurfaceAlt());

                if (history) {
                    ((SearchResultViewHolder) holder).binding.clockIcon.setImageDrawable(AppUtils.getTintedDrawable(activity, R.drawable.ic_access_time_black_16dp, theme.getElevationMax()));
                    ((SearchResultViewHolder) holder).binding.clockIcon.setVisibility(View.VISIBLE);
                } else {
                    ((SearchResultViewHolder) holder).binding.clockIcon.setVisibility(View.GONE);
                }

                ((SearchResultViewHolder) holder).binding.nameText.setText(LocaleUtils.isChinese() ? value.getName() : value.getNameEn());
                // The subtitle joins all ids with " / ", line breaks removed, then adds " ・ " and
                // the name in the other language; two ids give "A / B ・ name".
                StringBuilder titles = new StringBuilder();

                for (String id : value.getIds()) {
                    if (!TextUtils.isEmpty(titles.toString())) {
                        titles.append(" / ");
                    }

                    titles.append(id.replace("\n", ""));
                }

                ((SearchResultViewHolder) holder).binding.subtitleText.setText(titles.append(" ・ ").append(LocaleUtils.isChinese() ? value.getNameEn() : value.getName()).toString());
            } else if (viewType == 0) {
                int timetablesCount = timetables == null || timetables.isEmpty() ? 1 : timetables.size();
                String[] cacheStation;
                boolean reverse = false;

                // Rows before the first-train header belong to the last-train block; reverse marks
                // them and picks the second half of the times.
                if (position < (sectionExpanded[4] ? (timetablesCount + 1) : 1) + (sectionExpanded[0] ? stationLines.length + 1 : 1) + (isAdEnabled() ? 1 : 0)) {
                    // Row index is the position minus the arrivals block, its header and the ad.
                    // With 3 entries and the ad, the first last-train row sits at 6, and its index
                    // is 6 - 4 - 1 - 1 = 0.
                    cacheStation = stationLines[position - (sectionExpanded[4] ? (timetablesCount + 1) : 1) - 1 - (isAdEnabled() ? 1 : 0)];
                    reverse = true;
                } else {
                    cacheStation = stationLines[position - (sectionExpanded[4] ? (timetablesCount + 1) : 1) - (sectionExpanded[0] ? stationLines.length + 1 : 1) - 1 - (isAdEnabled() ? 1 : 0)];
                }

                ((MetroTimetableViewHolder) holder).binding.labelText.setTextColor(theme.getWindowBackground());
                // Element 1 must be a string that Color.parseColor accepts, or binding throws.
                int lineColor = Color.parseColor(cacheStation[1]);
                ((MetroTimetableViewHolder) holder).binding.lineBadge.setBackgroundColor(lineColor);
                ((MetroTimetableViewHolder) holder).binding.lineBadge.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
                ((MetroTimetableViewHolder) holder).binding.directionText.setTextColor(theme.getWindowBackground());
                ((MetroTimetableViewHolder) holder).binding.timesText.setTextColor(theme.getWindowBackground());
                ((MetroTimetableViewHolder) holder).binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                ((MetroTimetableViewHolder) holder).binding.lineBadge.setText(cacheStation[0]);
                ((MetroTimetableViewHolder) holder).binding.directionText.setText(cacheStation[LocaleUtils.isChinese() ? 2 : 3]);
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                // Times start at index 4 and split in half. With 10 elements, the first-train
                // block shows 4 to 6 with the first in bold, and the last-train block shows 7 to 9
                // with the last in bold. Times are joined by a full-width space.
                int startIndex = reverse ? ((cacheStation.length - 4) / 2 + 4) : 4;
                int endIndex = reverse ? cacheStation.length : ((cacheStation.length - 4) / 2 + 4);

                for (int idx = startIndex; idx < endIndex; idx += 1) {
                    spannable.append(cacheStation[idx]);

                    if (!reverse && idx == startIndex) {
                        spannable.setSpan(new TypefaceSpan("sans-serif-medium"), 0, cacheStation[idx].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (idx != endIndex - 1) {
                        spannable.append("　");
                    } else if (reverse) {
                        spannable.setSpan(new TypefaceSpan("sans-serif-medium"), spannable.length() - cacheStation[idx].length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                ((MetroTimetableViewHolder) holder).binding.timesText.setText(spannable);
            } else if (viewType == 4) {
                ((BikeViewHolder) holder).itemView.setBackgroundResource(theme.getSelectableBgWhite());
                ((BikeViewHolder) holder).binding.availableBikesText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getTintedDrawable(activity, R.drawable.ic_directions_bike_grey_16dp, theme.getDividerOverlay()), null, null, null);
                ((BikeViewHolder) holder).binding.availableBikesText.setTextColor(theme.getDividerOverlay());
                ((BikeViewHolder) holder).binding.emptySpacesText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getTintedDrawable(activity, R.drawable.ic_local_parking_grey_16dp, theme.getDividerOverlay()), null, null, null);
                ((BikeViewHolder) holder).binding.emptySpacesText.setTextColor(theme.getDividerOverlay());
                // Both counts use the smaller of the two text sizes so they match, and binding
                // again keeps that size.
                float textSize = Math.min(((BikeViewHolder) holder).binding.availableBikesText.getTextSize(), ((BikeViewHolder) holder).binding.emptySpacesText.getTextSize());
                ((BikeViewHolder) holder).binding.availableBikesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((BikeViewHolder) holder).binding.emptySpacesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((BikeViewHolder) holder).binding.areaText.setTextColor(theme.getDividerOverlay());
                ((BikeViewHolder) holder).binding.stationNameText.setTextColor(theme.getWindowBackground());
                ((BikeViewHolder) holder).binding.divider.setBackgroundColor(theme.getSurfaceAlt());

                if (bikeList != null && !bikeList.isEmpty()) {
                    int timetablesCount = timetables == null || timetables.isEmpty() ? 1 : timetables.size();
                    int stationCount = sectionExpanded[4] ? timetablesCount + 1 : 1;
                    stationCount += sectionExpanded[0] ? stationLines.length + 1 : 1;
                    stationCount += sectionExpanded[1] ? stationLines.length + 1 : 1;
                    stationCount += isAdEnabled() ? 1 : 0;
                    // Index in bikeList, counted after the bike header as in notifyBikeChanged.
                    BikeNearbyWidgetModel value = bikeList.get(position - stationCount - 1);
                    ((BikeViewHolder) holder).binding.areaText.setText(BikeAreaFormatter.format(value.getArea(), value.isV2()));

                    if ((LocaleUtils.isChinese() || TextUtils.isEmpty(value.getNameEn()))) {
                        ((BikeViewHolder) holder).binding.stationNameText.setText(value.getNameZh());
                    } else {
                        ((BikeViewHolder) holder).binding.stationNameText.setText(value.getNameEn());
                    }

                    ((BikeViewHolder) holder).binding.availableBikesText.setText(String.format(Locale.getDefault(), "%d", value.getAvailableBikes()));
                    ((BikeViewHolder) holder).binding.emptySpacesText.setText(String.format(Locale.getDefault(), "%d", value.getEmptySpaces()));
                    // State from the counts of an active station: bikes and spaces give 1, bikes
                    // but no spaces 3, spaces but no bikes 2, and neither gives -1, shown as a
                    // dash. An inactive station stays at 4, no service.
                    int state = 4;

                    if (value.isActive()) {
                        if (value.getAvailableBikes() > 0) {
                            if (value.getEmptySpaces() > 0) {
                                state = 1;
                            } else {
                                state = 3;
                            }
                        } else if (value.getEmptySpaces() > 0) {
                            state = 2;
                        } else {
                            state = -1;
                        }
                    }

                    ((BikeViewHolder) holder).binding.statusView.setText(state != -1 ? getString(state == 1 ? R.string.bike_available : (state == 2 ? R.string.bike_none : (state == 3 ? R.string.bike_overflow : R.string.bike_no_service))) : "－");
                    ((BikeViewHolder) holder).binding.statusView.setTextColor(state == 1 ? theme.getAccentRed() : (state == 2 ? theme.getIconDisabled() : (state == 3 ? theme.getGradientColor0() : theme.getDisabledText())));

                    if (state == 2) {
                        ((BikeViewHolder) holder).binding.statusView.setColors(theme.getIconDisabled(), theme.getIconDisabled());
                    } else if (state == 3) {
                        ((BikeViewHolder) holder).binding.statusView.setColors(theme.getGradientColor0(), theme.getGradientColor0());
                    } else {
                        ((BikeViewHolder) holder).binding.statusView.setColors(theme.getPrimaryTone(), theme.getPrimaryTone());
                    }
                } else {
                    // Placeholder row while loading, after a failure or without nearby stations
                    ((BikeViewHolder) holder).binding.areaText.setText(null);

                    // Loading takes precedence; otherwise null means no list was ever loaded, and
                    // an empty list means no stations nearby.
                    if (bikeLoading) {
                        ((BikeViewHolder) holder).binding.stationNameText.setText(R.string.loading);
                    } else if (bikeList == null) {
                        ((BikeViewHolder) holder).binding.stationNameText.setText(R.string.load_failed);
                    } else {
                        ((BikeViewHolder) holder).binding.stationNameText.setText(R.string.metro_nearby_bike_empty);
                    }

                    ((BikeViewHolder) holder).binding.availableBikesText.setText("-");
                    ((BikeViewHolder) holder).binding.emptySpacesText.setText("-");
                    ((BikeViewHolder) holder).binding.statusView.setText("－");
                    ((BikeViewHolder) holder).binding.statusView.setTextColor(theme.getDisabledText());
                    ((BikeViewHolder) holder).binding.statusView.setColors(theme.getPrimaryTone(), theme.getPrimaryTone());
                }

                ((BikeViewHolder) holder).binding.statusView.setMaxProgress(15);
                ((BikeViewHolder) holder).binding.statusView.setProgress(bikeCountdown);
                ((FrameLayout.LayoutParams) ((BikeViewHolder) holder).binding.divider.getLayoutParams()).leftMargin = AppUtils.dpToPixelSize(16, activity);
                ((BikeViewHolder) holder).binding.divider.requestLayout();
            } else if (viewType == 5) {
                ((TimetableViewHolder) holder).binding.directionText.setTextColor(theme.getWindowBackground());
                ((TimetableViewHolder) holder).binding.destinationText.setTextColor(theme.getWindowBackground());
                ((TimetableViewHolder) holder).binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                ((TimetableViewHolder) holder).binding.iconView.setVisibility(View.GONE);
                ((TimetableViewHolder) holder).binding.countdownView.setProgress(timetableCountdown);
                ((TimetableViewHolder) holder).binding.countdownView.setMaxProgress(15);

                if (timetables != null && !timetables.isEmpty()) {
                    // The entry index skips the ad at position 2, as in getItemId.
                    TimetableEntry entry = timetables.get(position - 1 - (isAdEnabled() && position >= 2 ? 1 : 0));

                    if (entry.getTime().equals(getString(R.string.arriving))) {
                        ((TimetableViewHolder) holder).binding.countdownView.setLabel(entry.getTime(), theme.getIconDisabled(), AppUtils.spToPx(17, activity));
                        ((TimetableViewHolder) holder).binding.countdownView.setColors(theme.getIconDisabled(), theme.getIconDisabled());
                    } else {
                        // Minute values such as "3分" become the number left after removing 分;
                        // Integer.parseInt throws if anything else remains.
                        if (entry.getTime().contains("分")) {
                            int minutes = Integer.parseInt(entry.getTime().replace("分", ""));
                            String text = ColorHelper.getQuantityString(activity, LocaleUtils.getLocale(), R.string.min, minutes);
                            String metro = ColorHelper.getLocalizedText(activity, LocaleUtils.getLocale(), R.string.min_string);
                            // Spans split the text into number, gap and unit, and start is the end
                            // of the number, one character before the unit. For text "3 min" with
                            // unit "min", the number spans 0 to 1, the gap 1 to 2 and the unit 2
                            // to 5.
                            int start = text.length() - metro.length() - 1;
                            Spannable styled = new SpannableString(text);
                            styled.setSpan(new TextAppearanceSpan(null, 0, (int) Math.min(AppUtils.dpToPx(24, activity), AppUtils.spToPx(24, activity)), ColorStateList.valueOf(theme.getAccentRed()), null), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            styled.setSpan(new TextAppearanceSpan(activity, R.style.TimelineMargin), start, text.length() - metro.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            styled.setSpan(new TextAppearanceSpan(null, 0, (int) Math.min(AppUtils.dpToPx(13, activity), AppUtils.spToPx(13, activity)), ColorStateList.valueOf(theme.getPrimaryLight()), null), text.length() - metro.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ((TimetableViewHolder) holder).binding.countdownView.setLabel(styled, theme.getAccentRed(), AppUtils.spToPx(24, activity));
                        } else if (entry.getTime().contains(":")) {
                            // Clock times split at the colon; the character right after the hour
                            // and the last character of the formatted text are drawn small.
                            String hour = entry.getTime().split(":")[0];
                            String minute = entry.getTime().split(":")[1];
                            Spannable styled = new SpannableString(getString(R.string.metro_eta, hour, minute));
                            styled.setSpan(new TextAppearanceSpan(null, 0, (int) Math.min(AppUtils.dpToPx(11, activity), AppUtils.spToPx(11, activity)), ColorStateList.valueOf(theme.getAccentRed()), null), hour.length(), hour.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            styled.setSpan(new TextAppearanceSpan(null, 0, (int) Math.min(AppUtils.dpToPx(11, activity), AppUtils.spToPx(11, activity)), ColorStateList.valueOf(theme.getAccentRed()), null), styled.length() - 1, styled.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ((TimetableViewHolder) holder).binding.countdownView.setLabel(styled, theme.getAccentRed(), AppUtils.spToPx(17, activity));
                        } else {
                            ((TimetableViewHolder) holder).binding.countdownView.setLabel(entry.getTime(), theme.getDisabledText(), AppUtils.spToPx(17, activity));
                        }

                        ((TimetableViewHolder) holder).binding.countdownView.setColors(theme.getPrimaryTone(), theme.getPrimaryTone());
                    }

                    ((TimetableViewHolder) holder).binding.directionText.setText(R.string.metro_to);

                    // MetroLookup decides from the origin and destination whether the route is
                    // added to the destination text.
                    if (MetroLookup.needsRoute(entry.getOriginId(), entry.getDestinationId())) {
                        ((TimetableViewHolder) holder).binding.destinationText.setText(getString(R.string.metro_station_with_route, LocaleUtils.isChinese() ? entry.getDestination() : entry.getDestinationEn(), LocaleUtils.isChinese() ? entry.getRoute() : entry.getRouteEn()));
                    } else {
                        ((TimetableViewHolder) holder).binding.destinationText.setText(LocaleUtils.isChinese() ? entry.getDestination() : entry.getDestinationEn());
                    }

                    ((TimetableViewHolder) holder).binding.destinationText.setVisibility(View.VISIBLE);
                    ((TimetableViewHolder) holder).binding.lineLabel.setText(entry.getLineCode());

                    // Codes that MetroLookup accepts as lines get a filled badge with white text,
                    // and others an outlined one.
                    if (MetroLookup.isLineCode(entry.getLineCode())) {
                        ((TimetableViewHolder) holder).binding.lineLabel.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8, activity), entry.getLineColor()));
                        ((TimetableViewHolder) holder).binding.lineLabel.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
                    } else {
                        ((TimetableViewHolder) holder).binding.lineLabel.setTextColor(theme.getWindowBackground());
                        ((TimetableViewHolder) holder).binding.lineLabel.setBackground(AppUtils.createRoundedStrokeDrawable(AppUtils.dpToPx(8, activity), AppUtils.dpToPx(3, activity), entry.getLineColor()));
                    }

                    ((TimetableViewHolder) holder).binding.lineLabel.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(entry.getBranchCode())) {
                        ((TimetableViewHolder) holder).binding.secondLineLabel.setText(entry.getBranchCode());

                        if (MetroLookup.isLineCode(entry.getBranchCode())) {
                            ((TimetableViewHolder) holder).binding.secondLineLabel.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(8, activity), entry.getBranchColor()));
                            ((TimetableViewHolder) holder).binding.secondLineLabel.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
                        } else {
                            ((TimetableViewHolder) holder).binding.secondLineLabel.setTextColor(theme.getWindowBackground());
                            ((TimetableViewHolder) holder).binding.secondLineLabel.setBackground(AppUtils.createRoundedStrokeDrawable(AppUtils.dpToPx(8, activity), AppUtils.dpToPx(3, activity), entry.getBranchColor()));
                        }

                        ((TimetableViewHolder) holder).binding.secondLineLabel.setVisibility(View.VISIBLE);
                    } else {
                        ((TimetableViewHolder) holder).binding.secondLineLabel.setVisibility(View.GONE);
                    }
                } else {
                    ((TimetableViewHolder) holder).binding.countdownView.setLabel("－", theme.getDisabledText(), AppUtils.spToPx(17, activity));
                    ((TimetableViewHolder) holder).binding.countdownView.setColors(theme.getPrimaryTone(), theme.getPrimaryTone());

                    if (timetableLoading) {
                        ((TimetableViewHolder) holder).binding.directionText.setText(R.string.loading);
                    } else {
                        ((TimetableViewHolder) holder).binding.directionText.setText(R.string.load_failed);
                    }

                    ((TimetableViewHolder) holder).binding.lineLabel.setVisibility(View.GONE);
                    ((TimetableViewHolder) holder).binding.secondLineLabel.setVisibility(View.GONE);
                    ((TimetableViewHolder) holder).binding.destinationText.setVisibility(View.GONE);
                }
            } else if (viewType == 1) {
                ((SectionViewHolder) holder).binding.titleText.setTextColor(theme.getWindowBackground());
                ((SectionViewHolder) holder).binding.expandArrow.setColor(theme.getDividerOverlay());
                ((SectionViewHolder) holder).binding.expandArrow.setBackgroundResource(theme.getSelectableBgBorderless());
                int timetablesCount = timetables == null || timetables.isEmpty() ? 1 : timetables.size();

                // Headers are told apart by position in the same order as getItemViewType; any
                // other header is the bike header.
                if (position == 0) {
                    ((SectionViewHolder) holder).binding.titleText.setText(R.string.metro_eta_title);
                    ((SectionViewHolder) holder).binding.expandArrow.setState(sectionExpanded[4] ? 1 : 0, false);
                } else if (position == (sectionExpanded[4] ? (timetablesCount + 1) : 1) + (isAdEnabled() ? 1 : 0)) {
                    ((SectionViewHolder) holder).binding.titleText.setText(R.string.metro_timetable_last);
                    ((SectionViewHolder) holder).binding.expandArrow.setState(sectionExpanded[0] ? 1 : 0, false);
                } else if (position == (sectionExpanded[4] ? (timetablesCount + 1) : 1) + (sectionExpanded[0] ? stationLines.length + 1 : 1) + (isAdEnabled() ? 1 : 0)) {
                    ((SectionViewHolder) holder).binding.titleText.setText(R.string.metro_timetable_first);
                    ((SectionViewHolder) holder).binding.expandArrow.setState(sectionExpanded[1] ? 1 : 0, false);
                } else {
                    ((SectionViewHolder) holder).binding.titleText.setText(R.string.metro_nearby_bikes);
                    ((SectionViewHolder) holder).binding.expandArrow.setState(sectionExpanded[3] ? 1 : 0, false);
                }

                ((ConstraintLayout.LayoutParams) ((SectionViewHolder) holder).binding.titleText.getLayoutParams()).topMargin = AppUtils.dpToPixelSize(position == 0 ? 0 : 16, activity);
                ((SectionViewHolder) holder).binding.titleText.requestLayout();
            } else if (viewType == 6) {
                FixedNativeAdView adView = ((AdViewHolder) holder).binding.adView;
                RoundFrameLayout media = ((AdViewHolder) holder).binding.mediaLayout;
                TextView title = ((AdViewHolder) holder).binding.titleText;
                TextView callToActionView = ((AdViewHolder) holder).binding.callToAction;
                ImageView icon = ((AdViewHolder) holder).binding.iconView;
                AdChoicesView adChoices = ((AdViewHolder) holder).binding.adChoices;
                ((AdViewHolder) holder).itemView.setBackgroundResource(theme.getSelectableBgWhite());
                ((AdViewHolder) holder).binding.iconView.setBackgroundColor(theme.getRippleOverlay());
                ((AdViewHolder) holder).binding.titleText.setTextColor(theme.getWindowBackground());
                ((AdViewHolder) holder).binding.callToAction.setTextColor(theme.getElevationMax());
                ((AdViewHolder) holder).binding.callToAction.setCompoundDrawablesWithIntrinsicBounds(null, null, AppUtils.getTintedDrawable(activity, R.drawable.ic_keyboard_arrow_right_black_24dp, theme.getDividerOverlay()), null);
                ((AdViewHolder) holder).binding.adLabel.setTextColor(theme.getDividerOverlay());
                ((AdViewHolder) holder).binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                NativeAdHelper.bindNativeAd(nativeAd, adView, media, title, null, callToActionView, icon, adChoices);
            }
        }

        /**
         * Header row: a tap folds or opens its section, notifies the exact range inserted or
         * removed, and saves the mask.
         */
        public class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ItemMetroSectionBinding binding;

            public SectionViewHolder(View itemView) {
                super(itemView);
                binding = ItemMetroSectionBinding.bind(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // -1 means the row has no adapter position right now, for example while it is
                // being removed, so the tap is ignored.
                int pos = getAdapterPosition();

                if (pos == -1) {
                    return;
                }

                // Positions are compared using the flags as they stand before the toggle, because
                // the header positions depend on them.
                int timetablesCount = timetables == null || timetables.isEmpty() ? 1 : timetables.size();

                if (pos == 0) {
                    sectionExpanded[4] = !sectionExpanded[4];
                    binding.expandArrow.setState(sectionExpanded[4] ? 1 : 0, true);

                    if (sectionExpanded[4]) {
                        // The ad row is added or removed with the arrivals block since it depends
                        // on that section; folded, isAdEnabled() is already false, so the removal
                        // asks whether the ad was shown.
                        notifyItemRangeInserted(pos + 1, timetablesCount + (isAdEnabled() ? 1 : 0));
                    } else {
                        notifyItemRangeRemoved(pos + 1, timetablesCount + (NativeAdHelper.shouldShowAd(activity, nativeAd) ? 1 : 0));
                    }
                } else if (pos == (sectionExpanded[4] ? (timetablesCount + 1) : 1) + (isAdEnabled() ? 1 : 0)) {
                    sectionExpanded[0] = !sectionExpanded[0];
                    binding.expandArrow.setState(sectionExpanded[0] ? 1 : 0, true);

                    if (sectionExpanded[0]) {
                        // Each timetable block adds or removes one row per element of
                        // stationLines.
                        notifyItemRangeInserted(pos + 1, stationLines.length);
                    } else {
                        notifyItemRangeRemoved(pos + 1, stationLines.length);
                    }
                } else if (pos == (sectionExpanded[4] ? (timetablesCount + 1) : 1) + (sectionExpanded[0] ? stationLines.length + 1 : 1) + (isAdEnabled() ? 1 : 0)) {
                    sectionExpanded[1] = !sectionExpanded[1];
                    binding.expandArrow.setState(sectionExpanded[1] ? 1 : 0, true);

                    if (sectionExpanded[1]) {
                        notifyItemRangeInserted(pos + 1, stationLines.length);
                    } else {
                        notifyItemRangeRemoved(pos + 1, stationLines.length);
                    }
                } else {
                    sectionExpanded[3] = !sectionExpanded[3];
                    binding.expandArrow.setState(sectionExpanded[3] ? 1 : 0, true);

                    if (sectionExpanded[3]) {
                        // The bike block holds either one placeholder or one row per station.
                        if (bikeList == null || bikeList.isEmpty()) {
                            notifyItemInserted(pos + 1);
                        } else {
                            notifyItemRangeInserted(pos + 1, bikeList.size());
                        }
                    } else {
                        if (bikeList == null || bikeList.isEmpty()) {
                            notifyItemRemoved(pos + 1);
                        } else {
                            notifyItemRangeRemoved(pos + 1, bikeList.size());
                        }
                    }
                }

                // The saved mask puts sectionExpanded[i] at bit i; everything open except bikes
                // gives 1 + 2 + 4 + 16 = 23.
                int state = 0;
                state += sectionExpanded[0] ? (1 << 0) : 0;
                state += sectionExpanded[1] ? (1 << 1) : 0;
                state += sectionExpanded[2] ? (1 << 2) : 0;
                state += sectionExpanded[3] ? (1 << 3) : 0;
                state += sectionExpanded[4] ? (1 << 4) : 0;
                PrefUtil.putInt(activity, "pref_metro_expend_state_danhai", state);
            }
        }

        public class MetroTimetableViewHolder extends RecyclerView.ViewHolder {
            public final ItemMetroTimetableBinding binding;

            public MetroTimetableViewHolder(View itemView) {
                super(itemView);
                binding = ItemMetroTimetableBinding.bind(itemView);
            }
        }

        public class TimetableViewHolder extends RecyclerView.ViewHolder {
            public final ItemMetroBinding binding;

            public TimetableViewHolder(View itemView) {
                super(itemView);
                binding = ItemMetroBinding.bind(itemView);
            }
        }

        public class BikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ItemBikeCollectionBinding binding;

            public BikeViewHolder(View itemView) {
                super(itemView);
                binding = ItemBikeCollectionBinding.bind(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * Opens the bike station's details; placeholders and taps without a selection do
             * nothing.
             */
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == -1 || selectedStation[0] == -1 || selectedStation[1] == -1) {
                    return;
                }

                if (bikeList == null || bikeList.isEmpty()) {
                    return;
                }

                // Uses the same position math as notifyBikeChanged to turn the row into a bikeList
                // index.
                int timetablesCount = timetables == null || timetables.isEmpty() ? 1 : timetables.size();
                int index = sectionExpanded[4] ? timetablesCount + 1 : 1;
                index += sectionExpanded[0] ? stationLines.length + 1 : 1;
                index += sectionExpanded[1] ? stationLines.length + 1 : 1;
                index += isAdEnabled() ? 1 : 0;
                BikeNearbyWidgetModel value = bikeList.get(getAdapterPosition() - index - 1);
                Intent intent = new Intent(activity, BikeActivity.class);
                intent.putExtra("area", value.getArea());
                intent.putExtra("stationId", value.getStationId());
                intent.putExtra("lat", value.getLatitude());
                intent.putExtra("lng", value.getLongitude());
                startActivity(intent);
            }
        }

        public class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public final ItemMetroSearchResultBinding binding;

            public SearchResultViewHolder(View itemView) {
                super(itemView);
                binding = ItemMetroSearchResultBinding.bind(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == -1) {
                    return;
                }

                MetroPredictionModel entry;

                // The entry is read before history changes, from whichever list is shown.
                if (TextUtils.isEmpty(searchKeyword)) {
                    entry = searchHistory.get(getAdapterPosition());
                } else {
                    entry = searchResults.get(getAdapterPosition());
                }

                AppUtils.hideKeyboard((Activity) activity);
                // Moves the pick to the front. Rows with the same name are deleted, and a copy is
                // saved with area 3, the area loadSearchHistory reads.
                searchHistory.remove(entry);
                LitePal.deleteAll(MetroPredictionModel.class, "name = ?", entry.getName());
                MetroPredictionModel item = new MetroPredictionModel();
                item.clone(entry);
                item.setArea(3);
                item.save();
                searchHistory.add(0, item);

                // Keeps ten entries; with 11, the one at index 10 is deleted from the database and
                // from the list.
                if (searchHistory.size() > 10) {
                    List<MetroPredictionModel> trim = searchHistory.subList(10, searchHistory.size());

                    for (MetroPredictionModel delete : trim) {
                        delete.delete();
                    }

                    searchHistory.removeAll(trim);
                }

                MetroAdapter.this.notifyDataSetChanged();
                // Selects the picked station on the map with the third argument true, as a GPS fix
                // does.
                MetroBikeFragment.this.binding.metroView.selectStation(entry.getPosition().get(0), entry.getPosition().get(1), true, false);
            }

            @Override
            public boolean onLongClick(View v) {
                int position = getAdapterPosition();

                // A long press acts only on history rows, with no keyword, and rejects positions
                // that are no longer valid.
                if (position == -1 || position >= getItemCount() || v != itemView || !TextUtils.isEmpty(searchKeyword)) {
                    return false;
                }

                final MetroPredictionModel entry = searchHistory.get(getAdapterPosition());
                new AlertDialog.Builder(activity, theme.getAlertDialogStyle())
                        .setTitle(R.string.settings_clear_history)
                        .setMessage(R.string.clear_single_history)
                        .setPositiveButton(R.string.remove, (dialog, which) -> deleteHistory(entry, dialog, which))
                        .setNegativeButton(R.string.cancel, null)
                        .show();

                return true;
            }

            /**
             * Removes the row from the database and from the list, then redraws the whole list.
             */
            private void deleteHistory(MetroPredictionModel entry, DialogInterface dialog, int which) {
                entry.delete();
                searchHistory.remove(entry);
                MetroAdapter.this.notifyDataSetChanged();
            }
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            public final ItemMetroAdBinding binding;

            public AdViewHolder(View itemView) {
                super(itemView);
                binding = ItemMetroAdBinding.bind(itemView);
            }
        }
    }
}
