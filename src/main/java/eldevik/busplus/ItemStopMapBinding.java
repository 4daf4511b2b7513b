/*
 * Holds a nearby-stop row's name, count, distance and divider for an adapter to fill. inflate
 * creates the row from its layout, adds it to the parent only when asked and passes it to bind.
 * bind checks the four ids in order and throws on the first absent one with its resource name;
 * otherwise it casts the root to ConstraintLayout and builds the holder returned by getRoot.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of R.layout.item_stop_map, a row of the nearby stops: a stop name, how many stops have it, the distance.
 */
public final class ItemStopMapBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView stopName;

    @NonNull
    public final TextView stopCount;

    @NonNull
    public final TextView distance;

    @NonNull
    public final View divider;

    public ItemStopMapBinding(@NonNull ConstraintLayout rootView, @NonNull TextView stopName, @NonNull TextView stopCount, @NonNull TextView distance, @NonNull View divider) {
        this.rootView = rootView;
        this.stopName = stopName;
        this.stopCount = stopCount;
        this.distance = distance;
        this.divider = divider;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStopMapBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is given for layout params, but attach is false here, so the row joins the
        // parent only through the addView below; with attachToParent true, the parent must be
        // non-null.
        View root = inflater.inflate(R.layout.item_stop_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemStopMapBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.stop_name;
            TextView stopName = rootView.findViewById(id);
            if (stopName == null) {
                break missingId;
            }

            id = R.id.stop_count;
            TextView stopCount = rootView.findViewById(id);
            if (stopCount == null) {
                break missingId;
            }

            id = R.id.stop_distance;
            TextView distance = rootView.findViewById(id);
            if (distance == null) {
                break missingId;
            }

            id = R.id.stop_divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            // Every lookup has succeeded by this point; a root that is not a ConstraintLayout
            // throws ClassCastException here.
            return new ItemStopMapBinding((ConstraintLayout) rootView, stopName, stopCount, distance, divider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
