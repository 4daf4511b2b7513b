/*
 * Keeps the views of one saved-stop row (its round estimate view, route, destination, stop name
 * and divider) so a list can update them directly. bind checks the five ids in order and throws at
 * the first missing one with its resource name. With all of them present, it casts the root to
 * FrameLayout and builds the holder, whose getRoot returns that root.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import eldevik.busplus.libs.RoundProgressTextView;

/**
 * The views of R.layout.item_stop_collection, a saved stop: the estimate ring, route, destination and stop name.
 */
public final class ItemStopBinding {
    @NonNull
    public final FrameLayout rootView;

    /**
     * Typed as RoundProgressTextView, so the view found under textView_time must be of that class,
     * or the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final RoundProgressTextView timeView;

    @NonNull
    public final TextView routeNameView;

    @NonNull
    public final TextView destinationView;

    @NonNull
    public final TextView stopNameView;

    @NonNull
    public final View divider;

    public ItemStopBinding(@NonNull FrameLayout rootView, @NonNull RoundProgressTextView timeView, @NonNull TextView routeNameView, @NonNull TextView destinationView, @NonNull TextView stopNameView, @NonNull View divider) {
        this.rootView = rootView;
        this.timeView = timeView;
        this.routeNameView = routeNameView;
        this.destinationView = destinationView;
        this.stopNameView = stopNameView;
        this.divider = divider;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStopBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.textView_time;
            RoundProgressTextView timeView = rootView.findViewById(id);
            if (timeView == null) {
                break missingId;
            }

            id = R.id.textView_route;
            TextView routeNameView = rootView.findViewById(id);
            if (routeNameView == null) {
                break missingId;
            }

            id = R.id.textView_destination;
            TextView destinationView = rootView.findViewById(id);
            if (destinationView == null) {
                break missingId;
            }

            id = R.id.textView_stop;
            TextView stopNameView = rootView.findViewById(id);
            if (stopNameView == null) {
                break missingId;
            }

            id = R.id.view_divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            // Only reached when none of the five lookups returned null.
            return new ItemStopBinding((FrameLayout) rootView, timeView, routeNameView, destinationView, stopNameView, divider);
        }
        // id is the one whose lookup failed; for example, a missing textView_stop stops the search
        // before view_divider and is what the message names.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
