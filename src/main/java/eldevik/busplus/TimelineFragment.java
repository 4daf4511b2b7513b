/*
 * Shows one direction page of a bus route as a scrolling timeline of stops with live arrival
 * estimates, hosted by a TimelineActivity. newInstance packs the settings into arguments, and
 * onCreate reads them back. setupRecyclerView builds the adapter, the layout manager, the progress
 * bar and a main-looper handler whose refreshRunnable runs pollArrivals once a second.
 * pollArrivals counts seconds up to frequency while draining the progress bar, then calls
 * loadTimeline. The load callback sorts the stops, pairs buffer-zone indices, swaps them into the
 * shared stops list on the main thread and restarts the tick. TimelineAdapter draws that list plus
 * at most one ad row at currentIndex, so every mapping between adapter positions and stop indices
 * shifts by one past the ad.
 */
package eldevik.busplus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.maps.model.LatLng;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import eldevik.busplus.TimelineStop.TimelineItem;
import eldevik.busplus.activity.BikeActivity;
import eldevik.busplus.activity.StopRoutesActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.libs.TimelineView;
import eldevik.busplus.libs.view.RoundFrameLayout;
import eldevik.busplus.models.ArrivalNoticeModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

import static eldevik.busplus.AppUtils.createRoundedRectDrawable;
import static eldevik.busplus.AppUtils.createStateDrawable;
import static eldevik.busplus.AppUtils.dpToPx;
import static eldevik.busplus.AppUtils.getTintedDrawable;
import static eldevik.busplus.AppUtils.isNetworkConnected;
import static eldevik.busplus.AppUtils.showDialogFullscreen;
import static eldevik.busplus.AppUtils.spToPx;
import static eldevik.busplus.AppUtils.withAlpha;
import static eldevik.busplus.AreaUtil.isNoticeArea;
import static com.google.maps.android.SphericalUtil.computeDistanceBetween;
import static eldevik.busplus.LocaleUtils.getLocale;
import static eldevik.busplus.LocaleUtils.isChinese;
import static eldevik.busplus.NativeAdHelper.shouldShowAd;
import static eldevik.busplus.ColorHelper.getQuantityString;
import static eldevik.busplus.ColorHelper.getLocalizedText;
import static eldevik.busplus.ThemeHelper.createGradient;

/**
 * Implements View.OnClickListener so the bottom-sheet rows built in showStopBottomSheet can use
 * the fragment itself as their listener. All load, ad, selection and scroll state lives in fields
 * here and is shared by the fragment, its inner adapter and the load callback.
 */
public class TimelineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Area code passed to the loaders, to analytics tags and to the area checks. onBindViewHolder
     * compares it with 0x01 and 0x02 to decide whether buffer-zone and segment labels are drawn.
     */
    public int    area;
    /**
     * Index of this page among the activity's direction pages. Comparing it with
     * activity.getCurrentDirection() tells whether this page is the one on screen, which gates ad
     * loading, polling and cell highlights.
     */
    public int    position;
    /**
     * Route direction sent to the loaders and matched against BusStopCollectionModel.goBack.
     * notifyStopsChanged uses 0 to mean the last stop names the destination; any other value makes
     * it name the departure.
     */
    public int    direction;
    public String routeId;
    /**
     * Trip start and end coordinates. 0.0 means unset, and autoSelectNearestStop searches for the
     * nearest departure and destination stops only when all four are non-zero.
     */
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;
    public String stopId;
    /**
     * Last state passed to setEmptyState, one of the LOAD_ constants. setEmptyState, onResume and
     * pollArrivals read it to tell how the previous state should be left.
     */
    public int    loadState;

    /**
     * Set at the end of autoSelectNearestStop. Until then each tick of pollArrivals tries loadAd,
     * provided adLoading is false.
     */
    public boolean autoScrolled;

    /**
     * Values for loadState and setEmptyState: ready, offline, load timed out, and reconnecting
     * after a manual retry.
     */
    private final static int LOAD_READY              = 0;
    private final static int LOAD_NO_INTERNET        = 1;
    private final static int LOAD_TIMEOUT            = 2;
    private final static int LOAD_CONNECTION_CLOSING = 3;

    public boolean isV2;
    public boolean isScienceParkBusRoute;

    /**
     * Adapter position of the ad row when an ad is shown. refreshCurrentIndex and focusStopAt move
     * it, and clampCurrentIndexRange keeps it inside the stop range. It starts at 1, so a fresh
     * list puts the ad below the first stop.
     */
    public int currentIndex                    = 1;
    /**
     * Stop indices (not adapter positions) of the departure and destination chosen by
     * autoSelectNearestStop. -1 means none was chosen.
     */
    public int deptIndex                       = -1;
    public int destIndex                       = -1;
    /**
     * Stop index whose id matched the stopId argument. updateEdgeShadows uses it as the focused
     * row unless lastClickedIndex is set.
     */
    public int selectedIndex                   = -1;
    /**
     * Stop index recorded by refreshCellAt. When it is not -1 it overrides selectedIndex as the
     * focused row in updateEdgeShadows, and onStopCollectionChanged compares its stop with the
     * collection event.
     */
    public int lastClickedIndex                = -1;
    /**
     * True when the last clicked stop is collected. In that state the focused row keeps its full
     * timeline drawing instead of swapping it for the quick-collect button.
     */
    public boolean highlighted                 = false;
    /**
     * Becomes true with the first successful load. Before that, cells show a dash and no status
     * texts, and the app-bar listener keeps the offline colors while the network is down.
     */
    public boolean dataLoaded                  = false;
    public boolean forceShowcase;
    public boolean shouldShowShowcase;

    public String departStopId;
    public String destStopId;

    /**
     * Sorted stops of the last successful load. applyStops clears and refills it on the main
     * thread, and the adapter reads it directly on every bind.
     */
    public final List<TimelineStop> stops        = new ArrayList<>();
    /**
     * Stop indices of buffer-zone starts, with bufferEndIndices holding the ends. The load
     * callback keeps them only when both counts match, so the i-th start pairs with the i-th end;
     * otherwise both are empty.
     */
    public final List<Integer> bufferStartIndices = new ArrayList<>();
    public final List<Integer> bufferEndIndices = new ArrayList<>();

    public boolean showcaseShown = false;
    /**
     * Set when onCreateView hands back the binding kept from an earlier view. onViewCreated then
     * skips setup, so the adapter, scroll listener, app-bar listener and handler are not built a
     * second time.
     */
    public boolean bindingReused;
    public boolean autoSelectDone = false;

    /**
     * Main-looper handler created in setupRecyclerView. Every tick and delayed load is posted
     * here, so onPause can cancel them all with removeCallbacksAndMessages(null).
     */
    public Handler     handler;
    /**
     * Runs pollArrivals. It stays null until setupRecyclerView runs, and onResume checks it before
     * restarting the loop.
     */
    public Runnable    refreshRunnable;
    public LinearLayoutManager            layoutManager;
    public TimelineAdapter                adapter;
    public FragmentTimelineBinding        binding;

    public TimelineActivity      activity;
    public BottomSheetDialog     stopBottomSheet;
    public TimelineStop          selectedStop;
    public ThemeHelper.ThemeStyle theme;

    /**
     * Seconds between loads, read from the "pref_freq" preference with a default of 15. The
     * progress bar max is frequency * 1000, so each second is 1000 progress units.
     */
    public int frequency = 15;
    /**
     * Seconds counted since the last load, raised by one per tick and reset to 0 when a load is
     * scheduled.
     */
    public int countdown = 0;

    /**
     * Set when an ad fails to load. While it is non-null, the ad row shows its title, content and
     * call-to-action with onFakeAdClicked as the click handler instead of a native ad.
     */
    public AdLoadError adWrapper;
    public NativeAd nativeAd;
    /**
     * Raised when a new native ad arrives. The next ad-row bind rebinds the ad and clears the
     * flag, so each new ad is bound once.
     */
    public boolean adLoaded;
    /**
     * Set by loadAd. While true, pollArrivals does not call loadAd on its own.
     */
    public boolean adLoading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a TimelineActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (TimelineActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments, theme and frequency are read here, before any view exists, because
        // onCreateView and setupRecyclerView rely on them.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The binding survives view destruction and is reused. Its root is first detached from its
        // old parent, because a view can have only one parent and adding it to the new container
        // would otherwise throw.
        if (binding != null) {
            bindingReused = true;

            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }

            return binding.getRoot();
        }

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentTimelineBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A reused binding already has its adapter, listeners and handler, so setup must not run
        // again.
        if (bindingReused) {
            return;
        }

        setupRecyclerView();

        // For a page other than the one on screen, or with no activity, the onResume steps run
        // right away. Now that handler and refreshRunnable exist, they start this page's first
        // load, or the offline state.
        if (activity == null || activity.getCurrentDirection() != position) {
            onResume();
        }
    }

    @Override
    public void onPause() {
        // Drops every pending tick and delayed load. A load that answers later does not re-post
        // the tick, because it checks isResumed first.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The theme is re-read on every resume. Only when it changed are the background, the
        // overscroll edge color and the progress colors applied again.
        ThemeHelper.ThemeStyle styleChecker = ThemeHelper.getThemeStyle(context);

        if (!styleChecker.equals(theme)) {
            theme = styleChecker;

            binding.getRoot().setBackgroundColor(theme.getPrimaryDark());
            binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
                @Override
                public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                    EdgeEffect edgeEffect = new EdgeEffect(context);
                    edgeEffect.setColor(theme.getGradientColor0());

                    return edgeEffect;
                }
            });

            // The offline state keeps its network colors, so the theme colors are not applied over
            // them.
            if (loadState != LOAD_NO_INTERNET) {
                updateProgressColorsNow();
            }
        }

        // Restarts the refresh cycle: countdown goes back to 0, anything pending is dropped, and
        // the visibility toggle restarts the indeterminate animation. Then a load starts at once,
        // or the offline state is shown; that state posts its own tick.
        if (handler != null && refreshRunnable != null) {
            countdown = 0;
            handler.removeCallbacksAndMessages(null);
            binding.progressIndicator.setVisibility(View.INVISIBLE);
            binding.progressIndicator.setIndeterminate(true);
            binding.progressIndicator.setVisibility(View.VISIBLE);

            if (!isNetworkConnected(context)) {
                setEmptyState(LOAD_NO_INTERNET);
            } else {
                loadTimeline();
            }
        }

        // Re-reads the ad position from the visible rows, since scrolling or app-bar changes while
        // paused may have moved them.
        refreshCurrentIndex();
    }

    /**
     * Handles taps on the bottom-sheet rows built in showStopBottomSheet. Each branch logs to both
     * analytics channels, acts on selectedStop and then dismisses the sheet.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_notification) {
            Analytics2.logEvent(context, "bottom sheet", "click", "notification");

            HashMap<String, Object> data = new HashMap<>();
            data.put("title", "Notification");
            Analytics.logEvent("Timeline", "Selected", "Cell", "BottomSheet", data);

            activity.showStopActions(selectedStop);

            stopBottomSheet.dismiss();
        } else if (v.getId() == R.id.view_precious) {
            Analytics2.logEvent(context, "bottom sheet", "click", "collect");

            HashMap<String, Object> data = new HashMap<>();
            data.put("title", "Collect");
            Analytics.logEvent("Timeline", "Selected", "Cell", "BottomSheet", data);

            activity.addStopToBookmarks(selectedStop);

            stopBottomSheet.dismiss();
        } else if (v.getId() == R.id.view_street_view) {
            Analytics2.logEvent(context, "bottom sheet", "click", "street view");

            HashMap<String, Object> data = new HashMap<>();
            data.put("title", "Street View");
            Analytics.logEvent("Timeline", "Selected", "Cell", "BottomSheet", data);

            try {
                // Builds a street-view URI for the stop coordinates aimed at the Google Maps app.
                // A toast shows when no activity can handle it, and a generic error toast shows if
                // anything throws.
                Uri streetView = Uri.parse(String.format(Locale.getDefault(),
                        "google.streetview:cbll=%f,%f", selectedStop.lat, selectedStop.lng));
                Intent intent = new Intent(Intent.ACTION_VIEW, streetView);
                intent.setPackage("com.google.android.apps.maps");

                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.error_no_google_maps, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {
                Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
            }

            stopBottomSheet.dismiss();
        } else if (v.getId() == R.id.view_location) {
            Analytics2.logEvent(context, "bottom sheet", "click", "location");

            HashMap<String, Object> data = new HashMap<>();
            data.put("title", "Location");
            Analytics.logEvent("Timeline", "Selected", "Cell", "BottomSheet", data);

            // The stop index is given relative to the first stop's sequence. For example, first
            // sequence 1 and selected sequence 5 give 4. An empty list subtracts 0.
            if (activity != null) {
                activity.showStop(
                        new LatLng(selectedStop.lat, selectedStop.lng), position,
                        selectedStop.sequence - (stops.size() > 0 ? stops.get(0).sequence : 0), true,
                        false);
            }

            stopBottomSheet.dismiss();
        } else if (v.getId() == R.id.view_all_routes) {
            Analytics2.logEvent(context, "bottom sheet", "click", "all routes");

            HashMap<String, Object> data = new HashMap<>();
            data.put("title", "All Routes");
            Analytics.logEvent("Timeline", "Selected", "Cell", "BottomSheet", data);

            Intent intent = new Intent(context, StopRoutesActivity.class);
            // The subtitle uses the English name outside Chinese locales when one exists, while
            // the query always uses the main name.
            intent.putExtra("subtitle",
                    !isChinese() && !TextUtils.isEmpty(selectedStop.nameEn) ? selectedStop.nameEn :
                            selectedStop.name);
            intent.putExtra("query", selectedStop.name);
            intent.putExtra("index", position);
            intent.putExtra("area", area);
            intent.putExtra("lat", selectedStop.lat);
            intent.putExtra("lng", selectedStop.lng);

            startActivity(intent);

            stopBottomSheet.dismiss();
        } else if (v.getId() == R.id.view_bike_nearby) {
            Analytics2.logEvent(context, "bottom sheet", "click", "bike nearby");

            HashMap<String, Object> data = new HashMap<>();
            data.put("title", "Bike Nearby");
            Analytics.logEvent("Timeline", "Selected", "Cell", "BottomSheet", data);

            // Only positive latitude and longitude count as known coordinates; anything else shows
            // the not-found toast instead of opening the bike screen.
            if (selectedStop.lat > 0 && selectedStop.lng > 0) {
                Intent intent = new Intent(context, BikeActivity.class);
                intent.putExtra("lat", selectedStop.lat);
                intent.putExtra("lng", selectedStop.lng);

                startActivity(intent);
            } else {
                Toast.makeText(context, R.string.timeline_bike_nearby_not_found, Toast.LENGTH_LONG)
                        .show();
            }

            stopBottomSheet.dismiss();
        }
    }

    /**
     * The bar shows time left, not time elapsed. With frequency 15 and an animated value of 3000
     * (3 s counted), progress is 15000 - 3000 = 12000 of 15000.
     */
    private void onProgressTick(ValueAnimator animator) {
        binding.progressIndicator
                .setProgress(frequency * 1000 - (int) animator.getAnimatedValue());
    }

    /**
     * Switches to the reconnecting state and pulls the next load forward. If countdown is below
     * frequency - 2, it is set to frequency, so the next tick raises it past frequency and
     * schedules a load. With frequency 15, countdown 5 becomes 15, the next tick makes it 16, and
     * the load is posted. At 13 or 14 it is left alone, since a load is at most two ticks away.
     */
    private void onRetryClicked(@SuppressWarnings("unused") View v) {
        setEmptyState(LOAD_CONNECTION_CLOSING);

        if (countdown < frequency - 2) {
            countdown = frequency;
        }
    }

    /**
     * The ad helper calls this from its own retry control, and it simply requests a new ad.
     */
    private void onAdRetryClicked(@SuppressWarnings("unused") View v) {
        loadAd();
    }

    /**
     * One tick of the refresh loop, run every second on `handler`. Each path posts exactly one
     * follow-up: either the next tick or a load, which posts the next tick when it answers on a
     * resumed page.
     */
    private void pollArrivals() {
        // Once the fragment is detached the loop ends here without posting another tick.
        if (!isAdded()) {
            return;
        }

        // An off-screen page keeps ticking but parks countdown at frequency with an indeterminate
        // bar. On its first tick after becoming current, countdown rises past frequency and a load
        // is scheduled at once.
        if (activity.getCurrentDirection() != position) {
            binding.progressIndicator.setVisibility(View.INVISIBLE);
            binding.progressIndicator.setIndeterminate(true);
            binding.progressIndicator.setVisibility(View.VISIBLE);

            countdown = frequency;
            handler.postDelayed(refreshRunnable, 1000);

            return;
        }

        // Ads are requested from the tick until autoSelectNearestStop marks autoScrolled, and only
        // while no request is flagged as in flight.
        if (!autoScrolled && !adLoading) {
            loadAd();
        }

        // The previous count is kept as the start value of this second's progress animation.
        int last = countdown;

        // With no data yet and no network, countdown stays at 0 and the bar animates back to full,
        // while polling continues so the page recovers when the network returns.
        if (!dataLoaded && !isNetworkConnected(context)) {
            countdown = 0;
            animateProgress(last, countdown, true);

            handler.postDelayed(refreshRunnable, 1000);
        } else {
            // Leaving the offline state resets the empty view, which also restores the theme
            // colors. Setting countdown to frequency makes this same tick schedule a load.
            if (loadState == LOAD_NO_INTERNET) {
                setEmptyState(LOAD_READY);

                countdown = frequency;
            } else {
                countdown++;
            }

            // Animates one second of drain. For example, countdown going from 4 to 5 with
            // frequency 15 moves the bar from 11000 to 10000.
            animateProgress(last, countdown, true);

            // Once frequency ticks have passed, the load is posted instead of the next tick. The
            // load callback, or the timeout path in setEmptyState, starts the loop again. With
            // frequency 15, ticks 1 to 14 only drain the bar and tick 15 schedules the load.
            if (countdown >= frequency) {
                countdown = 0;

                binding.progressIndicator.setVisibility(View.INVISIBLE);
                binding.progressIndicator.setIndeterminate(true);
                binding.progressIndicator.setVisibility(View.VISIBLE);

                handler.postDelayed(this::loadTimeline, 1000);
            } else {
                handler.postDelayed(refreshRunnable, 1000);
            }
        }
    }

    /**
     * Each load gets a fresh callback. Its results are checked against isAdded, because the
     * fragment may have been detached while the request ran.
     */
    private TimelineLoadCallback loadTimelineCallback() {
        return new TimelineLoadCallback() {
            @Override
            public void onError() {
                super.onError();

                if (!isAdded()) {
                    return;
                }

                // Posted to the main looper so the view changes in handleTimeout happen on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(this::handleTimeout);
            }

            @Override
            public void onLoaded(List<TimelineStop> loadedStops) {
                super.onLoaded(loadedStops);

                if (!isAdded()) {
                    return;
                }

                // Sorted by TimelineStop's natural order before indices are taken, so
                // bufferStartIndices and bufferEndIndices match the order the rows are shown in.
                Collections.sort(loadedStops);

                bufferStartIndices.clear();
                bufferEndIndices.clear();

                // A stop flagged as both buffer start and buffer end is recorded only as a start,
                // because the start check comes first.
                for (int i = 0; i < loadedStops.size(); i++) {
                    TimelineStop stop = loadedStops.get(i);

                    if (stop.bufferZone) {
                        if (stop.bufferStart) {
                            bufferStartIndices.add(i);
                        } else if (stop.bufferEnd) {
                            bufferEndIndices.add(i);
                        }
                    }
                }

                // Start and end indices are only usable as pairs
                if (bufferStartIndices.size() == bufferEndIndices.size()) {
                    Collections.sort(bufferStartIndices);
                    Collections.sort(bufferEndIndices);
                } else {
                    bufferStartIndices.clear();
                    bufferEndIndices.clear();
                }

                // The stop list itself is swapped on the main thread in applyStops, where the
                // adapter reads it.
                new Handler(Looper.getMainLooper()).post(() -> this.applyStops(loadedStops));

                // Restarts the one-second tick loop after a successful load. A tick another load
                // left pending is dropped, so one loop runs; a page that is not resumed leaves the
                // loop to onResume.
                handler.removeCallbacks(refreshRunnable);

                if (isResumed()) {
                    handler.postDelayed(refreshRunnable, 1000);
                }
            }

            // Shows the timeout state, then asks the activity to refresh arrival times for this
            // page after 500 ms.
            private void handleTimeout() {
                setEmptyState(LOAD_TIMEOUT);

                new Handler().postDelayed(this::refreshTimes, 500);
            }

            // Order matters here. dataLoaded is set before the adapter is notified, so rows bind
            // real times. The list is replaced, the bar refills, the empty state clears, and
            // auto-selection runs once, now that stops exist.
            private void applyStops(List<TimelineStop> loadedStops) {
                if (!isAdded()) {
                    return;
                }

                dataLoaded = true;
                activity.addStopMarkersForDirection(loadedStops, position);
                stops.clear();
                stops.addAll(loadedStops);
                notifyStopsChanged();
                // Animates the value from frequency*1000 to 0. Through onProgressTick the bar
                // therefore fills from empty to full over one second, ready to drain again from
                // countdown 0.
                animateProgress(frequency, 0, true);
                setEmptyState(LOAD_READY);
                autoSelectNearestStop();

                // Car-number highlights are on unless the "pref_timeline_car_no" preference is
                // off, and they apply only to the page on screen. They are posted to the
                // RecyclerView so they run after the new rows are laid out.
                if (PrefUtil.getBoolean(context, "pref_timeline_car_no", true) &&
                        activity != null && activity.getCurrentDirection() == position) {
                    binding.recyclerView.post(() -> applyCellHighlights());
                }

                new Handler().postDelayed(this::refreshTimesDelayed, 500);
            }

            // refreshTimes and refreshTimesDelayed both ask the activity to refresh arrival times
            // for this page and direction; they differ only in which path posts them.
            private void refreshTimes() {
                activity.refreshArrivalTimes(position, direction);
            }

            private void refreshTimesDelayed() {
                activity.refreshArrivalTimes(position, direction);
            }
        };
    }

    /**
     * Builds the tutorial overlay over the timeline with a themed end button and white title-size
     * text. It tells the activity when it appears and records itself in showcaseShown and in the
     * "pref_timeline_showcase" preference, which shouldShowShowcase reads to suppress later
     * showings unless forced.
     */
    public final void showShowcase() {
        View buttonView =
                View.inflate(context, R.layout.button_showcase, null);
        MaterialButton button = buttonView.findViewById(R.id.button);
        button.setBackgroundColor(theme.getGradientColor0());

        TextPaint contentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        contentPaint.setTextSize(getResources().getDimension(R.dimen.text_title));
        contentPaint.setColor(Color.WHITE);

        View firstChild = binding.recyclerView.getChildAt(0);
        // The highlight shape is sized to the first row's height. Before layout there is no child
        // or its height is 0, so 56 dp is used instead.
        float size = firstChild != null ? firstChild.getHeight() : 0;

        if (size == 0) {
            size = dpToPx(56, context);
        }

        ShowcaseView showcase = new ShowcaseView.Builder(activity)
                .withMaterialShowcase()
                .setTarget(new ViewTarget(binding.recyclerView))
                .setContentText(getString(R.string.timeline_stop_showcase_content))
                .setContentTextPaint(contentPaint)
                .hideOnTouchOutside()
                .replaceEndButton(button)
                .setShowcaseDrawer(new ShowcaseShape(context, size)).build();
        showcase.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcase.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcase.forceTextPosition(3);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // 12 dp converted with the screen density and truncated to whole pixels. For example,
        // density 2.75 gives 33 px of margin on each side of the button.
        int spacing = Float.valueOf(12F * getResources().getDisplayMetrics().density).intValue();
        params.setMargins(spacing, spacing, spacing, spacing);
        showcase.setButtonPosition(params);

        showcase.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                if (activity != null && !activity.isFinishing()) {
                    activity.showShowcase();
                }
            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
            }
        });

        showcase.show();

        showcaseShown = true;

        PrefUtil.putBoolean(context, "pref_timeline_showcase", true);

        Analytics2.logAction(context, "timeline", "show showcase");
    }

    /**
     * Science-park routes and areas without route shapes go through TrainApi.fetchStops. Other
     * routes go through RouteShapeLoader with this page's route points from the activity. Both
     * report to a new loadTimelineCallback.
     */
    public void loadTimeline() {
        if (isScienceParkBusRoute || !AreaUtil.isShapeArea(area)) {
            TrainApi.fetchStops(context, area, routeId, direction, isV2,
                    isScienceParkBusRoute,
                    loadTimelineCallback());
        } else {
            RouteShapeLoader.fetchStopList(context, area, routeId, direction, isV2, false,
                    activity.getRoutePointsAt(position), loadTimelineCallback());
        }
    }

    /**
     * The collected-stop lookup in refreshCellAt runs on a new thread, and only the adapter
     * notification is posted back to the main thread.
     */
    public void refreshCellAsync(int index) {
        new Thread(() -> refreshCellAt(index)).start();
    }

    /**
     * Scans stops from the top and jumps to the first stop whose cars, then passingCars, contain
     * an item with carNo equal to keyword. Within a stop, cars are checked first. Nothing happens
     * when no stop matches or the list is empty.
     */
    public void focusStopContaining(String keyword) {
        if (stops.size() == 0) {
            return;
        }

        int i = 0;
        int jumpTo = -1;

        // The loop ends as soon as jumpTo is set, so later stops are not scanned after the first
        // match.
        while (i < stops.size() && jumpTo == -1) {
            TimelineStop stop = stops.get(i);

            if (stop.cars != null) {
                for (TimelineItem item : stop.cars) {
                    if (item.carNo.equals(keyword)) {
                        jumpTo = i;
                        break;
                    }
                }
            }

            if (stop.passingCars != null && jumpTo == -1) {
                for (TimelineItem item : stop.passingCars) {
                    if (item.carNo.equals(keyword)) {
                        jumpTo = i;
                        break;
                    }
                }
            }

            i++;
        }

        if (jumpTo != -1) {
            scrollToIndex(jumpTo);
        }
    }

    /**
     * Reacts to a collection change from elsewhere. Only an event with the same direction whose
     * stop id matches the last clicked stop sets highlighted and redraws; this method never clears
     * it.
     */
    public void onStopCollectionChanged(BusStopCollectionModel model) {
        if (model.goBack == direction && lastClickedIndex >= 0 &&
                lastClickedIndex < stops.size()) {
            TimelineStop stop = stops.get(lastClickedIndex);

            if (model.stopID.equals(stop.stopId)) {
                highlighted = true;

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Switches the empty/retry view to state and records it in loadState. The offline and timeout
     * states also keep the tick loop going, so the page keeps trying on its own.
     */
    public final void setEmptyState(int state) {
        // Leaving the offline state puts back the theme progress colors that the offline state
        // replaced.
        if (loadState == LOAD_NO_INTERNET && state != LOAD_NO_INTERNET) {
            updateProgressColorsNow();
        }

        switch (state) {
            case LOAD_READY:
                binding.retryButton.setVisibility(View.GONE);
                break;
            // Offline: network-colored bar, retry button shown with no click handler, and a tick
            // posted, so pollArrivals notices when the network returns.
            case LOAD_NO_INTERNET:
                binding.progressIndicator.setTrackColor(
                        ContextCompat.getColor(context, R.color.timeline_progress_network));
                binding.progressIndicator.setIndicatorColor(
                        ContextCompat.getColor(context, R.color.timeline_progress_network));

                binding.retryButton.setVisibility(View.VISIBLE);
                binding.emptyText.setText(R.string.empty_network);
                binding.emptyIcon.setVisibility(View.GONE);
                binding.emptyIcon.clearAnimation();
                binding.retryButton.setOnClickListener(null);

                handler.postDelayed(refreshRunnable, 1000);
                break;
            case LOAD_TIMEOUT:
                // A timeout that follows a manual retry keeps the reconnecting animation and just
                // resumes ticking. Only a fresh timeout shows the retry button. As after a load,
                // one loop runs, and only on a resumed page.
                handler.removeCallbacks(refreshRunnable);

                if (loadState == LOAD_CONNECTION_CLOSING) {
                    if (isResumed()) {
                        handler.postDelayed(refreshRunnable, 1000);
                    }
                } else {
                    // A fresh timeout shows the timeout text and icon and wires the retry button
                    // to onRetryClicked.
                    binding.retryButton.setVisibility(View.VISIBLE);
                    binding.emptyText.setText(R.string.empty_timeout);
                    binding.emptyIcon.setVisibility(View.VISIBLE);
                    binding.emptyIcon.clearAnimation();
                    binding.retryButton.setOnClickListener(this::onRetryClicked);

                    // Refills the bar over one second, as after a successful load.
                    animateProgress(frequency, 0, true);

                    if (isResumed()) {
                        handler.postDelayed(refreshRunnable, 1000);
                    }
                }
                break;
            // Reconnecting after a tap on retry: the icon spins and the retry handler is removed,
            // so repeated taps do nothing until a timeout shows the button again. No load starts
            // here; onRetryClicked moves countdown instead.
            case LOAD_CONNECTION_CLOSING:
                Animation animation =
                        AnimationUtils.loadAnimation(context, R.anim.empty_rotate);
                binding.emptyIcon.startAnimation(animation);
                binding.emptyText.setText(R.string.empty_reconnect);
                binding.retryButton.setOnClickListener(null);

                break;
        }

        // loadState is updated last, so every check above compares against the previous state.
        loadState = state;
    }

    /**
     * Stores every setting in the arguments bundle, so they survive fragment recreation.
     * readArguments reads them back under the same keys.
     */
    public static TimelineFragment newInstance(int area, String rid, String sid, int position,
            int direction, boolean v2, boolean scienceParkBus, boolean showcase,
            boolean forceShowcase, double startLat, double startLng, double endLat, double endLng) {
        TimelineFragment fragment = new TimelineFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("area", area);
        arguments.putString("rid", rid);
        arguments.putString("sid", sid);
        arguments.putInt("position", position);
        arguments.putInt("direction", direction);
        arguments.putBoolean("isV2", v2);
        arguments.putBoolean("isScienceParkBusRoute", scienceParkBus);
        arguments.putBoolean("shouldShowShowcase", showcase);
        arguments.putBoolean("forceShowcase", forceShowcase);
        arguments.putDouble("startLat", startLat);
        arguments.putDouble("startLng", startLng);
        arguments.putDouble("endLat", endLat);
        arguments.putDouble("endLng", endLng);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Places the ad row at the last visible position, minus 2 when the app bar is expanded or the
     * activity has no app-bar listener. For example, last visible 9 with the bar expanded gives
     * currentIndex 7. After clamping, the whole list is redrawn when an ad and an adapter exist,
     * so the ad row moves.
     */
    public void refreshCurrentIndex() {
        if (layoutManager != null) {
            int index = layoutManager.findLastVisibleItemPosition();

            if (index != -1) {
                index -= activity.appBarListener != null &&
                        activity.appBarListener.getState() != AppBarStateListener.State.EXPANDED ?
                        0 : 2;

                if (currentIndex != index) {
                    currentIndex = index;
                }
            }
        }

        clampCurrentIndexRange();

        if (nativeAd != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Records the index even when it is out of range, but only an in-range index updates
     * highlighted; otherwise highlighted keeps its old value. This runs on the worker thread from
     * refreshCellAsync.
     */
    private void refreshCellAt(final int index) {
        lastClickedIndex = index;

        // The lookup reads `stops.get(index)`, so `index` is what has to be in range.
        if (index >= 0 && index < stops.size()) {
            highlighted = RouteRepository
                    .hasCollectedStop(stops.get(index), routeId, area,
                            isScienceParkBusRoute);
        }

        new Handler(Looper.getMainLooper())
                .post(this::notifyAdapter);
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the rows, then reports the last stop's names to the activity. Direction 0 updates
     * the destination name, any other direction the departure name.
     */
    public final void notifyStopsChanged() {
        if (!isAdded()) {
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (activity != null && stops.size() > 0) {
            TimelineStop lastStop = stops.get(stops.size() - 1);

            if (direction == 0) {
                activity.updateDestinationName(lastStop.name, lastStop.nameEn);
            } else {
                activity.updateDepartureName(lastStop.name, lastStop.nameEn);
            }
        }
    }

    /**
     * Only the page on screen loads ads, or any page when there is no activity. The A/B test group
     * picks the ad unit. On failure, adWrapper takes the fallback content and nativeAd is cleared.
     * On success, adLoaded forces one rebind. Both outcomes run refreshCurrentIndex, which
     * repositions the ad row and redraws.
     */
    public final void loadAd() {
        if (activity != null && activity.getCurrentDirection() != position) {
            return;
        }

        adLoading = true;

        boolean abTestGroupB = AbTestHelper.isInGroup(context, "android_timeline_abtest_group");

        NativeAdHelper.loadNativeAd(context,
                abTestGroupB ? "YOUR_TIMELINE_AD_UNIT_ID_B" : "YOUR_TIMELINE_AD_UNIT_ID",
                this::onAdRetryClicked, new NativeAdCallback() {
                    @Override
                    public void onAdFailed(AdLoadError data) {
                        if (!isAdded()) {
                            return;
                        }

                        nativeAd = null;
                        adWrapper = data;

                        refreshCurrentIndex();
                    }

                    @Override
                    public void onAdLoaded(NativeAd loadedNativeAd) {
                        if (!isAdded()) {
                            return;
                        }

                        nativeAd = loadedNativeAd;
                        adWrapper = null;
                        adLoaded = true;

                        refreshCurrentIndex();
                    }
                });
    }

    /**
     * Rows are the stops plus, when shouldShowAd allows, one ad row at adapter position
     * currentIndex. Position p shows stop p when p is before the ad and stop p - 1 after it, and
     * every handler that turns a position back into a stop applies that shift.
     */
    public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The timeline line colors are fixed when the adapter is built. onResume does not rebuild
         * the adapter, so a later theme change leaves these colors as they were.
         */
        public final int[] gradientColors;

        public final int viewTypeStop = 1;
        public final int viewTypeAd   = 2;

        public TimelineAdapter() {
            super();

            // Stable ids from getItemId let the RecyclerView keep row identity when the ad row
            // moves and shifts positions.
            setHasStableIds(true);

            gradientColors =
                    new int[] {theme.getTimelineLine(), theme.getGradientColor1()};
        }

        public final boolean hasRoutes(TimelineStop stop) {
            return stop != null && stop.cars != null && stop.cars.size() > 0;
        }

        public final boolean hasAltRoutes(TimelineStop stop) {
            return stop != null && stop.passingCars != null && stop.passingCars.size() > 0;
        }

        /**
         * Uses the main name in Chinese locales or when no English name exists, and the English
         * name otherwise.
         */
        public final String getStopName(TimelineStop stop) {
            return isChinese() || TextUtils.isEmpty(stop.nameEn) ? stop.name : stop.nameEn;
        }

        /**
         * Tests a touch first against the row two below and then the row one below, shifting y by
         * the heights in between, and only then against this row. Because the touch lies inside
         * this row, the shifted y is negative, so this catches content those rows draw above their
         * own top. For example, with this row 80 px tall and the next 90 px, a touch at y 50
         * reaches row pos+2 at -120 and row pos+1 at -30. The first row that reports a hit wins.
         */
        public final boolean hitTestCarNo(TimelineView timelineView, int pos, MotionEvent event,
                boolean handled) {
            int height = timelineView.getHeight();

            // Neighbours are tested only when they exist in the adapter and currently have a view
            // holder; a row two below is tested only if pos + 2 is a valid position.
            if (pos < getItemCount() - 1) {
                RecyclerView.ViewHolder nextHolder = binding.recyclerView.findViewHolderForAdapterPosition(pos + 1);

                boolean isAd = nextHolder instanceof AdViewHolder;

                if (isAd || nextHolder instanceof StopViewHolder) {
                    if (pos < getItemCount() - 2) {
                        int offset = (isAd ? ((AdViewHolder) nextHolder).timelineView.getHeight() :
                                ((StopViewHolder) nextHolder).binding.timelineView.getHeight()) +
                                height;

                        RecyclerView.ViewHolder afterNextHolder =
                                binding.recyclerView.findViewHolderForAdapterPosition(pos + 2);

                        if (afterNextHolder instanceof AdViewHolder) {
                            if (((AdViewHolder) afterNextHolder).timelineView
                                    .onTouchAt((int) event.getX(),
                                            (int) event.getY() - offset,
                                            handled)) {
                                return true;
                            }
                        }

                        if (afterNextHolder instanceof StopViewHolder) {
                            if (((StopViewHolder) afterNextHolder).binding.timelineView
                                    .onTouchAt((int) event.getX(),
                                            (int) event.getY() - offset,
                                            handled)) {
                                return true;
                            }
                        }
                    }

                    if (isAd) {
                        if (((AdViewHolder) nextHolder).timelineView
                                .onTouchAt((int) event.getX(), (int) event.getY() - height,
                                        handled)) {
                            return true;
                        }
                    }

                    if (nextHolder instanceof StopViewHolder) {
                        if (((StopViewHolder) nextHolder).binding.timelineView
                                .onTouchAt((int) event.getX(), (int) event.getY() - height,
                                        handled)) {
                            return true;
                        }
                    }
                }
            }

            return timelineView
                    .onTouchAt((int) event.getX(), (int) event.getY(), handled);
        }

        // Returns -1 / 1 for the rows above / below the focused stop, 0 for the focused stop
        // itself and Integer.MIN_VALUE otherwise
        public final int updateEdgeShadows(int position, View topShadowView,
                View bottomShadowView) {
            // Converts the stored stop indices into adapter positions. When the ad is shown, any
            // index at or after currentIndex moves down by one; for example, currentIndex 4 and
            // deptIndex 6 give position 7.
            boolean adShown =
                    shouldShowAd(context, nativeAd, adWrapper);
            int last = lastClickedIndex;
            int selected = selectedIndex;
            int departure = deptIndex;
            int destination = destIndex;

            last += adShown && last >= currentIndex ? 1 : 0;
            selected += adShown && selected >= currentIndex ? 1 : 0;
            departure += adShown && departure >= currentIndex ? 1 : 0;
            destination += adShown && destination >= currentIndex ? 1 : 0;

            // A clicked stop takes over from the auto-selected one as the row whose neighbours get
            // shadows.
            if (last != -1) {
                selected = last;
            }

            // When the clicked row is the departure or destination, the shadows stay but no row
            // reports itself as focused, because no position equals Integer.MIN_VALUE.
            if (last == departure || last == destination) {
                last = Integer.MIN_VALUE;
            }

            // The row just above the focused one gets the top shadow. It returns -1 only when the
            // focus came from a click; focus from selectedIndex alone returns Integer.MIN_VALUE.
            if (selected != -1 && position == selected - 1) {
                topShadowView.setBackground(getTintedDrawable(context,
                        R.drawable.shadow_timeline_nearest_top, theme.getGradientColor0()));

                topShadowView.setVisibility(View.VISIBLE);
                bottomShadowView.setVisibility(View.INVISIBLE);

                return selected != last ? Integer.MIN_VALUE : -1;
            } else if (selected != -1 && position == selected + 1) {
                bottomShadowView.setBackground(getTintedDrawable(context,
                        R.drawable.shadow_timeline_nearest_bottom, theme.getGradientColor0()));

                topShadowView.setVisibility(View.INVISIBLE);
                bottomShadowView.setVisibility(View.VISIBLE);

                return selected != last ? Integer.MIN_VALUE : 1;
            }

            topShadowView.setVisibility(View.INVISIBLE);
            bottomShadowView.setVisibility(View.INVISIBLE);

            // Rows not next to the focused one lose both shadows. Only the clicked row itself
            // returns 0.
            return position != last ? Integer.MIN_VALUE : 0;
        }

        @Override
        public int getItemCount() {
            // One extra row when an ad or its fallback is to be shown.
            return stops.size() +
                    (shouldShowAd(context, nativeAd, adWrapper) ? 1 : 0);
        }

        @Override
        public long getItemId(int position) {
            boolean adShown =
                    shouldShowAd(context, nativeAd, adWrapper);

            // The ad row has the fixed id 87. Stop rows get (stop index + 1) * 100, which is never
            // 87, so a stop keeps its id when the ad moves past it. For example, with currentIndex
            // 3, position 5 shows stop 4 and gets id 500.
            if (adShown && position == currentIndex) {
                return 87;
            } else {
                return (long) (position - (adShown && position >= currentIndex ? 1 : 0) + 1) *
                        100;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Clamps first, so the ad position is inside the stop range before it is compared. For
            // example, 10 stops and currentIndex 12 put the ad at 9.
            clampCurrentIndexRange();

            if (shouldShowAd(context, nativeAd, adWrapper) &&
                    position == currentIndex) {
                return viewTypeAd;
            } else {
                return viewTypeStop;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == viewTypeStop) {
                StopViewHolder stopViewHolder = (StopViewHolder) holder;
                int itemCount = getItemCount();
                stopViewHolder.itemView
                        .setBackgroundResource(theme.getSelectableBgSecondary());
                stopViewHolder.binding.stopNameText.setTextColor(theme.getWindowBackground());

                // 0 for the focused clicked row, -1 and 1 for the rows just above and below it,
                // and Integer.MIN_VALUE for all others.
                int state = updateEdgeShadows(position, stopViewHolder.binding.shadowTop,
                        stopViewHolder.binding.shadowBottom);

                // The focused clicked row swaps its timeline drawing for the quick-collect button,
                // unless the stop is already collected.
                if (state == 0 && !highlighted) {
                    stopViewHolder.binding.collectButton.setImageDrawable(createStateDrawable(
                            context, R.drawable.ic_favorite_black_24dp,
                            theme.getRippleOverlayAlt(), theme.getGradientColor0()));
                    stopViewHolder.binding.collectButton
                            .setBackgroundResource(theme.getSelectableBgBorderless());
                    stopViewHolder.binding.collectButton.setVisibility(View.VISIBLE);
                    stopViewHolder.binding.timelineView.setVisibility(View.INVISIBLE);
                } else {
                    stopViewHolder.binding.collectButton.setVisibility(View.INVISIBLE);
                    stopViewHolder.binding.timelineView.setVisibility(View.VISIBLE);
                }

                if (state == 0) {
                    stopViewHolder.binding.nearestBackground.setBackground(
                            createRoundedRectDrawable(dpToPx(50, context),
                                    theme.getGradientColor0()));
                }

                stopViewHolder.binding.nearestBackground
                        .setVisibility(state == 0 ? View.VISIBLE : View.GONE);

                boolean adShown =
                        shouldShowAd(context, nativeAd, adWrapper);
                // previousIsAd is true when the ad row comes before this position, so this row
                // shows stop position - 1, the previous stop is position - 2 and the next is
                // position. For example, with currentIndex 3, position 5 shows stop 4 between
                // stops 3 and 5.
                boolean previousIsAd = adShown && currentIndex <= position;
                // nextIsAd is true when the ad sits at or after the last row, which matters only
                // for the last-stop check below.
                boolean nextIsAd = adShown && currentIndex >= itemCount - 1;

                TimelineStop previousStop = position - (previousIsAd ? 2 : 1) < 0 ? null :
                        stops.get(position - (previousIsAd ? 2 : 1));

                TimelineStop nextStop =
                        position + (previousIsAd ? 0 : 1) >= stops.size() ? null :
                                stops.get(position + (previousIsAd ? 0 : 1));

                boolean previousHasRoutes = hasRoutes(previousStop);
                // Previous and current passing-car routes are hidden on the rows just below and
                // just above the focused row, unless the stop is collected.
                boolean previousHasAltRoutes =
                        (state != 1 || highlighted) && hasAltRoutes(previousStop);
                boolean nextHasRoutes = hasRoutes(nextStop);

                final TimelineStop stop = stops.get(position - (previousIsAd ? 1 : 0));
                int remainingMinutes = stop.estimate;
                boolean currentHasRoutes = hasRoutes(stop);
                boolean currentHasAltRoutes =
                        (state != -1 || highlighted) && hasAltRoutes(stop);
                String stopName = getStopName(stop);
                List<TimelineItem> routes = stop.cars;
                List<TimelineItem> altRoutes = stop.passingCars;

                List<TimelineItem> prevAltRoutes =
                        previousHasAltRoutes ? previousStop.passingCars : null;
                String status = stop.statusText;

                // After a load, zero minutes with no status text is treated as 255, which the code
                // table below shows as not yet departed.
                if (remainingMinutes == 0 && TextUtils.isEmpty(status) && dataLoaded) {
                    remainingMinutes = 255;
                }

                boolean showDirectionBadge = false;

                // Departure and destination badges appear only on rows that are not focused, and
                // only when both ids were chosen and this stop's id matches one of them.
                if (state != 0 && !TextUtils.isEmpty(departStopId) &&
                        !TextUtils.isEmpty(destStopId) && !TextUtils.isEmpty(stop.stopId) &&
                        (stop.stopId.equals(departStopId) || stop.stopId.equals(destStopId))) {

                    stopViewHolder.binding.directionBadge
                            .setBackgroundResource(theme.getTimelineDeptBg());

                    stopViewHolder.binding.directionBadge.setVisibility(View.VISIBLE);

                    if (stop.stopId.equals(departStopId)) {
                        stopViewHolder.binding.directionLabel.setText(R.string.timeline_dept);
                        stopViewHolder.binding.directionLabel
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                        R.drawable.ic_keyboard_arrow_down_yellow_16dp, 0);
                    } else if (stop.stopId.equals(destStopId)) {
                        stopViewHolder.binding.directionLabel.setText(R.string.timeline_dest);
                        stopViewHolder.binding.directionLabel
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                        R.drawable.ic_keyboard_arrow_up_yellow_16dp, 0);
                    }

                    showDirectionBadge = true;
                } else {
                    stopViewHolder.binding.directionBadge.setVisibility(View.GONE);
                }

                // The ribbon shows on badge rows and on the focused row.
                stopViewHolder.binding.ribbonView.setVisibility(
                        !showDirectionBadge && state != 0 ? View.GONE : View.VISIBLE);
                // Uses the smaller of the dp and sp conversions of 17, so a large system font
                // scale does not push the time text past the dp size.
                stopViewHolder.binding.timeText.setTextSize(
                        Math.min(dpToPx(17, context), spToPx(17, context)));

                // Compares the data's status text with a fixed string and shows the arriving label
                // in red on a match.
                if (dataLoaded && !TextUtils.isEmpty(status) && status.equals("進站中")) {
                    stopViewHolder.binding.timeText.setText(getString(R.string.arriving));
                    stopViewHolder.binding.timeText.setTextColor(theme.getAccentRed());
                    stopViewHolder.binding.timeText
                            .setBackgroundResource(theme.getTextViewInBackground());
                } else {
                    // A second fixed status string, or 1 to 2 minutes left, shows the
                    // soon-arriving label in the theme gradient color.
                    if (dataLoaded && (!TextUtils.isEmpty(status) && status.equals("將到站") ||
                            remainingMinutes > 0 && remainingMinutes <= 2)) {
                        stopViewHolder.binding.timeText
                                .setText(getString(R.string.soon_arriving));
                        stopViewHolder.binding.timeText.setTextColor(theme.getGradientColor0());
                        stopViewHolder.binding.timeText.setBackground(
                                getTintedDrawable(context, theme.getTextViewInBackground(),
                                        theme.getGradientColor0()));
                    } else {
                        // Negative values and 252-255 are service status codes, not minutes
                        if (remainingMinutes < 0 || 252 <= remainingMinutes &&
                                remainingMinutes <= 255) {
                            // Status codes map in pairs: -1 or 255 is not yet departed, -3 or 254
                            // service ended, -2 or 253 traffic control, and -4 or 252 not in
                            // service. The two longer labels use a smaller 15 size.
                            if (remainingMinutes == -1 || remainingMinutes == 255) {
                                stopViewHolder.binding.timeText.setText(
                                        getString(R.string.not_yet_departed));
                            } else if (remainingMinutes == -3 || remainingMinutes == 254) {
                                stopViewHolder.binding.timeText.setTextSize(
                                        Math.min(dpToPx(15, context), spToPx(15, context)));
                                stopViewHolder.binding.timeText
                                        .setText(getString(R.string.service_ended));
                            } else if (remainingMinutes == -2 || remainingMinutes == 253) {
                                stopViewHolder.binding.timeText.setTextSize(
                                        Math.min(dpToPx(15, context), spToPx(15, context)));
                                stopViewHolder.binding.timeText
                                        .setText(getString(R.string.traffic_control));
                            } else if (remainingMinutes == -4 || remainingMinutes == 252) {
                                stopViewHolder.binding.timeText
                                        .setText(getString(R.string.not_in_service));
                            }
                            stopViewHolder.binding.timeText
                                    .setTextColor(theme.getDialogBorder());
                        } else {
                            // 1 to 59 minutes show as a styled count once data has loaded; before
                            // the first load every row shows a dash.
                            if (remainingMinutes > 0 && remainingMinutes < 60 || !dataLoaded) {
                                if (dataLoaded) {
                                    String localizedText =
                                            getQuantityString(context, getLocale(),
                                                    R.string.min, remainingMinutes);
                                    String localizedMinStr =
                                            getLocalizedText(context, getLocale(),
                                                    R.string.min_string);
                                    // Splits the localized text into number, one separator
                                    // character and unit, assuming it ends with the unit string.
                                    // For text like "12 min" with unit "min", 6 - 3 - 1 = 2, so
                                    // [0,2) is the large number, [2,3) the separator and [3,6) the
                                    // small unit.
                                    int separatorIndex =
                                            localizedText.length() - localizedMinStr.length() - 1;

                                    SpannableString spanString = new SpannableString(localizedText);

                                    TextAppearanceSpan timeTextSpan =
                                            new TextAppearanceSpan(null, Typeface.NORMAL,
                                                    (int) Math.min(
                                                            dpToPx(24, context),
                                                            spToPx(24, context)),
                                                    ColorStateList
                                                            .valueOf(theme.getChipText()), null);
                                    spanString.setSpan(timeTextSpan, 0, separatorIndex,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    TextAppearanceSpan unitSpan =
                                            new TextAppearanceSpan(context,
                                                    R.style.TimelineMargin);
                                    spanString.setSpan(unitSpan, separatorIndex,
                                            localizedText.length() - localizedMinStr.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    TextAppearanceSpan minSpan =
                                            new TextAppearanceSpan(null, Typeface.NORMAL,
                                                    (int) Math.min(
                                                            dpToPx(13, context),
                                                            spToPx(13, context)),
                                                    ColorStateList
                                                            .valueOf(theme.getDialogBackground()),
                                                    null);
                                    spanString.setSpan(minSpan,
                                            localizedText.length() - localizedMinStr.length(),
                                            localizedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    stopViewHolder.binding.timeText.setText(spanString,
                                            TextView.BufferType.SPANNABLE);
                                } else {
                                    stopViewHolder.binding.timeText.setText("－");
                                    stopViewHolder.binding.timeText
                                            .setTextColor(theme.getDialogBorder());
                                }
                            } else {
                                // 60 minutes or more show as a clock time, now plus the minutes.
                                // For example, 75 minutes at 13:20 shows 14:35. Otherwise the
                                // status text is shown as it is.
                                String displayTime = status;

                                if (remainingMinutes >= 60) {
                                    Calendar futureTime = Calendar.getInstance();
                                    futureTime.add(Calendar.MINUTE, remainingMinutes);
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
                                            Locale.getDefault());

                                    displayTime = sdf.format(futureTime.getTime());
                                }

                                stopViewHolder.binding.timeText.setText(displayTime);
                                stopViewHolder.binding.timeText
                                        .setTextColor(theme.getChipText());
                            }
                        }

                        stopViewHolder.binding.timeText
                                .setBackgroundResource(theme.getTextViewBackground());
                    }
                }

                stopViewHolder.binding.stopNameText.setText(stopName);

                // Buffer-zone and segment labels and separators are drawn only for area codes 0x01
                // and 0x02.
                boolean isSpecialArea = area == 0x01 || area == 0x02;

                // Unfocused rows, and every row when the stop is collected, get the full timeline
                // drawing. The focused, uncollected row is reset and disabled while its collect
                // button shows.
                if (state != 0 || highlighted) {
                    float topExtra = 0;
                    float bottomExtra = 0;

                    // Buffer starts, and segments in direction 1, add 16 dp above. Buffer ends,
                    // and segments in direction 0, add 16 dp below.
                    if (stop.bufferStart || (stop.segment && direction == 1)) {
                        topExtra = dpToPx(16, context);
                    }

                    if (stop.bufferEnd || (stop.segment && direction == 0)) {
                        bottomExtra = dpToPx(16, context);
                    }

                    // isFirstStop is true for stop index 0; isLastStop is the last row, not
                    // counting an ad placed at the end.
                    boolean isFirstStop = position - (previousIsAd ? 1 : 0) == 0;

                    boolean isLastStop =
                            position == itemCount - (nextIsAd ? 2 : 1);

                    // When the ad row sits directly above, the previous stop's passing cars are
                    // left out, since the ad row draws its own timeline segment between them.
                    boolean isPreviousHighlight =
                            adShown && currentIndex == position - 1;

                    final List<List<TimelineItem>> filteredAltRoutes =
                            Arrays.asList(isPreviousHighlight ? null : prevAltRoutes, routes,
                                    altRoutes);

                    stopViewHolder.binding.timelineView
                            .updateLayout(currentHasRoutes, previousHasRoutes, nextHasRoutes,
                                    currentHasAltRoutes, previousHasAltRoutes, topExtra,
                                    bottomExtra, isFirstStop, isLastStop, false,
                                    isPreviousHighlight, gradientColors, filteredAltRoutes,
                                    true);
                    stopViewHolder.binding.timelineView.setEnabled(true);
                } else {
                    stopViewHolder.binding.timelineView.reset();
                    stopViewHolder.binding.timelineView.setEnabled(false);
                }

                if (isSpecialArea) {
                    if (stop.bufferStart) {
                        stopViewHolder.binding.bufferStartText.setBackground(createGradient(
                                Orientation.LEFT_RIGHT, theme.getGradientColor0(),
                                withAlpha(theme.getGradientColor0(), 0)));
                        stopViewHolder.binding.bufferStartText.setVisibility(View.VISIBLE);
                        stopViewHolder.binding.bufferStartText
                                .setText(getString(R.string.start_of_buffer_zone));
                        if (!stop.bufferEnd) {
                            stopViewHolder.binding.bufferEndText.setVisibility(View.GONE);
                        } else {
                            stopViewHolder.binding.bufferEndText.setBackground(createGradient(
                                    Orientation.LEFT_RIGHT, theme.getGradientColor0(),
                                    withAlpha(theme.getGradientColor0(), 0)));
                            stopViewHolder.binding.bufferEndText.setVisibility(View.VISIBLE);
                            stopViewHolder.binding.bufferEndText
                                    .setText(getString(R.string.end_of_buffer_zone));
                        }
                    } else {
                        if (stop.bufferEnd) {
                            stopViewHolder.binding.bufferEndText.setBackground(createGradient(
                                    Orientation.LEFT_RIGHT, theme.getGradientColor0(),
                                    withAlpha(theme.getGradientColor0(), 0)));
                            stopViewHolder.binding.bufferStartText.setVisibility(View.GONE);
                            stopViewHolder.binding.bufferEndText.setVisibility(View.VISIBLE);
                            stopViewHolder.binding.bufferEndText
                                    .setText(getString(R.string.end_of_buffer_zone));
                        } else if (stop.segment) {
                            if (direction == 0) {
                                stopViewHolder.binding.bufferEndText.setBackground(createGradient(
                                        Orientation.LEFT_RIGHT, theme.getGradientColor0(),
                                        withAlpha(theme.getGradientColor0(), 0)));
                                stopViewHolder.binding.bufferStartText.setVisibility(View.GONE);
                                stopViewHolder.binding.bufferEndText.setVisibility(View.VISIBLE);
                                stopViewHolder.binding.bufferEndText
                                        .setText(getString(R.string.segment));
                            } else {
                                stopViewHolder.binding.bufferStartText.setBackground(
                                        createGradient(Orientation.LEFT_RIGHT,
                                                theme.getGradientColor0(),
                                                withAlpha(theme.getGradientColor0(), 0)));
                                stopViewHolder.binding.bufferStartText
                                        .setVisibility(View.VISIBLE);
                                stopViewHolder.binding.bufferEndText.setVisibility(View.GONE);
                                stopViewHolder.binding.bufferStartText
                                        .setText(getString(R.string.segment));
                            }
                        } else {
                            stopViewHolder.binding.bufferStartText.setVisibility(View.GONE);
                            stopViewHolder.binding.bufferEndText.setVisibility(View.GONE);
                        }
                    }

                    // Buffer-zone stops get a gradient-colored separator. Stops outside the zone
                    // that are not segments have both labels hidden again, whatever the branch
                    // above set.
                    if (stop.bufferZone) {
                        stopViewHolder.binding.separatorView
                                .setBackgroundColor(theme.getGradientColor0());
                        stopViewHolder.binding.separatorView.setVisibility(View.VISIBLE);
                    } else {
                        if (!stop.segment) {
                            stopViewHolder.binding.bufferStartText.setVisibility(View.GONE);
                            stopViewHolder.binding.bufferEndText.setVisibility(View.GONE);
                        }
                        stopViewHolder.binding.separatorView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    stopViewHolder.binding.bufferStartText.setVisibility(View.GONE);
                    stopViewHolder.binding.bufferEndText.setVisibility(View.GONE);
                    stopViewHolder.binding.separatorView.setVisibility(View.INVISIBLE);
                }
            } else if (getItemViewType(position) == viewTypeAd) {
                // An ad row at position p sits between stop p - 1 and stop p, so it draws the
                // connecting timeline segment from those stops' routes.
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                boolean abTestGroupB =
                        AbTestHelper.isInGroup(context, "android_timeline_abtest_group");

                int state = updateEdgeShadows(position, adViewHolder.shadowTopView,
                        adViewHolder.shadowBottomView);

                TimelineStop previousStop;
                boolean previousHasRoutes;
                boolean currentHasRoutes;
                boolean previousHasAltRoutes;

                // An ad at the very top or bottom has no stop on one side, so its timeline is
                // reset and no stop is read.
                if (position == 0 || position == getItemCount() - 1) {
                    previousStop = null;

                    previousHasRoutes = false;
                    currentHasRoutes = false;
                    previousHasAltRoutes = false;
                } else {
                    previousStop = stops.get(position - 1);

                    previousHasRoutes = hasRoutes(previousStop);
                    previousHasAltRoutes =
                            (state != 1 || highlighted) &&
                                    hasAltRoutes(previousStop);
                    currentHasRoutes = hasRoutes(stops.get(position));
                }

                // The fallback from a failed load uses the ic_fake_ad icon and adWrapper's texts.
                // A layout without a content view puts the content into the title. Clicks on the
                // row or its call-to-action go to onFakeAdClicked.
                if (adWrapper != null) {
                    adViewHolder.iconView.setImageResource(R.mipmap.ic_fake_ad);

                    if (adViewHolder.contentView != null) {
                        adViewHolder.titleView.setText(adWrapper.getTitle());
                        adViewHolder.contentView.setText(adWrapper.getContent());
                    } else {
                        adViewHolder.titleView.setText(adWrapper.getContent());
                    }

                    adViewHolder.ctaView.setText(adWrapper.getCallToAction());

                    View.OnClickListener clickListener = this::onFakeAdClicked;

                    adViewHolder.itemView.setOnClickListener(clickListener);
                    adViewHolder.ctaView.setOnClickListener(clickListener);
                } else if (TextUtils.isEmpty(adViewHolder.titleView.getText()) || adLoaded) {
                    adLoaded = false;

                    FixedNativeAdView adView = adViewHolder.adView;

                    RoundFrameLayout privacyLayout = adViewHolder.privacyLayout;
                    TextView titleView = adViewHolder.titleView;
                    TextView contentView = adViewHolder.contentView;
                    TextView ctaView = adViewHolder.ctaView;
                    ImageView iconView = adViewHolder.iconView;
                    AdChoicesView adChoicesView = adViewHolder.adChoicesView;

                    NativeAdHelper
                            .bindNativeAd(nativeAd, adView, privacyLayout, titleView,
                                    contentView, ctaView, iconView, adChoicesView);
                }

                if (position == 0 || position == getItemCount() - 1) {
                    adViewHolder.timelineView.reset();
                } else {
                    final List<List<TimelineItem>> filteredAltRoutes = Arrays
                            .asList(previousStop == null ? null : previousStop.passingCars, null,
                                    null);

                    adViewHolder.timelineView.updateLayout(false, previousHasRoutes,
                            currentHasRoutes, false, previousHasAltRoutes, 0, 0, false,
                            false, true, false, gradientColors, filteredAltRoutes, true);
                }

                // Draws the buffer stripe when the ad falls inside a start/end pair, from start +
                // 1 to end. For example, start 3 and end 6 give ad positions 4 to 6, each between
                // two stops of the zone.
                boolean inBuffer = false;
                boolean isBufferZone = false;

                for (int i = 0; i < bufferStartIndices.size(); i++) {
                    if (bufferStartIndices.get(i) + 1 <= position &&
                            position <= bufferEndIndices.get(i)) {
                        inBuffer = true;
                    }

                    if (bufferStartIndices.get(i) == position) {
                        isBufferZone = true;
                    }

                    if (inBuffer && isBufferZone) {
                        break;
                    }
                }

                if (inBuffer) {
                    adViewHolder.bufferZoneView.setBackgroundColor(theme.getGradientColor0());
                    adViewHolder.bufferZoneView.setVisibility(View.VISIBLE);
                } else {
                    adViewHolder.bufferZoneView.setVisibility(View.INVISIBLE);
                }

                adViewHolder.itemView
                        .setBackgroundResource(theme.getSelectableBgSecondary());
                adViewHolder.iconView.setBackgroundColor(theme.getPrimaryLight());
                adViewHolder.titleView.setTextColor(theme.getWindowBackground());

                if (adViewHolder.contentView != null) {
                    adViewHolder.contentView.setTextColor(theme.getDividerOverlay());
                }

                // Group B shows the call-to-action as plain text with a trailing arrow and muted
                // colors; group A gives it a background.
                adViewHolder.ctaView.setBackgroundResource(
                        abTestGroupB ? 0 : theme.getTextViewBackground());
                adViewHolder.ctaView.setTextColor(
                        abTestGroupB ? theme.getDividerOverlay() : theme.getWindowBackground());
                adViewHolder.ctaView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, abTestGroupB ? getTintedDrawable(context,
                                R.drawable.ic_keyboard_arrow_right_black_24dp,
                                theme.getDividerOverlay()) : null, null);
                adViewHolder.sponsorView.setTextColor(
                        abTestGroupB ? theme.getElevationMax() : theme.getGradientColor0());
            }
        }

        /**
         * Stop rows use item_timeline, and ad rows use the A or B layout of the timeline A/B test.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeStop) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_timeline, parent, false);

                return new StopViewHolder(view);
            }

            boolean abTestGroupB =
                    AbTestHelper.isInGroup(context, "android_timeline_abtest_group");

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(abTestGroupB ? R.layout.item_timeline_ad_b : R.layout.item_timeline_ad,
                            parent, false);

            return new AdViewHolder(view);
        }

        public class StopViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

            public final ItemTimelineBinding binding;

            public StopViewHolder(View itemView) {
                super(itemView);

                binding = ItemTimelineBinding.bind(itemView);

                this.itemView.setOnClickListener(this);
                binding.collectButton.setOnClickListener(this);
                binding.directionBadge.setOnClickListener(this);
                binding.collectButton.setOnLongClickListener(this);
                binding.timelineView.setOnTouchListener(this);
                // Tapping a car number asks the activity to focus the stop named by the first
                // item's carNo.
                binding.timelineView.setOnCarNoClickListener((List<TimelineItem> items) -> {
                    if (items != null && items.size() > 0 && isAdded()) {
                        activity.focusStopByName(items.get(0).carNo);

                        Analytics2.logEvent(getContext(), "timeline", "click car no", items.toString());
                    }
                });
            }

            /**
             * Every touch goes through hitTestCarNo with handled true. ACTION_UP also calls
             * performClick and tests with handled false, and the result decides whether the
             * timeline consumes the event.
             */
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int position = getBindingAdapterPosition();

                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return hitTestCarNo(binding.timelineView, position, event, true);
                }

                view.performClick();

                return hitTestCarNo(binding.timelineView, position, event, false);
            }

            @Override
            public void onClick(View view) {
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                int position = getBindingAdapterPosition();
                // Turns the adapter position into a stop index by removing the ad row's shift.
                position -=
                        (shouldShowAd(context, nativeAd,
                                adWrapper) &&
                                getBindingAdapterPosition() >= currentIndex ?
                                1 : 0);

                if (view == itemView) {
                    // Tapping the row opens the bottom sheet for that stop.
                    showStopBottomSheet(position);

                    Analytics.logEvent("Timeline", "Clicked", "Cell", "BusStop", null);
                } else if (view == binding.collectButton) {
                    Analytics2.logEvent(context, "timeline", "nearest", "quick collect");

                    final TimelineStop customStop = stops.get(position);

                    activity.addStopToFavorites(customStop);
                } else if (view == binding.directionBadge) {
                    // Tapping a badge jumps to the other end of the trip: the departure badge
                    // scrolls to destIndex and the destination badge to deptIndex.
                    TimelineStop stop = stops.get(position);
                    final int targetIndex =
                            stop.stopId.equals(departStopId) ? destIndex : deptIndex;

                    scrollToIndex(targetIndex);
                }
            }

            /**
             * A long press on the collect button bookmarks the stop and consumes the press, so no
             * click follows.
             */
            @Override
            public boolean onLongClick(View view) {
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return false;
                }

                int position = getBindingAdapterPosition();
                position -=
                        (shouldShowAd(context, nativeAd,
                                adWrapper) &&
                                getBindingAdapterPosition() >= currentIndex ?
                                1 : 0);

                if (view == binding.collectButton) {
                    Analytics2.logEvent(context, "timeline", "nearest", "collect");

                    TimelineStop stop = stops.get(position);

                    activity.addStopToBookmarks(stop);

                    return true;
                }

                return false;
            }
        }

        /**
         * Ad rows also draw a timeline segment, so they take the same touch routing and car-number
         * handling as stop rows.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

            public final FixedNativeAdView adView;

            public final ImageView           iconView;
            public final TextView            titleView;
            public final TextView            contentView;
            public final TextView            ctaView;
            public final TextView            sponsorView;
            public final RoundFrameLayout    privacyLayout;
            public final AdChoicesView       adChoicesView;
            public final View                bufferZoneView;
            public final View                shadowTopView;
            public final View                shadowBottomView;
            public final TimelineView        timelineView;

            public AdViewHolder(View view) {
                super(view);

                adView = view.findViewById(R.id.unifiedNativeAdView);

                iconView = view.findViewById(R.id.imageView_icon);

                titleView = view.findViewById(R.id.textView_title);
                contentView = view.findViewById(R.id.textView_content);
                ctaView = view.findViewById(R.id.textView_cta);
                sponsorView = view.findViewById(R.id.textView_sponsor);

                privacyLayout = view.findViewById(R.id.view_privacy);
                adChoicesView = view.findViewById(R.id.adChoicesView);
                bufferZoneView = view.findViewById(R.id.view_buffer_zone);

                shadowTopView = view.findViewById(R.id.view_shadow_top);
                shadowBottomView = view.findViewById(R.id.view_shadow_bottom);

                timelineView = view.findViewById(R.id.timelineView);

                timelineView.setOnTouchListener(this);
                timelineView.setOnCarNoClickListener((List<TimelineItem> items) -> {
                    if (items != null && items.size() > 0 && isAdded()) {
                        activity.focusStopByName(items.get(0).carNo);

                        Analytics2.logEvent(getContext(), "timeline", "click car no", items.toString());
                    }
                });
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int position = getBindingAdapterPosition();

                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return hitTestCarNo(timelineView, position, event, true);
                }

                view.performClick();

                return hitTestCarNo(timelineView, position, event, false);
            }
        }

        /**
         * Opens the fallback's intent, or the purchase page when it has none. It then clears the
         * fallback, redraws and asks for a new ad.
         */
        private void onFakeAdClicked(@SuppressWarnings("unused") View v) {
            if (adWrapper == null) {
                return;
            }

            Analytics2.logEvent(context, "adblock", "click", "fake ad");

            if (adWrapper.getIntent() == null) {
                NativeAdHelper.openPurchasePage(activity);
            } else {
                startActivity(adWrapper.getIntent());
            }

            adWrapper = null;

            notifyDataSetChanged();

            loadAd();
        }
    }

    /**
     * Jumps so the stop lands near the middle of the screen. offset is half the visible rows,
     * counted only when the first visible position is above 0; otherwise it is 4 with the sheet
     * expanded or 2 without. Stops within 5 of either end snap to the first or last row. Otherwise
     * the stop index becomes an adapter position, and the offset is applied in the scroll
     * direction. For example, first 2 and last 12 give offset 5, and stop 20 with the ad at 10
     * becomes 21, then 26. Scrolling down brings row 26 to the bottom, leaving 21 mid-screen.
     */
    public void scrollToIndex(int position) {
        if (layoutManager == null || adapter == null || adapter.getItemCount() == 0) {
            return;
        }

        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        int visibleCount = firstVisible > 0 && lastVisible > 0 ? lastVisible - firstVisible : 0;
        int offset = visibleCount / 2;

        if (offset == 0 && activity != null) {
            offset = activity.isSheetExpanded() ? 4 : 2;
        }

        int target;

        if (position <= 5) {
            target = 0;
        } else if (position >= adapter.getItemCount() - 5) {
            target = adapter.getItemCount() - 1;
        } else {
            target = position;
            target +=
                    position > currentIndex &&
                            shouldShowAd(context, nativeAd,
                                    adWrapper) ?
                            1 : 0;

            // When the target is above the view, the scroll brings it to the top, so the offset is
            // subtracted; when it is below, the scroll brings it to the bottom, so the offset is
            // added.
            int topCut = firstVisible < 0 || firstVisible > position ? offset : -offset;

            target -= topCut;
        }

        if (target < 0) {
            target = 0;
        } else if (target >= adapter.getItemCount()) {
            target = adapter.getItemCount() - 1;
        }

        binding.recyclerView.scrollToPosition(target);
    }

    /**
     * Same target rule as scrollToIndex, with end thresholds of 3 instead of 5 and a smooth
     * scroll.
     */
    public final void scrollRecyclerTo(int position) {
        if (layoutManager == null || adapter == null || adapter.getItemCount() == 0) {
            return;
        }

        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        int visibleCount = firstVisible > 0 && lastVisible > 0 ? lastVisible - firstVisible : 0;
        int offset = visibleCount / 2;

        if (offset == 0 && activity != null) {
            offset = activity.isSheetExpanded() ? 4 : 2;
        }

        int target;

        if (position <= 3) {
            target = 0;
        } else if (position >= adapter.getItemCount() - 3) {
            target = adapter.getItemCount() - 1;
        } else {
            target = position;
            target +=
                    position > currentIndex &&
                            shouldShowAd(context, nativeAd,
                                    adWrapper) ?
                            1 : 0;

            int topCut = firstVisible < 0 || firstVisible > position ? offset : -offset;

            target -= topCut;
        }

        if (target < 0) {
            target = 0;
        } else if (target >= adapter.getItemCount()) {
            target = adapter.getItemCount() - 1;
        }

        binding.recyclerView.smoothScrollToPosition(target);
    }

    /**
     * Walks the visible stop rows and looks at their nearest stop neighbours, skipping the ad row.
     * A row in top mode whose previous neighbour is not in top mode gets updateItem(1). A row with
     * its bottom visible, not in top mode and with neither neighbour in top mode gets
     * updateItem(2).
     */
    public final void applyCellHighlights() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        if (firstVisiblePosition <= -1 || lastVisiblePosition <= -1) {
            return;
        }

        for (int position = firstVisiblePosition; position <= lastVisiblePosition;
                position++) {
            boolean adShown =
                    shouldShowAd(context, nativeAd, adWrapper);

            if (position == currentIndex && adShown) {
                continue;
            }

            RecyclerView.ViewHolder previousHolder = null;
            RecyclerView.ViewHolder currentHolder = null;
            RecyclerView.ViewHolder nextHolder = null;

            // Skip over the ad row when looking at the neighbours
            int previousPosition = position - 1 == currentIndex && adShown ?
                    position - 2 : position - 1;
            int nextPosition = position + 1 == currentIndex && adShown ?
                    position + 2 : position + 1;

            // Neighbours without a holder, such as rows just off screen, count as not in top mode.
            if (previousPosition >= 0) {
                previousHolder =
                        binding.recyclerView.findViewHolderForAdapterPosition(previousPosition);
            }

            currentHolder =
                    binding.recyclerView.findViewHolderForAdapterPosition(position);

            if (nextPosition < adapter.getItemCount()) {
                nextHolder = binding.recyclerView.findViewHolderForAdapterPosition(nextPosition);
            }

            boolean previousHasTag = false;
            boolean nextHasTag = false;

            if (previousHolder instanceof TimelineAdapter.StopViewHolder) {
                previousHasTag =
                        ((TimelineAdapter.StopViewHolder) previousHolder).binding.timelineView
                                .isTopMode();
            }

            if (nextHolder instanceof TimelineAdapter.StopViewHolder) {
                nextHasTag = ((TimelineAdapter.StopViewHolder) nextHolder).binding.timelineView
                        .isTopMode();
            }

            if (currentHolder instanceof TimelineAdapter.StopViewHolder) {
                TimelineAdapter.StopViewHolder holder =
                        (TimelineAdapter.StopViewHolder) currentHolder;
                boolean anchor = holder.binding.timelineView.isTopMode();

                if ((holder.binding.timelineView.isBottomVisible() &&
                        !anchor && !previousHasTag && !nextHasTag) ||
                        (anchor && !previousHasTag)) {
                    if (anchor) {
                        holder.binding.timelineView.updateItem(1, true);
                    } else {
                        holder.binding.timelineView.updateItem(2, true);
                    }
                }
            }
        }
    }

    /**
     * index is a stop index. An index past the end returns without a sheet. A stop without an id
     * or a name is reported to analytics and no sheet opens.
     */
    public final void showStopBottomSheet(int index) {
        View sheetView =
                View.inflate(context, R.layout.bottom_sheet_timeline, null);
        TextView stopNameText = sheetView.findViewById(R.id.textView_stop);

        if (index >= stops.size()) {
            return;
        }

        selectedStop = stops.get(index);

        if (TextUtils.isEmpty(selectedStop.stopId)) {
            Analytics2.logEvent(context, "bug", "Timeline stopId null",
                    "area: " + area + ", rid: " + routeId +
                            ", direction: " + direction + ", seq: " + index +
                            ", hasLoad: " + dataLoaded);

            return;
        }

        if (TextUtils.isEmpty(selectedStop.name)) {
            Analytics2.logEvent(context, "bug", "Timeline stopName null",
                    "area: " + area + ", rid: " + routeId +
                            ", direction: " + direction + ", seq: " + index +
                            ", hasLoad: " + dataLoaded);

            return;
        }

        // Fill in missing coordinates from the local stop database
        if (selectedStop.lat == 0 || selectedStop.lng == 0) {
            // The coordinates found are written into the stop object itself, so later actions on
            // this stop reuse them. The lookup matches the Chinese name and area and requires a
            // non-zero V2 flag.
            BusStopModel model = LitePal.where("ZSTOP_NAME_ZH = ? and ZAREA = ? and ZIS_V2 != 0",
                    selectedStop.name, Integer.toString(area)).findFirst(BusStopModel.class);

            if (model != null) {
                selectedStop.lat = model.getZLATITUDE();
                selectedStop.lng = model.getZLONGITUDE();
            }
        }

        stopNameText.setText(isChinese() || TextUtils.isEmpty(selectedStop.nameEn) ?
                selectedStop.name : selectedStop.nameEn);

        TextView notificationText = sheetView.findViewById(R.id.view_notification);
        // The notification row is tinted and visible only outside science-park routes, and only
        // where isNoticeArea is false or the route is V2.
        if (!isNoticeArea(area) || isV2) {
            notificationText.setCompoundDrawablesWithIntrinsicBounds(
                    getTintedDrawable(context, R.drawable.ic_notifications_white_24dp,
                            theme.getGradientColor0()), null, null, null);
        }

        notificationText.setVisibility(
                !isScienceParkBusRoute && (!isNoticeArea(area) || isV2) ? View.VISIBLE :
                        View.GONE);
        notificationText.setOnClickListener(this);

        View preciousButton = sheetView.findViewById(R.id.view_precious);
        preciousButton.setOnClickListener(this);

        View streetViewButton = sheetView.findViewById(R.id.view_street_view);
        streetViewButton.setVisibility(View.GONE);
        streetViewButton.setOnClickListener(this);

        View locationButton = sheetView.findViewById(R.id.view_location);
        locationButton.setOnClickListener(this);

        View allRoutesButton = sheetView.findViewById(R.id.view_all_routes);
        allRoutesButton.setOnClickListener(this);

        View bikeNearbyButton = sheetView.findViewById(R.id.view_bike_nearby);
        // The nearby-bike row appears only in areas BikeArea accepts.
        bikeNearbyButton.setVisibility(!BikeArea.isBikeArea(area) ? View.GONE : View.VISIBLE);
        bikeNearbyButton.setOnClickListener(this);

        stopBottomSheet = new BottomSheetDialog(context,
                R.style.AppBottomSheetDialogTheme);
        stopBottomSheet.setContentView(sheetView);

        showDialogFullscreen(activity, stopBottomSheet);
    }

    /**
     * Needs binding and theme to exist already, which onCreateView and readArguments ensure. The
     * handler and refreshRunnable are created near the end, and onResume and the load paths depend
     * on them.
     */
    public final void setupRecyclerView() {
        adapter = new TimelineAdapter();
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setLayoutManager(
                layoutManager = new NpaLinearLayoutManager(context));
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Highlights are redone when a scroll settles or stops, only with the car-number
                // preference on and only on the page on screen.
                if ((newState == RecyclerView.SCROLL_STATE_SETTLING ||
                        newState == RecyclerView.SCROLL_STATE_IDLE) &&
                        PrefUtil.getBoolean(context, "pref_timeline_car_no", true) &&
                        activity != null &&
                        activity.getCurrentDirection() == position) {
                    applyCellHighlights();
                }
            }
        });
        binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(theme.getGradientColor0());

                return edgeEffect;
            }
        });

        // Change animations are off, because each load calls notifyDataSetChanged and rows would
        // otherwise crossfade every refresh.
        if (binding.recyclerView.getItemAnimator() != null) {
            binding.recyclerView.getItemAnimator().setAddDuration(500);
            ((SimpleItemAnimator) binding.recyclerView.getItemAnimator())
                    .setSupportsChangeAnimations(false);
        }

        binding.progressIndicator
                .setTrackThickness(AppUtils.dpToPixelSize(2, context));

        // On app-bar state changes the progress colors are reapplied: theme colors once data
        // exists or the network is up, network colors otherwise.
        activity.getAppBar().addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout,
                    State state) {
                if (dataLoaded || AppUtils.isNetworkConnected(context)) {
                    updateProgressColorsNow();
                } else {
                    binding.progressIndicator.setTrackColor(
                            ContextCompat.getColor(context, R.color.timeline_progress_network));
                    binding.progressIndicator.setIndicatorColor(
                            ContextCompat.getColor(context, R.color.timeline_progress_network));
                }
            }

            @Override
            public void onOffsetChanged(State state, float verticalOffsetProgress) {
            }
        });

        // The bar max is in milliseconds, so animateProgress and onProgressTick can scale seconds
        // by 1000.
        binding.progressIndicator.setMax(frequency * 1000);

        // Sets progress 0 directly, without the inversion in onProgressTick, so the bar starts
        // empty.
        animateProgress(0, 0, false);

        handler = new Handler(Looper.getMainLooper());
        refreshRunnable = this::pollArrivals;

        if (shouldShowShowcase()) {
            showShowcase();
        }

        binding.getRoot().setBackgroundColor(theme.getPrimaryDark());
    }

    public final void updateProgressColorsNow() {
        // The track uses the indicator color at alpha 127, about half opacity.
        binding.progressIndicator.setTrackColor(withAlpha(theme.getGradientColor1(), 127));
        binding.progressIndicator.setIndicatorColor(theme.getGradientColor1());
    }

    /**
     * With no arguments the fields keep their defaults. frequency, the analytics tags and the
     * theme are set either way; the stopId tag is added only when one was given.
     */
    public final void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            area = arguments.getInt("area");
            routeId = arguments.getString("rid");
            stopId = arguments.getString("sid");
            position = arguments.getInt("position");
            direction = arguments.getInt("direction");
            isV2 = arguments.getBoolean("isV2");
            isScienceParkBusRoute = arguments.getBoolean("isScienceParkBusRoute");
            forceShowcase = arguments.getBoolean("forceShowcase");
            shouldShowShowcase = arguments.getBoolean("shouldShowShowcase");
            startLat = arguments.getDouble("startLat");
            startLng = arguments.getDouble("startLng");
            endLat = arguments.getDouble("endLat");
            endLng = arguments.getDouble("endLng");
        }

        frequency = PrefUtil.getInt(context, "pref_freq", 15);

        AnalyticsTags tags = AnalyticsTags.getInstance();
        tags.put("area", Integer.toString(area));
        tags.put("routeId", routeId);
        if (!TextUtils.isEmpty(stopId)) {
            tags.put("stopId", stopId);
        }
        tags.put("direction", Integer.toString(direction));
        tags.put("isV2", isV2);

        theme = ThemeHelper.getThemeStyle(context);
    }

    public final boolean shouldShowShowcase() {
        // Suppressed when the argument turned it off, or when it was already shown in this
        // fragment and forceShowcase is false.
        if (showcaseShown && !forceShowcase || !shouldShowShowcase) {
            return false;
        }

        // The preference carries the shown flag across sessions; forceShowcase overrides it.
        if (PrefUtil.getBoolean(context, "pref_timeline_showcase", false) && !forceShowcase) {
            showcaseShown = true;

            return false;
        }

        return true;
    }

    /**
     * Animated changes go through onProgressTick, which shows frequency*1000 minus the value. A
     * non-animated call sets count*1000 as the progress directly.
     */
    public final void animateProgress(int lastCount, int count, boolean animate) {
        if (binding.progressIndicator.isIndeterminate()) {
            binding.progressIndicator.setIndeterminate(false);
        }

        if (animate) {
            ValueAnimator animator = ValueAnimator.ofInt(lastCount * 1000, count * 1000);
            animator.setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(this::onProgressTick);
            animator.start();
        } else {
            binding.progressIndicator.setProgress(count * 1000);
        }
    }

    public final void clampCurrentIndexRange() {
        // With stops, an index at or past the end moves to the last stop, and a negative one
        // becomes 1; an empty list forces 0. For example, 8 stops and currentIndex 10 give 7.
        if (stops.size() != 0 && currentIndex >= stops.size()) {
            currentIndex = stops.size() - 1;
        }

        if (stops.size() == 0) {
            currentIndex = 0;
        } else if (currentIndex < 0) {
            currentIndex = 1;
        }
    }

    /**
     * Runs its search once there is something to match; otherwise it returns early and leaves
     * autoSelectDone false, so later loads try again.
     */
    public final void autoSelectNearestStop() {
        if (autoSelectDone) {
            return;
        }

        // No stop id and no coordinates: nothing to select, and autoScrolled stays false, so ticks
        // keep requesting ads.
        if (TextUtils.isEmpty(stopId) && startLat == 0.0 && startLng == 0.0 && endLat == 0.0 &&
                endLng == 0.0) {
            return;
        }

        autoSelectDone = true;

        final int maxDirectionPages = activity != null ? activity.getDirectionCount() : 1;
        int nearestStartIndex = -1;
        double nearestStartDistance = Double.MAX_VALUE;
        String nearestStartStopId = null;
        int nearestEndIndex = -1;
        double nearestEndDistance = Double.MAX_VALUE;
        String nearestEndStopId = null;

        for (int i = 0; i < stops.size(); i++) {
            TimelineStop stop = stops.get(i);

            // A stop-id match selects and focuses that stop and shows it on the map, expanded
            // unless "pref_auto_show_maps" is on. The scan stops there, so the nearest-stop search
            // covers only the stops before it.
            if (!TextUtils.isEmpty(stop.stopId) && !TextUtils.isEmpty(stopId) &&
                    stop.stopId.equals(stopId)) {
                selectedIndex = i;
                focusStopAt(i);

                if (activity != null) {
                    boolean autoShowMaps =
                            PrefUtil.getBoolean(context, "pref_auto_show_maps", true);

                    activity.showStop(new LatLng(stop.lat, stop.lng), position, i,
                            true, !autoShowMaps);
                }
                break;
            }

            // Nearest departure and destination are searched only when all four coordinates are
            // non-zero.
            if (startLat != 0.0 && startLng != 0.0 && endLat != 0.0 && endLng != 0.0) {
                LatLng stopLocation = new LatLng(stop.lat, stop.lng);
                LatLng startLocation = new LatLng(startLat, startLng);
                LatLng endLocation = new LatLng(endLat, endLng);

                double distanceToStart = computeDistanceBetween(stopLocation, startLocation);
                double distanceToEnd = computeDistanceBetween(stopLocation, endLocation);

                if (distanceToStart < nearestStartDistance) {
                    nearestStartDistance = distanceToStart;
                    nearestStartIndex = i;
                    nearestStartStopId = stop.stopId;
                }

                // On single-page routes the destination has to come after the departure
                if (distanceToEnd < nearestEndDistance && (maxDirectionPages == 2 ||
                        i > nearestStartIndex && nearestStartIndex > -1)) {
                    nearestEndDistance = distanceToEnd;
                    nearestEndIndex = i;
                    nearestEndStopId = stop.stopId;
                }
            }
        }

        // The pair is accepted only when the departure comes before the destination and both stop
        // ids exist. For example, nearest start at stop 3 and end at stop 9 set deptIndex 3 and
        // destIndex 9. The activity then switches to this page, fits the map to both points with
        // 64 padding when auto-show is on, and gets an arrival notice for the destination stop.
        if (nearestStartIndex > -1 && (nearestEndIndex > -1 &&
                nearestStartIndex < nearestEndIndex) &&
                !TextUtils.isEmpty(nearestStartStopId) && !TextUtils.isEmpty(nearestEndStopId)) {
            departStopId = nearestStartStopId;
            deptIndex = nearestStartIndex;
            destStopId = nearestEndStopId;
            destIndex = nearestEndIndex;

            focusStopAt(nearestStartIndex);

            if (activity != null) {
                activity.setDirectionPage(position);

                boolean autoShowMaps =
                        PrefUtil.getBoolean(context, "pref_auto_show_maps", true);
                if (autoShowMaps) {
                    LatLng startLatLng = new LatLng(startLat, startLng);
                    LatLng endLatLng = new LatLng(endLat, endLng);

                    activity
                            .fitRouteBounds(Arrays.asList(startLatLng, endLatLng),
                                    64);
                }

                ArrivalNoticeModel noticeModel = new ArrivalNoticeModel();
                final TimelineStop nearestStop = stops.get(nearestEndIndex);
                noticeModel.setRouteId(routeId);
                noticeModel.setStopId(nearestStop.stopId);
                noticeModel.setStopName(nearestStop.name);
                noticeModel.setStopNameEn(nearestStop.nameEn);
                noticeModel.setDirection(direction);
                noticeModel.setSequence(nearestStop.sequence);
                noticeModel.setV2(isV2);
                noticeModel.setArea(area);

                activity.setArrivalNotice(noticeModel);
            }
        }

        // Ends ad requests from the tick. Without an ad one is requested now; with one the ad row
        // is repositioned after the new focus.
        autoScrolled = true;

        if (nativeAd == null) {
            loadAd();
        } else {
            refreshCurrentIndex();
        }
    }

    /**
     * Puts the ad row just below the focused stop and scrolls to it. Stops in the middle or within
     * the first four get currentIndex = stop + 1; stops within the last five get the stop index
     * itself. For example, with 20 stops, stop 8 gives 9, stop 17 gives 17 and stop 2 gives 3. The
     * result is then clamped to the last stop.
     */
    public final void focusStopAt(int stopIndex) {
        int stopsCount = stops.size();
        if (stopIndex < stopsCount - 5 && stopIndex > 3) {
            currentIndex = stopIndex + 1;
        } else {
            currentIndex = stopIndex > 3 ? stopIndex : stopIndex + 1;
        }

        scrollRecyclerTo(stopIndex);

        if (currentIndex >= stopsCount && stopsCount != 0) {
            currentIndex = stopsCount - 1;
        }

        // Focusing past the sixth stop collapses the app bar to leave more room for the list.
        if (stopIndex > 5 && activity != null) {
            activity.collapseAppBar();
        }
    }
}
