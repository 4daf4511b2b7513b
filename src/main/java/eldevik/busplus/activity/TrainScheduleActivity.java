/*
 * Asks TrainApi for one train's stops on a date and lists them. The success callback stores the
 * stops in a shared list, finds the rows of the searched departure and destination stations and
 * refreshes the adapter; the failure callback swaps the spinner for an error text. StopAdapter
 * reads that list and the two indexes on each bind, styling the rows between them through isOnTrip
 * and drawing the connecting dots in each row. onStopsLoaded sets the indexes before
 * notifyDataSetChanged, so the rows are never bound with the previous indexes.
 */
package eldevik.busplus.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.AppUtils;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainApi;
import eldevik.busplus.libs.TrainScheduleDotView;
import eldevik.busplus.models.TrainStopModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stops of one train on a date with its times there (extras trainId, date, trainType), the
 * part between the stations searched for (extras dept and dest, station codes) stressed.
 */
public class TrainScheduleActivity extends BaseActivity {
    /**
     * Replaced whole by onStopsLoaded and read by StopAdapter on every bind.
     */
    public final List<TrainStopModel> stops = new ArrayList<>();
    public ThemeHelper.ThemeStyle theme;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyText;
    public String deptCode;
    public String destCode;
    /**
     * Indexes of the searched stations in stops; -1 until the stops are loaded.
     */
    public int deptIndex = -1;
    public int destIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_schedule);
        theme = ThemeHelper.getThemeStyle(this);

        String trainId = getIntent().getStringExtra("trainId");
        String date = getIntent().getStringExtra("date");
        deptCode = getIntent().getStringExtra("dept");
        destCode = getIntent().getStringExtra("dest");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackground(theme.createGradientDrawable());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.train_schedule_title, trainId, getIntent().getStringExtra("trainType")));
            getSupportActionBar().setSubtitle(date);
        }

        findViewById(android.R.id.content).setBackgroundColor(theme.getWindowBackground());
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.textView_empty);
        emptyText.setTextColor(theme.getDividerOverlay());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no rows, and the progress bar shows until one of the callbacks
        // runs.
        recyclerView.setAdapter(new StopAdapter());

        TrainApi.fetchTrainSchedule(this, trainId, date, this::onStopsLoaded, this::onStopsFailed);
    }

    public final void onStopsLoaded(TrainStopModel[] result) {
        // A reply that arrives after the screen has started closing is dropped.
        if (isFinishing()) {
            return;
        }
        stops.clear();
        stops.addAll(Arrays.asList(result));
        // Reset so that stops without the searched stations leave no stale rows stressed.
        deptIndex = -1;
        destIndex = -1;
        // If a station appears twice the later row wins, and because of the else-if a row matching
        // the departure code is never also taken as the destination.
        for (int i = 0; i < stops.size(); i++) {
            if (stops.get(i).stationId.equals(deptCode)) {
                deptIndex = i;
            } else if (stops.get(i).stationId.equals(destCode)) {
                destIndex = i;
            }
        }
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(stops.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
        // Row 0 is already at the top, and -1 means the departure station is not on this train, so
        // in both cases there is no scroll.
        if (deptIndex > 0) {
            recyclerView.scrollToPosition(deptIndex);
        }
    }

    public final void onStopsFailed() {
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // The empty text is reused to carry the error message.
        emptyText.setText(R.string.something_error);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * A stop lies on the searched trip from the departure station up to the destination.
     */
    public final boolean isOnTrip(int position) {
        // A destination before the departure, or either station missing, stresses nothing; with
        // deptIndex 2 and destIndex 5, rows 2 to 5 are stressed.
        return deptIndex != -1 && destIndex > deptIndex && position >= deptIndex && position <= destIndex;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class StopAdapter extends RecyclerView.Adapter<StopAdapter.StopHolder> {

        @NonNull
        @Override
        public StopHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StopHolder(LayoutInflater.from(TrainScheduleActivity.this).inflate(R.layout.item_train_schedule, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StopHolder holder, int position) {
            TrainStopModel stop = stops.get(position);
            boolean onTrip = isOnTrip(position);
            // Color for the two time texts: the theme's first gradient color on the trip, the
            // divider overlay off it.
            int color = onTrip ? theme.getGradientColor0() : theme.getDividerOverlay();
            holder.stationText.setText(LocaleUtils.isChinese() ? stop.stationName : stop.stationNameEn);
            holder.stationText.setTypeface(null, onTrip ? Typeface.BOLD : Typeface.NORMAL);
            holder.stationText.setTextColor(onTrip ? theme.getIconDisabled() : theme.getDividerOverlay());
            // A stop without an arrival or departure time gets an empty text rather than the label
            // with no time.
            holder.arrivalText.setText(TextUtils.isEmpty(stop.arrivalTime) ? "" : getString(R.string.train_schedule_arrival, stop.arrivalTime));
            holder.departureText.setText(TextUtils.isEmpty(stop.departureTime) ? "" : getString(R.string.train_schedule_departure, stop.departureTime));
            holder.arrivalText.setTextColor(color);
            holder.departureText.setTextColor(color);
            // The dots join the stops: the first row's start at its middle, the last row's end there.
            holder.dotView.setColor(onTrip && position != destIndex ? theme.getGradientColor0() : theme.getSurfaceAlt());
            // The offset is converted from dp so it scales with screen density; rows after the
            // first start at the top.
            holder.dotView.setOffset(position == 0 ? AppUtils.dpToPx(28, TrainScheduleActivity.this) : 0);
            // The last-row check comes first; both ends get 4 dots and inner rows 7, so a list of
            // one stop gets 4 dots along with the 28 dp offset.
            holder.dotView.setDotCount(position == stops.size() - 1 ? 4 : position == 0 ? 4 : 7);
        }

        @Override
        public int getItemCount() {
            return stops.size();
        }

        public class StopHolder extends RecyclerView.ViewHolder {
            public final TrainScheduleDotView dotView;
            public final TextView stationText;
            public final TextView arrivalText;
            public final TextView departureText;

            public StopHolder(@NonNull View itemView) {
                super(itemView);
                dotView = itemView.findViewById(R.id.dotView);
                stationText = itemView.findViewById(R.id.textView_station);
                arrivalText = itemView.findViewById(R.id.textView_arrival);
                departureText = itemView.findViewById(R.id.textView_departure);
            }
        }
    }
}
