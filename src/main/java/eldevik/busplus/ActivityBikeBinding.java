/*
 * Typed handles for the bike map screen. They cover the coordinator root, also exposed as
 * contentLayout, plus the map, buttons, locating text, progress bar, overlay and an image. Three
 * further views are wrapped in their own binding classes. bind looks up eleven ids in a fixed
 * order and throws NullPointerException with the resource name of the first missing one. Only
 * after all are found does it pass three of them to ViewBikeSearchBinding, ListBinding and
 * ParkingStationItemBinding, whose own bind calls can fail in turn.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The views of R.layout.activity_bike, the bike station map, with its search bar and the two
 * sheets as their own bindings.
 */
public final class ActivityBikeBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    /**
     * The same object as rootView; no separate content view is looked up.
     */
    @NonNull
    public final CoordinatorLayout contentLayout;

    @NonNull
    public final MapView mapView;

    @NonNull
    public final Button searchButton;

    @NonNull
    public final TextView locatingView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FloatingActionButton myLocationButton;

    @NonNull
    public final FloatingActionButton directionButton;

    @NonNull
    public final View searchOverlay;

    /**
     * Built from the view found under R.id.view_search_bar, which its own binding class resolves
     * further.
     */
    @NonNull
    public final ViewBikeSearchBinding searchBar;

    @NonNull
    public final ListBinding listSheetLayout;

    @NonNull
    public final ParkingStationItemBinding detailSheetLayout;

    @NonNull
    public final ImageView preciousView;

    public ActivityBikeBinding(@NonNull CoordinatorLayout rootView, @NonNull MapView mapView, @NonNull Button searchButton,
                               @NonNull TextView locatingView, @NonNull ProgressBar progressBar,
                               @NonNull FloatingActionButton myLocationButton, @NonNull FloatingActionButton directionButton,
                               @NonNull View searchOverlay, @NonNull ViewBikeSearchBinding searchBar, @NonNull ListBinding listSheetLayout,
                               @NonNull ParkingStationItemBinding detailSheetLayout, @NonNull ImageView preciousView) {
        this.rootView = rootView;
        // contentLayout aliases rootView, so changes made through either field act on the same
        // view.
        this.contentLayout = rootView;
        this.mapView = mapView;
        this.searchButton = searchButton;
        this.locatingView = locatingView;
        this.progressBar = progressBar;
        this.myLocationButton = myLocationButton;
        this.directionButton = directionButton;
        this.searchOverlay = searchOverlay;
        this.searchBar = searchBar;
        this.listSheetLayout = listSheetLayout;
        this.detailSheetLayout = detailSheetLayout;
        this.preciousView = preciousView;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBikeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and left unattached, so the root's XML layout params are not
        // applied until a caller attaches the view.
        return bind(inflater.inflate(R.layout.activity_bike, null, false));
    }

    @NonNull
    public static ActivityBikeBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Each lookup sets id first, so a break leaves id pointing at the view that was
            // missing.
            id = R.id.mapView;
            MapView mapView = rootView.findViewById(id);
            if (mapView == null) {
                break missingId;
            }

            id = R.id.button_search;
            Button searchButton = rootView.findViewById(id);
            if (searchButton == null) {
                break missingId;
            }

            id = R.id.textView_locating;
            TextView locatingView = rootView.findViewById(id);
            if (locatingView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.fab_my_location;
            FloatingActionButton myLocationButton = rootView.findViewById(id);
            if (myLocationButton == null) {
                break missingId;
            }

            id = R.id.fab_direction;
            FloatingActionButton directionButton = rootView.findViewById(id);
            if (directionButton == null) {
                break missingId;
            }

            id = R.id.view_search_overlay;
            View searchOverlay = rootView.findViewById(id);
            if (searchOverlay == null) {
                break missingId;
            }

            id = R.id.view_search_bar;
            // Found as a plain View because its typed children are resolved by the nested
            // binding's bind below.
            View searchBar = rootView.findViewById(id);
            if (searchBar == null) {
                break missingId;
            }

            id = R.id.view_list_sheet;
            View listSheet = rootView.findViewById(id);
            if (listSheet == null) {
                break missingId;
            }

            id = R.id.view_detail_sheet;
            View detailSheet = rootView.findViewById(id);
            if (detailSheet == null) {
                break missingId;
            }

            id = R.id.view_precious;
            ImageView preciousView = rootView.findViewById(id);
            if (preciousView == null) {
                break missingId;
            }

            // The root is cast to CoordinatorLayout, so any other root type throws
            // ClassCastException. The nested bind calls run only after all eleven lookups succeed;
            // a failure inside one of them throws from that binding, not from this method's
            // message below.
            return new ActivityBikeBinding((CoordinatorLayout) rootView, mapView, searchButton, locatingView, progressBar,
                    myLocationButton, directionButton, searchOverlay, ViewBikeSearchBinding.bind(searchBar),
                    ListBinding.bind(listSheet), ParkingStationItemBinding.bind(detailSheet), preciousView);
        }
        // Example: a layout without R.id.fab_direction passes the first five lookups, then breaks,
        // and the message names fab_direction's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
