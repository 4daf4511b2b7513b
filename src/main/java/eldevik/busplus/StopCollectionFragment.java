/*
 * Shows one saved collection of bus stops and bike stations as a list, with arrival times and bike
 * counts refreshed on a countdown and an optional ad row inserted at a computed position. Rows are
 * loaded asynchronously from LitePal into stops (saved order), displayStops (shown order,
 * optionally sorted by arrival time) and bikes. Once both loads finish, updateViewVisibility shows
 * the list and starts a one-second tick that counts each row's updateSec down; binding a row whose
 * counter has reached zero starts a network fetch, and its result resets the counter to
 * refreshFrequency. A long click opens a bottom sheet whose sort, remove, move, copy and
 * all-routes actions each change the database and the in-memory lists together, then redraw the
 * adapter. The sort dialog works on copies in tempStops and tempBikes and rewrites the
 * collection's rows on a worker thread, while the remove dialog reuses the same two fields as its
 * set of checked items.
 */
package eldevik.busplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import eldevik.busplus.activity.BikeActivity;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.SignUpActivity;
import eldevik.busplus.activity.StopRoutesActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.libs.view.RoundFrameLayout;
import eldevik.busplus.models.BikeCollectionModel;
import eldevik.busplus.models.BikeModel;
import eldevik.busplus.models.BusCollectionModel;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.service.TimelineService;
import eldevik.busplus.widget.BikeWidgetProvider;
import eldevik.busplus.widget.BusWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

/**
 * Implements DbInitTask.InstallProgressListener so the stop-database install task reports
 * onProgress and onResult back to this fragment.
 */
public class StopCollectionFragment extends BaseFragment implements DbInitTask.InstallProgressListener {
    /**
     * When true, stops are shown ordered by arrival time. Read per collection in readArguments
     * from a preference keyed by collectionId, and changed by setSortMode.
     */
    boolean autoSort;
    /**
     * stops keeps the collection's saved order and is the reference for manual ordering and for
     * the remove dialog; displayStops holds the same objects in the order the main list shows,
     * which differs from stops only under auto sort.
     */
    List<BusStopCollectionModel> stops, displayStops; // 站牌
    /**
     * Also reused by showRemoveDialog as the set of stops checked for removal, so what it holds
     * depends on which dialog was opened last.
     */
    private List<BusStopCollectionModel> tempStops; // 附本供排序使用
    List<BikeCollectionModel> bikes;
    private List<BikeCollectionModel> tempBikes; // 附本供排序使用
    private StopCollectionBinding binding;
    private String collectionId;
    /**
     * Each async load sets its own flag. Only the load that finishes second calls
     * updateViewVisibility, and onResume compares row counts only when both are set.
     */
    boolean stopsLoaded, bikesLoaded;
    private CollectionAdapter adapter;
    private MainActivity activity;
    /**
     * Set when an ad load fails; the ad row then draws this result's title and content instead of
     * a native ad, and a click on it runs onAdClicked.
     */
    private AdLoadError adResult;
    private NativeAd nativeAd;
    /**
     * Seconds a row waits between refreshes, also used as the maximum of each row's progress ring.
     * Re-read from preferences in onResume and loadCollections, default 15.
     */
    private int refreshFrequency = 15;
    /**
     * adRequested keeps tickUpdateSeconds from asking for an ad again once loadAdIfNeeded has run.
     * viewRecreated marks that onCreateView returned the kept binding, so onViewCreated skips
     * setup.
     */
    private boolean adRequested = false, viewRecreated;
    private BottomSheetDialog bottomSheet;
    private ProgressDialog installDialog;
    /**
     * Timestamp of the latest sortByTime call; bubbleSortByTime keeps looping only while this
     * field still equals the token it was given.
     */
    private long sortToken;
    private StopSortAdapter sortAdapter;
    private ThemeHelper.ThemeStyle theme;
    private NpaLinearLayoutManager layoutManager;
    /**
     * nativeAdPosition is the adapter index of the ad row, saved in onSaveInstanceState and kept
     * between 0 and 4 by updateNativeAdPosition. maxEms is half the number of 14.5sp characters
     * that fit in a row's free width; 0 turns off the width split in onBindViewHolder.
     */
    private int nativeAdPosition = 1, maxEms = 0;
    /**
     * Main-looper handler used only for the one-second tick; removing all its callbacks stops the
     * countdown.
     */
    private Handler handler;
    private Runnable updateRunnable;

    private int position;

    /**
     * Orders two stops by their index in stops, which restores the saved order; a stop missing
     * from stops gets index -1 and sorts first. Example: indexes 4 and 1 give 3, so the first stop
     * goes after the second.
     */
    private int compareStops(BusStopCollectionModel m1, BusStopCollectionModel m2) {
        return stops.indexOf(m1) - stops.indexOf(m2);
    }

    public String getCollectionId() {
        return collectionId;
    }

    /**
     * Positive-button handler of the remove dialog; nothing happens when no box was checked.
     */
    private void onRemoveConfirmed(DialogInterface dialogInterface, int i) {
        if (tempStops.size() + tempBikes.size() > 0) {
            removeSelected();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Hard cast: the fragment may only be attached to MainActivity, any other host throws
        // ClassCastException here.
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The binding outlives view destruction. When it already exists the same root is returned,
        // first detached from its old parent, because a view with a parent cannot be added to
        // another and adding it would throw IllegalStateException.
        if (binding != null) {
            viewRecreated = true;

            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }

            return binding.getRoot();
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = StopCollectionBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        // Drops every pending tick so counters stop while the page is paused; onResume or
        // updateViewVisibility starts the chain again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshFrequency = PrefUtil.getInt(context, "pref_freq", 15); // refresh frequency is changeable.

        ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);

        // ThemeStyle is compared with equals, so only a real theme change re-colors the views and
        // redraws every row.
        if (!themeStyle.equals(theme)) {
            // Set theme.
            theme = themeStyle;

            // Reapply theme.
            applyTheme();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // The handler and runnable exist only after setupViews ran, and counts are compared only
        // after both loads finished, so a resume during loading changes nothing here.
        if (handler != null && updateRunnable != null) {
            if (stopsLoaded && bikesLoaded) {
                // Remove callbacks to avoid repeat.
                handler.removeCallbacksAndMessages(null);

                // The stored row counts are compared with the in-memory lists to catch rows added
                // or removed outside this page. A differing bus count reloads only stops (type 0);
                // otherwise a differing bike count reloads only bikes (type 1). Only the numbers
                // of rows are compared, not their contents.
                if (LitePal.where("collectionId = ?", collectionId).count(BusStopCollectionModel.class) != displayStops.size()) {
                    reloadCollection(0); // Bus has changed.
                } else if (LitePal.where("collectionId = ?", collectionId).count(BikeCollectionModel.class) != bikes.size()) {
                    reloadCollection(1); // Bike has changed.
                } else {
                    // Zeroing every counter makes each row fetch fresh data the next time it is
                    // bound, which the first tick's redraw triggers one second later.
                    for (BusStopCollectionModel stop : displayStops) {
                        stop.updateSec = 0;
                    }

                    for (BikeCollectionModel bike : bikes) {
                        bike.setUpdateSec(0);
                    }

                    // No reload ran on this path, so visibility is set here; the tick restarts
                    // only when there is at least one row.
                    if (displayStops.size() + bikes.size() > 0) {
                        binding.emptyLayout.setVisibility(View.GONE);
                        binding.recyclerView.setVisibility(View.VISIBLE);

                        handler.postDelayed(updateRunnable, 1000);
                    } else {
                        binding.emptyLayout.setVisibility(View.VISIBLE);
                        binding.recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("nativeAdPosition", nativeAdPosition);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A recreated view reuses the old binding, which already has its adapter, handler and
        // loaded lists.
        if (viewRecreated) {
            return;
        }

        // setupViews must run before loadCollections: the load callbacks notify the adapter and
        // start the tick, and both are created in setupViews.
        setupViews();
        loadCollections();
    }

    public void setSortMode(boolean isAuto) {
        autoSort = isAuto;

        // Sorting by time calls StopSortUtil.getTimeRank for every pair. It runs on the main
        // thread, where the adapter reads displayStops. The adapter refresh is posted afterwards.
        sortStops();
    }

    /**
     * Called on an existing instance but returns a new fragment; the new fragment reads these
     * arguments back in readArguments during its onCreate.
     */
    public StopCollectionFragment newInstance(String id, int position) {
        StopCollectionFragment fragmentFirst = new StopCollectionFragment();
        Bundle args = new Bundle();
        args.putString("collectionId", id);
        args.putInt("position", position);
        fragmentFirst.setArguments(args);

        return fragmentFirst;
    }

    private void readArguments(Bundle savedInstanceState) {
        // Get arguments.
        Bundle args = getArguments();

        // Without arguments collectionId stays null, and the queries and showcase checks use it,
        // so the fragment must be created through newInstance.
        if (args == null) {
            return;
        }

        collectionId = args.getString("collectionId");
        autoSort = PrefUtil.getBoolean(context, "pref_stop_collection_sort_" + collectionId, false);
        position = args.getInt("position");

        // The ad position is restored only when arguments exist, since the early return above
        // skips this step.
        if (savedInstanceState != null) {
            nativeAdPosition = savedInstanceState.getInt("nativeAdPosition", nativeAdPosition);
        }

        // Worked example: a 1080 px wide screen, with 126 dp = 378 px and 14.5 sp = 43.5 px (both
        // at a scale of 3), gives (1080 - 378) / 43.5 / 2 ≈ 8.07, rounded to 8, so route name and
        // destination share a budget of 16 characters.
        maxEms = Math.round((AppUtils.getScreenWidth(context) - AppUtils.dpToPx(126, context)) / AppUtils.spToPx(14.5f, context) / 2); // for max ems
    }

    /**
     * Order matters: the recycler and handler are created before applyTheme, which sets the
     * recycler's edge effect.
     */
    private void setupViews() {
        // Read theme sets.
        theme = ThemeHelper.getThemeStyle(context);

        setupRecycler();
        initHandlers();

        binding.addButton.setTextColor(theme.getGradientColor0()); // font
        binding.addButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 31))); // ripple alpha = 0x1F
        binding.addButton.setOnClickListener(this::onTeachingClick);

        applyTheme();
    }

    /**
     * Re-colors the views outside the list rows; rows take their colors from theme in
     * onBindViewHolder, so callers also notify the adapter.
     */
    private void applyTheme() {
        binding.getRoot().setBackgroundColor(theme.getPrimaryDarkAlt());
        binding.emptyImage.setImageResource(theme.getStopCollectionIcon());
        binding.emptyTitle.setTextColor(theme.getWindowBackground());
        binding.emptyMessage.setTextColor(theme.getDividerOverlay());
        DrawableCompat.setTint(binding.loadingBar.getIndeterminateDrawable(), theme.getGradientColor0()); // Loading bar tint.

        // Set color of Edge glow effect (Over scroll effect) on RecyclerView.
        binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect effect = new EdgeEffect(context);
                effect.setColor(theme.getGradientColor0());

                return effect;
            }
        });
    }

    private void setupRecycler() {
        // Init RecyclerView.
        adapter = new CollectionAdapter();
        // Fixed size tells RecyclerView that content changes do not alter its own size, so it can
        // skip re-measuring itself on updates.
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new NpaLinearLayoutManager(context);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        // getItemAnimator returns null when none is set; the 500 ms add duration applies to
        // inserted rows.
        if (binding.recyclerView.getItemAnimator() != null) {
            binding.recyclerView.getItemAnimator().setAddDuration(500);
        }
    }

    /**
     * Posting to the main looper keeps the tick on the thread that owns the views and the lists it
     * changes.
     */
    private void initHandlers() {
        handler = new Handler(Looper.getMainLooper());
        updateRunnable = this::tickUpdateSeconds;
    }

    /**
     * Handles every option of the bottom sheet built by showSortOrRemoveOption; object is the
     * long-clicked BusStopCollectionModel or BikeCollectionModel.
     */
    private void onOptionClick(Object object, View view) {
        // A tap can arrive after the fragment has been detached; nothing runs in that case.
        if (!isAdded()) {
            return;
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        if (view.getId() == R.id.view_sort) {
            // sort
            Analytics2.logEvent(context, "stop collection", "long click", "stop sort");

            showSortDialog();
        } else if (view.getId() == R.id.view_remove) {
            // delete
            removeItem(object);

        } else if (view.getId() == R.id.view_move) {
            showMoveCopyDialog(object, true);
        } else if (view.getId() == R.id.view_copy) {
            showMoveCopyDialog(object, false);
        } else if (view.getId() == R.id.view_all_routes) {
            if (!(object instanceof BusStopCollectionModel)) {
                return;
            }

            // The all-routes page needs the stop table; when it has no rows the user is offered
            // sign-up or the database install instead.
            if (LitePal.count(BusStopModel.class) == 0) {
                showInstallOrSignUp();
                return;
            }

            Analytics2.logEvent(context, "stop collection", "long click", "all routes");

            BusStopCollectionModel model = (BusStopCollectionModel) object;

            // The stop's row is looked up asynchronously by area, route, stop and direction;
            // openAllRoutes receives null when nothing matches and then leaves out the
            // coordinates.
            LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZSTOP_ID = ? and ZGO_BACK_TYPE = ?",
                    model.area, model.routeID, model.stopID, Integer.toString(model.goBack))
                    .findFirstAsync(BusStopModel.class).listen(foundStop -> openAllRoutes(model, foundStop));
        } else if (view.getId() == R.id.view_notification) {
            // The option applies to stops only; for a stop only the analytics event is logged
            // here.
            if (!(object instanceof BusStopCollectionModel)) {
                return;
            }

            Analytics2.logEvent(context, "stop collection", "long click", "notification");
        }
    }

    /**
     * Builds the multi-select remove dialog. tempStops and tempBikes start empty and collect the
     * checked items, which onRemoveConfirmed hands to removeSelected.
     */
    public void showRemoveDialog() {
        // With no rows a toast is shown instead of an empty dialog.
        if (displayStops.size() + bikes.size() == 0) {
            Toast.makeText(context, R.string.stop_null_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        View view = View.inflate(context, R.layout.dialog_route_sort, null);
        View topDivider = view.findViewById(R.id.view_top_divider);
        View bottomDivider = view.findViewById(R.id.view_bottom_divider);

        // Items checked for removal.
        tempStops = new ArrayList<>();
        tempBikes = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        StopRemoveAdapter adapter = new StopRemoveAdapter();

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Set color of Edge glow effect (Over scroll effect) on RecyclerView.
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(theme.getGradientColor0()); // edge color = Accent Color

                return edgeEffect;
            }
        });

        // Dividers show that more content is scrolled off: the top one hides only when row 0 is
        // fully visible, the bottom one only when the last row is fully visible. Example: with 10
        // rows, last visible 9 and last fully visible 8 keep the bottom divider shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager == null) {
                    return;
                }

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                if (lastVisibleItem == lastCompletelyVisibleItem && lastVisibleItem == layoutManager.getItemCount() - 1) {
                    bottomDivider.setVisibility(View.GONE);
                } else {
                    bottomDivider.setVisibility(View.VISIBLE);
                }

                if (firstVisibleItem == firstCompletelyVisibleItem && firstVisibleItem == 0) {
                    topDivider.setVisibility(View.GONE);
                } else {
                    topDivider.setVisibility(View.VISIBLE);
                }
            }
        });

        new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setTitle(R.string.stop_remove)
                .setView(view)
                .setPositiveButton(R.string.confirm, this::onRemoveConfirmed)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Removes every checked stop and bike from the in-memory lists and the database, then updates
     * widgets, the ad position, the empty state and the list, and hands the removed models to the
     * parent.
     */
    private void removeSelected() {
        List<Object> modifiedRoutes = new ArrayList<>();
        boolean hadBus = false, hadBike = false;

        for (BusStopCollectionModel model : tempStops) {
            Analytics2.logEvent(context, "stop", "collection remove", model.stopName);

            stops.remove(model);
            displayStops.remove(model);

            // Counted across all collections before anything is deleted: a count of 1 or less
            // means this is the last saved copy, so the bus widget must update. Example: a stop
            // saved in two collections counts 2 and sends no broadcast.
            if (LitePal.where(
                    "routeID = ? and stopID = ? and goBack = ? and area = ? and isScienceParkBusRoute = ?",
                    model.routeID, model.stopID, Integer.toString(model.goBack), model.area,
                    model.isScienceParkBusRoute ? "1" : "0").count(BusStopCollectionModel.class) <= 1) {
                hadBus = true;
            }
            // Deletion waits for the loop below, so every count above still sees all rows.
            modifiedRoutes.add(model);
        }

        for (BikeCollectionModel model : tempBikes) {
            Analytics2.logEvent(context, "bike", "collection remove", model.getNameZh());

            bikes.remove(model);

            if (LitePal.where(
                    "stationId = ? and area = ?",
                    model.getStationId(), Integer.toString(model.getArea())).count(BikeCollectionModel.class) <= 1) {
                hadBike = true;
            }
            modifiedRoutes.add(model);
        }

        for (Object obj : modifiedRoutes) {
            if (obj instanceof BusStopCollectionModel) {
                ((BusStopCollectionModel) obj).delete();
            } else {
                ((BikeCollectionModel) obj).delete();
            }
        }

        if (hadBus) {
            Intent intent = new Intent(context, BusWidgetProvider.class);
            intent.setAction("eldevik.busplus.bus.APPWIDGET_UPDATE_ACTION");
            intent.putExtra("updateData", false);
            context.sendBroadcast(intent);
        }

        if (hadBike) {
            Intent intent = new Intent(context, BikeWidgetProvider.class);
            intent.setAction("eldevik.busplus.bike.APPWIDGET_UPDATE_ACTION");
            intent.putExtra("updateData", false);
            context.sendBroadcast(intent);
        }

        updateNativeAdPosition();

        int total = displayStops.size() + bikes.size();

        if (total == 0) {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
        }

        // The ad index must not exceed the row count, otherwise the extra position counted for the
        // ad would map past the end of the lists. Example: 3 rows left with the ad at 4 moves it
        // to 3, after the last row.
        if (isAdded() && adapter != null) {
            nativeAdPosition = Math.min(nativeAdPosition, total);
            adapter.notifyDataSetChanged();
        }

        // The parent gets the removed models with a null name, whereas removeItem passes the
        // single item's display name.
        if (getParentFragment() instanceof HomeFragment) {
            ((HomeFragment) getParentFragment()).showRemoveStopSnackbar(modifiedRoutes, null);
        }
    }

    /**
     * Opens the drag-to-reorder dialog over copies of stops and bikes, so cancelling leaves the
     * real lists untouched; only onSortConfirmed applies the copies.
     */
    public void showSortDialog() {
        if (displayStops.size() + bikes.size() == 0) {
            Toast.makeText(context, R.string.stop_null_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        View view = View.inflate(context, R.layout.dialog_route_sort, null);
        View topDivider = view.findViewById(R.id.view_top_divider);
        View bottomDivider = view.findViewById(R.id.view_bottom_divider);

        // Temp lists for sorting.
        tempStops = new ArrayList<>(stops);
        tempBikes = new ArrayList<>(bikes);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // The same ItemTouchHelper goes to the adapter so each row's drag handle can start a drag
        // on touch-down.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new StopDragCallback());
        sortAdapter = new StopSortAdapter(touchHelper);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
        recyclerView.setAdapter(sortAdapter);

        // Set color of Edge glow effect (Over scroll effect) on RecyclerView.
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(theme.getGradientColor0());

                return edgeEffect;
            }
        });

        // Attach the drag helper to the list.
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager == null) {
                    return;
                }

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                if (lastVisibleItem == lastCompletelyVisibleItem && lastVisibleItem == layoutManager.getItemCount() - 1) {
                    bottomDivider.setVisibility(View.GONE);
                } else {
                    bottomDivider.setVisibility(View.VISIBLE);
                }

                if (firstVisibleItem == firstCompletelyVisibleItem && firstVisibleItem == 0) {
                    topDivider.setVisibility(View.GONE);
                } else {
                    topDivider.setVisibility(View.VISIBLE);
                }
            }
        });

        new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setView(view)
                .setTitle(R.string.stop_sort)
                .setPositiveButton(R.string.confirm, this::onSortConfirmed)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Runs on the main thread. Manual mode restores saved order; auto mode orders by arrival time.
     */
    private void sortStops() {
        // Manual mode rebuilds displayStops from the saved order in stops; auto mode orders by
        // arrival time.
        if (!autoSort) {
            Collections.sort(displayStops, (stop1, stop2) -> compareStops(stop1, stop2)); // return to original sort
        } else {
            sortByTime();
        }

        // Check Fragment Attached.
        new Handler(Looper.getMainLooper()).post(this::refreshAdapterIfAttached);
    }

    private void refreshAdapterIfAttached() {
        if (!isAdded() || adapter == null) {
            return;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Lists of zero or one stop are already ordered and leave the token unchanged.
     */
    private void sortByTime() {
        if (displayStops.size() <= 1) {
            return;
        }

        // Abort an older sort when a newer one starts.
        sortToken = System.currentTimeMillis();

        bubbleSortByTime(sortToken);
    }

    /**
     * Compares each pair (i, j) with j after i and swaps when j has the higher rank, so higher
     * ranks end up first. Example with ranks [1, 3, 2]: i=0 swaps with j=1 giving [3, 1, 2], then
     * i=1 swaps with j=2 giving [3, 2, 1]. Ranks are recomputed for both items at every
     * comparison, all against the one Calendar taken at the start.
     */
    private void bubbleSortByTime(long token) {
        Calendar cal = Calendar.getInstance();

        // Both loops stop as soon as sortToken no longer equals token, which happens when a newer
        // sortByTime call has replaced it.
        for (int i = 0; i < displayStops.size() && sortToken == token; i++) {
            for (int j = i + 1; j < displayStops.size() && sortToken == token; j++) {
                int first = StopSortUtil.getTimeRank(context, displayStops.get(i).time, false, cal);
                int second = StopSortUtil.getTimeRank(context, displayStops.get(j).time, false, cal);

                if (second > first && sortToken == token) {
                    Collections.swap(displayStops, i, j);
                }
            }
        }
    }

    /**
     * Runs on the main thread, where the adapter reads these lists.
     */
    private void applySortOrder(List<BusStopCollectionModel> newStops, List<BikeCollectionModel> newBikes) {
        // stops becomes a new list in the dragged order; displayStops is reordered against it only
        // in manual mode, and under auto sort keeps its time order.
        stops = new ArrayList<>();
        stops.addAll(newStops);

        if (!autoSort) {
            Collections.sort(displayStops, (s1, s2) -> compareStopsForSort(s1, s2));
        }

        // bikes has no separate display list, so it simply takes the dragged order.
        bikes = new ArrayList<>();
        bikes.addAll(newBikes);
    }

    /**
     * Runs on a worker thread after the sort dialog is confirmed. The in-memory lists adopt the
     * dragged order on the main thread, and the collection's rows are rewritten in that order.
     */
    private void saveSortOrder() {
        // Copies are taken first so later changes to tempStops or tempBikes, for example by
        // opening the remove dialog, cannot alter what is applied and saved.
        List<BusStopCollectionModel> newStops = new ArrayList<>(tempStops);
        List<BikeCollectionModel> newBikes = new ArrayList<>(tempBikes);

        new Handler(Looper.getMainLooper()).post(() -> applySortOrder(newStops, newBikes));

        // save orders to database
        LitePal.deleteAll(BusStopCollectionModel.class, "collectionId = ?", collectionId);

        for (BusStopCollectionModel stop : newStops) {
            // The in-memory objects are saved again as new rows, so the page's lists hold the rows
            // that are now in the database.
            stop.clearSavedState();
            stop.save();
        }

        LitePal.deleteAll(BikeCollectionModel.class, "collectionId = ?", collectionId);

        for (BikeCollectionModel bike : newBikes) {
            bike.clearSavedState();
            bike.save();
        }

        // Check Fragment Attached.
        new Handler(Looper.getMainLooper()).post(this::refreshAdapterOnMain);

        // Runs after all rows are rewritten, so the backup sees the new order.
        CollectionSyncHelper.autoBackup(context);
    }

    /**
     * Same rule as compareStops: index in stops, with -1 for a missing stop.
     */
    private int compareStopsForSort(BusStopCollectionModel first, BusStopCollectionModel second) {
        return stops.indexOf(first) - stops.indexOf(second);
    }

    private void refreshAdapterOnMain() {
        if (!isAdded() || adapter == null) {
            return;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Database writes run on a new thread so the dialog's button handler returns at once.
     */
    private void onSortConfirmed(DialogInterface dialog, int which) {
        new Thread(this::saveSortOrder).start();
    }

    /**
     * True only on the collection whose id is "all", while the showcase preference is unset, and
     * when any collection holds at least one stop.
     */
    private boolean shouldShowShowcase() {
        return collectionId.equals("all") && !PrefUtil.getBoolean(context, "pref_stop_collection_showcase", false) && LitePal.count(BusStopCollectionModel.class) > 0;
    }

    private void showShowcase() {
        if (!(this.collectionId.equals("all") && getActivity() != null)) {
            return;
        }

        // Only the page HomeFragment currently shows displays the overlay.
        if (!isCollectionVisible()) {
            return;
        }

        View view = View.inflate(context, R.layout.button_showcase, null);
        Button button = view.findViewById(R.id.button);

        button.setBackground(AppUtils.createRippleDrawable(
                AppUtils.dpToPx(50, context),
                theme.getGradientColor0(),
                ContextCompat.getColor(context, R.color.ripple_light)));
        button.setText(R.string.stop_routes_showcase_cta);

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_title));
        textPaint.setColor(0xffffffff);

        // The highlight radius follows the first row's height; when no row is laid out or its
        // height is 0, 64 dp is used.
        View target = binding.recyclerView.getChildAt(0);
        float radius = (target != null) ? target.getHeight() : 0;

        if (radius == 0) {
            radius = AppUtils.dpToPx(64, context);
        }

        ShowcaseView showcase = new ShowcaseView.Builder((AppCompatActivity) context)
                .withMaterialShowcase()
                .setTarget(new ViewTarget(binding.recyclerView))
                .setContentText(R.string.stop_routes_showcase_content)
                .setContentTextPaint(textPaint)
                .hideOnTouchOutside()
                .replaceEndButton(button)
                .setShowcaseDrawer(new ShowcaseShape(context, radius))
                .build();

        showcase.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcase.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcase.forceTextPosition(3);

        // Set button position.
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // 12 dp converted to pixels with the display density and truncated; for example density
        // 2.75 gives 33 px.
        int margin = Float.valueOf(getResources().getDisplayMetrics().density * 12).intValue();
        lps.setMargins(margin, margin, margin, margin);

        showcase.setButtonPosition(lps);
        showcase.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                // do nothing
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView materialShowcaseView) {
                if (getParentFragment() instanceof HomeFragment) {
                    ((HomeFragment) getParentFragment()).showRouteShowcase();
                }
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView materialShowcaseView) {
                // do nothing
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView materialShowcaseView) {
                // do nothing
            }
        });
        showcase.show();

        // Written right after showing, so shouldShowShowcase returns false from now on whether or
        // not the user finishes the overlay.
        PrefUtil.putBoolean(context, "pref_stop_collection_showcase", true);
        Analytics2.logAction(context, "stop", "show showcase");
    }

    /**
     * Passed to the ad loader as the click handler: a click requests a fresh ad and logs this
     * page's position.
     */
    private void onAdClick(View view) {
        loadAd();

        Analytics2.logEvent(context, "stop", "native ad click", Integer.toString(position));
    }

    private void loadAd() {
        // The A/B group picks which of two ad unit ids is requested and, in
        // updateNativeAdPosition, how the ad row is placed.
        boolean isBannerGroup = AbTestHelper.isInGroup(context, "android_home_ad_abtest_group");

        NativeAdHelper.loadNativeAd(context, isBannerGroup ? "ca-app-pub-0000000000000000/0000000000" : "ca-app-pub-0000000000000000/1111111111", this::onAdClick, new NativeAdCallback() {
            @Override
            public void onAdFailed(AdLoadError result) {
                // Callbacks that arrive after the fragment is detached are ignored.
                if (!isAdded()) {
                    return;
                }

                nativeAd = null;
                adResult = result;
                updateNativeAdPosition();

                // An ad at index 0 sits above the first row, so the list scrolls up to reveal it.
                if (nativeAdPosition == 0) {
                    binding.recyclerView.smoothScrollToPosition(0);
                }
            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                if (!isAdded()) {
                    return;
                }

                nativeAd = ad;
                adResult = null;
                updateNativeAdPosition();

                if (nativeAdPosition == 0) {
                    binding.recyclerView.smoothScrollToPosition(0);
                }
            }
        });
    }

    /**
     * Computes the adapter index of the ad row and redraws. When shouldShowAd is false it returns
     * before redrawing and keeps the old index.
     */
    private void updateNativeAdPosition() {
        if (!NativeAdHelper.shouldShowAd(context, nativeAd, adResult)) {
            return;
        }

        boolean isBannerGroup = AbTestHelper.isInGroup(context, "android_home_ad_abtest_group");
        int total = displayStops.size() + bikes.size();

        if (isBannerGroup) {
            // Banner group: with no rows the ad is the only item, at index 0.
            if (total == 0) {
                nativeAdPosition = 0;
            } else {
                if (layoutManager != null) {
                    int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    // NO_POSITION means no row is laid out yet: up to 5 rows put the ad after the
                    // last one, more put it after the first. Example: 3 rows give 3, 8 rows give
                    // 1.
                    if (lastCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) {
                        if (total <= 5) {
                            nativeAdPosition = total;
                        } else {
                            nativeAdPosition = 1;
                        }
                    } else {
                        boolean isExpanded = false;

                        // When the last data row is fully visible the value is pushed past the end
                        // and then capped at total, so the ad lands just before the last row.
                        // Example with 3 rows: 2 + 2 = 4, capped to 3, minus 1 gives 2.
                        if (lastCompletelyVisibleItemPosition == total - 1) {
                            lastCompletelyVisibleItemPosition += 2;
                        } else if (getParentFragment() instanceof HomeFragment) {
                            // Otherwise the ad goes two rows above the last fully visible one when
                            // the app bar is expanded or no listener exists, one row above when
                            // collapsed; outside HomeFragment it counts as expanded. Example: last
                            // fully visible 6 of 10 rows gives 4 expanded, 5 collapsed, before the
                            // final cap.
                            AppBarStateListener listener = ((HomeFragment) getParentFragment()).appBarListener;
                            isExpanded = listener == null || listener.getState() == AppBarStateListener.State.EXPANDED;
                        } else {
                            isExpanded = true;
                        }

                        nativeAdPosition = Math.min(lastCompletelyVisibleItemPosition, total) - (isExpanded ? 2 : 1);
                    }
                }
            }
        } else {
            // Other group: up to 4 rows put the ad after the last row, more put it after the
            // first.
            if (total <= 4) {
                nativeAdPosition = total;
            } else {
                nativeAdPosition = 1; // between first two rows
            }
        }

        // Double check.
        if (nativeAdPosition > total) {
            nativeAdPosition = total;
        } else if (nativeAdPosition < 0) {
            nativeAdPosition = 1;
        }

        nativeAdPosition = Math.min(nativeAdPosition, 4);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests an ad only for the page HomeFragment currently shows and only when it has rows;
     * adRequested is set even if the load later fails.
     */
    private void loadAdIfNeeded() {
        if (!isCollectionVisible()) {
            return;
        }

        if (displayStops.size() + bikes.size() > 0) {
            adRequested = true;
            loadAd();
        }
    }

    /**
     * Outside HomeFragment no page counts as current, which also stops fetches and lets the tick
     * zero the counters.
     */
    private boolean isCollectionVisible() {
        if (getParentFragment() instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) getParentFragment();

            return homeFragment.isCurrentCollection(collectionId);
        }

        return false;
    }

    /**
     * Starts TimelineService with fixed route extras and forceShowcase set; the service decides
     * what is shown.
     */
    private void onTeachingClick(View view) {
        Analytics2.logEvent(context, "button", "click", "save collection teaching");

        Analytics.logEvent("Home", "Clicked", "Button", "Tutorial", null);

        Intent intent = new Intent(context, TimelineService.class);
        intent.putExtra("routeID", "11812");
        intent.putExtra("area", "1");
        intent.putExtra("goBack", "0");
        intent.putExtra("forceShowcase", true);
        intent.putExtra("isScienceBusRoute", false);

        context.startService(intent);
    }

    /**
     * Guests are offered sign-up, skipping, or downloading anyway; a logged-in user goes straight
     * to the install dialog.
     */
    private void showInstallOrSignUp() {
        if (!AppUtils.isLoggedIn(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getAlertDialogStyle());

            builder.setTitle(R.string.install_stop_title)
                    .setMessage(R.string.install_stop_not_member_content)
                    .setPositiveButton(R.string.login_sign_up, this::onSignUpClick)
                    .setNegativeButton(R.string.skip, this::onSkipSignUpClick)
                    .setNeutralButton(R.string.still_download, this::onStillDownloadClick)
                    .setCancelable(false)
                    .show();
        } else {
            showInstallDialog();
        }
    }

    private void showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getAlertDialogStyle());

        builder.setTitle(R.string.install_stop_title)
                .setMessage(R.string.install_stop_content)
                .setPositiveButton(R.string.download_now, this::onDownloadConfirm)
                .setNegativeButton(R.string.skip, this::onCancelDownload)
                .setCancelable(false)
                .show();
    }

    private void onSignUpClick(DialogInterface dialog, int which) {
        Analytics2.logEvent(context, "member", "sign up from collection", "true");

        Intent signUpIntent = new Intent(context, SignUpActivity.class);
        startActivity(signUpIntent);
    }

    private void onSkipSignUpClick(DialogInterface dialog, int which) {
        Analytics2.logEvent(context, "member", "sign up from collection", "false");
    }

    private void onStillDownloadClick(DialogInterface dialog, int which) {
        showInstallDialog();
    }

    private void onCancelDownload(DialogInterface dialog, int which) {
        Analytics2.logAction(context, "database", "cancel install stop");
    }

    private void onDownloadConfirm(DialogInterface dialog, int which) {
        Analytics2.logAction(context, "database", "install stop");

        // The download URL comes from a preference; a missing or empty value shows an error toast
        // and starts nothing.
        String storageUrl = PrefUtil.getString(context, "android_db_with_stop_location_v2", null);
        if (TextUtils.isEmpty(storageUrl)) {
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress dialog runs from 0 to 100 and cannot be cancelled; DbInitTask reports
        // through onProgress and closes it in onResult.
        installDialog = new ProgressDialog(context);
        installDialog.setMessage(getString(R.string.install_stop_progress_title));
        installDialog.setIndeterminate(false);
        installDialog.setMax(100);
        installDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        installDialog.setCancelable(false);
        installDialog.show();

        DbInitTask task = new DbInitTask(context, storageUrl, this);
        task.execute();
    }

    /**
     * type 0 reloads only stops, 1 only bikes, any other value both. The tick stops first;
     * updateViewVisibility restarts it once both flags are true again.
     */
    public void reloadCollection(int type) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        stopsLoaded = false;
        bikesLoaded = false;

        // Pre-marking the side that is not reloaded lets applyStops or applyBikes alone complete
        // the pair.
        if (type == 0) {
            bikesLoaded = true;
        } else if (type == 1) {
            stopsLoaded = true;
        }

        if (!stopsLoaded) {
            LitePal.where("collectionId = ?", collectionId).findAsync(BusStopCollectionModel.class).listen(result -> applyStops(result));
        }

        if (!bikesLoaded) {
            LitePal.where("collectionId = ?", collectionId).findAsync(BikeCollectionModel.class).listen(result -> applyBikes(result));
        }
    }

    /**
     * Initial load: fresh empty lists, both flags reset, and two async queries whose callbacks
     * append to those lists.
     */
    public void loadCollections() {
        binding.loadingBar.setVisibility(View.VISIBLE);
        refreshFrequency = PrefUtil.getInt(context, "pref_freq", 15); // refresh frequency is changeable.

        stops = new ArrayList<>();
        displayStops = new ArrayList<>();
        bikes = new ArrayList<>();
        stopsLoaded = false;
        bikesLoaded = false;

        LitePal.where("collectionId = ?", collectionId).findAsync(BusStopCollectionModel.class).listen(result -> appendStops(result));
        LitePal.where("collectionId = ?", collectionId).findAsync(BikeCollectionModel.class).listen(result -> appendBikes(result));
    }

    /**
     * Replaces the contents of both stop lists with the query result and redraws at once, unlike
     * appendStops. A null result leaves the lists as they are but still marks stops as loaded.
     */
    private void applyStops(List<BusStopCollectionModel> result) {
        if (result != null) {
            if (stops == null) {
                stops = new ArrayList<>();
            } else {
                stops.clear();
            }

            if (displayStops == null) {
                displayStops = new ArrayList<>();
            } else {
                displayStops.clear();
            }

            stops.addAll(result);
            displayStops.addAll(result);

            // Each row starts with the placeholder dash, the same one bike rows show for unknown
            // status, and a zero counter, so binding fetches its time.
            for (BusStopCollectionModel stop : displayStops) {
                stop.updateSec = 0;
                stop.time = "\uFF0D";
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        stopsLoaded = true;

        if (bikesLoaded) {
            updateViewVisibility();
        }
    }

    /**
     * Same as applyStops for bikes: clears, refills, resets live values and redraws.
     */
    private void applyBikes(List<BikeCollectionModel> result) {
        if (result != null) {
            if (bikes == null) {
                bikes = new ArrayList<>();
            } else {
                bikes.clear();
            }

            bikes.addAll(result);

            // Reset values are active with 0 bikes and 0 spaces, which onBindViewHolder treats as
            // status -1, so the row shows the dash until the first fetch.
            for (BikeCollectionModel bike : bikes) {
                bike.setActive(true);
                bike.setAvailableBikes(0);
                bike.setEmptySpaces(0);
                bike.setUpdateSec(0);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        bikesLoaded = true;

        if (stopsLoaded) {
            updateViewVisibility();
        }
    }

    /**
     * Appends rather than replaces, relying on loadCollections having just created empty lists; it
     * does not redraw, since updateViewVisibility does so once both loads are done.
     */
    private void appendStops(List<BusStopCollectionModel> result) {
        if (result != null) {
            displayStops.addAll(result);
            stops.addAll(result);

            for (BusStopCollectionModel stop : displayStops) {
                stop.updateSec = 0;
                stop.time = "\uFF0D";
            }
        }

        // Whichever of the two loads finishes last shows the page.
        stopsLoaded = true;

        if (bikesLoaded) {
            updateViewVisibility();
        }
    }

    private void appendBikes(List<BikeCollectionModel> result) {
        if (result != null) {
            bikes.addAll(result);

            for (BikeCollectionModel bike : bikes) {
                bike.setActive(true);
                bike.setAvailableBikes(0);
                bike.setEmptySpaces(0);
                bike.setUpdateSec(0);
            }
        }

        bikesLoaded = true;

        if (stopsLoaded) {
            updateViewVisibility();
        }
    }

    /**
     * Runs once both loads have finished: shows the list or the empty state, redraws, places the
     * ad, then either shows the first-run showcase or requests an ad, and starts the countdown.
     */
    private void updateViewVisibility() {
        binding.loadingBar.setVisibility(View.GONE);

        if (displayStops.size() + bikes.size() > 0) {
            binding.emptyLayout.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
        } else {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateNativeAdPosition();

        // The showcase takes the place of the ad request; tickUpdateSeconds requests the ad later
        // while adRequested is still false.
        if (!shouldShowShowcase()) {
            loadAdIfNeeded();
        } else {
            // Show StopRoutesActivity guide.
            showShowcase();
        }

        // Start update countdown.
        if (handler != null && updateRunnable != null) {
            // Pending ticks are removed before posting so only one chain of ticks runs.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(updateRunnable, 1000);
        }
    }

    /**
     * Runs once a second and re-posts itself at the end until onPause or reloadCollection removes
     * it. On the current page each counter above 0 drops by one unless a fetch is running, and the
     * redraw binds rows at 0, which starts their fetches. Example: with refreshFrequency 15 a row
     * fetches again about 15 ticks after its last result. On other pages counters are zeroed, so
     * rows fetch once the page becomes current.
     */
    private void tickUpdateSeconds() {
        // Once detached the chain ends here, because no re-post is made.
        if (!isAdded()) {
            return;
        }

        boolean isVisibleCollection = isCollectionVisible();

        for (BusStopCollectionModel stop : displayStops) {
            if (!isVisibleCollection) {
                stop.updateSec = 0;
            } else {
                if (stop.updateSec > 0) {
                    if (!stop.updating) {
                        stop.updateSec--;
                    }
                }
            }
        }

        for (BikeCollectionModel bike : bikes) {
            if (!isVisibleCollection) {
                bike.setUpdateSec(0);
            } else {
                if (bike.getUpdateSec() > 0) {
                    if (!bike.isUpdating()) {
                        bike.setUpdateSec(bike.getUpdateSec() - 1);
                    }
                }
            }
        }

        // Only the current page redraws; this also requests the ad when none was requested yet,
        // for example after the showcase.
        if (isVisibleCollection && adapter != null) {
            adapter.notifyDataSetChanged();

            if (!adRequested) {
                loadAdIfNeeded();
            }
        }

        handler.postDelayed(updateRunnable, 1000);
    }

    /**
     * Fetches the arrival time of one stop. updating blocks both the countdown and further fetches
     * from onBindViewHolder until a callback clears it; success and failure both restart the
     * counter at refreshFrequency.
     */
    private void refreshStop(BusStopCollectionModel stop) {
        // A page that is not current does not fetch; its counter stays 0, so the first bind after
        // the page becomes current starts the fetch.
        if (!isCollectionVisible()) {
            return;
        }

        stop.updating = true;

        BusStopCallback callback = new BusStopCallback() {
            private void refreshStopView() {
                if (!isAdded() || adapter == null) {
                    return;
                }

                adapter.notifyDataSetChanged();
            }

            private void refreshStopViewAlt() {
                if (!isAdded() || adapter == null) {
                    return;
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                super.onFailure();

                stop.updateSec = refreshFrequency;
                stop.updating = false;

                // Check Fragment Attached.
                if (!isAdded()) {
                    return;
                }

                // The redraw is posted to the main looper, where the adapter must be notified.
                new Handler(Looper.getMainLooper()).post(this::refreshStopView);
            }

            @Override
            public void onSuccess(BusStopCollectionModel result) {
                super.onSuccess(result);

                stop.time = result.time;
                stop.updateSec = refreshFrequency;
                stop.updating = false;

                // Check Fragment Attached.
                if (!isAdded()) {
                    return;
                }

                // Under auto sort the list is re-sorted by time before the redraw, so a new time
                // can move the row.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (autoSort) {
                        sortByTime();
                    }
                    refreshStopViewAlt();
                });
            }
        };

        // Stops that are not science-park routes and lie in a Taiwan bus area use
        // RouteShapeLoader; all others use TrainApi. area is parsed as an integer, so it must hold
        // digits. The V2 flag is sent only when the area is a V2 area and the stop is marked V2.
        if (!(stop.isScienceParkBusRoute || !AreaUtil.isTaiwanBusArea(Integer.parseInt(stop.area)))) {
            RouteShapeLoader.fetchArrivalTime(context, stop.area, stop.routeID, stop.stopID, stop.stopName, stop.goBack, AreaUtil.isV2Area(stop.area) && stop.isV2, stop.isScienceParkBusRoute, callback);
        } else {
            TrainApi.fetchStopEta(context, stop.area, stop.routeID, stop.stopID, stop.goBack, AreaUtil.isV2Area(stop.area) && stop.isV2, stop.isScienceParkBusRoute, callback);
        }
    }

    /**
     * Fetches live counts for one bike station under the same updating and counter rules as
     * refreshStop; success also copies the station's active and V2 flags.
     */
    private void refreshBike(BikeCollectionModel bike) {
        if (!isCollectionVisible()) {
            return;
        }

        bike.setUpdating(true);

        BikeStationListener listener = new BikeStationListener() {
            private void refreshBikeView() {
                if (!isAdded() || adapter == null) {
                    return;
                }

                adapter.notifyDataSetChanged();
            }

            private void refreshBikeViewAlt() {
                if (!isAdded() || adapter == null) {
                    return;
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                super.onFailure();

                bike.setUpdateSec(refreshFrequency);
                bike.setUpdating(false);

                // Check Fragment Attached.
                if (!isAdded()) {
                    return;
                }

                new Handler(Looper.getMainLooper()).post(this::refreshBikeView);
            }

            @Override
            public void onSuccess(BikeModel model) {
                super.onSuccess(model);

                bike.setActive(model.isActive());
                bike.setAvailableBikes(model.getAvailableBikes());
                bike.setEmptySpaces(model.getEmptySpaces());
                bike.setUpdateSec(refreshFrequency);
                bike.setUpdating(false);

                // V2 flag might be changed.
                bike.setV2(model.isV2());

                // Check Fragment Attached.
                if (!isAdded()) {
                    return;
                }

                new Handler(Looper.getMainLooper()).post(this::refreshBikeViewAlt);
            }
        };

        TrainApi.fetchBikeStation(context, bike.getArea(), bike.getStationId(), listener);
    }

    /**
     * Builds the long-click bottom sheet for a stop or a bike and routes every option to
     * onOptionClick with the same object.
     */
    private void showSortOrRemoveOption(Object object) {
        View v = View.inflate(context, R.layout.bottom_sheet_stop_collection, null);

        TextView stopName = v.findViewById(R.id.textView_stop);
        View optionSort = v.findViewById(R.id.view_sort);
        View optionRemove = v.findViewById(R.id.view_remove);
        View optionMove = v.findViewById(R.id.view_move);
        View optionCopy = v.findViewById(R.id.view_copy);
        View optionAllRoutes = v.findViewById(R.id.view_all_routes);
        TextView optionNotification = v.findViewById(R.id.view_notification);

        // Move and copy are hidden only when exactly one collection exists, since there is no
        // other target.
        boolean needMove = LitePal.count(BusCollectionModel.class) != 1;

        optionMove.setVisibility(needMove ? View.VISIBLE : View.GONE);
        optionCopy.setVisibility(optionMove.getVisibility());

        if (object instanceof BusStopCollectionModel) {
            stopName.setText((!LocaleUtils.isChinese() && !TextUtils.isEmpty(((BusStopCollectionModel) object).stopNameEn)) ? ((BusStopCollectionModel) object).stopNameEn : ((BusStopCollectionModel) object).stopName);

            optionAllRoutes.setVisibility(View.VISIBLE);

            BusStopCollectionModel stop = (BusStopCollectionModel) object;
            String area = stop.area;
            // Notifications are offered for stops that are not science-park routes and are not
            // unmarked stops in a V2 area.
            boolean support = !(stop.isScienceParkBusRoute || (AreaUtil.isV2Area(area) && !stop.isV2));

            if (support) {
                optionNotification.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getTintedDrawable(context, R.drawable.ic_notifications_white_24dp, theme.getGradientColor0()), null, null, null);
            }

            optionNotification.setVisibility(support ? View.VISIBLE : View.GONE);
        } else {
            stopName.setText((!LocaleUtils.isChinese() && !TextUtils.isEmpty(((BikeCollectionModel) object).getNameEn())) ? ((BikeCollectionModel) object).getNameEn() : ((BikeCollectionModel) object).getNameZh());

            optionAllRoutes.setVisibility(View.GONE);
            optionNotification.setVisibility(View.GONE);
        }

        View.OnClickListener listener = v1 -> onOptionClick(object, v1);

        optionSort.setOnClickListener(listener);
        optionRemove.setOnClickListener(listener);
        optionMove.setOnClickListener(listener);
        optionCopy.setOnClickListener(listener);
        optionAllRoutes.setOnClickListener(listener);
        optionNotification.setOnClickListener(listener);

        bottomSheet = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);
        bottomSheet.setContentView(v);

        if (!bottomSheet.isShowing()) {
            bottomSheet.show();
        }
    }

    /**
     * Smooth scrolling is used only on the current page; otherwise, or when smooth is false, the
     * list jumps.
     */
    public void scrollToTop(boolean smooth) {
        if (binding == null) {
            return;
        }

        if (smooth && isCollectionVisible()) {
            binding.recyclerView.smoothScrollToPosition(0);
        } else {
            binding.recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Click on the fallback ad row: opens the purchase page when the result has no intent,
     * otherwise starts its intent, then clears adResult and redraws so the adapter recomputes
     * whether an ad row remains.
     */
    private void onAdClicked(View view) {
        if (adResult == null) {
            return;
        }

        Analytics2.logEvent(context, "adblock", "click", "fake ad");

        if (adResult.getIntent() == null) {
            NativeAdHelper.openPurchasePage(activity);
        } else {
            startActivity(adResult.getIntent());
        }

        adResult = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * Resolves the route asynchronously and opens its timeline at this stop's direction and id; a
     * null route shows the not-found dialog, and a detached fragment does nothing.
     */
    private void openNextBus(BusStopCollectionModel stop) {
        RouteRepository.queryRoute(stop.routeID, stop.area, true, stop.isScienceParkBusRoute, new RouteCallback() {
            @Override
            public void onRouteLoaded(BusRouteModel route) {
                if (!isAdded()) {
                    return;
                }

                if (route == null) {
                    AppUtils.showRouteNotFoundDialog(getActivity());
                    return;
                }

                TimelineActivity.launch(context, route, stop.goBack, stop.stopID, 0.0, 0.0, 0.0, 0.0, false);
            }
        });
    }

    private void openAllRoutes(BusStopCollectionModel model, BusStopModel foundStop) {
        Intent intent = new Intent(context, StopRoutesActivity.class);

        // English name only when the locale is not Chinese and an English name exists; the query
        // always uses the original stopName.
        String subtitle = !LocaleUtils.isChinese() && !TextUtils.isEmpty(model.stopNameEn) ? model.stopNameEn : model.stopName;

        intent.putExtra("subtitle", subtitle);
        intent.putExtra("query", model.stopName);
        intent.putExtra("area", Integer.parseInt(model.area));

        // Coordinates are added only when the stop was found and both values are nonzero.
        if (foundStop != null && foundStop.getZLATITUDE() != 0 && foundStop.getZLONGITUDE() != 0) {
            intent.putExtra("lat", (double) foundStop.getZLATITUDE());
            intent.putExtra("lng", (double) foundStop.getZLONGITUDE());
        }

        startActivity(intent);
    }

    /**
     * Deletes a single stop or bike, like removeSelected does for many, and passes the removed
     * model with its display name to the parent's snackbar.
     */
    private void removeItem(Object object) {
        List<Object> needCopy = new ArrayList<>();
        boolean hadBus = false, hadBike = false;

        String nameToRemove;

        if (object instanceof BusStopCollectionModel) {
            Analytics2.logEvent(context, "stop collection", "long click", "stop remove");

            BusStopCollectionModel model = (BusStopCollectionModel) object;
            stops.remove(object);
            displayStops.remove(object);

            // Counted before the delete below: 1 or fewer rows means this is the last saved copy
            // across all collections, so the bus widget must update.
            if (LitePal.where(
                    "routeID = ? and stopID = ? and goBack = ? and area = ? and isScienceParkBusRoute = ?",
                    model.routeID, model.stopID, Integer.toString(model.goBack), model.area,
                    model.isScienceParkBusRoute ? "1" : "0").count(BusStopCollectionModel.class) <= 1) {
                hadBus = true;
            }

            needCopy.add(model);
            nameToRemove = !LocaleUtils.isChinese() && !TextUtils.isEmpty(model.stopNameEn) ? model.stopNameEn : model.stopName;
        } else {
            Analytics2.logEvent(context, "stop collection", "long click", "bike remove");

            BikeCollectionModel model = (BikeCollectionModel) object;
            bikes.remove(object);

            if (LitePal.where(
                    "stationId = ? and area = ?",
                    model.getStationId(), Integer.toString(model.getArea())).count(BikeCollectionModel.class) <= 1) {
                hadBike = true;
            }

            needCopy.add(model);
            nameToRemove = !LocaleUtils.isChinese() && !TextUtils.isEmpty(model.getNameEn()) ? model.getNameEn() : model.getNameZh();
        }

        for (Object obj : needCopy) {
            if (obj instanceof BusStopCollectionModel) {
                ((BusStopCollectionModel) obj).delete();
            } else {
                ((BikeCollectionModel) obj).delete();
            }
        }

        if (hadBus) {
            Intent intent = new Intent(context, BusWidgetProvider.class);
            intent.setAction("eldevik.busplus.bus.APPWIDGET_UPDATE_ACTION");
            intent.putExtra("updateData", false);
            context.sendBroadcast(intent);
        }

        if (hadBike) {
            Intent intent = new Intent(context, BikeWidgetProvider.class);
            intent.setAction("eldevik.busplus.bike.APPWIDGET_UPDATE_ACTION");
            intent.putExtra("updateData", false);
            context.sendBroadcast(intent);
        }

        updateNativeAdPosition();

        if (displayStops.size() + bikes.size() == 0) {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
        }

        if (isAdded() && adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (getParentFragment() instanceof HomeFragment) {
            ((HomeFragment) getParentFragment()).showRemoveStopSnackbar(needCopy, nameToRemove);
        }
    }

    /**
     * Offers every other collection in a single-choice list with the first one preselected;
     * needRemove true moves the item, false copies it.
     */
    private void showMoveCopyDialog(Object object, boolean needRemove) {
        List<BusCollectionModel> collections = LitePal.where("CollectionId != ?", collectionId).find(BusCollectionModel.class);
        List<CharSequence> list = new ArrayList<>();

        for (BusCollectionModel model : collections) {
            list.add(model.Name);
        }

        CharSequence[] items = list.toArray(new CharSequence[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getAlertDialogStyle());

        builder.setTitle(needRemove ? R.string.move_stop_title : R.string.copy_stop_title)
                .setSingleChoiceItems(items, 0, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> moveOrCopyTo(collections, object, needRemove, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The checked row of the dialog's list indexes collections, which has the same order as the
     * names shown.
     */
    private void moveOrCopyTo(List<BusCollectionModel> collections, Object object, boolean move, DialogInterface dialog, int which) {
        int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

        String targetCollectionId = collections.get(selected).CollectionId;
        String targetName = collections.get(selected).Name;

        if (object instanceof BusStopCollectionModel) {
            Analytics2.logEvent(context, "stop collection", "long click", "stop " + (move ? "move" : "copy"));

            BusStopCollectionModel old = (BusStopCollectionModel) object;
            // The target is searched for the same stop, route, direction, area and science-park
            // flag; a match shows a toast and nothing changes.
            BusStopCollectionModel duplicateStop = LitePal.where("collectionId = ? and stopID = ? and routeID = ? and goBack = ? and area = ? and isScienceParkBusRoute = ?",
                    targetCollectionId, old.stopID, old.routeID, Integer.toString(old.goBack), old.area, old.isScienceParkBusRoute ? "1" : "0")
                    .findFirst(BusStopCollectionModel.class);

            if (duplicateStop != null) {
                Toast.makeText(context, getString(R.string.stop_duplicate, targetName), Toast.LENGTH_SHORT).show();
                return;
            }

            // The copy is a new unsaved model filled from the old one; for a move the old row is
            // deleted and dropped from both lists before the copy is saved.
            BusStopCollectionModel newStop = new BusStopCollectionModel();
            newStop.clone(old);
            newStop.collectionId = targetCollectionId;

            if (move) {
                old.delete();
                stops.remove(old);
                displayStops.remove(old);
            }

            newStop.save();
        } else {
            Analytics2.logEvent(context, "stop collection", "long click", "bike " + (move ? "move" : "copy"));

            BikeCollectionModel old = (BikeCollectionModel) object;
            BikeCollectionModel hasBike = LitePal.where("collectionId = ? and stationId = ? and area = ?",
                    targetCollectionId, old.getStationId(), Integer.toString(old.getArea()))
                    .findFirst(BikeCollectionModel.class);

            if (hasBike != null) {
                Toast.makeText(context, getString(R.string.bike_duplicate, targetName), Toast.LENGTH_SHORT).show();
                return;
            }

            BikeCollectionModel newBike = new BikeCollectionModel();
            newBike.clone(old);
            newBike.setCollectionId(targetCollectionId);

            if (move) {
                old.delete();
                bikes.remove(old);
            }

            newBike.save();
        }

        // Runs after the save so the backup includes the change; the page then updates its empty
        // state and rows.
        CollectionSyncHelper.autoBackup(context);

        if (displayStops.size() + bikes.size() > 0) {
            binding.emptyLayout.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
        } else {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Only under HomeFragment is the success toast shown and the parent asked to switch to the
        // target collection.
        if (getParentFragment() instanceof HomeFragment) {
            Toast.makeText(context, getString(move ? R.string.move_stop_success : R.string.copy_stop_success, targetName), Toast.LENGTH_SHORT).show();
            ((HomeFragment) getParentFragment()).collapseCollectionFragment(targetCollectionId);
        }
    }

    /**
     * The updating flag is cleared and the progress dialog dismissed even when detached, so
     * neither is left behind.
     */
    @Override
    public void onResult(boolean status) {
        PrefUtil.putBoolean(context, "pref_is_updating_db", false);
        AppUtils.dismissSafely(installDialog);

        if (!isAdded()) {
            return;
        }

        if (status) {
            // Server versions fall back to the current local ones, so a missing server value
            // leaves the local version unchanged. Example: local 5 and no server value writes 5
            // back.
            int serverDatabaseVersion = PrefUtil.getInt(context, "pref_server_db_version", PrefUtil.getInt(context, "pref_db_version", 0));
            // sync pref version to server pref version.
            int serverDatabaseWithStopVersion = PrefUtil.getInt(context, "android_db_with_stop_version_v2", PrefUtil.getInt(context, "pref_db_with_stop_version", 0));

            Analytics2.logAction(context, "database", "install stop success by server");

            PrefUtil.putInt(context, "pref_db_version", serverDatabaseVersion);
            PrefUtil.putInt(context, "pref_db_with_stop_version", serverDatabaseWithStopVersion);

            AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getAlertDialogStyle());

            builder.setTitle(R.string.install_stop_title)
                    .setMessage(R.string.install_stop_success)
                    .setPositiveButton(R.string.ok, null)
                    .show();

            return;
        }

        Analytics2.logEvent(context, "database", "install stop fail by server", AppUtils.getDeviceName());

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getAlertDialogStyle());

        builder.setTitle(R.string.install_stop_title)
                .setMessage(R.string.install_stop_failed)
                .setPositiveButton(R.string.got_it, null)
                .setCancelable(false)
                .show();
    }

    @Override
    public void onProgress(int progress) {
        if (installDialog != null) {
            installDialog.setProgress(progress);
        }
    }

    /**
     * Main list adapter. Positions run through displayStops then bikes, with one ad row inserted
     * at nativeAdPosition when shouldShowAd allows, and positions after the ad shifted down by
     * one. Example: 2 stops, 1 bike and the ad at 1 give stop 0, ad, stop 1, bike 0, for a count
     * of 4.
     */
    private class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final int typeStop = 1, typeBike = 2, typeAd = 3;

        public CollectionAdapter() {
            super();

            // Stable ids let RecyclerView keep row views matched to their items across
            // notifyDataSetChanged.
            setHasStableIds(true);
        }

        @Override
        public int getItemViewType(int position) {
            boolean hasAd = NativeAdHelper.shouldShowAd(context, nativeAd, adResult);
            // adjustedPosition removes the ad's slot; an adjusted index at or past
            // displayStops.size() is a bike row.
            int adjustedPosition = (hasAd && position == nativeAdPosition) ? position : (hasAd && position >= nativeAdPosition) ? position - 1 : position;

            if (hasAd && position == nativeAdPosition) {
                return typeAd;
            } else if (adjustedPosition >= displayStops.size()) {
                return typeBike;
            }

            return typeStop;
        }

        @Override
        public int getItemCount() {
            int count = displayStops.size() + bikes.size();
            boolean hasAd = NativeAdHelper.shouldShowAd(context, nativeAd, adResult);

            if (hasAd) {
                count += 1;
            }

            return count;
        }

        @Override
        public long getItemId(int position) {
            boolean hasAd = NativeAdHelper.shouldShowAd(context, nativeAd, adResult);
            int adjustedPosition = (hasAd && position == nativeAdPosition) ? position : (hasAd && position >= nativeAdPosition) ? position - 1 : position;

            long id;

            if (hasAd && position == nativeAdPosition) {
                return 9487;
            } else if (adjustedPosition >= displayStops.size()) {
                // Bike id: station hash times 100 plus area. Stop id: route hash times 10^12, plus
                // stop hash times 10^4, plus area times 100, plus 10 for science park, plus
                // goBack. StopSortAdapter builds the same ids, and the stop formula parses area as
                // an integer.
                BikeCollectionModel model = bikes.get(position - displayStops.size() - ((hasAd && position >= nativeAdPosition) ? 1 : 0));
                id = ColorHelper.hashToLong(model.getStationId()) * 100L + model.getArea();
            } else {
                BusStopCollectionModel model = displayStops.get(position - ((hasAd && position >= nativeAdPosition) ? 1 : 0));
                id = ColorHelper.hashToLong(model.routeID) * 1000000000000L + ColorHelper.hashToLong(model.stopID) * 10000L + Integer.parseInt(model.area) * 100L + (model.isScienceParkBusRoute ? 10 : 0) + model.goBack;
            }

            return id;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == typeStop) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_collection, parent, false);

                return new StopViewHolder(v);
            } else if (viewType == typeBike) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bike_collection, parent, false);

                return new BikeViewHolder(v);
            } else {
                // make parent remain unchanged (false)
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_ad, parent, false);

                return new AdViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The type is computed before the attachment check; a detached fragment logs the event
            // and leaves the holder unbound.
            int viewType = getItemViewType(position);

            if (!isAdded()) {
                Analytics2.logAction(context, "bug", "stop collection not attached to Activity.");
                return;
            }

            if (viewType == typeStop) {
                StopViewHolder viewHolder = (StopViewHolder) holder;
                viewHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                viewHolder.binding.routeNameView.setTextColor(theme.getWindowBackground());
                viewHolder.binding.destinationView.setTextColor(theme.getDividerOverlay());
                viewHolder.binding.stopNameView.setTextColor(theme.getWindowBackground());
                viewHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());

                boolean hasAd = NativeAdHelper.shouldShowAd(context, nativeAd, adResult);
                // The ad slot is subtracted only for positions after it.
                BusStopCollectionModel model = displayStops.get(position - ((hasAd && position >= nativeAdPosition) ? 1 : 0));

                String routeName = (!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.routeNameEn)) ? model.routeNameEn : model.routeName;
                String destination = getString(R.string.destination, (!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.destinationEn)) ? model.destinationEn : model.destination);
                String stopName = (!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.stopNameEn)) ? model.stopNameEn : model.stopName;

                // Splits a budget of maxEms * 2 characters between route name and destination when
                // together they exceed it. Example with maxEms 8: route length 3 and destination
                // 20 give the route full width and cap the destination at 13; route 20 with
                // destination 5 caps the route at 11; both long cap each at 8. When they fit, the
                // route takes the spare width.
                if (maxEms > 0 && routeName.length() + destination.length() > maxEms * 2) {
                    if (routeName.length() < maxEms && maxEms * 2 - routeName.length() > 0) {
                        LinearLayout.LayoutParams routeNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                        viewHolder.binding.routeNameView.setLayoutParams(routeNameParams);
                        viewHolder.binding.routeNameView.setMaxWidth(Integer.MAX_VALUE); // undo related text views after recycle

                        LinearLayout.LayoutParams destinationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        viewHolder.binding.destinationView.setLayoutParams(destinationParams);
                        viewHolder.binding.destinationView.setMaxEms(maxEms * 2 - routeName.length());
                    } else if (destination.length() < maxEms && maxEms * 2 - destination.length() > 0) {
                        LinearLayout.LayoutParams routeNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        viewHolder.binding.routeNameView.setLayoutParams(routeNameParams);
                        viewHolder.binding.routeNameView.setMaxEms(maxEms * 2 - destination.length());

                        LinearLayout.LayoutParams destinationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                        viewHolder.binding.destinationView.setLayoutParams(destinationParams);
                        viewHolder.binding.destinationView.setMaxWidth(Integer.MAX_VALUE); // undo related text views after recycle
                    } else {
                        LinearLayout.LayoutParams routeNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        viewHolder.binding.routeNameView.setLayoutParams(routeNameParams);
                        viewHolder.binding.routeNameView.setMaxEms(maxEms);

                        LinearLayout.LayoutParams destinationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        viewHolder.binding.destinationView.setLayoutParams(destinationParams);
                        viewHolder.binding.destinationView.setMaxEms(maxEms);
                    }
                } else {
                    // TextView keeps one maximum width, set either in ems or in pixels, so
                    // setMaxWidth(Integer.MAX_VALUE) clears a maxEms left by an earlier binding of
                    // the recycled view.
                    LinearLayout.LayoutParams routeNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    viewHolder.binding.routeNameView.setLayoutParams(routeNameParams);
                    viewHolder.binding.routeNameView.setMaxWidth(Integer.MAX_VALUE); // undo related text views after recycle

                    LinearLayout.LayoutParams destinationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                    viewHolder.binding.destinationView.setLayoutParams(destinationParams);
                    viewHolder.binding.destinationView.setMaxWidth(Integer.MAX_VALUE); // undo related text views after recycle
                }

                viewHolder.binding.routeNameView.setText(routeName);
                viewHolder.binding.destinationView.setText(destination);
                viewHolder.binding.stopNameView.setText(stopName);
                // The ring's scale is refreshFrequency and its fill the seconds left, so a fresh
                // result starts full and empties over the countdown.
                viewHolder.binding.timeView.setMaxProgress(refreshFrequency);
                viewHolder.binding.timeView.setProgress(model.updateSec);

                // Scale font size for too many words and ':'
                viewHolder.binding.timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (model.time.length() > 3 && !model.time.contains(":")) ? Math.min(AppUtils.dpToPx(15, context), AppUtils.spToPx(15, context)) : Math.min(AppUtils.dpToPx(17, context), AppUtils.spToPx(17, context)));

                // formatTime returns the text, its color and the ring color in an Object array
                // read by index below. The font size set above uses 15 instead of 17 for texts
                // longer than 3 characters without a colon, each capped at the dp value so a large
                // font scale does not enlarge it.
                Object[] variables = StopSortUtil.formatTime(context, theme, model.time);
                viewHolder.binding.timeView.setText((CharSequence) variables[0]);
                viewHolder.binding.timeView.setTextColor((int) variables[1]);
                viewHolder.binding.timeView.setColors((Integer) variables[2], (Integer) variables[2]);

                // A counter at 0 with no fetch running means the row is due, so binding starts the
                // fetch; refreshStop sets updating, so repeated binds do not start it twice.
                if (model.updateSec == 0 && !model.updating) {
                    refreshStop(model);
                }
            } else if (viewType == typeBike) {
                BikeViewHolder viewHolder = (BikeViewHolder) holder;
                viewHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());

                viewHolder.binding.availableBikesText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getTintedDrawable(context, R.drawable.ic_directions_bike_grey_16dp, theme.getDividerOverlay()), null, null, null);
                viewHolder.binding.availableBikesText.setTextColor(theme.getDividerOverlay());
                viewHolder.binding.emptySpacesText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getTintedDrawable(context, R.drawable.ic_local_parking_grey_16dp, theme.getDividerOverlay()), null, null, null);
                viewHolder.binding.emptySpacesText.setTextColor(theme.getDividerOverlay());

                // Both counts take the smaller of their two current sizes so they match.
                float textSize = Math.min(viewHolder.binding.availableBikesText.getTextSize(), viewHolder.binding.emptySpacesText.getTextSize());

                viewHolder.binding.availableBikesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viewHolder.binding.emptySpacesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                viewHolder.binding.areaText.setTextColor(theme.getDividerOverlay());
                viewHolder.binding.stationNameText.setTextColor(theme.getWindowBackground());
                viewHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());

                boolean hasAd = NativeAdHelper.shouldShowAd(context, nativeAd, adResult);
                // Bike index: position minus all stops, minus one more when the ad comes before.
                // Example: 2 stops with the ad at 1 map position 3 to bike 0.
                BikeCollectionModel model = bikes.get(position - displayStops.size() - ((hasAd && position >= nativeAdPosition) ? 1 : 0));

                // -1: unknown, 1: available, 2: no bikes, 3: no empty spaces, 4: inactive.
                int status;
                int availableBikes = model.getAvailableBikes(), emptySpaces = model.getEmptySpaces();

                viewHolder.binding.areaText.setText(BikeAreaFormatter.format(model.getArea(), model.isV2()));
                viewHolder.binding.stationNameText.setText((!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.getNameEn())) ? model.getNameEn() : model.getNameZh());

                viewHolder.binding.availableBikesText.setText(String.format(Locale.getDefault(), "%d", availableBikes));
                viewHolder.binding.emptySpacesText.setText(String.format(Locale.getDefault(), "%d", emptySpaces));

                // Example: active with 4 bikes and 0 spaces gives 3; active with 0 bikes and 6
                // spaces gives 2; active with both at 0 gives -1 and the dash; inactive gives 4
                // whatever the counts.
                if (model.isActive()) {
                    if (availableBikes > 0) {
                        status = emptySpaces > 0 ? 1 : 3;
                    } else {
                        status = emptySpaces > 0 ? 2 : -1;
                    }
                } else {
                    status = 4;
                }

                viewHolder.binding.statusView.setText(status == -1 ? "\uFF0D" : getString((status == 1) ? R.string.bike_available : (status == 2) ? R.string.bike_none : (status == 3) ? R.string.bike_overflow : R.string.bike_no_service));
                viewHolder.binding.statusView.setTextColor((status == 1) ? theme.getChipText() : (status == 2) ? theme.getAccentRed() : (status == 3) ? theme.getGradientColor0() : theme.getDialogBorder());

                if (status == 2) {
                    viewHolder.binding.statusView.setColors(theme.getAccentRed(), theme.getAccentRed());
                } else if (status == 3) {
                    viewHolder.binding.statusView.setColors(theme.getGradientColor0(), theme.getGradientColor0());
                } else {
                    viewHolder.binding.statusView.setColors(theme.getIconDisabled(), theme.getIconDisabled());
                }

                viewHolder.binding.statusView.setMaxProgress(refreshFrequency);
                viewHolder.binding.statusView.setProgress(model.getUpdateSec());

                if (model.getUpdateSec() == 0 && !model.isUpdating()) {
                    refreshBike(model);
                }
            } else if (viewType == typeAd) {
                AdViewHolder viewHolder = (AdViewHolder) holder;

                // A stored failure result draws the fallback row with a fixed icon and the
                // result's texts; otherwise the native ad is bound. The theme colors below apply
                // to both.
                if (adResult != null) {
                    // fake ad
                    viewHolder.binding.icon.setImageResource(R.drawable.banner_ad_sb);
                    viewHolder.binding.headline.setText(adResult.getTitle());
                    viewHolder.binding.body.setText(adResult.getContent());

                    View.OnClickListener onClickListener = StopCollectionFragment.this::onAdClicked;
                    viewHolder.itemView.setOnClickListener(onClickListener);
                } else {
                    FixedNativeAdView nativeAdView = viewHolder.binding.nativeAdView;
                    RoundFrameLayout mediaContainer = viewHolder.binding.mediaContainer;
                    TextView headline = viewHolder.binding.headline;
                    TextView body = viewHolder.binding.body;
                    ImageView icon = viewHolder.binding.icon;
                    AdChoicesView adChoices = viewHolder.binding.adChoices;

                    NativeAdHelper.bindNativeAd(
                            nativeAd, nativeAdView, mediaContainer, headline, null, body, icon, adChoices);
                }

                viewHolder.itemView.setBackgroundResource(theme.getSelectableBgWhite());
                viewHolder.binding.icon.setBackgroundColor(theme.getPrimaryLight());
                viewHolder.binding.headline.setTextColor(theme.getWindowBackground());
                viewHolder.binding.body.setTextColor(theme.getDividerOverlay());
                viewHolder.binding.body.setCompoundDrawablesWithIntrinsicBounds(null, null, AppUtils.getTintedDrawable(context, R.drawable.ic_keyboard_arrow_right_black_24dp, theme.getDividerOverlay()), null);
                viewHolder.binding.callToAction.setTextColor(theme.getDividerOverlay());
                viewHolder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
            }
        }

        private class StopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            final ItemStopBinding binding;

            StopViewHolder(View view) {
                super(view);

                binding = ItemStopBinding.bind(view);

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // -1 is RecyclerView.NO_POSITION, meaning the row has no adapter position at the
                // moment, so the click is ignored.
                if (getBindingAdapterPosition() == -1) {
                    return;
                }

                // Same position-to-stop mapping as onBindViewHolder, recomputed at click time.
                BusStopCollectionModel model = displayStops.get(getBindingAdapterPosition() - ((NativeAdHelper.shouldShowAd(context, nativeAd, adResult) && getBindingAdapterPosition() >= nativeAdPosition) ? 1 : 0));

                openNextBus(model);

                Analytics2.logEvent(context, "stop", "click", model.stopName);

                Analytics.logEvent("Home", "Clicked", "Cell", "BusStop", null);
            }

            @Override
            public boolean onLongClick(View v) {
                if (getBindingAdapterPosition() == -1) {
                    return false;
                }

                BusStopCollectionModel model = displayStops.get(getBindingAdapterPosition() - ((NativeAdHelper.shouldShowAd(context, nativeAd, adResult) && getBindingAdapterPosition() >= nativeAdPosition) ? 1 : 0));

                Analytics2.logEvent(context, "stop", "long click", model.stopName);

                showSortOrRemoveOption(model);

                return true;
            }
        }

        private class BikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            final ItemBikeCollectionBinding binding;

            BikeViewHolder(View view) {
                super(view);

                binding = ItemBikeCollectionBinding.bind(view);

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (getBindingAdapterPosition() == -1) {
                    return;
                }

                // Opens the station page with its area, id and coordinates.
                BikeCollectionModel model = bikes.get(getBindingAdapterPosition() - displayStops.size() - ((NativeAdHelper.shouldShowAd(context, nativeAd, adResult) && getBindingAdapterPosition() >= nativeAdPosition) ? 1 : 0));

                Intent intent = new Intent(context, BikeActivity.class);
                intent.putExtra("area", model.getArea());
                intent.putExtra("stationId", model.getStationId());
                intent.putExtra("lat", model.getLatitude());
                intent.putExtra("lng", model.getLongitude());

                startActivity(intent);

                Analytics2.logEvent(context, "bike", "click", model.getNameZh());
            }

            @Override
            public boolean onLongClick(View v) {
                if (getBindingAdapterPosition() == -1) {
                    return false;
                }

                BikeCollectionModel model = bikes.get(getBindingAdapterPosition() - displayStops.size() - ((NativeAdHelper.shouldShowAd(context, nativeAd, adResult) && getBindingAdapterPosition() >= nativeAdPosition) ? 1 : 0));

                Analytics2.logEvent(context, "bike", "long click", model.getNameZh());

                showSortOrRemoveOption(model);

                return true;
            }
        }

        private class AdViewHolder extends RecyclerView.ViewHolder {
            final ItemAdBinding binding;

            AdViewHolder(View view) {
                super(view);

                binding = ItemAdBinding.bind(view);
            }
        }
    }

    /**
     * Adapter of the sort dialog over tempStops then tempBikes; StopDragCallback swaps within
     * these lists, so rows always show the working order.
     */
    private class StopSortAdapter extends RecyclerView.Adapter<StopSortAdapter.SortViewHolder> {
        final ItemTouchHelper touchHelper;

        public StopSortAdapter(ItemTouchHelper touchHelper) {
            super();

            this.touchHelper = touchHelper;
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            long id;

            if (position >= tempStops.size()) {
                BikeCollectionModel model = tempBikes.get(position - tempStops.size());
                id = ColorHelper.hashToLong(model.getStationId()) * 100L + model.getArea();
            } else {
                BusStopCollectionModel model = tempStops.get(position);
                id = ColorHelper.hashToLong(model.routeID) * 1000000000000L + ColorHelper.hashToLong(model.stopID) * 10000L + Integer.parseInt(model.area) * 100L + (model.isScienceParkBusRoute ? 10 : 0) + model.goBack;
            }

            return id;
        }

        @NonNull
        @Override
        public StopSortAdapter.SortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // make parent remain unchanged (false)
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bus_collection, parent, false);
            return new StopSortAdapter.SortViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull StopSortAdapter.SortViewHolder holder, int position) {
            if (position >= tempStops.size()) {
                BikeCollectionModel model = tempBikes.get(position - tempStops.size());
                // The accent span covers as many leading characters as the formatted area label
                // has.
                Spannable name = new SpannableString(context.getString(R.string.desc_bike, BikeAreaFormatter.format(model.getArea(), model.isV2()), model.getNameZh()));
                name.setSpan(new ForegroundColorSpan(ThemeHelper.getThemeStyle(context).getGradientColor0()), 0, BikeAreaFormatter.format(model.getArea(), model.isV2()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.binding.text.setText(name);
            } else {
                BusStopCollectionModel model = tempStops.get(position);

                String routeName = (!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.routeNameEn)) ? model.routeNameEn : model.routeName;
                String destination = (!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.destinationEn)) ? model.destinationEn : model.destination;
                String stopName = (!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.stopNameEn)) ? model.stopNameEn : model.stopName;

                Spannable name = new SpannableString(context.getString(R.string.desc_route_stop, routeName, destination, stopName));

                // Mark destination as gray.
                int start = routeName.length() + 1;
                int end = name.toString().indexOf("\n", start);

                if (end > start) {
                    name.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_text_secondary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // destination
                } else {
                    Analytics2.logEvent(context, "bug", "stop sort span", name.toString());
                }

                holder.binding.text.setText(name);
            }

            // Each bind allows any number of lines and keeps the handle from taking focus or
            // clicks; the touch listener below still receives its touches.
            holder.binding.text.setMaxLines(Integer.MAX_VALUE);
            holder.binding.dragHandle.setImageResource(R.drawable.ic_drag_handle_grey_24dp);
            holder.binding.dragHandle.setFocusable(false);
            holder.binding.dragHandle.setClickable(false);
        }

        @Override
        public int getItemCount() {
            return tempStops.size() + tempBikes.size();
        }

        private class SortViewHolder extends RecyclerView.ViewHolder {
            final ItemSortBinding binding;

            @SuppressLint("ClickableViewAccessibility")
            SortViewHolder(View v) {
                super(v);

                binding = ItemSortBinding.bind(v);

                binding.dragHandle.setOnTouchListener((view, motionEvent) -> handleDragTouch(view, motionEvent));
            }

            /**
             * A touch-down on the handle starts the drag at once and consumes the event, without
             * waiting for a long press.
             */
            private boolean handleDragTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Start dragging this row.
                    touchHelper.startDrag(this);
                    return true;
                }

                return false;
            }
        }
    }

    /**
     * Checkbox adapter of the remove dialog over stops in saved order, then bikes; tempStops and
     * tempBikes hold the checked models.
     */
    private class StopRemoveAdapter extends RecyclerView.Adapter<StopRemoveAdapter.RemoveViewHolder> {
        @NonNull
        @Override
        public StopRemoveAdapter.RemoveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // make parent remain unchanged (false)
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_remove, parent, false);
            return new StopRemoveAdapter.RemoveViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull StopRemoveAdapter.RemoveViewHolder holder, int position) {
            if (position >= stops.size()) {
                BikeCollectionModel model = bikes.get(position - stops.size());
                Spannable name = new SpannableString(getString(R.string.desc_bike, BikeAreaFormatter.format(model.getArea(), model.isV2()), (!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.getNameEn())) ? model.getNameEn() : model.getNameZh()));
                int accentColor = ThemeHelper.getThemeStyle(context).getGradientColor0();
                name.setSpan(new ForegroundColorSpan(accentColor), 0, BikeAreaFormatter.format(model.getArea(), model.isV2()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Checked boxes take the accent color; the empty state array matches every other
                // state, so unchecked boxes are grey. A ColorStateList is matched in order, so the
                // checked entry must come first.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{} // unchecked
                };

                int[] colors = new int[]{
                        theme.getGradientColor0(), // checked
                        ContextCompat.getColor(context, R.color.grey_600) // unchecked
                };

                CompoundButtonCompat.setButtonTintList(holder.binding.checkBox, new ColorStateList(states, colors));

                holder.binding.checkBox.setText(name);
                // The checked state comes from membership in tempBikes, so a recycled row shows
                // the state of its own item.
                holder.binding.checkBox.setChecked(tempBikes.contains(model));
            } else {
                BusStopCollectionModel model = stops.get(position);

                String routeName = (!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.routeNameEn)) ? model.routeNameEn : model.routeName;
                String destination = (!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.destinationEn)) ? model.destinationEn : model.destination;
                String stopName = (!LocaleUtils.isChinese() && !TextUtils.isEmpty(model.stopNameEn)) ? model.stopNameEn : model.stopName;

                Spannable name = new SpannableString(context.getString(R.string.desc_route_stop, routeName, destination, stopName));

                // Mark destination as gray.
                int start = routeName.length() + 1;
                int end = name.toString().indexOf("\n", start);

                if (end > start) {
                    name.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_text_secondary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // destination
                } else {
                    Analytics2.logEvent(context, "bug", "stop remove span", name.toString());
                }

                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{} // unchecked
                };

                int[] colors = new int[]{
                        theme.getGradientColor0(), // checked
                        ContextCompat.getColor(context, R.color.grey_600) // unchecked
                };

                CompoundButtonCompat.setButtonTintList(holder.binding.checkBox, new ColorStateList(states, colors));

                holder.binding.checkBox.setText(name);
                holder.binding.checkBox.setChecked(tempStops.contains(model));
            }
        }

        @Override
        public int getItemCount() {
            return stops.size() + bikes.size();
        }

        private class RemoveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final ItemStopRemoveBinding binding;

            RemoveViewHolder(View v) {
                super(v);

                binding = ItemStopRemoveBinding.bind(v);

                v.setOnClickListener(this);
            }

            /**
             * Toggles the model in the matching checked list and sets the box directly, without
             * redrawing the adapter.
             */
            @Override
            public void onClick(View view) {
                if (getBindingAdapterPosition() == -1) {
                    return;
                }

                if (getBindingAdapterPosition() >= stops.size()) {
                    BikeCollectionModel model = bikes.get(getBindingAdapterPosition() - stops.size());

                    if (tempBikes.contains(model)) {
                        tempBikes.remove(model);

                        binding.checkBox.setChecked(false);
                    } else {
                        tempBikes.add(model);

                        binding.checkBox.setChecked(true);
                    }
                } else {
                    BusStopCollectionModel model = stops.get(getBindingAdapterPosition());

                    if (tempStops.contains(model)) {
                        tempStops.remove(model);

                        binding.checkBox.setChecked(false);
                    } else {
                        tempStops.add(model);

                        binding.checkBox.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Drag rules for the sort dialog: rows move up and down only within their own block, stops
     * first then bikes, and a refused move is reported when the drag ends.
     */
    private class StopDragCallback extends ItemTouchHelper.Callback {
        int fromPosition;
        MaterialCardView draggedCard;
        boolean dragBlocked = false;

        // Allow dragging up and down, no swiping.
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 3 is the sum of the UP (1) and DOWN (2) flags.
            return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerview, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            fromPosition = source.getBindingAdapterPosition();
            int toPosition = target.getBindingAdapterPosition();

            // A move across the boundary at tempStops.size() is refused and remembered in
            // dragBlocked. Example: with 3 stops, dragging row 2 onto row 3, the first bike, is
            // refused.
            if (fromPosition >= tempStops.size() && toPosition < tempStops.size()) {
                dragBlocked = true;
                return false; // Forbid BikeViewHolder to move in StopViewHolder block.
            } else if (fromPosition < tempStops.size() && toPosition >= tempStops.size()) {
                dragBlocked = true;
                return false; // Forbid StopViewHolder to move in BikeViewHolder block.
            } else {
                dragBlocked = false;
            }

            // Accepted moves swap within the matching list, bike indexes shifted back by
            // tempStops.size(), and the adapter animates the move.
            if (fromPosition < tempStops.size()) {
                Collections.swap(tempStops, fromPosition, toPosition);
            } else {
                Collections.swap(tempBikes, fromPosition - tempStops.size(), toPosition - tempStops.size());
            }

            sortAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        // Drag state: 2 = dragging, 0 = idle.
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            // A new drag clears dragBlocked and marks the card as dragged. At idle the card is
            // unmarked, and a toast reports when the last attempted move was refused, naming stops
            // or bikes by the block the drag started in.
            if (actionState == 2 && viewHolder != null) {
                dragBlocked = false;
                draggedCard = (MaterialCardView) viewHolder.itemView;
                draggedCard.setDragged(true);
            } else if (actionState == 0 && draggedCard != null) {
                if (dragBlocked) {
                    if (fromPosition < tempStops.size()) {
                        Toast.makeText(context, R.string.stop_drag_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.bike_drag_fail, Toast.LENGTH_SHORT).show();
                    }
                }

                draggedCard.setDragged(false);
                draggedCard = null;
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
