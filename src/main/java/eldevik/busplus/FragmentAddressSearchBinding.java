/*
 * Gives the stop map tab's code typed access to the views of the fragment_address_search layout
 * and to the three bindings nested in it. inflate builds the layout and hands the root to bind.
 * bind looks up each id in a fixed order, stops at the first one that is missing and throws with
 * that id's resource name. Only when every lookup succeeds does it call the constructor, which
 * stores the views unchanged. Callers reach the views only through the final fields, so a binding
 * is either complete or never made.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The views of R.layout.fragment_address_search, the stop map tab: the map, the search bar and its panel, the direction panel, the results and the three sheets.
 */
public final class FragmentAddressSearchBinding {
    /**
     * The layout's root, cast from the view given to bind; a root of another type fails there with
     * ClassCastException, not with the missing-view exception.
     */
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final MapView mapView;

    @NonNull
    public final CardView searchCard;

    @NonNull
    public final EditText searchEditText;

    @NonNull
    public final ImageButton navigationButton;

    @NonNull
    public final ImageButton actionButton;

    /**
     * Declared as plain View, like searchShadow and fadingPanel, so any view class under the id is
     * accepted.
     */
    @NonNull
    public final View searchPanel;

    @NonNull
    public final LinearLayout searchContent;

    @NonNull
    public final View searchShadow;

    @NonNull
    public final RecyclerView resultsRecycler;

    @NonNull
    public final ImageView swapIcon;

    @NonNull
    public final ImageView notificationIcon;

    @NonNull
    public final TextView hintView;

    @NonNull
    public final ConstraintLayout directionPanel;

    @NonNull
    public final TextView originText;

    @NonNull
    public final TextView destinationText;

    @NonNull
    public final ImageButton swapButton;

    @NonNull
    public final ImageView myLocationIcon;

    @NonNull
    public final TextView fromMyLocationButton;

    @NonNull
    public final TextView departureTimeText;

    @NonNull
    public final FrameLayout routesView;

    @NonNull
    public final RecyclerView routeList;

    @NonNull
    public final FrameLayout bottomContainer;

    @NonNull
    public final LinearLayout actionButtons;

    @NonNull
    public final FloatingActionButton locateButton;

    @NonNull
    public final ImageView streetView;

    @NonNull
    public final View fadingPanel;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final ImageButton closeRouteButton;

    /**
     * The nearby sheet, held as its own binding made from the view under panel_layout; its views
     * are reached through it, not as fields here.
     */
    @NonNull
    public final NearbySheetBinding panelLayout;

    /**
     * The stop sheet's binding, made from the view under map_layout.
     */
    @NonNull
    public final StopSheetBinding mapLayout;

    /**
     * Built by ResultAdapter.bind from the view under bottom_layout, the same way as the two sheet
     * bindings.
     */
    @NonNull
    public final ResultAdapter bottomLayout;

    /**
     * Only stores its arguments; bind calls this after every lookup has succeeded, passing them in
     * the order it looked them up.
     */
    public FragmentAddressSearchBinding(@NonNull CoordinatorLayout rootView, @NonNull MapView mapView, @NonNull CardView searchCard, @NonNull EditText searchEditText, @NonNull ImageButton navigationButton, @NonNull ImageButton actionButton, @NonNull View searchPanel, @NonNull LinearLayout searchContent, @NonNull View searchShadow, @NonNull RecyclerView resultsRecycler, @NonNull ImageView swapIcon, @NonNull ImageView notificationIcon, @NonNull TextView hintView, @NonNull ConstraintLayout directionPanel, @NonNull TextView originText, @NonNull TextView destinationText, @NonNull ImageButton swapButton, @NonNull ImageView myLocationIcon, @NonNull TextView fromMyLocationButton, @NonNull TextView departureTimeText, @NonNull FrameLayout routesView, @NonNull RecyclerView routeList, @NonNull FrameLayout bottomContainer, @NonNull LinearLayout actionButtons, @NonNull FloatingActionButton locateButton, @NonNull ImageView streetView, @NonNull View fadingPanel, @NonNull ProgressBar loadingView, @NonNull TextView emptyView, @NonNull ImageButton closeRouteButton, @NonNull NearbySheetBinding panelLayout, @NonNull StopSheetBinding mapLayout, @NonNull ResultAdapter bottomLayout) {
        this.rootView = rootView;
        this.mapView = mapView;
        this.searchCard = searchCard;
        this.searchEditText = searchEditText;
        this.navigationButton = navigationButton;
        this.actionButton = actionButton;
        this.searchPanel = searchPanel;
        this.searchContent = searchContent;
        this.searchShadow = searchShadow;
        this.resultsRecycler = resultsRecycler;
        this.swapIcon = swapIcon;
        this.notificationIcon = notificationIcon;
        this.hintView = hintView;
        this.directionPanel = directionPanel;
        this.originText = originText;
        this.destinationText = destinationText;
        this.swapButton = swapButton;
        this.myLocationIcon = myLocationIcon;
        this.fromMyLocationButton = fromMyLocationButton;
        this.departureTimeText = departureTimeText;
        this.routesView = routesView;
        this.routeList = routeList;
        this.bottomContainer = bottomContainer;
        this.actionButtons = actionButtons;
        this.locateButton = locateButton;
        this.streetView = streetView;
        this.fadingPanel = fadingPanel;
        this.loadingView = loadingView;
        this.emptyView = emptyView;
        this.closeRouteButton = closeRouteButton;
        this.panelLayout = panelLayout;
        this.mapLayout = mapLayout;
        this.bottomLayout = bottomLayout;
    }

    /**
     * The layout's root as bound, the same view that inflate created.
     */
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAddressSearchBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the call returns the layout's own root; parent, when
        // given, only supplies layout parameters.
        View root = inflater.inflate(R.layout.fragment_address_search, parent, false);
        // Adding the view by hand instead of passing true to inflate keeps root as the inflated
        // view, which bind must cast to CoordinatorLayout; inflating with true would return parent
        // instead.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach, so a layout missing a view throws when the view has
        // already been added to parent.
        return bind(root);
    }

    /**
     * Any lookup that finds nothing breaks out of the labeled block, leaving id set to the one
     * that failed, and the code after the block turns that id into the exception.
     */
    @NonNull
    public static FragmentAddressSearchBinding bind(@NonNull View rootView) {
        // Declared outside the block so it still holds the last id tried when a break skips the
        // return.
        int id;
        missingId: {
            id = R.id.map_view;
            // findViewById searches the whole tree under the root, including the nested sheets,
            // and the result is cast to the declared type at assignment, so a view of the wrong
            // class throws ClassCastException instead of breaking out.
            MapView mapView = rootView.findViewById(id);
            if (mapView == null) {
                break missingId;
            }

            id = R.id.search_card;
            CardView searchCard = rootView.findViewById(id);
            if (searchCard == null) {
                break missingId;
            }

            id = R.id.search_edit_text;
            EditText searchEditText = rootView.findViewById(id);
            if (searchEditText == null) {
                break missingId;
            }

            id = R.id.navigation_button;
            ImageButton navigationButton = rootView.findViewById(id);
            if (navigationButton == null) {
                break missingId;
            }

            id = R.id.action_button;
            ImageButton actionButton = rootView.findViewById(id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.search_panel;
            View searchPanel = rootView.findViewById(id);
            if (searchPanel == null) {
                break missingId;
            }

            id = R.id.search_content;
            LinearLayout searchContent = rootView.findViewById(id);
            if (searchContent == null) {
                break missingId;
            }

            id = R.id.search_shadow;
            View searchShadow = rootView.findViewById(id);
            if (searchShadow == null) {
                break missingId;
            }

            id = R.id.results_recycler;
            RecyclerView resultsRecycler = rootView.findViewById(id);
            if (resultsRecycler == null) {
                break missingId;
            }

            id = R.id.swap_icon;
            ImageView swapIcon = rootView.findViewById(id);
            if (swapIcon == null) {
                break missingId;
            }

            id = R.id.notification_icon;
            ImageView notificationIcon = rootView.findViewById(id);
            if (notificationIcon == null) {
                break missingId;
            }

            id = R.id.hint_view;
            TextView hintView = rootView.findViewById(id);
            if (hintView == null) {
                break missingId;
            }

            // The direction panel's views sit directly in this binding, each its own required
            // lookup, unlike the sheets below that come as nested bindings.
            id = R.id.direction_panel;
            ConstraintLayout directionPanel = rootView.findViewById(id);
            if (directionPanel == null) {
                break missingId;
            }

            id = R.id.origin_text;
            TextView originText = rootView.findViewById(id);
            if (originText == null) {
                break missingId;
            }

            id = R.id.destination_text;
            TextView destinationText = rootView.findViewById(id);
            if (destinationText == null) {
                break missingId;
            }

            id = R.id.swap_button;
            ImageButton swapButton = rootView.findViewById(id);
            if (swapButton == null) {
                break missingId;
            }

            id = R.id.my_location_icon;
            ImageView myLocationIcon = rootView.findViewById(id);
            if (myLocationIcon == null) {
                break missingId;
            }

            id = R.id.from_my_location_button;
            TextView fromMyLocationButton = rootView.findViewById(id);
            if (fromMyLocationButton == null) {
                break missingId;
            }

            id = R.id.departure_time_text;
            TextView departureTimeText = rootView.findViewById(id);
            if (departureTimeText == null) {
                break missingId;
            }

            id = R.id.routes_view;
            FrameLayout routesView = rootView.findViewById(id);
            if (routesView == null) {
                break missingId;
            }

            id = R.id.route_list;
            RecyclerView routeList = rootView.findViewById(id);
            if (routeList == null) {
                break missingId;
            }

            id = R.id.bottom_container;
            FrameLayout bottomContainer = rootView.findViewById(id);
            if (bottomContainer == null) {
                break missingId;
            }

            id = R.id.action_buttons;
            LinearLayout actionButtons = rootView.findViewById(id);
            if (actionButtons == null) {
                break missingId;
            }

            id = R.id.locate_button;
            FloatingActionButton locateButton = rootView.findViewById(id);
            if (locateButton == null) {
                break missingId;
            }

            id = R.id.street_view;
            ImageView streetView = rootView.findViewById(id);
            if (streetView == null) {
                break missingId;
            }

            id = R.id.fading_panel;
            View fadingPanel = rootView.findViewById(id);
            if (fadingPanel == null) {
                break missingId;
            }

            // The loading and empty views are required like the rest; a layout without either
            // cannot be bound.
            id = R.id.loading_view;
            ProgressBar loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.empty_view;
            TextView emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.close_route_button;
            ImageButton closeRouteButton = rootView.findViewById(id);
            if (closeRouteButton == null) {
                break missingId;
            }

            // For each nested binding this method checks only that the container exists, then
            // hands the container to that binding's own bind.
            id = R.id.panel_layout;
            View panelLayoutView = rootView.findViewById(id);
            if (panelLayoutView == null) {
                break missingId;
            }
            // This runs before map_layout and bottom_layout are looked up, so anything the nested
            // bind throws comes before their checks.
            NearbySheetBinding panelLayout = NearbySheetBinding.bind(panelLayoutView);

            id = R.id.map_layout;
            View mapLayoutView = rootView.findViewById(id);
            if (mapLayoutView == null) {
                break missingId;
            }
            // Built only after the nearby sheet's binding has returned.
            StopSheetBinding mapLayout = StopSheetBinding.bind(mapLayoutView);

            id = R.id.bottom_layout;
            View bottomLayoutView = rootView.findViewById(id);
            if (bottomLayoutView == null) {
                break missingId;
            }
            // The last lookup; reaching the next line means every required view was found.
            ResultAdapter bottomLayout = ResultAdapter.bind(bottomLayoutView);

            // The root is cast only here, after all lookups, so a missing view is reported before
            // a wrong root type would be.
            return new FragmentAddressSearchBinding((CoordinatorLayout) rootView, mapView, searchCard, searchEditText, navigationButton, actionButton, searchPanel, searchContent, searchShadow, resultsRecycler, swapIcon, notificationIcon, hintView, directionPanel, originText, destinationText, swapButton, myLocationIcon, fromMyLocationButton, departureTimeText, routesView, routeList, bottomContainer, actionButtons, locateButton, streetView, fadingPanel, loadingView, emptyView, closeRouteButton, panelLayout, mapLayout, bottomLayout);
        }
        // getResourceName turns the failed id into its full resource name, of the form
        // package:id/entry, so the message names the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // The labeled block lets this single throw serve all of the lookups above.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
