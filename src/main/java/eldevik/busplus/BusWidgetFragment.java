/*
 * Shows an in-app preview of the bus stop widget. Stops saved in LitePal are laid out in a
 * three-column grid, each arrival time is fetched through TrainApi and saved back, and a broadcast
 * asks BusWidgetProvider to redraw. initViews loads the theme and the stops, wires the refresh
 * button, builds the grid and loads the ad data. It runs only on the first view creation, because
 * onCreateView reuses the cached binding afterwards. The cell after the stops may hold an ad item
 * from adData; clicking it opens the ad's intent or the purchase page and then clears adData.
 */
package eldevik.busplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;

import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopWidgetModel;
import eldevik.busplus.widget.BusWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePal;

public class BusWidgetFragment extends BaseFragment {
    /**
     * Holds the stops in display order. reloadStops and initViews replace the whole list, while
     * updateStop changes each entry's time field in place.
     */
    public List<BusStopWidgetModel> widgetModels = new ArrayList<>();

    public ThemeHelper.ThemeStyle settings;
    public StopAdapter adapter;

    public NativeAd nativeAd;
    public AdLoadError adData;

    /**
     * Set when onCreateView reuses an existing binding, so that onViewCreated skips initViews and
     * the views keep their earlier setup.
     */
    public boolean inflated;

    public FragmentBusWidgetBinding binding;

    public class StopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_widget, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // With ads enabled, one of the nine cells goes to the ad item, so only positions 0 to
            // 7 show stops. Any position at or past the shown stop count takes the ad branch.
            int maxCount = !NativeAdHelper.isAdEnabled(context) ? 9 : 8;
            if (position < Math.min(BusWidgetFragment.this.widgetModels.size(), maxCount)) {
                // Recycled holders may still carry the ad item's click listeners and layout, so
                // this branch clears the listeners and swaps view_stop back into view.
                BusStopWidgetModel data = widgetModels.get(position);

                // Outside a Chinese locale the English field is used when it is non-empty;
                // otherwise the base name field is used.
                final String routeName = !LocaleUtils.isChinese()
                        && !TextUtils.isEmpty(data.routeNameEn) ? data.routeNameEn : data.routeName;
                final String destinationName = !LocaleUtils.isChinese()
                        && !TextUtils.isEmpty(data.destinationEn) ? data.destinationEn : data.destination;
                final String stopName = !LocaleUtils.isChinese()
                        && !TextUtils.isEmpty(data.stopNameEn) ? data.stopNameEn : data.stopName;

                ((StopViewHolder) holder).binding.textViewStopName.setText(stopName);

                ((StopViewHolder) holder).binding.textViewRouteName.setText(routeName);

                ((StopViewHolder) holder).binding.textViewRouteDestination.setText(
                        BusWidgetFragment.this.getString(R.string.destination, destinationName));

                // Placeholder shown while no arrival time is known
                if (TextUtils.isEmpty(data.time)) {
                    // The placeholder is stored on the model, not only shown, so formatTime below
                    // and later binds see the same value until updateStop replaces it.
                    data.time = "－";
                }
                ((StopViewHolder) holder).binding.textViewStatus.setText(data.time);
                ((StopViewHolder) holder).binding.textViewStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        data.time.length() > 3 && !data.time.contains(":")
                                ? Math.min(AppUtils.spToPx(14, context), AppUtils.dpToPx(14, context))
                                : Math.min(AppUtils.spToPx(17, context), AppUtils.dpToPx(17, context)));

                // formatTime returns the shown text, the text colour and a background tint in
                // slots 0, 1 and 2, and its text replaces the raw time. The size picked above from
                // the raw time stays: 14 when the time is longer than three characters and has no
                // colon, and 17 otherwise, each the smaller of the sp and dp pixel values. For
                // example, "12:30" gets 17.
                Object[] array = StopSortUtil.formatTime(context, settings, data.time);
                ((StopViewHolder) holder).binding.textViewStatus.setText((CharSequence) array[0]);
                ((StopViewHolder) holder).binding.textViewStatus.setTextColor((int) array[1]);
                ((StopViewHolder) holder).binding.textViewStatus.setBackground(
                        AppUtils.getTintedDrawable(context, settings.getTextViewInBackground(), (Integer) array[2]));

                (holder).itemView.findViewById(R.id.view_ad).setVisibility(View.INVISIBLE);
                (holder).itemView.findViewById(R.id.view_stop).setVisibility(View.VISIBLE);
                (holder).itemView.setOnClickListener(null);
                ((StopViewHolder) holder).binding.textViewStatus.setOnClickListener(null);
                (holder).itemView.setBackgroundResource(settings.getWidgetBackground());

                ((StopViewHolder) holder).binding.textViewStopName.setTextColor(settings.getWindowBackground());
                ((StopViewHolder) holder).binding.textViewRouteName.setTextColor(settings.getWindowBackground());
                ((StopViewHolder) holder).binding.textViewRouteDestination.setTextColor(settings.getDividerOverlay());
            } else {
                // The ad cell's text and click handling come only from adData. The layout swap,
                // badge, colours and text sizing below run either way.
                if (BusWidgetFragment.this.adData != null) {
                    ((ImageView) ((holder).itemView.findViewById(R.id.imageView_icon))).setImageResource(2131231060);
                    ((StopViewHolder) holder).binding.textViewRouteDestination.setText(BusWidgetFragment.this.adData.getTitle());
                    ((StopViewHolder) holder).binding.textViewStatus.setText(BusWidgetFragment.this.adData.getCallToAction());
                    // One listener serves both the cell and its status text. It does nothing once
                    // adData has been cleared. Otherwise it opens the ad's intent, or the purchase
                    // page when there is no intent and an activity is attached. It then drops
                    // adData, redraws, and reloads the ad state through refreshAdState.
                    View.OnClickListener onClickListener = v -> {
                        if (BusWidgetFragment.this.adData == null) {
                            return;
                        }
                        Analytics2.logEvent(context, "adblock", "click", "fake ad");

                        if (BusWidgetFragment.this.adData.getIntent() == null) {
                            if (getActivity() != null) {
                                NativeAdHelper.openPurchasePage(getActivity());
                            }
                        } else {
                            startActivity(BusWidgetFragment.this.adData.getIntent());
                        }

                        BusWidgetFragment.this.adData = null;
                        notifyDataSetChanged();
                        refreshAdState();
                    };
                    (holder).itemView.setOnClickListener(onClickListener);
                    ((StopViewHolder) holder).binding.textViewStatus.setOnClickListener(onClickListener);
                }
                (holder).itemView.setBackgroundResource(settings.getWidgetBackground());
                (holder).itemView.findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
                (holder).itemView.findViewById(R.id.view_stop).setVisibility(View.INVISIBLE);

                ((StopViewHolder) holder).binding.viewAdBadge.setBackgroundResource(settings.getTextViewBackground());

                // The status text is fitted by TextSizeCalculator to a 54 by 32 dp area. The text
                // is read back from the view, so when adData exists it is the call-to-action set
                // above.
                int maxTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                        BusWidgetFragment.this.getResources().getDisplayMetrics());
                // applyDimension with COMPLEX_UNIT_PX returns its input unchanged, so this is just
                // the dimension in pixels, truncated to an int.
                int defaultTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                        BusWidgetFragment.this.getResources().getDimension(R.dimen.text_timeline_text_xsmall),
                        BusWidgetFragment.this.getResources().getDisplayMetrics());
                String text = ((TextView) (holder).itemView.findViewById(R.id.textView_status)).getText().toString();
                TextPaint textPaint = new TextPaint();
                int width = AppUtils.dpToPixelSize(54, context);
                int height = AppUtils.dpToPixelSize(32, context);
                float textSize = TextSizeCalculator.calculate(maxTextSize,
                        defaultTextSize, text, textPaint, width, height, 1.0f, 0.0f, 2);

                ((holder).itemView.findViewById(R.id.imageView_icon)).setBackgroundColor(settings.getPrimaryLight());
                ((TextView) (holder).itemView.findViewById(R.id.textView_status)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((TextView) (holder).itemView.findViewById(R.id.textView_status)).setTextColor(settings.getChipText());
                (holder).itemView.setBackgroundResource(settings.getWidgetBackground());

                ((TextView) (holder).itemView.findViewById(R.id.textView_route_destination)).setTextColor(settings.getDividerOverlay());
            }
        }

        @Override
        public int getItemCount() {
            // Up to 9 stops, or 8 when one slot is kept for the ad item
            int maxCount = !NativeAdHelper.isAdEnabled(context) ? 9 : 8;
            // An ad cell is added only when shouldShowAd allows it for the current nativeAd and
            // adData. For example, 12 stops with ads on gives 8 stop cells plus 1 ad cell.
            return Math.min(BusWidgetFragment.this.widgetModels.size(), maxCount)
                    + (NativeAdHelper.shouldShowAd(context, nativeAd, adData) ? 1 : 0);
        }

        /**
         * Stop cells and ad cells share this holder and the item_widget layout; they differ only
         * in which of view_stop and view_ad is visible.
         */
        public class StopViewHolder extends RecyclerView.ViewHolder {
            public final ItemWidgetBinding binding;

            public StopViewHolder(@NonNull View itemView) {
                super(itemView);

                binding = ItemWidgetBinding.bind(itemView);
            }
        }
    }

    /**
     * Called once from initViews and after the fetch flagged as last finishes, whether it
     * succeeded or failed. It records and shows the current time, then broadcasts with updateData
     * set to false.
     */
    public final void broadcastWidgetUpdate() {
        Calendar calendar = Calendar.getInstance();
        PrefUtil.putString(context, "pref_widget_update_time", DateUtils.format(calendar));
        binding.textViewUpdateTime.setText(getString(R.string.widget_updateTime, calendar));

        Intent updateIntent = new Intent(context, BusWidgetProvider.class);
        updateIntent.setAction("eldevik.busplus.bus.APPWIDGET_UPDATE_ACTION");
        updateIntent.putExtra("updateData", false);
        context.sendBroadcast(updateIntent);
    }

    public void reloadStops() {
        // The list is replaced by a fresh query, so the adapter must be notified. The notify is
        // skipped before setupRecyclerView has created the adapter.
        this.widgetModels = LitePal.findAll(BusStopWidgetModel.class);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refetches every stop and flags only the last request to trigger the broadcast and redraw.
     * For three stops the flags are false, false, true.
     */
    private void refreshAllStops(View view) {
        for (int i = 0; i < widgetModels.size(); i++) {
            updateStop(widgetModels.get(i), i == widgetModels.size() - 1);
        }
    }

    /**
     * V2 mode is requested only when the area is a V2 area and the stop is also marked V2. When
     * reload is true, the broadcast and redraw are posted to the main looper, so they run on the
     * main thread whatever thread the callback uses.
     */
    public final void updateStop(BusStopWidgetModel stopModel, final boolean reload) {
        TrainApi.fetchStopEta(context, stopModel.area, stopModel.routeID, stopModel.stopID,
                stopModel.goBack, AreaUtil.isV2Area(stopModel.area) && stopModel.isV2,
                stopModel.isScienceParkBusRoute, new BusStopCallback() {
                    @Override
                    public void onFailure() {
                        super.onFailure();
                        // The fragment may have been detached while the request was in flight; in
                        // that case its context and views are left alone.
                        if (!BusWidgetFragment.this.isAdded()) {
                            return;
                        }
                        // On failure the stop keeps its old time, but a flagged request still
                        // refreshes the widget and the grid.
                        if (reload) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                BusWidgetFragment.this.broadcastWidgetUpdate();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(BusStopCollectionModel data) {
                        super.onSuccess(data);
                        if (!BusWidgetFragment.this.isAdded()) {
                            return;
                        }
                        // The new time is saved to the LitePal row, so a later query such as
                        // reloadStops sees it.
                        stopModel.time = data.time;
                        stopModel.save();

                        if (reload) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                BusWidgetFragment.this.broadcastWidgetUpdate();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * settings must already be set, because the edge effect factory and the adapter read it. The
     * grid has three columns with half-dp dividers.
     */
    public final void setupRecyclerView() {
        binding.recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 3);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setItemAnimator(new WidgetItemAnimator());
        binding.recyclerView.addItemDecoration(new GridDividerDecoration(AppUtils.dpToPx(0.5f, context), 3));
        adapter = new StopAdapter();
        binding.recyclerView.setAdapter(adapter);

        binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(settings.getGradientColor0());
                return edgeEffect;
            }
        });

        // This is the same loop as refreshAllStops, so only the last stop's callback triggers the
        // broadcast and redraw.
        for (int i = 0; i < widgetModels.size(); i++) {
            updateStop(widgetModels.get(i), i == widgetModels.size() - 1);
        }
    }

    /**
     * Needs the binding from onCreateView. settings and widgetModels must be loaded before
     * setupRecyclerView, and refreshAdState must follow it so that its notify reaches the new
     * adapter.
     */
    public final void initViews() {
        settings = ThemeHelper.getThemeStyle(context);

        widgetModels = LitePal.findAll(BusStopWidgetModel.class);
        broadcastWidgetUpdate();

        binding.imageViewRefresh.setOnClickListener(this::refreshAllStops);

        setupRecyclerView();

        refreshAdState();

        boolean darkStyle = !settings.isWhiteTheme();

        binding.getRoot().setBackgroundColor(settings.getPrimaryDark());
        binding.recyclerView.setBackgroundColor(darkStyle ? 0x870B212E : 0xFFE0E0E0);
        binding.viewHeader.setBackgroundResource(settings.getWidgetHeaderPreviewBg());
        binding.viewDivider.setBackgroundColor(darkStyle ? 0xFF151515 : 0xFFFAFAFA);
        binding.textViewTitle.setTextColor(settings.getWindowBackground());
        binding.textViewUpdateTime.setTextColor(settings.getDividerOverlay());

        binding.imageViewIcon.setImageResource(settings.getWidgetIcon());
        binding.imageViewRefresh.setImageResource(settings.getRefreshIcon());

        binding.imageViewRefresh.setBackgroundResource(settings.getSelectableBgBorderless());
    }

    public final void refreshAdState() {
        // nativeAd is cleared and adData is reloaded. Both feed shouldShowAd in getItemCount, so
        // the ad cell can appear or vanish after the notify.
        this.nativeAd = null;
        this.adData = AdLoadError.load(context);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // On a second creation the cached binding is reused. It is first removed from any old
        // parent, because a view can have only one parent, and inflated tells onViewCreated to
        // skip setup.
        if (binding != null) {
            inflated = true;

            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }

            return binding.getRoot();
        }

        binding = FragmentBusWidgetBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (inflated) {
            return;
        }

        initViews();
    }
}
