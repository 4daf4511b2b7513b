/*
 * Lists bus stops near the device. refresh takes the newest last-known fix among enabled location
 * providers and asks TrainApi.getNearbyStops for stops near it. showStops flattens the answer into
 * items, which the inner adapter draws. items mixes two kinds of entry: a String header for each
 * stop name, followed by that name's route entries. The adapter tells the two apart by type. With
 * no permission, no fix or no network, the list is cleared and the empty text shows.
 */
package eldevik.busplus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.NearestStopModel;
import eldevik.busplus.models.RouteChangedModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Home's first page: the stops near the device's last known place, by stop name, nearest first,
 * each with the routes that stop there (TrainApi.getNearbyStops).
 */
public class NearbyFragment extends BaseFragment2 {
    public RecyclerView recyclerView;
    public TextView emptyView;
    /**
     * Stop names (String) each followed by the routes at that stop.
     */
    public final List<Object> items = new ArrayList<>();
    /**
     * The adapter reads items directly, so items is changed only together with a notify call, as
     * showStops does.
     */
    public final NearbyAdapter adapter = new NearbyAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.textView_empty);
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        refresh();
        return view;
    }

    public void refresh() {
        Location location = getLastLocation();
        if (location == null) {
            // A null map clears the list rather than keeping stale stops, and shows the empty
            // text.
            showStops(null);
            return;
        }
        TrainApi.getNearbyStops(context, location.getLatitude(), location.getLongitude(), new NearbyStopsCallback() {
            @Override
            public void onStopsLoaded(LinkedHashMap<String, List<NearestStopModel>> data) {
                showStops(data);
            }

            @Override
            public void onNoNetwork() {
                showStops(null);
            }
        });
    }

    /**
     * After the route list was updated, the stops are loaded again with the routes as they are now.
     */
    public void updateRoutes(List<RouteChangedModel> changes) {
        // An empty change list means no route changed, so no reload is made.
        if (isAdded() && !changes.isEmpty()) {
            refresh();
        }
    }

    @Override
    public void scrollToTop(boolean smooth) {
        // Before onCreateView there is no list view yet, so the call is ignored.
        if (recyclerView == null) {
            return;
        }
        if (smooth) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    @SuppressLint("MissingPermission")
    public final Location getLastLocation() {
        // Without fine location permission no provider is read; refresh treats null like having no
        // fix.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Each enabled provider's last fix is compared by time only, not accuracy. A fix stamped
        // 5000 ms replaces one stamped 3000 ms, and the result is null when no provider has a fix.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public final void showStops(Map<String, List<NearestStopModel>> data) {
        // Skipped once the fragment is detached, since its views and context can no longer be
        // used; a late answer is dropped here.
        if (!isAdded()) {
            return;
        }
        items.clear();
        if (data != null) {
            // The map's iteration order is kept. Each name adds one header, then every route of
            // every model under that name. A name with two models holding 2 and 3 routes gives 1 +
            // 5 items.
            for (Map.Entry<String, List<NearestStopModel>> entry : data.entrySet()) {
                items.add(entry.getKey());
                for (NearestStopModel station : entry.getValue()) {
                    items.addAll(station.stops);
                }
            }
        }
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    public class NearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby_stop, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView title = holder.itemView.findViewById(R.id.textView_title);
            TextView content = holder.itemView.findViewById(R.id.textView_content);
            Object item = items.get(position);
            // A String is a stop-name header, drawn in the accent colour with an empty second
            // line. Any other item must be a NearestStopModel.stop, or the cast fails.
            if (item instanceof String) {
                title.setText((String) item);
                title.setTextColor(ThemeHelper.getThemeStyle(context).getAccentColor());
                content.setText(null);
            } else {
                NearestStopModel.stop stop = (NearestStopModel.stop) item;
                // Chinese names are shown when the locale is Chinese and English ones otherwise,
                // for both the route and its destination.
                title.setText(LocaleUtils.isChinese() ? stop.routeName : stop.routeNameEn);
                title.setTextColor(ThemeHelper.getThemeStyle(context).getWindowBackground());
                content.setText(LocaleUtils.isChinese() ? stop.destination : stop.destinationEn);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
