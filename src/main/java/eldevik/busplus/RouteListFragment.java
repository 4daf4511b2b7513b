/*
 * Shows a pager page listing the routes that serve one nearby stop, with a per-row arrival
 * countdown and an optional native ad as the first row. The stop data arrives as JSON in the
 * fragment arguments, is parsed in onCreate, and is then sorted either by name or by arrival rank.
 * A one-second main-thread timer counts each row down. When a row reaches zero, rebinding it
 * starts a fresh arrival fetch, and the callback resets the countdown. The adapter maps list
 * indexes to adapter positions by shifting them by one whenever the ad row is shown. The timer
 * runs only between onResume and onPause, and it needs setupRecycler to have created the handler
 * first.
 */
package eldevik.busplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;

import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.StopRoutesActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.libs.RoundProgressTextView;
import eldevik.busplus.libs.view.RoundFrameLayout;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.NearestStopModel;

import java.text.Collator;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Can be hosted as a tab inside AddressSearchFragment or directly inside StopRoutesActivity;
 * several methods branch on which host is present to decide the current page and which panel to
 * reveal.
 */
public class RouteListFragment extends BaseFragment {
    /**
     * Set in onAttach by casting the attaching context, so a host that is not a BaseActivity2
     * fails with ClassCastException there.
     */
    public BaseActivity2 hostListener;
    public StopMapAdapter adapter;
    public int index;
    public NearestStopModel nearestStop;
    public ThemeHelper.ThemeStyle theme;
    /**
     * When true the list is ordered by StopSortUtil time rank through sortByTime; when false it is
     * ordered by the stops' natural ordering, with ties kept in route-name collation order.
     */
    public boolean sortByRoute;
    /**
     * Flips to true before the first ad request, so the per-second refresh asks for an ad at most
     * once per fragment instance.
     */
    public boolean adRequested = false;
    public NativeAd nativeAd;
    public Handler handler;
    public Runnable refreshRunnable;
    /**
     * Stamp of the latest sortByTime call; an older bubbleSortByTime pass compares against it and
     * stops once a newer sort has replaced the stamp.
     */
    public long lastSortTime;
    /**
     * Countdown length in seconds for each row, and also the maximum progress of the round
     * progress text; overwritten from the "pref_freq" preference in readArguments.
     */
    public int refreshFrequency = 15;
    public FragmentStopMapBinding binding;
    /**
     * Set when onCreateView hands back an existing binding, so onViewCreated skips rebuilding the
     * adapter and timer for a view that is already set up.
     */
    public boolean viewReused;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs after ActivityResultHandler finishes with a result; the work is posted to the main
        // looper because onComplete may be called off the UI thread.
        ActionListener listener = new ActionListener() {
            @Override
            public void onComplete() {
                if (isAdded()) {
                    new Handler(Looper.getMainLooper()).post(() -> onActionComplete());
                }
            }

            private void onActionComplete() {
                if (hostListener instanceof MainActivity) {
                    ((MainActivity) hostListener).showNewVersionDot();
                }

                // The panel shown depends on the host: AddressSearchFragment gets its fading
                // panel, StopRoutesActivity its street view panel, and any other host gets
                // nothing.
                if (getParentFragment() instanceof AddressSearchFragment) {
                    ((AddressSearchFragment) getParentFragment()).showFadingPanel();
                } else if (context instanceof StopRoutesActivity) {
                    ((StopRoutesActivity) context).showStreetViewPanel();
                }
            }
        };

        ActivityResultHandler.onActivityResult(hostListener, requestCode, resultCode, data, listener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreate runs, so readArguments and later callbacks can rely on a host
        // reference being present.
        hostListener = (BaseActivity2) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the arguments once per fragment instance; a view recreated later reuses the
        // already parsed nearestStop.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A fragment that is re-shown keeps its first binding, so the RecyclerView, adapter and
        // scroll state outlive view recreation.
        if (binding != null) {
            viewReused = true;

            // A View can have only one parent, so the kept root is detached from its old container
            // first; returning it while still attached would make the new container throw
            // IllegalStateException when adding it.
            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }

            return binding.getRoot();
        }

        binding = FragmentStopMapBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        if (handler != null) {
            // Clears every queued refresh tick, which stops the self-rescheduling loop in
            // refreshEtas until onResume posts it again.
            handler.removeCallbacksAndMessages(null);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        ThemeHelper.ThemeStyle currentTheme = ThemeHelper.getThemeStyle(context);
        // The edge glow and every bound row read the theme, so they are rebuilt only when the
        // preferred theme differs from the one last applied.
        if (!currentTheme.equals(theme)) {
            theme = currentTheme;
            binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
                @Override
                public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                    // The factory reads the theme field each time a glow is created, so later
                    // theme changes affect glows created after that point.
                    final EdgeEffect edgeEffect = new EdgeEffect(context);
                    edgeEffect.setColor(theme.getAccentColor());
                    return edgeEffect;
                }
            });
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        if (nearestStop != null) {
            // Setting every countdown to zero makes the next bind of each row fetch a fresh
            // arrival time, so data is not shown stale after returning to the page.
            for (NearestStopModel.stop stop : nearestStop.stops) {
                stop.updateSec = 0;
            }
            // Drops any tick that is still pending before posting a new one, so two refresh loops
            // never run at the same time. This relies on setupRecycler having created the handler
            // before the first resume.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(refreshRunnable, 1000);

            // Re-reads the sort preference on every resume so a change made on another screen is
            // applied here.
            setSortByRoute(PrefUtil.getBoolean(context, "pref_stop_routes_sort", false));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (viewReused) {
            return;
        }

        setupRecycler();
    }

    /**
     * Runs once per new view: builds the adapter, applies the theme, and creates the timer handler
     * that onResume later starts.
     */
    public final void setupRecycler() {
        theme = ThemeHelper.getThemeStyle(context);

        adapter = new StopMapAdapter();
        // Fixed size is allowed because the rows change content, not the RecyclerView's own
        // bounds.
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
        binding.recyclerView.setAdapter(adapter);

        // Under StopRoutesActivity the bottom margin defined in the layout is removed, so the list
        // reaches the bottom edge.
        if (context instanceof StopRoutesActivity) {
            ((ConstraintLayout.LayoutParams) binding.recyclerView.getLayoutParams()).bottomMargin = 0;
            binding.recyclerView.requestLayout();
        }

        initRefreshTimer();
    }

    public final void initRefreshTimer() {
        handler = new Handler(Looper.getMainLooper());
        // The runnable is created once and reused; refreshEtas posts this same instance again,
        // which is what lets removeCallbacksAndMessages(null) cancel the loop.
        refreshRunnable = () -> refreshEtas();
    }

    /**
     * Packs the page index and the stop model, serialized to JSON, into the arguments bundle that
     * readArguments later decodes with the same Gson mapping.
     */
    public RouteListFragment newInstance(int position, NearestStopModel nearestStopModel) {
        RouteListFragment routeListFragment = new RouteListFragment();
        Bundle args = new Bundle();
        args.putInt("index", position);
        String nearestStopJson = new Gson().toJson(nearestStopModel);
        args.putString("nearestStop", nearestStopJson);
        routeListFragment.setArguments(args);

        return routeListFragment;
    }

    public final void readArguments() {
        // Uses 15 seconds when the preference is unset.
        refreshFrequency = PrefUtil.getInt(context, "pref_freq", 15);

        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt("index");
            String nearestStopJson = bundle.getString("nearestStop");
            nearestStop = new Gson().fromJson(nearestStopJson, NearestStopModel.class);
            // The first ordering uses the stops' natural compareTo; sortStops reorders later when
            // resumed.
            Collections.sort(nearestStop.stops);
            for (NearestStopModel.stop stop : nearestStop.stops) {
                // Each row starts with this placeholder time until its first fetch returns.
                stop.time = "－";
            }
        }
        sortByRoute = PrefUtil.getBoolean(context, "pref_stop_routes_sort", false);
    }

    /**
     * Sorting runs on the UI thread; the list is refreshed on the UI thread when it is done.
     */
    public void setSortByRoute(boolean sortByRoute) {
        this.sortByRoute = sortByRoute;
        runOnUiThread(() -> sortStops(sortByRoute));
    }

    /**
     * Runs on the UI thread and mutates the shared stop list in place before the adapter is told
     * to refresh.
     */
    private void sortStops(boolean sortByRoute) {
        if (sortByRoute) {
            sortByTime();
        } else {
            // Collections.sort is stable, so sorting by route name with a Traditional Chinese
            // collator first and then by natural order leaves stops that compare equal in natural
            // order listed by route name.
            final Collator localeCollator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
            Collections.sort(nearestStop.stops,
                    (lhs, rhs) -> localeCollator.compare(lhs.routeName, rhs.routeName));
            Collections.sort(nearestStop.stops);
        }

        // The refresh is posted as a separate step after sorting, and refreshAdapter checks
        // isAdded, so the fragment can be detached before it runs.
        runOnUiThread(() -> refreshAdapter());
    }

    private void refreshAdapter() {
        if (isAdded()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // Jumps back to the top after a full re-sort, because the row positions may all
                // have changed.
                binding.recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * One tick of the one-second loop: each countdown drops by one, the current page is redrawn,
     * and the next tick is scheduled.
     */
    private void refreshEtas() {
        if (!isAdded()) {
            return;
        }

        // Returning here also ends the loop, because the next tick is posted only at the end of
        // this method.
        if (nearestStop == null || nearestStop.stops.isEmpty()) {
            return;
        }

        for (final NearestStopModel.stop stop : nearestStop.stops) {
            // Pages that are not on screen keep every countdown at zero, so their rows fetch as
            // soon as they are bound after the user pages to them.
            if (!isCurrentPage()) {
                stop.updateSec = 0;
                continue;
            }

            // A row that is mid-fetch is frozen; for example with refreshFrequency 15 a fresh row
            // reaches 0 after 15 ticks, and the rebind caused by the next notifyDataSetChanged
            // then starts its fetch.
            if (stop.updateSec > 0 && !stop.updating) {
                stop.updateSec--;
            }
        }

        if (isCurrentPage()) {
            if (adapter != null) {
                // The full redraw is what turns countdowns that reached zero into fetches, because
                // onBindViewHolder starts the request.
                adapter.notifyDataSetChanged();

                if (!adRequested) {
                    requestAdIfNeeded();
                }
            }
        }

        // Reposts itself unconditionally, so only onPause, onResume's reset, or the early returns
        // above stop the loop.
        handler.postDelayed(refreshRunnable, 1000);
    }

    /**
     * A page counts as current only when its host reports this fragment's index as the selected
     * tab or page; under any other host it is never current, so it neither fetches nor counts
     * down.
     */
    public final boolean isCurrentPage() {
        if (getParentFragment() instanceof AddressSearchFragment) {
            return ((AddressSearchFragment) getParentFragment()).getCurrentTabIndex() == index;
        }

        if (context instanceof StopRoutesActivity) {
            return ((StopRoutesActivity) context).getCurrentPage() == index;
        }

        return false;
    }

    public final void requestAdIfNeeded() {
        // Marked before the enabled check, so a disabled-ads setting also stops further attempts
        // from this fragment.
        adRequested = true;

        if (!NativeAdHelper.isAdEnabled(context)) {
            return;
        }

        loadAd();
    }

    public final void loadAd() {
        // The ad unit is chosen by host: one for StopRoutesActivity and another for every other
        // host. A click on the ad starts loading a new ad.
        NativeAdHelper.loadNativeAd(context, context instanceof StopRoutesActivity ? "YOUR_STOP_ROUTES_AD_UNIT_ID" : "YOUR_STOP_MAP_AD_UNIT_ID", view -> onAdClick(view), new NativeAdCallback() {
            @Override
            public void onAdFailed(AdLoadError result) {
            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                // The load completes asynchronously, so a detached fragment drops the ad rather
                // than touching the adapter.
                if (!isAdded()) {
                    return;
                }

                nativeAd = ad;

                // Storing nativeAd can change shouldShowAd, which shifts the item count and every
                // position by one, so a full refresh is needed instead of an insert.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void onAdClick(final View view) {
        loadAd();
    }

    /**
     * Starts one asynchronous arrival fetch for a row; it is skipped when the fragment is detached
     * or the page is not visible, leaving updateSec at zero so a later bind tries again.
     */
    public final void fetchStopEta(final NearestStopModel.stop stop) {
        if (!isAdded()) {
            return;
        } else if (!isCurrentPage()) {
            return;
        }

        // Marks the row as in flight so refreshEtas stops its countdown and onBindViewHolder does
        // not start a second request for it.
        stop.updating = true;

        BusStopCallback callback = new BusStopCallback() {
            @Override
            public void onSuccess(BusStopCollectionModel updatedStop) {
                // The model is updated before the isAdded check, so the shared stop list stays
                // consistent even when the UI is gone.
                stop.time = updatedStop.time;

                // Restarts the countdown, so a row is fetched again about refreshFrequency seconds
                // after each reply.
                stop.updateSec = refreshFrequency;
                stop.updating = false;

                if (!isAdded()) {
                    return;
                }

                runOnUiThread(() -> {
                    // Under time sorting a new arrival time can move the row, so the list is
                    // re-sorted before the redraw.
                    if (sortByRoute) {
                        sortByTime();
                    }
                    notifyItemOrAll(stop);
                });
            }

            @Override
            public void onFailure() {
                // On failure the old time text stays, but the countdown restarts so the fetch is
                // retried after a full cycle instead of on every tick.
                stop.updateSec = refreshFrequency;
                stop.updating = false;

                if (!isAdded()) {
                    return;
                }

                runOnUiThread(() -> notifyItem(stop));
            }

            private void notifyItemOrAll(final NearestStopModel.stop stop) {
                if (adapter != null) {
                    // After a time re-sort the row may have moved, so only a full refresh is
                    // reliable; otherwise only the row's adapter position is refreshed.
                    if (sortByRoute) {
                        adapter.notifyDataSetChanged();
                    } else {
                        int position = stopPosition(stop);
                        if (position > -1) {
                            adapter.notifyItemChanged(position);
                        }
                    }
                }
            }

            private void notifyItem(final NearestStopModel.stop stop) {
                int position = stopPosition(stop);
                if (adapter != null && position > -1) {
                    adapter.notifyItemChanged(position);
                }
            }
        };

        // Stops in Taiwan bus areas that are not science-park routes use RouteShapeLoader, and all
        // others use TrainApi. stop.area must be numeric text here, since Integer.parseInt throws
        // on anything else. The V2 flag is passed only when the area supports it and the stop is
        // marked V2.
        if (!stop.isScienceParkBusRoute && AreaUtil.isTaiwanBusArea(Integer.parseInt(stop.area))) {
            RouteShapeLoader.fetchArrivalTime(context, stop.area, stop.routeID, stop.stopID, stop.stopName, stop.goBack, AreaUtil.isV2Area(stop.area) && stop.isV2, stop.isScienceParkBusRoute, callback);
        } else {
            TrainApi.fetchStopEta(context, stop.area, stop.routeID, stop.stopID, stop.goBack, AreaUtil.isV2Area(stop.area) && stop.isV2, stop.isScienceParkBusRoute, callback);
        }
    }

    /**
     * Tells the host that collected stops changed: AddressSearchFragment shows its fading panel
     * and StopRoutesActivity shows its map panel.
     */
    public final void notifyHostUpdated() {
        if (getParentFragment() instanceof AddressSearchFragment) {
            ((AddressSearchFragment) getParentFragment()).showFadingPanel();
        } else if (context instanceof StopRoutesActivity) {
            ((StopRoutesActivity) context).showMapPanel();
        }
    }

    /**
     * Converts a stop into its adapter position. It gives -1 when the stop or model is null or the
     * stop is not in the list, and otherwise adds one when the ad row is shown, so list index 2
     * becomes position 3.
     */
    public final int stopPosition(final NearestStopModel.stop stop) {
        int position;
        if (stop == null || nearestStop == null) {
            position = -1;
        } else {
            position = nearestStop.stops.indexOf(stop);
        }

        if (position < 0) {
            return position;
        } else if (NativeAdHelper.shouldShowAd(context, nativeAd)) {
            return position + 1;
        } else {
            return position;
        }
    }

    /**
     * A list with zero or one stop is already in order and keeps its old stamp.
     */
    public final void sortByTime() {
        if (nearestStop.stops.size() <= 1) {
            return;
        }

        // The fresh stamp cancels any pass still running with an older timestamp.
        lastSortTime = System.currentTimeMillis();
        bubbleSortByTime(lastSortTime);
    }

    /**
     * Orders the stops by descending StopSortUtil rank. For each slot i, every later stop that
     * ranks higher is swapped into i, so slot i ends with the highest rank found in i through the
     * end.
     */
    public final void bubbleSortByTime(long timestamp) {
        // One clock reading is shared by every comparison, so all ranks in a pass are measured
        // against the same moment.
        Calendar timeNow = Calendar.getInstance();

        // Stops early once a newer sort has been started.
        for (int i = 0; i < nearestStop.stops.size() && lastSortTime == timestamp; i++) {
            for (int j = i + 1; j < nearestStop.stops.size() && lastSortTime == timestamp; j++) {
                // weight1 is computed again on each inner step because a swap can replace the stop
                // at i in the middle of the scan.
                int weight1 = StopSortUtil.getTimeRank(context, nearestStop.stops.get(i).time, nearestStop.stops.get(i).isCollected, timeNow);
                int weight2 = StopSortUtil.getTimeRank(context, nearestStop.stops.get(j).time, nearestStop.stops.get(j).isCollected, timeNow);

                if (weight2 > weight1 && lastSortTime == timestamp) {
                    Collections.swap(nearestStop.stops, i, j);
                }
            }
        }
    }

    /**
     * Stop rows follow an optional leading ad row. Every position-based method here checks
     * shouldShowAd to decide whether position 0 is the ad and whether stop indexes are shifted by
     * one.
     */
    public class StopMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final int stopViewType = 1;
        public final int adViewType = 2;

        public StopMapAdapter() {
            // Stable ids come from getItemId, which gives the ad and each stop their own hash
            // codes.
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == adViewType) {
                return new AdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_direction_ad, parent, false));
            } else {
                return new StopViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_stop_map_route, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);

            // Theme colors and drawables are set on every bind, because a recycled holder may have
            // been drawn under an earlier theme.
            if (type == stopViewType) {
                StopViewHolder stopHolder = (StopViewHolder) holder;
                stopHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                stopHolder.binding.routeNameText.setTextColor(theme.getWindowBackground());
                stopHolder.binding.destinationText.setTextColor(theme.getDividerOverlay());
                stopHolder.binding.favoriteButton.setImageDrawable(AppUtils.createSelectorDrawable(
                        AppUtils.getTintedDrawable(context, R.drawable.ic_favorite_black_24dp, theme.getElevationMax()),
                        AppUtils.getTintedDrawable(context, R.drawable.ic_favorite_black_24dp, theme.getAccentColor())));
                stopHolder.binding.favoriteButton.setBackgroundResource(theme.getSelectableBgBorderless());
                stopHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());

                NearestStopModel.stop stopItem = getStop(position);
                if (stopItem != null) {
                    String routeName;
                    // English text is used only outside a Chinese locale and only when it is
                    // present; otherwise the original name is shown.
                    if (LocaleUtils.isChinese() || TextUtils.isEmpty(stopItem.routeNameEn)) {
                        routeName = stopItem.routeName;
                    } else {
                        routeName = stopItem.routeNameEn;
                    }
                    stopHolder.binding.routeNameText.setText(routeName);

                    String destinationName;
                    if (LocaleUtils.isChinese() || TextUtils.isEmpty(stopItem.destinationEn)) {
                        destinationName = stopItem.destination;
                    } else {
                        destinationName = stopItem.destinationEn;
                    }
                    String destination = getString(R.string.destination, destinationName);
                    stopHolder.binding.destinationText.setText(destination);

                    stopHolder.binding.favoriteButton.setActivated(stopItem.isCollected);

                    bindProgress(stopHolder.binding.timeText, stopItem.time, stopItem.updateSec);

                    // This is where fetches start: a row that reached zero and is not already in
                    // flight requests its arrival time while being drawn.
                    if (stopItem.updateSec == 0 && !stopItem.updating) {
                        fetchStopEta(stopItem);
                    }
                }
            } else if (type == adViewType) {
                AdViewHolder adHolder = (AdViewHolder) holder;

                FixedNativeAdView nativeAdView = adHolder.binding.adView;
                RoundFrameLayout icon = adHolder.binding.mediaFrame;
                TextView headline = adHolder.binding.headline;
                TextView body = adHolder.binding.callToAction;
                ImageView image = adHolder.binding.icon;
                AdChoicesView adChoices = adHolder.binding.adChoices;

                // The null argument leaves one of the binder's view slots empty.
                NativeAdHelper.bindNativeAd(nativeAd, nativeAdView,
                        icon,
                        headline,
                        null,
                        body,
                        image,
                        adChoices);

                adHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                adHolder.binding.icon.setBackgroundColor(theme.getPrimaryLight());
                adHolder.binding.headline.setTextColor(theme.getWindowBackground());
                adHolder.binding.callToAction.setTextColor(theme.getElevationMax());
                adHolder.binding.callToAction.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        AppUtils.getTintedDrawable(context, R.drawable.ic_keyboard_arrow_right_black_24dp,
                                theme.getDividerOverlay()),
                        null);
                adHolder.binding.advertiser.setTextColor(theme.getDividerOverlay());
                adHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());

                // The ad row's divider runs edge to edge by clearing its side margins on every
                // bind.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) adHolder.binding.divider.getLayoutParams();
                lp.rightMargin = 0;
                lp.leftMargin = 0;
                adHolder.binding.divider.requestLayout();
            }
        }

        /**
         * Draws a row's time inside a round progress ring whose range is refreshFrequency. For
         * example, a sec of 10 with a frequency of 15 fills two thirds of the ring.
         */
        public final void bindProgress(RoundProgressTextView textView,
                                       String time,
                                       int sec) {
            textView.setText(time);
            textView.setMaxProgress(refreshFrequency);
            textView.setProgress(sec);

            // Text longer than three characters with no colon gets the smaller 15 size instead of
            // 17. Taking the smaller of the dp and sp values keeps large font settings from
            // growing the text past the dp size.
            boolean workaroundShrink = time.length() > 3 && !time.contains(":");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    workaroundShrink ? Math.min(AppUtils.dpToPx(15, context),
                            AppUtils.spToPx(15, context)) :
                            Math.min(AppUtils.dpToPx(17, context),
                                    AppUtils.spToPx(17, context)));

            // formatTime returns a mixed array: slot 0 is the display text, slot 1 the text color,
            // and slot 2 a color used for both ring colors. The casts depend on that layout.
            Object[] colors = StopSortUtil.formatTime(context, theme, time);
            textView.setText((CharSequence) colors[0]);
            textView.setTextColor((int) colors[1]);
            textView.setColors((Integer) colors[2], (Integer) colors[2]);
        }

        /**
         * Reverses stopPosition: with the ad shown, position 3 maps to list index 2. The ad row
         * and other non-stop types return null.
         */
        public final NearestStopModel.stop getStop(int position) {
            int type = getItemViewType(position);
            if (type == stopViewType) {
                return nearestStop.stops.get(position >= 0 && NativeAdHelper.shouldShowAd(context, nativeAd) ? position - 1 : position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            if (getItemViewType(position) == adViewType) {
                return nativeAd.hashCode();
            } else {
                NearestStopModel.stop stop = getStop(position);
                // Falls back to a fixed id when no stop is found for a stop-typed position.
                return stop != null ? stop.hashCode() : 2587682;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The ad can only take position 0, and only while shouldShowAd accepts the loaded ad.
            if (position == 0 && NativeAdHelper.shouldShowAd(context, nativeAd)) {
                return adViewType;
            }

            return stopViewType;
        }

        @Override
        public int getItemCount() {
            // One extra row is counted whenever the ad is shown.
            return nearestStop.stops.size() + (NativeAdHelper.shouldShowAd(context, nativeAd) ? 1 : 0);
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            public final ItemDirectionAdBinding binding;

            public AdViewHolder(View itemView) {
                super(itemView);
                binding = ItemDirectionAdBinding.bind(itemView);
            }
        }

        /**
         * The same listener handles both the whole row and its favorite button; each handler
         * checks the clicked view to pick the action.
         */
        public class StopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public final ItemStopMapRouteBinding binding;

            public StopViewHolder(View itemView) {
                super(itemView);
                binding = ItemStopMapRouteBinding.bind(itemView);

                binding.favoriteButton.setOnClickListener(this);
                binding.favoriteButton.setOnLongClickListener(this);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public boolean onLongClick(View view) {
                // A holder whose adapter position is -1 is being removed or re-laid out, so the
                // event is ignored.
                if (getBindingAdapterPosition() == -1) {
                    return false;
                }

                final NearestStopModel.stop stop = getStop(getBindingAdapterPosition());

                // A null stop means the position did not map to a stop row, and the user gets a
                // generic error toast.
                if (stop == null) {
                    Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Long-pressing the row opens the notification sheet for this stop; the listener
                // then reveals the host's panel on the UI thread.
                if (view == itemView) {
                    Analytics2.logEvent(context, "stop map", "long click", "notification");

                    ActionListener listener = new ActionListener() {
                        @Override
                        public void onComplete() {
                            if (isAdded()) {
                                runOnUiThread(() -> onActionComplete());
                            }
                        }

                        private void onActionComplete() {
                            if (hostListener instanceof MainActivity) {
                                ((MainActivity) hostListener).showNewVersionDot();
                            }

                            if (getParentFragment() instanceof AddressSearchFragment) {
                                ((AddressSearchFragment) getParentFragment()).showFadingPanel();
                            } else if (context instanceof StopRoutesActivity) {
                                ((StopRoutesActivity) context).showStreetViewPanel();
                            }
                        }
                    };

                    ActivityResultHandler.showNotificationSheet(hostListener, RouteListFragment.this, stop, listener);
                    return true;
                }

                // Long-pressing the favorite button opens a dialog instead of collecting at once;
                // the callback below is shared in structure with the one in onClick.
                if (view == binding.favoriteButton) {
                    // Favorite
                    FavoriteUtil.showSortDialog(hostListener, stop, new CollectListener() {
                        @Override
                        public void onCollected(BusStopCollectionModel item) {
                            if (nearestStop != null && nearestStop.stops != null) {
                                // A throwaway stop is filled from the collected item so indexOf
                                // can find the matching row through the stop's equals.
                                NearestStopModel.stop compareStop = new NearestStopModel.stop();
                                compareStop.clone(item);
                                int indexInCurrent = nearestStop.stops.indexOf(compareStop);
                                if (indexInCurrent > -1) {
                                    nearestStop.stops.get(indexInCurrent).isCollected = true;

                                    // The collected flag can affect sorting, so the list is
                                    // re-sorted on the UI thread.
                                    runOnUiThread(() -> sortAndNotify());

                                    // The parent receives the index from before the posted re-sort
                                    // runs, together with this page's index.
                                    if (getParentFragment() instanceof AddressSearchFragment) {
                                        ((AddressSearchFragment) getParentFragment()).markStopCollected(index, indexInCurrent);
                                    }
                                }
                            }

                            // The host is notified even when the collected stop is not on this
                            // page.
                            notifyHostUpdated();
                        }

                        private void sortAndNotify() {
                            // Uses the same order as the current sort mode: time rank, or natural
                            // order alone without the route-name pass.
                            if (sortByRoute) {
                                sortByTime();
                            } else {
                                Collections.sort(nearestStop.stops);
                            }

                            runOnUiThread(() -> notifyAdapter());
                        }

                        private void notifyAdapter() {
                            if (isAdded() && adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    Analytics.logEvent("Stop Map", "Clicked", "Button", "CollectBusStop", null);
                    return true;
                }

                return false;
            }

            @Override
            public void onClick(View v) {
                if (getBindingAdapterPosition() == -1) {
                    return;
                }

                final NearestStopModel.stop stop = getStop(getBindingAdapterPosition());

                if (stop == null) {
                    Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Tapping the row looks up the full route and opens its timeline at this stop and
                // direction; if the route is missing, a not-found dialog is shown instead.
                if (v == itemView) {
                    RouteCallback callback = new RouteCallback() {
                        @Override
                        public void onNotFound() {
                            if (isAdded()) {
                                AppUtils.showRouteNotFoundDialog(hostListener);
                            }
                        }

                        @Override
                        public void onRouteLoaded(BusRouteModel route) {
                            if (isAdded()) {
                                // isAdded is checked because the route query answers
                                // asynchronously and the fragment may have left by then.
                                TimelineActivity.launch(context, route, stop.goBack, stop.stopID, 0, 0, 0, 0, false);
                            }
                        }
                    };

                    RouteRepository.queryRoute(stop.routeID, stop.area, false, stop.isScienceParkBusRoute, callback);
                } else if (v == binding.favoriteButton) {
                    // Favorite
                    FavoriteUtil.collectStop(hostListener, stop, new CollectListener() {
                        @Override
                        public void onCollected(BusStopCollectionModel item) {
                            if (nearestStop != null && nearestStop.stops != null) {
                                NearestStopModel.stop compareStop = new NearestStopModel.stop();
                                compareStop.clone(item);
                                int indexInCurrent = nearestStop.stops.indexOf(compareStop);
                                if (indexInCurrent > -1) {
                                    nearestStop.stops.get(indexInCurrent).isCollected = true;

                                    runOnUiThread(() -> sortAndNotify());

                                    if (getParentFragment() instanceof AddressSearchFragment) {
                                        ((AddressSearchFragment) getParentFragment()).markStopCollected(index, indexInCurrent);
                                    }
                                }
                            }

                            notifyHostUpdated();
                        }

                        private void sortAndNotify() {
                            if (sortByRoute) {
                                sortByTime();
                            } else {
                                Collections.sort(nearestStop.stops);
                            }

                            runOnUiThread(() -> notifyAdapter());
                        }

                        private void notifyAdapter() {
                            if (isAdded() && adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                    });

                    Analytics.logEvent("Stop Map", "Clicked", "Button", "CollectBusStop", null);
                }
            }
        }
    }
}
