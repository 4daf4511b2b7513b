/*
 * Lets the user pick a departure and optionally a destination, runs a route search, and lists the
 * matching routes with live arrival times; before any search it lists the saved departure and
 * destination pairs instead. Picks come back from TerminiPredictionActivity through
 * onActivityResult, and RouteSearchTask hands four parallel lists to onRoutesLoaded. Each row's
 * arrival time is fetched by updateRouteTime and fetched again when a per-row countdown reaches
 * zero during binding; a main-thread handler ticks that countdown once a second. RouteAdapter
 * reads the activity's lists directly and may put one ad row first, so every data index is the
 * position minus one while shouldShowAd reports an ad. If the stop table is empty at start, the
 * user is asked to install the stop database through DbInitTask, and the screen closes if they
 * decline.
 */
package eldevik.busplus.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EdgeEffect;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eldevik.busplus.R;
import eldevik.busplus.ActivityTerminiBinding;
import eldevik.busplus.AdItemBinding;
import eldevik.busplus.AdLoadError;
import eldevik.busplus.AppUtils;
import eldevik.busplus.Analytics2;
import eldevik.busplus.AreaUtil;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.BusStopCallback;
import eldevik.busplus.CollectListener;
import eldevik.busplus.DbInitTask;
import eldevik.busplus.FavoriteUtil;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.LocationCallback;
import eldevik.busplus.LocationHelper;
import eldevik.busplus.NativeAdCallback;
import eldevik.busplus.NativeAdHelper;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.RouteItemBinding;
import eldevik.busplus.RouteNameUtil;
import eldevik.busplus.RouteSearchTask;
import eldevik.busplus.SuggestionItemBinding;
import eldevik.busplus.StopSortUtil;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.ToolbarBinding;
import eldevik.busplus.TrainApi;
import eldevik.busplus.WalkTimeCallback;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.models.TerminiDestModel;
import eldevik.busplus.models.TerminiModel;
import eldevik.busplus.models.TerminiSuggestionModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

/**
 * Serves as the click listener for the two toolbar fields, the RouteSearchTask listener for search
 * results, and the DbInitTask listener for install progress and outcome.
 */
public class TerminiActivity extends BaseActivity
        implements View.OnClickListener, RouteSearchTask.RouteSearchListener, DbInitTask.InstallProgressListener {
    /**
     * Mirrors the stored pref_stop_routes_sort flag; when true, each fresh arrival time and each
     * favorite change re-sorts the rows by time rank.
     */
    public boolean sortEnabled;
    public ActivityTerminiBinding binding;
    public ToolbarBinding actionBarBinding;
    public RouteAdapter adapter;
    /**
     * Every terminus from the last search, used only to build the route keys sent to the
     * destination picker; termini holds the rows actually shown.
     */
    public List<TerminiModel> allTermini = new ArrayList<>();
    /**
     * routes, termini and stops are parallel: index i of each describes the same row, so every
     * reorder swaps them together. stops is only swapped, and only read on a row tap, when a
     * destination is set.
     */
    public List<BusRouteModel> routes = new ArrayList<>();
    public List<TerminiModel> termini = new ArrayList<>();
    public List<BusStopModel> stops = new ArrayList<>();
    /**
     * Search history loaded from the database in onCreate, newest first after any addSuggestion;
     * it is what the list shows until hasSearched becomes true.
     */
    public List<TerminiSuggestionModel> suggestions;
    public String departure, destination;
    /**
     * Destination stop data returned by the destination picker, sent back to it on the next
     * destination pick and cleared when a new departure is chosen.
     */
    public List<TerminiDestModel> destStops;
    public Location location;
    public NativeAd nativeAd;
    /**
     * Fallback ad content shown in the ad row when a native ad fails to load; the load callbacks
     * never leave it and nativeAd both set.
     */
    public AdLoadError fake_ad;
    /**
     * Set when a new native ad arrives so the next ad-row bind binds it even though the headline
     * already has text; that bind clears it.
     */
    public boolean adLoaded;
    public ProgressDialog progressDialog;
    public FusedLocationProviderClient locationClient;
    public ThemeHelper.ThemeStyle themeHelper;
    public Handler handler;
    public Runnable refreshTask;
    /**
     * Countdown length in seconds between arrival-time refreshes of each row, read from pref_freq
     * in initViews.
     */
    public int refreshSec = 15;
    /**
     * Guards the one-time start of the once-a-second tick, so later searches do not post extra
     * copies of refreshTask.
     */
    public boolean first_load = true;
    /**
     * Switches the adapter from history rows to route rows; a pick or a history tap sets it, and
     * nothing shown here clears it.
     */
    public boolean hasSearched = false;
    /**
     * Token of the most recent time sort; sortByTimeWithToken stops as soon as this no longer
     * matches its own stamp.
     */
    public long sortStamp;

    /**
     * Must run before initViews, which reads both suggestions and themeHelper.
     */
    public final void loadSuggestionsAndSearch() {
        suggestions = LitePal.findAll(TerminiSuggestionModel.class);
        themeHelper = ThemeHelper.getThemeStyle(this);
    }

    public final void initViews() {
        // An empty stop table means the stop database is not installed, so the install prompt runs
        // with closing-on-skip enabled; otherwise, when the available stop database version is
        // above the installed one, an update is offered through the snackbar.
        if (LitePal.count(BusStopModel.class) == 0) {
            showInstallStopDialog(true);
        } else {
            if (PrefUtil.getInt(this, "android_db_with_stop_version_v2", 0) > PrefUtil
                    .getInt(this, "pref_db_with_stop_version", 0)) {
                showUpdateSnackbar();
            }
        }
        DrawableCompat.setTint(binding.progressBar.getIndeterminateDrawable(), themeHelper.getAccentColor());
        setupActionBar();
        adapter = new RouteAdapter();
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new NpaLinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        // Overscroll glow is tinted with the theme accent to match the rest of the screen.
        binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int i) {
                EdgeEffect edgeEffect = new EdgeEffect(TerminiActivity.this);
                edgeEffect.setColor(themeHelper.getAccentColor());
                return edgeEffect;
            }
        });
        if (binding.recyclerView.getItemAnimator() != null) {
            binding.recyclerView.getItemAnimator().setAddDuration(500);
        }
        // Location is requested early so it may already be known when the first search finishes
        // and loadWalkTime needs it.
        requestLocation();
        refreshSec = PrefUtil.getInt(TerminiActivity.this, "pref_freq", 15);
        // Ticks run on the main looper, the same thread as the UI code that reads and sorts the
        // lists.
        handler = new Handler(Looper.getMainLooper());
        refreshTask = TerminiActivity.this::tickCountdown;
        // With saved history the empty placeholder is hidden at once; with none it stays until a
        // departure is picked.
        if (suggestions.size() > 0) {
            binding.layoutEmpty.setVisibility(View.GONE);
        }
        binding.getRoot().setBackgroundColor(themeHelper.getPrimaryDark());
        binding.textViewWalkTime.setBackgroundColor(themeHelper.getPrimaryDarkAlt());
        binding.textViewWalkTime.setTextColor(themeHelper.getWindowBackground());
        binding.textViewWalkTime.setCompoundDrawablesWithIntrinsicBounds(themeHelper.getPlaceIcon(), 0, 0, 0);
        binding.layoutEmpty.setBackgroundColor(themeHelper.getPrimaryDark());
        binding.textViewEmpty.setTextColor(themeHelper.getDisabledText());
        binding.imageViewSearch.setImageDrawable(
                AppUtils.getTintedDrawable(this, R.drawable.ic_search_grey_72dp, themeHelper.getDisabledText()));
        // No ad is requested while there is no history, because getItemCount adds the ad row only
        // to a non-empty list.
        if (suggestions.size() > 0) {
            loadNativeAd();
        }
    }

    /**
     * Replaces the toolbar title with a custom view that holds the departure and destination
     * fields and the back and sort buttons. The sort button is drawn at half opacity while sorting
     * is off.
     */
    public final void setupActionBar() {
        binding.appBar.setBackground(themeHelper.createGradientDrawable());
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBarBinding = ToolbarBinding.inflate(getLayoutInflater());
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarBinding.getRoot(), lp);
            binding.toolbar.setContentInsetsAbsolute(0, 0);
            actionBarBinding.textViewDeparture.setOnClickListener(this);
            actionBarBinding.textViewDestination.setOnClickListener(this);
            actionBarBinding.buttonBack.setOnClickListener(v -> onBackClick(v));
            sortEnabled = PrefUtil.getBoolean(this, "pref_stop_routes_sort", false);
            actionBarBinding.buttonSort.setAlpha(sortEnabled ? 1.0f : 0.5f);
            actionBarBinding.buttonSort.setOnClickListener(v -> onSortClick(v));
        }
    }

    /**
     * Asks for a location only when permission is granted and location is turned on; otherwise
     * location keeps its old value and loadWalkTime returns early. The client is created once,
     * reused, and its updates are stopped in onPause.
     */
    public void requestLocation() {
        if (LocationHelper.hasLocationPermission(TerminiActivity.this)) {
            if (LocationHelper.isLocationEnabled(TerminiActivity.this)) {
                if (locationClient == null) {
                    locationClient = LocationServices.getFusedLocationProviderClient(this);
                }
                LocationHelper.requestLocation(locationClient, false,
                        new LocationCallback() {
                            @Override
                            public void onLocationResult(Location location) {
                                super.onLocationResult(location);
                                // loadWalkTime is the only reader of this value.
                                TerminiActivity.this.location = location;
                            }
                        }
                );
            }
        }
    }

    /**
     * Requests one native ad and passes onLoadAdClick, which calls this method again, as a click
     * handler. Each callback first records whether an ad row was already showing, then swaps
     * nativeAd and fake_ad. It then reports either a newly inserted row at position 0 or a full
     * change when a row was already there, and scrolls to the top so the ad is visible.
     */
    public final void loadNativeAd() {
        NativeAdHelper.loadNativeAd(this, "ca-app-pub-0000000000000000/0000000000",
                TerminiActivity.this::onLoadAdClick,
                new NativeAdCallback() {
                    @Override
                    public void onAdFailed(AdLoadError fake_ad2) {
                        // The result can arrive after the screen started finishing; the lists and
                        // views are then left alone.
                        if (isFinishing()) {
                            return;
                        }
                        boolean isShowingAd = NativeAdHelper
                                .shouldShowAd(TerminiActivity.this, nativeAd, fake_ad);
                        nativeAd = null;
                        fake_ad = fake_ad2;
                        if (adapter != null) {
                            if (!isShowingAd) {
                                adapter.notifyItemInserted(0);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            binding.recyclerView.scrollToPosition(0);
                        }
                    }

                    @Override
                    public void onAdLoaded(NativeAd nativeAd2) {
                        if (isFinishing()) {
                            return;
                        }
                        boolean isShowingAd = NativeAdHelper.shouldShowAd(TerminiActivity.this, nativeAd, fake_ad);
                        nativeAd = nativeAd2;
                        fake_ad = null;
                        if (adapter != null) {
                            // Tells the next ad-row bind to bind this new ad in place of the one
                            // already shown.
                            adLoaded = true;
                            if (!isShowingAd) {
                                adapter.notifyItemInserted(0);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            binding.recyclerView.scrollToPosition(0);
                        }
                    }
                });
    }

    /**
     * Asks for the walking time from the current location to the given coordinates, both sent as
     * "lat,lng" strings, and shows the first result string in the walk-time banner. With no
     * location it does nothing. An empty result leaves the banner hidden, as onRoutesLoaded left
     * it.
     */
    public final void loadWalkTime(double latitude, double longitude) {
        if (location == null) {
            return;
        }
        TrainApi.fetchWalkTime(this,
                location.getLatitude() + "," + location.getLongitude(),
                latitude + "," + longitude,
                new WalkTimeCallback() {
                    private void showWalkTime(List<String> result) {
                        binding.textViewWalkTime
                                .setText(getString(R.string.termini_walk_time, result.get(0)));
                        binding.textViewWalkTime.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(List<String> result) {
                        super.onSuccess(result);
                        if (isFinishing() || result.size() == 0) {
                            return;
                        }
                        // The banner update is posted with runOnUiThread.
                        runOnUiThread(() -> showWalkTime(result));
                    }
                });
    }

    /**
     * Shows the collect animation view and plays R.anim.precious once, hiding the view when the
     * animation ends; clearAnimation first drops any run still in progress, so a quick second
     * favorite starts it over.
     */
    public final void playLoadingAnimation() {
        binding.collectAnimationView.setVisibility(View.VISIBLE);
        binding.collectAnimationView.clearAnimation();
        Animation animation =
                AnimationUtils
                        .loadAnimation(TerminiActivity.this, R.anim.precious);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isFinishing()) {
                    return;
                }
                binding.collectAnimationView.setVisibility(View.GONE);
            }
        });
        binding.collectAnimationView.startAnimation(animation);
    }

    /**
     * Replaces the activity's four lists with the search results, redraws from the top and
     * requests an ad if none is loaded. Every row then starts with a full countdown and a
     * full-width dash as its time, and its arrival time is fetched straight away. The walk-time
     * banner is hidden and then reloaded for the first row only when both of its coordinates are
     * positive, so a row at 0,0 leaves it hidden.
     */
    @Override
    public void onRoutesLoaded(List<BusRouteModel> routes_, List<TerminiModel> allTermini_,
                               List<TerminiModel> termini_, List<BusStopModel> stops_) {
        allTermini = allTermini_;
        routes = routes_;
        termini = termini_;
        stops = stops_;
        if (adapter != null && !isFinishing()) {
            adapter.notifyDataSetChanged();
            binding.recyclerView.smoothScrollToPosition(0);
            if (nativeAd == null) {
                loadNativeAd();
            }
        }
        binding.progressBar.setVisibility(View.GONE);
        // Example: with refreshSec 15 and three rows, all three show the dash and fetch at once;
        // each then counts down 15 seconds from when its own fetch ends.
        for (int i = 0; i < termini.size(); i++) {
            TerminiModel terminiModel = termini.get(i);
            terminiModel.updateSec = refreshSec;
            terminiModel.time = "\uFF0D";
            updateRouteTime(i);
        }
        // The tick reposts itself, so it is started only once and keeps running until onDestroy
        // removes it.
        if (first_load) {
            handler.postDelayed(refreshTask, 1000);
            first_load = false;
        }
        binding.textViewWalkTime.setVisibility(View.GONE);
        if (termini.size() > 0) {
            if (termini.get(0).lat > 0 && termini.get(0).lng > 0) {
                loadWalkTime(termini.get(0).lat, termini.get(0).lng);
            }
        }
    }

    /**
     * Ends a stop database install. The in-progress pref and the progress dialog are cleared
     * before the finishing check, so neither is left behind when the screen is closing.
     */
    @Override
    public void onResult(boolean success) {
        PrefUtil.putBoolean(this, "pref_is_updating_db", false);
        AppUtils.dismissSafely(progressDialog);
        if (isFinishing()) {
            return;
        }
        if (success) {
            // On success the installed versions take the server values, each falling back to the
            // value already stored, so the initViews check (available stop version greater than
            // installed) no longer fires. Example: available 7 and installed 5 shows the snackbar;
            // after this both read 7.
            int version_new = PrefUtil.getInt(TerminiActivity.this,
                    "pref_server_db_version",
                    PrefUtil.getInt(TerminiActivity.this,
                            "pref_db_version", 0));
            int version_new_stop =
                    PrefUtil.getInt(TerminiActivity.this,
                            "android_db_with_stop_version_v2",
                    PrefUtil.getInt(TerminiActivity.this,
                    "pref_db_with_stop_version", 0));
            Analytics2.logAction(this, "database", "install stop success by server");
            PrefUtil.putInt(TerminiActivity.this,
                    "pref_db_version", version_new);
            PrefUtil.putInt(TerminiActivity.this,
                    "pref_db_with_stop_version", version_new_stop);
            new AlertDialog.Builder(this, themeHelper.getAlertDialogStyle())
                    .setTitle(R.string.install_stop_title)
                    .setMessage(R.string.install_stop_success)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            // The failure dialog cannot be dismissed by back or by tapping outside, and its only
            // button closes the screen; this holds for both the first install and an update from
            // the snackbar.
            Analytics2.logEvent(this,
                    "database", "install stop fail by server", AppUtils.getDeviceName());
            new AlertDialog.Builder(this, themeHelper.getAlertDialogStyle())
                    .setTitle(R.string.install_stop_title)
                    .setMessage(R.string.install_stop_failed)
                    .setPositiveButton(R.string.got_it, TerminiActivity.this::onFinishClick)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * DbInitTask progress goes into the 0 to 100 dialog set up in onDownloadClick; it is ignored
     * when no dialog exists.
     */
    @Override
    public void onProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Fetches the arrival time at one row's stop. Marking the row as updating stops tickCountdown
     * from counting it down, and stops onBindViewHolder from starting a second fetch for it. The
     * callback holds the row object, not its index, so it still updates the right row after a sort
     * moves it. Both outcomes reset the countdown to refreshSec; a failure keeps the previous
     * time.
     */
    public final void updateRouteTime(int position) {
        TerminiModel terminiModel = termini.get(position);
        if (terminiModel == null) {
            return;
        }
        terminiModel.updating = true;
        String area = terminiModel.area;
        // The V2 flag is sent only when the area itself is a V2 area and the row is also marked
        // V2.
        TrainApi.fetchStopEta(this, area,
                terminiModel.routeID,
                terminiModel.stopID,
                terminiModel.goBack,
                AreaUtil.isV2Area(area) && terminiModel.isV2,
                terminiModel.isScienceParkBusRoute,
                new BusStopCallback() {
                    @Override
                    public void onFailure() {
                        super.onFailure();
                        terminiModel.updateSec = refreshSec;
                        terminiModel.updating = false;
                        if (isFinishing()) {
                            return;
                        }
                        runOnUiThread(this::notifyAdapter);
                    }

                    @Override
                    public void onSuccess(BusStopCollectionModel busStopCollectionModel) {
                        super.onSuccess(busStopCollectionModel);
                        terminiModel.time = busStopCollectionModel.time;
                        terminiModel.updateSec = refreshSec;
                        terminiModel.updating = false;
                        if (isFinishing()) {
                            return;
                        }
                        // The sort runs on the UI thread, before the adapter is notified, so the
                        // rebind shows the new order.
                        runOnUiThread(() -> {
                            if (sortEnabled) {
                                sortByTime();
                            }
                            notifyAdapterSafely();
                        });
                    }

                    private void notifyAdapter() {
                        if (isFinishing() || adapter == null) {
                            return;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    private void notifyAdapterSafely() {
                        if (isFinishing() || adapter == null) {
                            return;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Starts a new time sort under a fresh token taken from the clock; with zero or one row there
     * is nothing to reorder.
     */
    public final void sortByTime() {
        if (termini.size() <= 1) {
            return;
        }
        long stamp = System.currentTimeMillis();
        sortStamp = stamp;
        sortByTimeWithToken(stamp);
    }

    /**
     * Pairwise exchange sort. For each i, every later j at the same distance as row i is compared
     * by StopSortUtil time rank, which also takes the collected flag, and a higher rank for j
     * swaps it forward. Within a distance group the rows end in falling rank order, and rows at
     * different distances are never compared, so the distance order stays as it was. Example:
     * three rows at one distance with ranks 1, 3, 2 become 3, 1, 2 and then 3, 2, 1.
     */
    public final void sortByTimeWithToken(long stamp) {
        // One moment is used for the whole pass, so every rank is computed against the same time.
        Calendar now = Calendar.getInstance();
        // A newer sort changes sortStamp, which stops this one
        for (int i = 0; i < routes.size() && sortStamp == stamp; i++) {
            for (int j = i + 1; j < routes.size() && sortStamp == stamp; j++) {
                TerminiModel modelI = termini.get(i);
                TerminiModel modelJ = termini.get(j);
                if (modelI.distance != modelJ.distance) {
                    continue;
                }
                int slotI = StopSortUtil.getTimeRank(this, modelI.time, modelI.isCollected, now);
                int slotJ = StopSortUtil.getTimeRank(this, modelJ.time, modelJ.isCollected, now);
                if (slotJ > slotI) {
                    if (sortStamp != stamp) {
                        return;
                    }
                    Collections.swap(termini, i, j);
                    Collections.swap(routes, i, j);
                    // stops is swapped only when both endpoints are set, the same condition
                    // sortLists uses.
                    if (!TextUtils.isEmpty(departure) && !TextUtils.isEmpty(destination)) {
                        if (sortStamp == stamp) {
                            Collections.swap(stops, i, j);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once a second. Each row that is not waiting on a fetch loses one second and stops at
     * zero, and the redraw that follows lets onBindViewHolder start the fetch for any row at zero.
     * Example: with refreshSec 15, a row whose fetch ends at time t is fetched again at its first
     * bind after about t plus 15 seconds.
     */
    private void tickCountdown() {
        for (TerminiModel model : termini) {
            if (model.updateSec > 0 && !model.updating) {
                model.updateSec--;
            }
        }
        if (!isFinishing() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Reposting at the end keeps the tick alive; onDestroy removes the pending post.
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Handles picks from TerminiPredictionActivity: request 1 is the departure picker and request
     * 2 the destination picker. Destination stop data from request 2 is kept even when that picker
     * was cancelled. A new departure clears the destination and its stop data. A destination
     * completes the pair, which is saved to history and searched with the route keys the picker
     * returned, and a departure alone starts a departure-only search.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        if (requestCode == 2 && data.hasExtra("stops")) {
            destStops = new Gson().fromJson(data.getStringExtra("stops"),
                    new TypeToken<List<TerminiDestModel>>() {
                    }.getType());
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        String prediction = data.getStringExtra("prediction");
        if (TextUtils.isEmpty(prediction)) {
            return;
        }
        // The list switches to route rows here; until the search finishes it shows the previous
        // search's rows, or none.
        hasSearched = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        List<String> route_stops = null;
        if (requestCode == 1) {
            departure = prediction;
            actionBarBinding.textViewDeparture.setText(prediction);
            destination = null;
            actionBarBinding.textViewDestination.setText(null);
            binding.layoutEmpty.setVisibility(View.GONE);
            destStops = null;
        } else if (requestCode == 2) {
            destination = prediction;
            actionBarBinding.textViewDestination.setText(prediction);
        }
        binding.progressBar.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(departure) && !TextUtils.isEmpty(destination)) {
            TerminiSuggestionModel suggest = new TerminiSuggestionModel();
            suggest.departure = departure;
            suggest.destination = destination;
            addSuggestion(suggest);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (requestCode == 2) {
                // Route keys are read only for a destination pick; a departure pick cleared the
                // destination, so it never reaches this branch.
                route_stops = new Gson().fromJson(data.getStringExtra("routes"),
                        new TypeToken<List<String>>() {
                        }.getType());
            }
            new RouteSearchTask(this, this, departure, destination, route_stops)
                    .execute();
        } else if (!TextUtils.isEmpty(departure)) {
            // A departure-only search uses the constructor without a destination list.
            new RouteSearchTask(this, this, departure, null).execute();
        }
    }

    /**
     * Opens the picker for the tapped field; the boolean extra "type" is true for departure. A
     * destination pick needs a departure first. For it, the route keys of the last search's
     * termini are sent, along with any saved destination stops.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.textView_destination && TextUtils.isEmpty(departure)) {
            Toast.makeText(this, R.string.termini_dept_not_set, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, TerminiPredictionActivity.class);
        intent.putExtra("type", view.getId() == R.id.textView_departure);
        if (view.getId() == R.id.textView_destination) {
            // Keys are "area:routeID:goBack:seq:isScienceParkBusRoute"
            List<String> routeKeys = new ArrayList<>();
            for (TerminiModel model : allTermini) {
                String key = model.area + ":" + model.routeID + ":" + model.goBack + ":" + model.seq + ":"
                        + (model.isScienceParkBusRoute ? 1 : 0);
                if (!routeKeys.contains(key)) {
                    routeKeys.add(key);
                }
                // A row not already in direction 1 and with a known return sequence (backSeq not
                // -1) also adds the return-direction key, with goBack fixed to 1 and backSeq as
                // the sequence. Example: area A, routeID 12, goBack 0, seq 3, backSeq 8 and no
                // science park flag give A:12:0:3:0 and A:12:1:8:0, and repeats are skipped.
                if (model.goBack != 1 && model.backSeq != -1) {
                    String backKey = model.area + ":" + model.routeID + ":1:" + model.backSeq + ":"
                            + (model.isScienceParkBusRoute ? 1 : 0);
                    if (!routeKeys.contains(backKey)) {
                        routeKeys.add(backKey);
                    }
                }
            }
            intent.putExtra("routes", new Gson().toJson(routeKeys));
            if (destStops != null && destStops.size() > 0) {
                intent.putExtra("stops", new Gson().toJson(destStops));
            }
            startActivityForResult(intent, 2);
        } else {
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Moves the pair to the front, or inserts it there, with a match decided by the model's
     * equals, and then rewrites the whole history table. Example: [a, b, c] with c chosen becomes
     * [c, a, b, c] after the insert, and removing index 2 + 1 drops the old copy, leaving [c, a,
     * b].
     */
    public final void addSuggestion(TerminiSuggestionModel clickedItem) {
        if (!suggestions.contains(clickedItem)) {
            suggestions.add(0, clickedItem);
        } else {
            int position = suggestions.indexOf(clickedItem);
            suggestions.add(0, clickedItem);
            suggestions.remove(position + 1);
        }
        // All rows are deleted, then each entry is saved in list order as a fresh instance filled
        // by clone.
        LitePal.deleteAll(TerminiSuggestionModel.class);
        for (TerminiSuggestionModel model : suggestions) {
            TerminiSuggestionModel new_model = new TerminiSuggestionModel();
            new_model.clone(model);

            new_model.save();
        }
    }

    /**
     * Location updates stop whenever the screen pauses; in this class requestLocation is called
     * only from initViews, so they do not restart on resume.
     */
    @Override
    public void onPause() {
        if (locationClient != null) {
            LocationHelper.stopLocationUpdates(locationClient);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Termini Screen");
        // Hides a collect animation left showing if the screen was left mid-play.
        binding.collectAnimationView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick so the handler stops calling into a destroyed activity.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initViews needs the binding, and also the history and theme that
        // loadSuggestionsAndSearch sets.
        binding = ActivityTerminiBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        loadSuggestionsAndSearch();
        initViews();
    }

    /**
     * Leaves this screen for sign-up instead of installing.
     */
    private void onSignUpClick(DialogInterface dialogInterface, int i) {
        Analytics2.logEvent(TerminiActivity.this, "member", "sign up from termini", "true");
        startActivity(new Intent(TerminiActivity.this, SignUpActivity.class));
        finish();
    }

    /**
     * Skipping sign-up closes the screen only on the first-install path (flag true); from the
     * update snackbar it just dismisses the dialog.
     */
    private void onSkipSignUpClick(boolean showinstallStopDialog,
                                   DialogInterface dialogInterface, int i) {
        Analytics2.logEvent(TerminiActivity.this, "member", "sign up from termini", "false");
        if (showinstallStopDialog) {
            finish();
        }
    }

    private void onStillDownloadClick(DialogInterface dialogInterface, int i) {
        showDownloadStopDialog();
    }

    /**
     * Installs the stop database from the path stored under android_db_with_stop_location_v2;
     * without a path the screen shows an error and closes. A progress dialog from 0 to 100 that
     * cannot be cancelled stays up until onResult dismisses it.
     */
    private void onDownloadClick(DialogInterface dialogInterface, int i) {
        Analytics2.logAction(TerminiActivity.this, "database", "install stop");
        String filePath = PrefUtil.getString(this, "android_db_with_stop_location_v2", null);
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(this, R.string.something_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        progressDialog = new ProgressDialog(TerminiActivity.this);
        progressDialog.setMessage(getString(R.string.install_stop_progress_title));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new DbInitTask(this, filePath, this).execute();
    }

    /**
     * Declining the download closes the screen, also when the prompt came from the update
     * snackbar.
     */
    private void onCancelDownloadClick(DialogInterface dialogInterface, int i) {
        Analytics2.logAction(TerminiActivity.this, "database", "cancel install stop");
        finish();
    }

    private void onFinishClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void onUpdateClick(View view) {
        showInstallStopDialog(false);
    }

    private void onLoadAdClick(View view) {
        loadNativeAd();
    }

    /**
     * Shows history rows or route rows depending on hasSearched, with an optional ad at position
     * 0. Data indexes are the position minus one while shouldShowAd is true. Example: with an ad
     * and 3 routes, getItemCount is 4 and position 2 binds termini index 1.
     */
    public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type codes returned by getItemViewType and matched in onCreateViewHolder.
         */
        public int TYPE_AD = 0;
        public int TYPE_ROUTE = 1;
        public int TYPE_SUGGESTION = 2;

        public RouteAdapter() {
            // Stable ids come from getItemId, which lets RecyclerView keep rows matched through
            // the frequent notifyDataSetChanged calls.
            setHasStableIds(true);
        }

        /**
         * Opens the fallback ad's intent, or the purchase page when it has none, then drops the
         * fallback and requests a native ad again.
         */
        private void onFakeAdClick(View view) {
            if (fake_ad == null) {
                return;
            }
            Analytics2.logEvent(TerminiActivity.this, "adblock", "click", "fake ad");
            if (fake_ad.getIntent() == null) {
                NativeAdHelper.openPurchasePage(TerminiActivity.this);
            } else {
                startActivity(fake_ad.getIntent());
            }
            fake_ad = null;
            notifyDataSetChanged();
            loadNativeAd();
        }

        /**
         * The ad row is keyed by the hash of whichever ad object is shown, the fallback first;
         * data rows are keyed by the hash of their model, found past the ad row.
         */
        @Override
        public long getItemId(int position) {
            boolean isShowingAd =
                    NativeAdHelper.shouldShowAd(TerminiActivity.this, nativeAd, fake_ad);
            if (isShowingAd && position == 0) {
                return (fake_ad != null ? fake_ad : nativeAd).hashCode();
            } else {
                if (hasSearched) {
                    return termini.get(isShowingAd ? position - 1 : position).hashCode();
                } else {
                    return suggestions.get(isShowingAd ? position - 1 : position).hashCode();
                }
            }
        }

        /**
         * Position 0 is the ad only while an ad is shown; every other row is history or route
         * depending on hasSearched.
         */
        @Override
        public int getItemViewType(int position) {
            boolean isShowingAd =
                    NativeAdHelper.shouldShowAd(TerminiActivity.this, nativeAd, fake_ad);
            if (isShowingAd && position == 0) {
                return TYPE_AD;
            }
            if (!hasSearched) {
                return TYPE_SUGGESTION;
            }
            return TYPE_ROUTE;
        }

        @Override
        public int getItemCount() {
            // The ad row is added only to a non-empty list: zero rows give 0 even with an ad
            // ready.
            int count =
                    hasSearched ? termini.size() : suggestions.size();
            if (count > 0 && NativeAdHelper
                    .shouldShowAd(TerminiActivity.this, nativeAd, fake_ad)) {
                count++;
            }
            return count;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {
            View view;
            RecyclerView.ViewHolder holder;
            // Any type that is neither suggestion nor ad gets the route layout.
            if (viewType == TYPE_SUGGESTION) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_termini_suggestion, parent, false);
                holder = new SuggestionViewHolder(view);
            } else if (viewType == TYPE_AD) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_termini_ad, parent, false);
                holder = new AdViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_termini, parent, false);
                holder = new RouteViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                     int position) {
            // Theme colors are set on every bind because holders are reused between rows.
            int viewType = getItemViewType(position);
            if (viewType == TYPE_SUGGESTION) {
                SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) holder;
                suggestionViewHolder.itemView
                        .setBackgroundResource(themeHelper.getSelectableBgWhite());
                suggestionViewHolder.binding.textViewDeparture
                        .setTextColor(themeHelper.getWindowBackground());
                suggestionViewHolder.binding.textViewDestination
                        .setTextColor(themeHelper.getWindowBackground());
                suggestionViewHolder.binding.imageViewHistory
                        .setImageDrawable(AppUtils.getTintedDrawable(TerminiActivity.this,
                                R.drawable.ic_history_grey_24dp, themeHelper.getDividerOverlay()));
                suggestionViewHolder.binding.divider
                        .setBackgroundColor(themeHelper.getSurfaceAlt());
                int index = position - (NativeAdHelper
                        .shouldShowAd(TerminiActivity.this, nativeAd, fake_ad) ? 1 : 0);
                TerminiSuggestionModel suggestion =
                        suggestions.get(index);
                suggestionViewHolder.binding.textViewDeparture
                        .setText(getString(R.string.termini_dept, suggestion.departure));
                suggestionViewHolder.binding.textViewDestination
                        .setText(getString(R.string.termini_dest,
                                suggestion.destination));
            } else if (viewType == TYPE_AD) {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                // A fallback ad comes before a native ad; its icon is a fixed drawable resource
                // id, and both the row and its button open it.
                if (fake_ad != null) {
                    adViewHolder.binding.imageViewIcon.setImageResource(2131231060);
                    adViewHolder.binding.textViewHeadline.setText(fake_ad.getTitle());
                    adViewHolder.binding.textViewBody.setText(fake_ad.getContent());
                    View.OnClickListener on_click = this::onFakeAdClick;
                    adViewHolder.itemView.setOnClickListener(on_click);
                    adViewHolder.binding.buttonCallToAction.setOnClickListener(on_click);
                } else if (TextUtils.isEmpty(adViewHolder.binding.textViewHeadline.getText())
                        || adLoaded) {
                    adLoaded = false;
                    NativeAdHelper.bindNativeAd(nativeAd,
                            adViewHolder.binding.nativeAdView,
                            adViewHolder.binding.layoutMedia,
                            adViewHolder.binding.textViewHeadline,
                            adViewHolder.binding.textViewBody,
                            adViewHolder.binding.buttonCallToAction,
                            adViewHolder.binding.imageViewIcon,
                            adViewHolder.binding.adChoicesView);
                }
                adViewHolder.itemView
                        .setBackgroundResource(themeHelper.getSelectableBgWhite());
                adViewHolder.binding.imageViewIcon
                        .setBackgroundColor(themeHelper.getPrimaryLight());
                adViewHolder.binding.textViewHeadline
                        .setTextColor(themeHelper.getWindowBackground());
                adViewHolder.binding.textViewBody
                        .setTextColor(themeHelper.getDividerOverlay());
                adViewHolder.binding.textViewAdBadge
                        .setTextColor(themeHelper.getElevationMax());
                adViewHolder.binding.layoutAdBadge.setBackground(AppUtils
                        .createRoundedRectDrawable(AppUtils.dpToPx(4f, TerminiActivity.this),
                                themeHelper.getSurfaceAlt()));
                adViewHolder.binding.divider.setBackgroundColor(themeHelper.getSurfaceAlt());
            } else {
                RouteViewHolder routeViewHolder = (RouteViewHolder) holder;
                routeViewHolder.itemView
                        .setBackgroundResource(themeHelper.getSelectableBgWhite());
                routeViewHolder.binding.textViewRouteName
                        .setTextColor(themeHelper.getWindowBackground());
                routeViewHolder.binding.textViewDestination
                        .setTextColor(themeHelper.getDividerOverlay());
                routeViewHolder.binding.divider.setBackgroundColor(themeHelper.getSurfaceAlt());
                routeViewHolder.binding.textViewDistance.setTextColor(themeHelper.getElevationMax());
                routeViewHolder.binding.textViewDistance.setBackground(AppUtils
                        .createRoundedRectDrawable(AppUtils.dpToPx(4f, TerminiActivity.this),
                                themeHelper.getSurfaceAlt()));
                routeViewHolder.binding.imageViewFavorite
                        .setImageDrawable(
                                AppUtils.createSimpleSelector(AppUtils
                                                .getTintedDrawable(TerminiActivity.this,
                                                        R.drawable.ic_favorite_black_24dp,
                                                        themeHelper.getIconTint()),
                                        AppUtils.getTintedDrawable(TerminiActivity.this,
                                                R.drawable.ic_favorite_black_24dp,
                                                themeHelper.getAccentColor())));
                routeViewHolder.binding.imageViewFavorite
                        .setBackgroundResource(themeHelper.getSelectableBgBorderless());
                // Index past the ad row, shared by routes and termini.
                int index = position - (NativeAdHelper
                        .shouldShowAd(TerminiActivity.this, nativeAd, fake_ad) ? 1 : 0);
                BusRouteModel routeModel = routes.get(index);
                TerminiModel terminiModel = termini.get(index);
                routeViewHolder.binding.textViewRouteName.setText(RouteNameUtil.getRouteName(routeModel));
                routeViewHolder.binding.textViewDestination
                        .setText(getString(R.string.destination, (!LocaleUtils.isChinese() && !TextUtils
                                .isEmpty(terminiModel.destinationEn))
                                ? terminiModel.destinationEn : terminiModel.destination));
                // The distance badge needs both endpoints set and a positive distance.
                if (TextUtils.isEmpty(departure) || TextUtils.isEmpty(destination)
                        || terminiModel.distance <= 0) {
                    routeViewHolder.binding.textViewDistance.setVisibility(View.GONE);
                } else {
                    routeViewHolder.binding.textViewDistance.setVisibility(View.VISIBLE);
                    routeViewHolder.binding.textViewDistance.setText(
                            getString(R.string.termini_distance, terminiModel.distance));
                }

                routeViewHolder.binding.imageViewFavorite.setActivated(terminiModel.isCollected);
                routeViewHolder.binding.progressTime.setText(terminiModel.time);
                routeViewHolder.binding.progressTime.setMaxProgress(refreshSec);
                routeViewHolder.binding.progressTime.setProgress(terminiModel.updateSec);
                // Labels longer than three characters without a colon get size 15, all others size
                // 17; each size is the smaller of its dp and sp value, so the user's font scale
                // cannot push it above the dp size. Example: a five-character time with a colon
                // still gets 17.
                routeViewHolder.binding.progressTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        terminiModel.time.length() > 3 && !terminiModel.time.contains(":")
                                ? Math.min(AppUtils.dpToPx(15f, TerminiActivity.this),
                                AppUtils.spToPx(15.0f,
                                        TerminiActivity.this))
                                : Math.min(AppUtils.dpToPx(17f, TerminiActivity.this),
                                AppUtils.spToPx(17.0f, TerminiActivity.this)));
                // formatTime returns the text to show, its color, and the color used for both
                // progress colors; the text replaces the raw time set above.
                Object[] objs = StopSortUtil.formatTime(TerminiActivity.this, themeHelper,
                        terminiModel.time);
                routeViewHolder.binding.progressTime.setText((CharSequence) objs[0]);
                routeViewHolder.binding.progressTime.setTextColor((int) objs[1]);
                routeViewHolder.binding.progressTime.setColors((int) objs[2], (int) objs[2]);
                // This is where each row's repeat fetch starts: a row whose countdown reached zero
                // and that is not already fetching begins its fetch during bind.
                if (terminiModel.updateSec == 0 && !terminiModel.updating) {
                    updateRouteTime(index);
                }
            }
        }

        /**
         * Tapping the row opens the route timeline; tapping the heart collects the stop and
         * long-pressing it opens the sort dialog.
         */
        public class RouteViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnLongClickListener {
            public final RouteItemBinding binding;

            public RouteViewHolder(View itemView) {
                super(itemView);
                binding = RouteItemBinding.bind(itemView);
                itemView.setOnClickListener(this);
                binding.imageViewFavorite.setOnClickListener(this);
                binding.imageViewFavorite.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // -1 is RecyclerView.NO_POSITION, which a holder reports while it is being removed
                // or before layout; the tap is then ignored.
                if (getAdapterPosition() == -1) {
                    return;
                }
                int position =
                        getAdapterPosition() - (NativeAdHelper.shouldShowAd(TerminiActivity.this, nativeAd, fake_ad) ? 1 : 0);

                TerminiModel terminiModel = termini.get(position);
                if (view == itemView) {
                    Analytics2.logEvent(TerminiActivity.this, "termini", "click",
                            "route, departure: " + !TextUtils.isEmpty(departure)
                                    + ", destination: " + !TextUtils.isEmpty(destination));
                    BusRouteModel routeModel = routes.get(position);
                    // Without a destination the timeline opens at the row's stop id.
                    if (TextUtils.isEmpty(destination)) {
                        TimelineActivity.launch(TerminiActivity.this, routeModel,
                                terminiModel.goBack, terminiModel.stopID, 0, 0, 0, 0, false);
                        return;
                    }
                    BusStopModel stopModel = stops.get(position);
                    // With a destination, the timeline between the two coordinates opens when all
                    // four are non-zero; otherwise it falls back to the stop id with zero
                    // coordinates.
                    if (terminiModel.lat != 0 && terminiModel.lng != 0
                            && stopModel.getZLATITUDE() != 0 && stopModel.getZLONGITUDE() != 0) {
                        TimelineActivity.launch(TerminiActivity.this, routeModel,
                                terminiModel.goBack, null,
                                terminiModel.lat, terminiModel.lng,
                                stopModel.getZLATITUDE(), stopModel.getZLONGITUDE(), false);
                    } else {
                        TimelineActivity.launch(TerminiActivity.this, routeModel,
                                terminiModel.goBack, terminiModel.stopID,
                                0.0D, 0.0D, 0.0D, 0.0D,
                                false);
                    }
                } else if (view == binding.imageViewFavorite) {
                    FavoriteUtil.collectStop(TerminiActivity.this, terminiModel, new CollectListener() {
                        @Override
                        public void onCollected(BusStopCollectionModel busStopCollectionModel) {
                            // The flag is set before the finishing check, so the model reflects
                            // the collect even if the screen is closing.
                            terminiModel.isCollected = true;
                            if (isFinishing()) {
                                return;
                            }
                            playLoadingAnimation();
                            // Sorting runs on the UI thread, and the adapter refresh is posted
                            // after it. Time order is used when enabled. Otherwise only the
                            // collected-first pass runs.
                            runOnUiThread(this::sortAndNotify);
                        }

                        private void sortAndNotify() {
                            if (sortEnabled) {
                                sortByTime();
                            } else {
                                sortLists(false);
                            }
                            runOnUiThread(this::notifyAdapter);
                        }

                        private void notifyAdapter() {
                            if (isFinishing() || adapter == null) {
                                return;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            /**
             * Consumes the long press only on the heart. Its callback handles a collect the same
             * way a tap does: it plays the animation, re-sorts and redraws.
             */
            @Override
            public boolean onLongClick(View view) {
                if (getAdapterPosition() == -1) {
                    return false;
                }
                if (view == binding.imageViewFavorite) {
                    int position =
                            getAdapterPosition() - (NativeAdHelper.shouldShowAd(TerminiActivity.this, nativeAd, fake_ad) ? 1 : 0);
                    TerminiModel terminiModel = termini.get(position);
                    FavoriteUtil.showSortDialog(TerminiActivity.this, terminiModel, new CollectListener() {
                        @Override
                        public void onCollected(BusStopCollectionModel busStopCollectionModel) {
                            terminiModel.isCollected = true;
                            if (isFinishing()) {
                                return;
                            }
                            playLoadingAnimation();
                            runOnUiThread(this::sortAndNotify);
                        }

                        private void sortAndNotify() {
                            if (sortEnabled) {
                                sortByTime();
                            } else {
                                sortLists(false);
                            }
                            runOnUiThread(this::notifyAdapter);
                        }

                        private void notifyAdapter() {
                            if (isFinishing() || adapter == null) {
                                return;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    return true;
                }
                return false;
            }
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            public final AdItemBinding binding;

            public AdViewHolder(View itemView) {
                super(itemView);
                binding = AdItemBinding.bind(itemView);
            }
        }

        /**
         * Tapping a history row searches that pair; long-pressing offers to remove it.
         */
        public class SuggestionViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnLongClickListener {
            public final SuggestionItemBinding binding;

            public SuggestionViewHolder(View itemView) {
                super(itemView);
                binding = SuggestionItemBinding.bind(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (getAdapterPosition() == -1) {
                    return;
                }
                Analytics2.logEvent(TerminiActivity.this, "termini", "click", "suggestion");
                int position =
                        getAdapterPosition() - (NativeAdHelper.shouldShowAd(TerminiActivity.this, nativeAd, fake_ad) ? 1 : 0);
                TerminiSuggestionModel suggestion = suggestions.get(position);
                departure = suggestion.departure;
                actionBarBinding.textViewDeparture.setText(suggestion.departure);
                destination = suggestion.destination;
                actionBarBinding.textViewDestination.setText(suggestion.destination);
                hasSearched = true;
                // Re-adding moves the tapped pair to the front of both the list and the table.
                addSuggestion(suggestion);
                notifyDataSetChanged();
                TerminiActivity.this.binding.progressBar.setVisibility(View.VISIBLE);
                // This search passes no route keys, unlike one completed through the destination
                // picker.
                new RouteSearchTask(TerminiActivity.this,
                        TerminiActivity.this, departure, destination).execute();
            }

            @Override
            public boolean onLongClick(View view) {
                if (getAdapterPosition() == -1) {
                    return false;
                }
                if (view != itemView) {
                    return false;
                }
                int position =
                        getAdapterPosition() - (NativeAdHelper.shouldShowAd(TerminiActivity.this, nativeAd, fake_ad) ? 1 : 0);
                TerminiSuggestionModel suggestion =
                        suggestions.get(position);
                new AlertDialog.Builder(TerminiActivity.this,
                        themeHelper.getAlertDialogStyle())
                        .setTitle(R.string.settings_clear_history)
                        .setMessage(R.string.clear_single_history)
                        .setPositiveButton(R.string.remove, (dialogInterface, i) -> {
                            // The entry is removed from both the database and the in-memory list
                            // before the redraw.
                            suggestion.delete();
                            suggestions.remove(suggestion);
                            notifyDataSetChanged();
                        })
                        .setNegativeButton(R.string.cancel, null).show();
                return true;
            }
        }
    }

    /**
     * Users who have collected stops but are not logged in are first offered sign-up, with options
     * to skip or download anyway; everyone else sees the download prompt directly. The flag is
     * true on the first-install path from initViews and false from the update snackbar, and it
     * only changes what skipping sign-up does.
     */
    public final void showInstallStopDialog(boolean showinstallStopDialog) {
        if (LitePal.count(BusStopCollectionModel.class) > 0
                && !AppUtils.isLoggedIn(TerminiActivity.this)) {
            new AlertDialog.Builder(this, themeHelper.getAlertDialogStyle())
                    .setTitle(R.string.install_stop_title)
                    .setMessage(R.string.install_stop_not_member_content)
                    .setPositiveButton(R.string.login_sign_up, this::onSignUpClick)
                    .setNegativeButton(R.string.skip,
                            (dialogInterface, i) -> onSkipSignUpClick(showinstallStopDialog,
                                    dialogInterface, i))
                    .setNeutralButton(R.string.still_download, this::onStillDownloadClick)
                    .setCancelable(false).show();
        } else {
            showDownloadStopDialog();
        }
    }

    /**
     * The prompt cannot be cancelled; the user either downloads or, by skipping, closes the
     * screen.
     */
    public final void showDownloadStopDialog() {
        new AlertDialog.Builder(TerminiActivity.this, themeHelper.getAlertDialogStyle())
                .setTitle(R.string.install_stop_title)
                .setMessage(R.string.install_stop_content)
                .setPositiveButton(R.string.download_now, this::onDownloadClick)
                .setNegativeButton(R.string.skip, this::onCancelDownloadClick)
                .setCancelable(false).show();
    }

    /**
     * Stays up until the user acts; its Update action runs the install flow with the sign-up skip
     * not closing the screen.
     */
    public void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar
                .make(binding.getRoot(),
                        R.string.update_stop_content, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.update, TerminiActivity.this::onUpdateClick);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(themeHelper.getPrimaryLight());
        TextView textView =
                snackbarView.findViewById(R.id.snackbar_text);
        if (textView != null) {
            textView.setTextColor(themeHelper.getWindowBackground());
        }
        snackbar.setActionTextColor(themeHelper.getAccentColor());
        snackbar.show();
    }

    /**
     * Reorders the parallel lists in up to three exchange-sort passes. With prioritizeTime true it
     * sorts by Traditional Chinese collation of route names, then by ascending distance when both
     * endpoints are set. A final pass, which always runs, moves collected rows ahead of
     * uncollected rows at the same distance. Example: distances 3, 1, 1 with only the last
     * collected become 1, 1, 3 and then 1 (collected), 1, 3.
     */
    public final void sortLists(boolean prioritizeTime) {
        if (termini.size() <= 1) {
            return;
        }
        Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        for (int i = 0; i < routes.size(); i++) {
            if (!prioritizeTime) {
                break;
            }
            for (int j = i + 1; j < routes.size(); j++) {
                BusRouteModel routeI = routes.get(i);
                BusRouteModel routeJ = routes.get(j);
                // A later route whose name collates before route i is swapped forward, leaving
                // names in ascending order.
                if (collator.compare(routeI.getZROUTE_NAME_ZH(), routeJ.getZROUTE_NAME_ZH()) <= 0) {
                    continue;
                }
                Collections.swap(termini, i, j);
                Collections.swap(routes, i, j);
                if (!TextUtils.isEmpty(departure) && !TextUtils.isEmpty(destination)) {
                    Collections.swap(stops, i, j);
                }
            }
        }
        if (!TextUtils.isEmpty(departure) && !TextUtils.isEmpty(destination) && prioritizeTime) {
            for (int i = 0; i < termini.size(); i++) {
                for (int j = i + 1; j < termini.size(); j++) {
                    if (termini.get(i).distance > termini.get(j).distance) {
                        Collections.swap(termini, i, j);
                        Collections.swap(routes, i, j);
                        Collections.swap(stops, i, j);
                    }
                }
            }
        }
        for (int i = 0; i < termini.size(); i++) {
            for (int j = i + 1; j < termini.size(); j++) {
                if (termini.get(j).isCollected && !termini.get(i).isCollected && termini.get(i).distance == termini.get(j).distance ) {
                    Collections.swap(termini, i, j);
                    Collections.swap(routes, i, j);
                    if (!TextUtils.isEmpty(departure) && !TextUtils.isEmpty(destination)) {
                        Collections.swap(stops, i, j);
                    }
                }
            }
        }
    }

    /**
     * The toggle flips the stored preference, not the field, so it follows the saved value.
     * Sorting and the adapter refresh both run on the UI thread.
     */
    private void onSortClick(View view) {
        sortEnabled = !PrefUtil.getBoolean(this, "pref_stop_routes_sort", false);
        PrefUtil.putBoolean(this, "pref_stop_routes_sort", sortEnabled);
        actionBarBinding.buttonSort.setAlpha(sortEnabled ? 1.0f : 0.5f);
        Toast.makeText(this, sortEnabled ? R.string.sort_on_hint : R.string.sort_off_hint, Toast.LENGTH_SHORT).show();
        // With no rows there is nothing to reorder; the new preference still applies to the next
        // results.
        if (termini.size() == 0) {
            return;
        }
        sortAndRefresh();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void refreshAdapter() {
        if (isFinishing() || adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Turning sort on orders rows by time rank; turning it off rebuilds the name, distance and
     * collected order through the full sortLists pass.
     */
    private void sortAndRefresh() {
        if (sortEnabled) {
            sortByTime();
        } else {
            sortLists(true);
        }
        runOnUiThread(this::refreshAdapter);
    }
}
