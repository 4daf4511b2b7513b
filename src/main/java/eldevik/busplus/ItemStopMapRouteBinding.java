/*
 * Binds the views of one route row at a stop: the round estimate view, route name, destination,
 * favourite button and divider. inflate builds the row from item_stop_map_route, attaches it to
 * the parent only on request and hands it to bind. bind checks the five ids in order and throws
 * naming the first one absent. On success the root, cast to ConstraintLayout, and the children
 * form the holder, and getRoot gives back the root.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import eldevik.busplus.libs.RoundProgressTextView;

/**
 * The views of R.layout.item_stop_map_route, a route at a stop: its name, where it goes, the estimate and the favourite button.
 */
public final class ItemStopMapRouteBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RoundProgressTextView timeText;

    @NonNull
    public final TextView routeNameText;

    @NonNull
    public final TextView destinationText;

    /**
     * Looked up under route_favorite_button; the view there must be an ImageButton, or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final ImageButton favoriteButton;

    @NonNull
    public final View divider;

    public ItemStopMapRouteBinding(@NonNull ConstraintLayout rootView, @NonNull RoundProgressTextView timeText, @NonNull TextView routeNameText, @NonNull TextView destinationText, @NonNull ImageButton favoriteButton, @NonNull View divider) {
        this.rootView = rootView;
        this.timeText = timeText;
        this.routeNameText = routeNameText;
        this.destinationText = destinationText;
        this.favoriteButton = favoriteButton;
        this.divider = divider;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStopMapRouteBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the row the parent's layout params
        // while leaving the add to the caller's flag; a null parent with attachToParent true fails
        // at addView.
        View root = inflater.inflate(R.layout.item_stop_map_route, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemStopMapRouteBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.route_time;
            RoundProgressTextView timeText = rootView.findViewById(id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.route_name;
            TextView routeNameText = rootView.findViewById(id);
            if (routeNameText == null) {
                break missingId;
            }

            id = R.id.route_destination;
            TextView destinationText = rootView.findViewById(id);
            if (destinationText == null) {
                break missingId;
            }

            id = R.id.route_favorite_button;
            ImageButton favoriteButton = rootView.findViewById(id);
            if (favoriteButton == null) {
                break missingId;
            }

            id = R.id.route_divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            return new ItemStopMapRouteBinding((ConstraintLayout) rootView, timeText, routeNameText, destinationText, favoriteButton, divider);
        }
        // This is the id left over from the failing check; for example, a missing
        // route_favorite_button is reported, and route_divider is never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
