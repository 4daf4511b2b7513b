/*
 * Collects the five child views of one widget cell under their root so that each is found only
 * once. bind tries the ids in turn inside a labelled block; the first null breaks out to a throw
 * that names that id. Only a full set reaches the constructor, and getRoot returns the root that
 * bind was given.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * One cell of the bus widget (item_widget), as its preview binds it: the stop, route and
 * destination, the time, and the ad cell's badge behind the time.
 */
public final class ItemWidgetBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView textViewStopName;

    @NonNull
    public final TextView textViewRouteName;

    @NonNull
    public final TextView textViewRouteDestination;

    @NonNull
    public final TextView textViewStatus;

    /**
     * Typed as plain View and found under R.id.imageView_status, so any view class with that id is
     * accepted.
     */
    @NonNull
    public final View viewAdBadge;

    public ItemWidgetBinding(@NonNull FrameLayout rootView, @NonNull TextView textViewStopName, @NonNull TextView textViewRouteName, @NonNull TextView textViewRouteDestination, @NonNull TextView textViewStatus, @NonNull View viewAdBadge) {
        this.rootView = rootView;
        this.textViewStopName = textViewStopName;
        this.textViewRouteName = textViewRouteName;
        this.textViewRouteDestination = textViewRouteDestination;
        this.textViewStatus = textViewStatus;
        this.viewAdBadge = viewAdBadge;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemWidgetBinding bind(@NonNull View rootView) {
        int id;
        // break missingId leaves the block with id still set to the lookup that failed, and the
        // exception after the block reports it. Success returns from inside the block, so the
        // throw runs only on failure.
        missingId: {
            id = R.id.textView_stop;
            TextView textViewStopName = rootView.findViewById(id);
            if (textViewStopName == null) {
                break missingId;
            }
            id = R.id.textView_route_name;
            TextView textViewRouteName = rootView.findViewById(id);
            if (textViewRouteName == null) {
                break missingId;
            }
            id = R.id.textView_route_destination;
            TextView textViewRouteDestination = rootView.findViewById(id);
            if (textViewRouteDestination == null) {
                break missingId;
            }
            // R.id.textView_status is also looked up by ItemTrainBinding; the search here covers
            // only this rootView and its descendants.
            id = R.id.textView_status;
            TextView textViewStatus = rootView.findViewById(id);
            if (textViewStatus == null) {
                break missingId;
            }
            id = R.id.imageView_status;
            View viewAdBadge = rootView.findViewById(id);
            if (viewAdBadge == null) {
                break missingId;
            }
            // The root must be a FrameLayout or the cast throws ClassCastException, even when all
            // five children were found.
            return new ItemWidgetBinding((FrameLayout) rootView, textViewStopName, textViewRouteName, textViewRouteDestination, textViewStatus, viewAdBadge);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
