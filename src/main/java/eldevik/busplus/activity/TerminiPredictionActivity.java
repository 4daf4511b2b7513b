/*
 * A screen for picking a terminus stop name, in departure mode (the boolean "type" extra) or
 * destination mode. onCreate reads the intent extras, builds the list, then the toolbar search
 * field, then loads data. Departure mode fills deptStops from a location lookup, and each search
 * term runs a StopsLoadTask. Destination mode loads stops once, either from the "stops" extra or
 * from StopsLoadTask, and filters them locally as the user types. getVisibleStops picks the list
 * the adapter shows from the mode and the query. Tapping a row returns its name with RESULT_OK;
 * back in destination mode returns the loaded stops with RESULT_CANCELED.
 */
package eldevik.busplus.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eldevik.busplus.R;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.NearbyStopsTask;
import eldevik.busplus.ItemTerminiPerdictionBinding;
import eldevik.busplus.StopsLoadTask;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.ActivityTerminiPredictionBinding;
import eldevik.busplus.LocationCallback;
import eldevik.busplus.LocationHelper;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.models.TerminiDestModel;
import eldevik.busplus.ToolbarSearchTerminiBinding;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.AppUtils;
import eldevik.busplus.Analytics2;

import java.util.ArrayList;
import java.util.List;

public class TerminiPredictionActivity extends BaseActivity
        implements TextView.OnEditorActionListener, TextWatcher, StopsLoadTask.StopsLoadCallback {
    /**
     * Destination-mode subset of stops whose names match the query, rebuilt after each text change
     * or load; shown only while the query is non-empty.
     */
    public final List<TerminiDestModel> filteredStops = new ArrayList<>();
    /**
     * Names of nearby stops from the location lookup, shown in departure mode while the query is
     * empty.
     */
    public final List<TerminiDestModel> deptStops = new ArrayList<>();
    public ActivityTerminiPredictionBinding binding;
    public ToolbarSearchTerminiBinding searchBinding;
    /**
     * Current search text; an empty string means no search, and getVisibleStops, onStopsLoaded and
     * the refresh in populateStops all branch on that.
     */
    public String query = "";
    public boolean deptMode;
    public List<String> routes;
    /**
     * Destination mode holds every stop for the routes; departure mode holds the results of the
     * latest search. onStopsLoaded replaces the whole reference.
     */
    public List<TerminiDestModel> stops = new ArrayList<>();
    public ThemeHelper.ThemeStyle themeColors;
    public StopAdapter stopAdapter;
    /**
     * Gates local filtering in onTextChanged, so text typed before the stops arrive is filtered
     * later in onStopsLoaded.
     */
    public boolean stopsLoaded;
    /**
     * Created lazily on the first location request and reused; onPause stops its updates.
     */
    public FusedLocationProviderClient locationClient;

    /**
     * Does nothing when location permission is missing or location is turned off, so the progress
     * bar is never shown and deptStops stays empty in those cases.
     */
    public void loadNearbyStops() {
        if (isFinishing()) {
            return;
        }
        if (LocationHelper.hasLocationPermission(this)) {
            if (LocationHelper.isLocationEnabled(this)) {
                binding.progressBar.setVisibility(View.VISIBLE);
                if (locationClient == null) {
                    locationClient = LocationServices.getFusedLocationProviderClient(this);
                }
                LocationHelper.requestLocation(locationClient, true, new LocationCallback() {
                    @Override
                    public void onLocationResult(Location loc) {
                        // Converts the fix into coordinates for the nearby-stops lookup; its
                        // result list goes to populateStops.
                        new NearbyStopsTask(list -> populateStops(list),
                                loc.getLatitude(), loc.getLongitude()).execute();
                    }

                    // Each nearby stop becomes a TerminiDestModel with only a name set: the
                    // English name unless the locale is Chinese or the English name is empty, in
                    // which case the Chinese name.
                    private void populateStops(List<BusStopModel> list) {
                        // The lookup finishes asynchronously, possibly after the activity began
                        // finishing, so results are dropped then.
                        if (TerminiPredictionActivity.this.isFinishing()) {
                            return;
                        }
                        deptStops.clear();
                        for (BusStopModel item : list) {
                            TerminiDestModel stop = new TerminiDestModel();
                            stop.name = !LocaleUtils.isChinese() && !TextUtils.isEmpty(item.getZSTOP_NAME_EN())
                                    ? item.getZSTOP_NAME_EN()
                                    : item.getZSTOP_NAME_ZH();
                            deptStops.add(stop);
                        }
                        // deptStops is visible only with an empty query; when a search is already
                        // running, its own task owns the progress bar and the list, so they are
                        // left alone.
                        if (TextUtils.isEmpty(query)) {
                            binding.progressBar.setVisibility(View.GONE);
                            if (stopAdapter != null) {
                                stopAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }

    public final void setupActionBar() {
        // Setup ActionBar
        binding.appBarLayout.setBackground(themeColors.createGradientDrawable());
        // The toolbar is stretched to cover the status bar as well, e.g. an action bar of 56 plus
        // a status bar of 24 gives 80.
        binding.toolbar.getLayoutParams().height = AppUtils.getActionBarHeight(this)
                + AppUtils.getStatusBarHeight(this);
        binding.toolbar.requestLayout();
        setSupportActionBar(binding.toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            // The search field replaces the toolbar title as a custom view, with this activity as
            // both text watcher and editor-action listener.
            searchBinding = ToolbarSearchTerminiBinding.inflate(getLayoutInflater());
            searchBinding.editTextSearch.addTextChangedListener(this);
            searchBinding.editTextSearch.setOnEditorActionListener(this);
            AppUtils.showKeyboard(this, searchBinding.editTextSearch);
            // Reads deptMode, so readIntentExtras must have run before this method.
            searchBinding.editTextSearch
                    .setHint(deptMode
                            ? R.string.termini_prediction_dept
                            : R.string.termini_prediction_dest);
            searchBinding.clearButton.setVisibility(View.GONE);
            searchBinding.clearButton.setOnClickListener(this::clearSearch);

            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            ab.setCustomView(searchBinding.getRoot(), lp);

            ab.setDisplayShowCustomEnabled(true);
            // Zero insets let the custom search view span the full toolbar width.
            binding.toolbar.setContentInsetsAbsolute(0, 0);
        }
    }

    public final void loadData() {
        // Departure mode always starts a location lookup; destination mode fetches stops only when
        // none came with the intent.
        if (deptMode) {
            // Load nearby stops when in departure mode.
            loadNearbyStops();
        } else {
            if (stops.size() == 0) {
                binding.progressBar.setVisibility(View.VISIBLE);
                // Called from onCreate, so query is still the empty initial value here and the
                // task loads stops for the routes.
                new StopsLoadTask(this, query, routes).execute();
            } else {
                // Stops passed in by the caller count as loaded, so typing can filter them at once
                // without a task.
                stopsLoaded = true;
            }
        }
    }

    public final void setupRecyclerView() {
        // Uses themeColors, which readIntentExtras sets, so this must run after it.
        DrawableCompat.setTint(
                binding.progressBar.getIndeterminateDrawable(),
                themeColors.getGradientColor0()
        );
        stopAdapter = new StopAdapter();
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new NpaLinearLayoutManager(this));
        binding.recyclerView.setAdapter(stopAdapter);
        // Overscroll glow is tinted with the theme's first gradient color, like the progress bar
        // and action button.
        binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect effect = new EdgeEffect(TerminiPredictionActivity.this);
                effect.setColor(themeColors.getGradientColor0());
                return effect;
            }
        });
        binding.actionButton
                .setRippleColor(ColorStateList.valueOf(
                        AppUtils.withAlpha(themeColors.getGradientColor0(), 50))
                );
        binding.actionButton.setTextColor(themeColors.getGradientColor0());
        binding.actionButton.setOnClickListener(this::openSearch);

        binding.recyclerView.setBackgroundColor(themeColors.getWindowBackground());
        binding.emptyLayout.setBackgroundColor(themeColors.getPrimaryDarkAlt());
        binding.emptyTitle.setTextColor(themeColors.getDividerOverlay());
        binding.emptyContent.setTextColor(themeColors.getDividerOverlay());
    }

    @Override
    public void onStopsLoaded(List<TerminiDestModel> stops) {
        if (isFinishing()) {
            return;
        }
        stopsLoaded = true;
        this.stops = stops;
        if (!TextUtils.isEmpty(query) && !deptMode) {
            filteredStops.clear();
            for (TerminiDestModel stop : this.stops) {
                // Tries the query with each form of the character swapped for the other, so a
                // query typed with either form matches names that use the other.
                if (stop.name.contains(query.replace("台", "臺")) ||
                        stop.name.contains(query.replace("臺", "台"))) {
                    filteredStops.add(stop);
                }
            }
        }
        if (stopAdapter != null) {
            stopAdapter.notifyDataSetChanged();
            // Scrolling to the top keeps the first match in view after the list is replaced.
            binding.recyclerView.smoothScrollToPosition(0);
        }
        binding.progressBar.setVisibility(View.GONE);

        // The empty layout is hidden only when stops is non-empty; with a query and no results it
        // shows a not-found message built from the search text, and in destination mode without a
        // query an empty-stops message.
        if (this.stops.size() > 0) {
            binding.emptyLayout.setVisibility(View.GONE);
        }

        // Searching Mode
        if (!TextUtils.isEmpty(query)) {
            if (this.stops.size() == 0) {
                binding.emptyLayout.setVisibility(View.VISIBLE);
                binding.emptyTitle
                        .setText(getString(
                                R.string.termini_stop_not_found,
                                searchBinding.editTextSearch.getText().toString())
                        );
                binding.emptyContent.setText(R.string.termini_prediction_not_found_content);
            }
        } else {
            if (!deptMode) {
                if (this.stops.size() == 0) {
                    binding.emptyLayout.setVisibility(View.VISIBLE);
                    binding.emptyTitle.setText(getString(R.string.termini_stop_empty));
                    binding.emptyContent
                            .setText(R.string.termini_prediction_dept_not_found_content);
                }
            }
        }
    }

    private void clearSearch(View view) {
        searchBinding.editTextSearch.getText().clear();
    }

    private void openSearch(View view) {
        AppUtils.openMessenger(this);
    }

    @Override
    public void onBackPressed() {
        if (deptMode || stops.size() <= 0) {
            super.onBackPressed();
        } else {
            Intent resultIntent = new Intent();
            resultIntent
                    .putExtra(
                            "stops",
                            new Gson().toJson(stops)
                    );
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Create the activity
        super.onCreate(savedInstanceState);
        binding = ActivityTerminiPredictionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        readIntentExtras();
        setupRecyclerView();
        setupActionBar();
        loadData();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.editText_search) {
            if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                AppUtils.hideKeyboard(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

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
        Analytics2.logScreen(this, "Termini Prediction Screen");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().length() == 0) {
            searchBinding.clearButton.setVisibility(View.GONE);
        } else {
            searchBinding.clearButton.setVisibility(View.VISIBLE);
        }
        query = searchBinding.editTextSearch.getText().toString();
        // The query decides which list getVisibleStops returns, so the adapter is refreshed right
        // away, before any filtering.
        if (stopAdapter != null) {
            stopAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(query)) {
            if (deptMode) {
                binding.progressBar.setVisibility(View.VISIBLE);
                // Departure mode searches through StopsLoadTask on each change; onStopsLoaded then
                // replaces stops and updates the list.
                new StopsLoadTask(this, query, routes).execute();
            } else if (stopsLoaded) {
                // Filtering here repeats the rule in onStopsLoaded, so both paths give the same
                // matches for the same query.
                filteredStops.clear();
                for (TerminiDestModel stop : stops) {
                    if (stop.name.contains(query.replace("台", "臺")) ||
                            stop.name.contains(query.replace("臺", "台"))) {
                        filteredStops.add(stop);
                    }
                }
                if (stopAdapter != null) {
                    stopAdapter.notifyDataSetChanged();
                    binding.recyclerView.smoothScrollToPosition(0);
                }
                // An empty match set shows the same empty-stops message that onStopsLoaded uses
                // for destination mode without a query.
                if (filteredStops.size() == 0) {
                    binding.emptyLayout.setVisibility(View.VISIBLE);
                    binding.emptyTitle.setText(getString(R.string.termini_stop_empty));
                    binding.emptyContent
                            .setText(R.string.termini_prediction_dept_not_found_content);
                } else {
                    binding.emptyLayout.setVisibility(View.GONE);
                }
            }
        } else {
            binding.emptyLayout.setVisibility(View.GONE);
            if (stopAdapter != null) {
                stopAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void readIntentExtras() {
        // Defaults to destination mode when the "type" extra is absent.
        deptMode = getIntent().getBooleanExtra("type", false);
        if (!deptMode) {
            // Routes and stops arrive as JSON strings and are read only in destination mode;
            // departure mode leaves routes unset.
            routes = new Gson()
                    .fromJson(
                            getIntent().getStringExtra("routes"),
                            new TypeToken<List<String>>() {
                            }
                                    .getType()
                    );
            if (getIntent().hasExtra("stops")) {
                stops = new Gson()
                        .fromJson(
                                getIntent().getStringExtra("stops"),
                                new TypeToken<List<TerminiDestModel>>() {
                                }
                                        .getType()
                        );
            }
            // Replaces a null from a JSON null "stops" extra with an empty list, so stops.size()
            // calls elsewhere stay valid.
            if (stops == null) {
                stops = new ArrayList<>();
            }
        }

        // Set in both modes; every theming call in setup and binding reads it.
        themeColors = ThemeHelper.getThemeStyle(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Keeps no list of its own: each call goes through getVisibleStops, so any change to the
     * mode's lists or the query needs notifyDataSetChanged.
     */
    public class StopAdapter extends RecyclerView.Adapter<StopAdapter.StopViewHolder> {
        @Override
        public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StopViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_termini_perdiction, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(StopViewHolder h, int position) {
            h.itemView.setBackgroundResource(themeColors.getSelectableBgWhite());
            h.binding.nameText.setTextColor(themeColors.getPrimaryDark());
            h.binding.divider.setBackgroundColor(themeColors.getSurfaceAlt());
            h.binding.nameText.setText((getVisibleStops().get(position)).name);
            // The divider is hidden on the last row only.
            h.binding.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return getVisibleStops().size();
        }

        public class StopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ItemTerminiPerdictionBinding binding;

            /**
             * The row itself is the click target, with the holder as listener.
             */
            public StopViewHolder(View itemView) {
                super(itemView);
                binding = ItemTerminiPerdictionBinding.bind(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(final View v) {
                // The position is rechecked because the visible list can change between layout and
                // the click.
                final int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && pos < getItemCount()) {
                    final Intent resultIntent = new Intent();
                    TerminiDestModel stop = getVisibleStops().get(pos);
                    String prediction = stop.name;
                    Analytics2.logEvent(TerminiPredictionActivity.this, "termini prediction", "click", prediction);
                    resultIntent.putExtra("prediction", prediction);
                    // Destination mode also returns the chosen stop's routes and the whole loaded
                    // stop list as JSON.
                    if (!deptMode) {
                        resultIntent
                                .putExtra(
                                        "routes",
                                        new Gson().toJson(stop.routes)
                                );
                        resultIntent
                                .putExtra(
                                        "stops",
                                        new Gson().toJson(stops)
                                );
                    }
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Selects the list to show: departure with no query gives deptStops, departure with a query
     * gives stops (search results), destination with no query gives stops, and destination with a
     * query gives filteredStops.
     */
    public final List<TerminiDestModel> getVisibleStops() {
        if (deptMode) {
            if (TextUtils.isEmpty(query)) {
                return deptStops;
            }
            return stops;
        }
        if (TextUtils.isEmpty(query)) {
            return stops;
        }
        return filteredStops;
    }
}
