/*
 * Shows one tab's filtered list of train departures in a RecyclerView, with an optional native ad
 * row near the top. The host TrainActivity owns the full train list and the route details.
 * applyFilter copies a subset into the local trains list, chosen by the tab index from the
 * arguments and by the bookable-only flag. The inner TrainListAdapter then maps adapter positions
 * onto that list, skipping the ad slot. Each row derives its status, dimming and book-button state
 * by comparing the train's date and departure time with refreshTime. The view binding is inflated
 * once and reused across view recreation, and the adapter is built only the first time.
 */
package eldevik.busplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import eldevik.busplus.activity.TrainActivity;
import eldevik.busplus.activity.TrainBookActivity;
import eldevik.busplus.activity.TrainScheduleActivity;
import eldevik.busplus.libs.SpeedyLinearLayoutManager;
import eldevik.busplus.models.TrainBookModel;
import eldevik.busplus.models.TrainModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Must be attached to a TrainActivity, because onAttach casts the context to it and every filter
 * pass and click reads trains and route details from it.
 */
public class TrainListFragment extends BaseFragment {
    /**
     * Refilled on every applyFilter with the model objects the activity returns, so setters called
     * on them here (bookmark flag, booking codes) act on those same objects.
     */
    private final List<TrainModel> trains = new ArrayList<>();
    private TrainActivity activity;
    private TrainListAdapter adapter;
    /**
     * Tab index from the "index" argument: 0 keeps every train, 1 keeps custom type codes 2, 4 and
     * 6, 2 keeps codes 3 and 5, and any other value keeps wheelchair-accessible trains.
     */
    private int trainType = 0;
    private ThemeHelper.ThemeStyle colors;
    /**
     * Scratch calendar reused by each bind to hold one train's departure moment; its value only
     * means something within a single bind call.
     */
    private final Calendar now = Calendar.getInstance();
    /**
     * Moment of the last refresh; rows compare against it rather than the live clock, so dimming
     * only changes on the next refresh. It must be set before any train row binds, since
     * onBindViewHolder reads it without a null check.
     */
    private Calendar refreshTime;
    private boolean bookableOnly;
    private boolean simpleMode;
    /**
     * Set when onCreateView hands back the retained binding, so onViewCreated skips rebuilding the
     * adapter.
     */
    private boolean viewReused;
    private TrainListBinding binding;
    private NativeAd nativeAd;
    /**
     * Adapter position of the ad row, min(trains.size(), 2): with 5 trains it is 2, the third row;
     * with 1 train it is 1, after the only train.
     */
    private int adPosition;
    /**
     * True from the moment a load starts; applyFilter and maybeLoadAd check it so loads do not
     * overlap.
     */
    private boolean adLoading = false;

    /**
     * Builds a new fragment carrying the tab index, which readArguments later reads back into
     * trainType; the state of the instance it is called on is not used.
     */
    public TrainListFragment newInstance(int index) {
        TrainListFragment fragment = new TrainListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Re-runs the filter and stamps a new refreshTime, so expired trains and status visibility are
     * judged against the new moment.
     */
    public void refresh() {
        applyFilter(true);
    }

    /**
     * Sets the flag on the first train whose id equals number and rebinds all rows so its
     * book-button label changes; nothing happens if no train matches.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateBookmark(String number, boolean bookmarkAdded) {
        for (TrainModel model : trains) {
            if (model.getTrainId().equals(number)) {
                model.setBookmarkAdded(bookmarkAdded);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    /**
     * Rebuilds trains from the activity's list, moves the ad slot and swaps between the list and
     * the empty message. The view must exist, since binding is used without a null check. Passing
     * false keeps the old refreshTime, as setBookableOnly does, so toggling the filter does not
     * change which trains look expired.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void applyFilter(boolean updateRefreshTime) {
        if (updateRefreshTime) {
            refreshTime = Calendar.getInstance();
        }

        // Cleared first so repeated calls do not pile up duplicates.
        trains.clear();
        // Tab 0 filters only on bookability; the other tabs combine a type or wheelchair test with
        // "bookable, or the bookable filter is off".
        if (trainType == 0) {
            if (!bookableOnly) {
                trains.addAll(activity.getTrains());
            } else {
                for (TrainModel model : activity.getTrains()) {
                    if (model.isBookable()) {
                        trains.add(model);
                    }
                }
            }
        } else if (trainType == 1) {
            for (TrainModel model : activity.getTrains()) {
                if (model.getCustomTrainTypeCode() == 2 || model.getCustomTrainTypeCode() == 4 || model.getCustomTrainTypeCode() == 6) {
                    if (model.isBookable() || !bookableOnly) {
                        trains.add(model);
                    }
                }
            }
        } else if (trainType == 2) {
            for (TrainModel model : activity.getTrains()) {
                if (model.getCustomTrainTypeCode() == 3 || model.getCustomTrainTypeCode() == 5) {
                    if (model.isBookable() || !bookableOnly) {
                        trains.add(model);
                    }
                }
            }
        } else {
            for (TrainModel model : activity.getTrains()) {
                if (model.isWheelChairAvailable()) {
                    if (model.isBookable() || !bookableOnly) {
                        trains.add(model);
                    }
                }
            }
        }

        // Recomputed because the list length changed; a filter leaving 1 train puts the ad after
        // it at position 1.
        adPosition = Math.min(trains.size(), 2);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The filter message appears only when bookable-only emptied a non-empty source list;
        // every other empty result, including a tab whose type test matched nothing, shows the
        // no-result text.
        if (trains.size() == 0) {
            if (bookableOnly && activity.getTrains().size() != 0) {
                binding.emptyText.setText(R.string.train_empty_filter);
            } else {
                binding.emptyText.setText(R.string.train_empty_not_result);
            }
            binding.emptyText.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
        } else {
            binding.emptyText.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
            // Posted so the scroll runs after the RecyclerView has processed the data change,
            // returning to the top of the new list.
            binding.recyclerView.post(this::resetScroll);

            // An ad is requested only while none is held, only for the tab the activity currently
            // shows, only when no load is running and only when the helper reports ads enabled.
            if (nativeAd == null && activity.getCurrentTabPosition() == trainType && !adLoading
                    && NativeAdHelper.isAdEnabled(context)) {
                loadAd();
            }
        }
    }

    private void resetScroll() {
        binding.recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Called from onCreate, before the view exists; reads the tab index (0 without arguments), the
     * theme colors and the simple-mode preference that later binds rely on.
     */
    public final void readArguments() {
        if (getArguments() != null) {
            trainType = getArguments().getInt("index", 0);
        }
        colors = ThemeHelper.getThemeStyle(context);
        simpleMode = PrefUtil.getBoolean(context, "pref_is_train_simple_mode", false);
    }

    public void setBookableOnly(boolean bookableOnly) {
        this.bookableOnly = bookableOnly;
        applyFilter(false);
    }

    /**
     * Only rebinds rows, because simple mode changes which details and icons show, not which
     * trains are listed.
     */
    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lets the activity start an ad load when this tab becomes current, under the same conditions
     * as applyFilter plus a non-empty list, since getItemCount never adds an ad row to an empty
     * list.
     */
    public void maybeLoadAd() {
        if (nativeAd != null) return;
        if (activity.getCurrentTabPosition() == trainType && trains.size() > 0 && !adLoading
                && NativeAdHelper.isAdEnabled(context)) {
            loadAd();
        }
    }

    /**
     * Marks loading before the request so a second call from applyFilter or maybeLoadAd does not
     * start another one meanwhile.
     */
    public final void loadAd() {
        adLoading = true;
        NativeAdHelper.loadNativeAd(context, "ca-app-pub-0000000000000000/0000000000", this::onAdClick, new NativeAdCallback() {
            @Override
            public void onAdLoaded(@NotNull NativeAd ad) {
                // The callback can arrive after the fragment is detached; the guard keeps it from
                // touching a dead view's adapter.
                if (!isAdded()) return;
                nativeAd = ad;
                // The list may have been refiltered since the request, so the slot is recomputed
                // from its current size.
                adPosition = Math.min(trains.size(), 2);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAdFailed(AdLoadError houseAd) {
            }
        });
    }

    /**
     * Click handler handed to the ad helper; it starts another load.
     */
    private void onAdClick(View v) {
        loadAd();
    }

    /**
     * Runs once per inflated view: attaches the layout manager and adapter, tunes the item
     * animator, and tints the overscroll glow and the empty text with theme colors.
     */
    public final void setupRecyclerView() {
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(context));
        adapter = new TrainListAdapter();
        binding.recyclerView.setAdapter(adapter);
        if (binding.recyclerView.getItemAnimator() != null) {
            // Rows fade in over 500 ms, and change animations are turned off so a rebind after
            // notifyDataSetChanged updates in place instead of cross-fading.
            binding.recyclerView.getItemAnimator().setAddDuration(500);
            ((SimpleItemAnimator) binding.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // The overscroll glow takes the theme's accent color instead of the default.
        binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NotNull
            @Override
            public EdgeEffect createEdgeEffect(@NotNull RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(colors.getGradientColor0());
                return edgeEffect;
            }
        });

        binding.emptyText.setTextColor(colors.getDividerOverlay());
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        activity = (TrainActivity) context;
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The binding outlives the view lifecycle; when one already exists it is reused, keeping
        // the adapter, scroll position and ad.
        if (binding != null) {
            viewReused = true;

            // Detach from the previous container first, because a view that still has a parent
            // cannot be added to a new one.
            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }

            return binding.getRoot();
        }

        binding = TrainListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A reused view already has its adapter and layout manager.
        if (viewReused) {
            return;
        }

        setupRecyclerView();
    }

    /**
     * Adapter over trains plus at most one ad row. When an ad shows and the list is non-empty,
     * positions at or after adPosition are shifted by one: with adPosition 2, position 3 shows
     * trains.get(2).
     */
    public class TrainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public TrainListAdapter() {
            // Stable ids let RecyclerView match holders across the frequent notifyDataSetChanged
            // calls; getItemId supplies them.
            setHasStableIds(true);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the ad row, type 0 a train row.
            if (NativeAdHelper.shouldShowAd(context, nativeAd) && position == adPosition) {
                return 1;
            } else {
                return 0;
            }
        }

        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new TrainViewHolder(LayoutInflater.from(context).inflate(R.layout.item_train, parent, false));
            } else {
                return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_train_ad, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                boolean hasAd = NativeAdHelper.shouldShowAd(context, nativeAd);
                // Undoes the ad shift: with adPosition 2, position 1 maps to index 1 and position
                // 4 to index 3.
                TrainModel model = trains.get(position - (hasAd && position >= adPosition ? 1 : 0));
                TrainViewHolder viewHolder = (TrainViewHolder) holder;

                viewHolder.itemView.setBackgroundResource(colors.getSelectableBgWhite());
                viewHolder.binding.trainTitleText.setTextColor(colors.getDividerOverlay());
                viewHolder.binding.stationsText.setTextColor(colors.getElevationMax());
                viewHolder.binding.travelTimeText.setTextColor(colors.getDividerOverlay());
                viewHolder.binding.priceText.setTextColor(colors.getDividerOverlay());
                viewHolder.binding.noteText.setTextColor(colors.getDividerOverlay());
                viewHolder.binding.departureTimeText.setTextColor(colors.getWindowBackground());
                viewHolder.binding.destinationTimeText.setTextColor(colors.getWindowBackground());
                viewHolder.binding.arrowImage.setImageDrawable(AppUtils
                        .getTintedDrawable(context, R.drawable.ic_baseline_arrow_right_alt_black_24dp,
                                colors.getWindowBackground()));
                viewHolder.binding.divider.setBackgroundColor(colors.getSurfaceAlt());

                // The date is read as year/month/day split on slashes, and the month is made
                // zero-based to match Calendar.MONTH; a malformed date throws
                // NumberFormatException or ArrayIndexOutOfBoundsException.
                int year = Integer.parseInt(model.getDate().split("/")[0]);
                int month = Integer.parseInt(model.getDate().split("/")[1]) - 1;
                int dayOfMonth = Integer.parseInt(model.getDate().split("/")[2]);

                viewHolder.binding.trainTitleText
                        .setText(String.format(Locale.getDefault(), "%s %s", model.getTrainId(),
                                TrainCodeUtil.getTrainClassName(model.getTravelRouteType())));

                // A delay of 0 counts as on time; any other value is formatted into the delay text
                // in red.
                if (model.getDelayTime() == 0) {
                    viewHolder.binding.statusText.setTextColor(colors.getGradientColor0());
                    viewHolder.binding.statusText.setText(R.string.train_on_time);
                } else {
                    viewHolder.binding.statusText.setTextColor(ContextCompat.getColor(context, R.color.busPlus_red));
                    viewHolder.binding.statusText
                            .setText(getString(R.string.train_delay, model.getDelayTime()));
                }

                // Hides the status for trains on a later day than the refresh, comparing year,
                // then month, then day: a refresh on day 10 hides it for a train dated day 11,
                // while same-day or earlier trains show it.
                if (refreshTime.get(Calendar.YEAR) < year || (refreshTime.get(Calendar.YEAR) == year
                        && refreshTime.get(Calendar.MONTH) < month) || (refreshTime.get(Calendar.YEAR) == year
                        && refreshTime.get(Calendar.MONTH) == month && refreshTime.get(Calendar.DAY_OF_MONTH)
                        < dayOfMonth)) {
                    viewHolder.binding.statusText.setVisibility(View.GONE);
                } else {
                    viewHolder.binding.statusText.setVisibility(View.VISIBLE);
                }

                viewHolder.binding.trainTypeText.setBackground(AppUtils
                        .createRoundedRectDrawable(AppUtils.dpToPx(4.0f, context),
                                TrainCodeUtil.getTrainColor(model.getCustomTrainTypeCode())));
                viewHolder.binding.trainTypeText
                        .setText(TrainCodeUtil.getTrainTypeName(model.getCustomTrainTypeCode()));
                viewHolder.binding.stationsText
                        .setText(String.format(Locale.getDefault(), "%s - %s",
                                LocaleUtils.isChinese() ? model.getDepartureStationName() : model
                                        .getDepartureStationNameEn(),
                                LocaleUtils.isChinese() ? model.getDestinationStationName() : model
                                        .getDestinationStationNameEn()));

                // Travel time is in seconds: 5400 gives 1 hr 30 min, 3600 gives 1 hr with the
                // hour-only text, 1800 gives 30 min.
                int hr = model.getTravelTime() / 3600;
                int min = (model.getTravelTime() - hr * 3600) / 60;
                if (hr > 0) {
                    if (min > 0) {
                        viewHolder.binding.travelTimeText
                                .setText(getString(R.string.train_hr_min, hr, min));
                    } else {
                        viewHolder.binding.travelTimeText
                                .setText(getString(R.string.train_hr, hr));
                    }
                } else {
                    viewHolder.binding.travelTimeText
                            .setText(getString(R.string.train_min, min));
                }

                // Simple mode makes the price INVISIBLE rather than GONE, so the row keeps its
                // layout.
                viewHolder.binding.priceText
                        .setText(String.format(Locale.getDefault(), "NT$ %d", model.getPrice()));
                viewHolder.binding.priceText
                        .setVisibility(simpleMode ? View.INVISIBLE : View.VISIBLE);
                // The note is hidden when empty or in simple mode; otherwise the Chinese or
                // English text is chosen by locale.
                if (TextUtils.isEmpty(model.getNote()) || simpleMode) {
                    viewHolder.binding.noteText.setVisibility(View.GONE);
                } else {
                    viewHolder.binding.noteText.setVisibility(View.VISIBLE);
                    viewHolder.binding.noteText
                            .setText(LocaleUtils.isChinese() ? model.getNote() : model.getNoteEn());
                }

                viewHolder.binding.departureTimeText.setText(model.getDepartureTime());
                viewHolder.binding.destinationTimeText.setText(model.getDestinationTime());
                // Each feature icon shows only when the model has that feature and simple mode is
                // off.
                viewHolder.binding.additionalTrainIcon
                        .setVisibility(model.isAdditionalTrain() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.dailyServiceIcon
                        .setVisibility(model.isDailyService() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.breastFeedingIcon
                        .setVisibility(model.isBreastFeedingAvailable() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.businessCarIcon
                        .setVisibility(model.isBusinessCar() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.bikeIcon
                        .setVisibility(model.isBikeAvailable() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.overnightIcon
                        .setVisibility(model.isOvernight() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.diningIcon
                        .setVisibility(model.isDiningAvailable() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.wheelChairIcon
                        .setVisibility(model.isWheelChairAvailable() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.familyCarIcon
                        .setVisibility(model.isFamilyCar() && !simpleMode ? View.VISIBLE : View.GONE);

                // Departure time is read as hours:minutes. Seconds and milliseconds are copied
                // from refreshTime, so a train leaving in the same minute as the refresh compares
                // equal and is not treated as expired.
                int hour = Integer.parseInt(model.getDepartureTime().split(":")[0]);
                int minute = Integer.parseInt(model.getDepartureTime().split(":")[1]);
                now.set(year, month, dayOfMonth, hour, minute, refreshTime.get(Calendar.SECOND));
                now.set(Calendar.MILLISECOND, refreshTime.get(Calendar.MILLISECOND));

                boolean timeExpired;
                // A departure strictly before refreshTime dims the row to 40% and marks it
                // expired.
                if (refreshTime.after(now)) {
                    viewHolder.binding.contentLayout.setAlpha(0.4f);
                    timeExpired = true;
                } else {
                    viewHolder.binding.contentLayout.setAlpha(1.0f);
                    timeExpired = false;
                }

                // Three button states: a filled book button for bookable, unexpired trains; a
                // tinted but clickable not-open or bookmarked button when a booking-open date
                // exists and departure is strictly after refreshTime; otherwise a disabled
                // cannot-book button.
                if (model.isBookable() && !timeExpired) {
                    viewHolder.binding.bookButton
                            .setTextColor(ContextCompat.getColor(context, R.color.white_text));
                    viewHolder.binding.bookButton
                            .setBackgroundTintList(ColorStateList.valueOf(colors.getGradientColor0()));
                    viewHolder.binding.bookButton
                            .setRippleColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ripple_light)));
                    viewHolder.binding.bookButton.setEnabled(true);
                    viewHolder.binding.bookButton.setText(R.string.train_book);
                    viewHolder.binding.bookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else if (!TextUtils.isEmpty(model.getAvailableForBookDate()) && now.after(refreshTime)) {
                    viewHolder.binding.bookButton
                            .setTextColor(colors.getGradientColor0());
                    viewHolder.binding.bookButton
                            .setBackgroundTintList(ColorStateList.valueOf(AppUtils
                                    .withAlpha(colors.getGradientColor0(), 25)));
                    viewHolder.binding.bookButton
                            .setRippleColor(ColorStateList.valueOf(AppUtils
                                    .withAlpha(colors.getGradientColor0(), 50)));
                    viewHolder.binding.bookButton.setEnabled(true);
                    viewHolder.binding.bookButton
                            .setText(model.isBookmarkAdded() ? R.string.train_book_bookmark_added_shorten : R.string.train_book_not_open);
                    viewHolder.binding.bookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    viewHolder.binding.bookButton
                            .setTextColor(colors.getElevationMax());
                    viewHolder.binding.bookButton
                            .setBackgroundTintList(ColorStateList.valueOf(colors.getPrimaryLight()));
                    viewHolder.binding.bookButton.setEnabled(false);
                    viewHolder.binding.bookButton.setText(R.string.train_cant_book);
                    viewHolder.binding.bookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            } else {
                AdViewHolder viewHolder = (AdViewHolder) holder;

                // The helper fills the native ad views, with null for the one slot this layout
                // does not provide; theme colors are applied afterwards.
                NativeAdHelper.bindNativeAd(nativeAd, viewHolder.binding.nativeAdView,
                        viewHolder.binding.roundFrame, viewHolder.binding.headlineText,
                        viewHolder.binding.bodyText, viewHolder.binding.detailText, null,
                        viewHolder.binding.mediaView, viewHolder.binding.adChoicesView);

                viewHolder.itemView.setBackgroundResource(colors.getSelectableBgWhite());
                viewHolder.binding.mediaView.setBackgroundColor(colors.getPrimaryLight());
                viewHolder.binding.headlineText.setTextColor(colors.getWindowBackground());
                viewHolder.binding.bodyText.setTextColor(colors.getElevationMax());
                viewHolder.binding.detailText.setTextColor(colors.getElevationMax());
                viewHolder.binding.arrowImage
                        .setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_keyboard_arrow_right_black_24dp, colors.getElevationMax()));
                viewHolder.binding.divider.setBackgroundColor(colors.getSurfaceAlt());
            }
        }

        @Override
        public long getItemId(int position) {
            // Uses the same position mapping as onBindViewHolder; train rows take the model's
            // hashCode as id, and the ad row a fixed value.
            if (getItemViewType(position) == 0) {
                boolean hasAd = NativeAdHelper.shouldShowAd(context, nativeAd);
                TrainModel model = trains.get(position - (hasAd && position >= adPosition ? 1 : 0));
                return model.hashCode();
            } else {
                // Fixed id for the ad row
                return 9487L;
            }
        }

        @Override
        public int getItemCount() {
            // The ad row counts only when there is at least one train, so an empty list stays
            // empty.
            return trains.size() + (trains.size() > 0 && NativeAdHelper.shouldShowAd(context, nativeAd) ? 1 : 0);
        }

        public class TrainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final ItemTrainBinding binding;

            private TrainViewHolder(View view) {
                super(view);
                binding = ItemTrainBinding.bind(view);
                itemView.setOnClickListener(this);
                (binding.bookButton).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // NO_POSITION occurs while the row is being removed or its data change is not yet
                // laid out; the click is dropped then.
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                boolean hasAd = NativeAdHelper.shouldShowAd(context, nativeAd);
                TrainModel model = trains.get(position - (hasAd && position >= adPosition ? 1 : 0));
                // A row tap opens the schedule with the train id plus the activity's date and
                // station codes.
                if (v == itemView) {
                    Intent intent = new Intent(context, TrainScheduleActivity.class);
                    intent.putExtra("trainId", model.getTrainId());
                    intent.putExtra("date", activity.getDate());
                    intent.putExtra("dept", activity.getDeptCode());
                    intent.putExtra("dest", activity.getDestCode());
                    intent.putExtra("trainType", TrainCodeUtil.getTrainTypeName(model.getCustomTrainTypeCode()));
                    startActivity(intent);
                } else if (v == binding.bookButton) {
                    // Bookable or already bookmarked trains go to booking; any other train gets
                    // the not-open dialog.
                    if (model.isBookable() || model.isBookmarkAdded()) {
                        // With this preference on, booking is refused with a dialog whose positive
                        // button opens an external web page, and nothing else happens.
                        if (PrefUtil.getBoolean(context, "pref_train_performance_mode", false)) {
                            new AlertDialog.Builder(context, colors.getAlertDialogStyle())
                                    .setTitle(R.string.train_book_title)
                                    .setMessage(R.string.train_book_failed_performance)
                                    .setPositiveButton(R.string.train_book_failed_unknown_cta, this::openRailwayTip)
                                    .setNegativeButton(R.string.skip, null)
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        Intent intent = new Intent(context, TrainBookActivity.class);
                        // Writes the station booking labels onto the list's own model before
                        // serializing, so the booking screen receives them in the JSON.
                        model.setDepartureStationBookingCode(activity.getDeptLabel());
                        model.setDestinationStationBookingCode(activity.getDestLabel());
                        intent.putExtra("dept", activity.getDept());
                        intent.putExtra("deptEn", activity.getDeptEn());
                        intent.putExtra("deptCode", activity.getDeptCode());
                        intent.putExtra("deptKey", activity.getDeptKey());
                        intent.putExtra("dest", activity.getDest());
                        intent.putExtra("destEn", activity.getDestEn());
                        intent.putExtra("destCode", activity.getDestCode());
                        intent.putExtra("destKey", activity.getDestKey());
                        intent.putExtra("trainModel", new Gson().toJson(model));
                        // Started from the activity rather than the fragment, so the result for
                        // request code 66 goes to the activity's onActivityResult.
                        activity.startActivityForResult(intent, 66);

                    } else {
                        // Without a booking-open date the dialog has nothing to show, so only an
                        // error toast appears.
                        if (TextUtils.isEmpty(model.getAvailableForBookDate())) {
                            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The negative button saves a bookmark through addBookmark; the positive
                        // button only closes the dialog.
                        new AlertDialog.Builder(context, colors.getAlertDialogStyle())
                                .setTitle(R.string.train_book_not_open)
                                .setMessage(getString(R.string.train_book_not_open_content,
                                        model.getAvailableForBookDate()))
                                .setPositiveButton(R.string.ok, null)
                                .setNegativeButton(R.string.train_book_not_open_cta, (dialog, which) -> confirmBookmark(model, dialog, which))
                                .show();
                    }
                }
            }

            /**
             * Adapts the dialog listener signature; the dialog and button arguments are ignored.
             */
            private void confirmBookmark(TrainModel model, DialogInterface dialogInterface, int i) {
                addBookmark(model);
            }

            private void openRailwayTip(DialogInterface dialogInterface, int i) {
                AppUtils.openUrl(activity, "https://www.railway.gov.tw/tra-tip-web/tip/tip001/tip123/query");
            }
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            private final ItemTrainAdBinding binding;

            private AdViewHolder(@NonNull @NotNull View itemView) {
                super(itemView);
                binding = ItemTrainAdBinding.bind(itemView);
            }
        }

        /**
         * Copies the route from the activity and the train fields from the model into a
         * TrainBookModel, stores it with save(), reports the bookmark to the activity by train id,
         * then shows a confirmation toast.
         */
        private void addBookmark(TrainModel model) {
            TrainBookModel bookModel = new TrainBookModel();
            bookModel.setDept(activity.getDept());
            bookModel.setDeptEn(activity.getDeptEn());
            bookModel.setDeptCode(activity.getDeptCode());
            bookModel.setDeptKey(activity.getDeptKey());
            bookModel.setDest(activity.getDest());
            bookModel.setDestEn(activity.getDestEn());
            bookModel.setDestCode(activity.getDestCode());
            bookModel.setDestKey(activity.getDestKey());
            bookModel.setDate(model.getDate());
            bookModel.setDepartureTime(model.getDepartureTime());
            bookModel.setDestinationTime(model.getDestinationTime());
            bookModel.setTrainId(model.getTrainId());
            bookModel.setCustomTrainTypeCode(model.getCustomTrainTypeCode());
            bookModel.setTravelRouteType(model.getTravelRouteType());
            bookModel.setPrice(model.getPrice());
            bookModel.setDepartureStationBookingCode(activity.getDeptLabel());
            bookModel.setDestinationStationBookingCode(activity.getDestLabel());
            bookModel.setAvailableForBookDate(model.getAvailableForBookDate());
            bookModel.save();

            activity.updateBookmarkState(model.getTrainId(), true);

            Toast.makeText(context, R.string.train_book_bookmark_added, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
