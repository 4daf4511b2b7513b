/*
 * Holds the six child views of a bike-station row, plus its FrameLayout root, as final fields
 * found once, so the row can be updated without searching the tree again. bind checks the ids in
 * the order areaText, availableBikesText, divider, emptySpacesText, stationNameText, statusView,
 * and the constructor takes them in that same order.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import eldevik.busplus.libs.RoundProgressTextView;

/**
 * A public-bike station near a metro station (item_bike_collection): bikes to lend, empty docks and the refresh ring.
 */
public final class ItemBikeCollectionBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView areaText;

    @NonNull
    public final TextView availableBikesText;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView emptySpacesText;

    @NonNull
    public final TextView stationNameText;

    @NonNull
    public final RoundProgressTextView statusView;

    public ItemBikeCollectionBinding(@NonNull FrameLayout rootView, @NonNull TextView areaText, @NonNull TextView availableBikesText, @NonNull View divider, @NonNull TextView emptySpacesText, @NonNull TextView stationNameText, @NonNull RoundProgressTextView statusView) {
        this.rootView = rootView;
        this.areaText = areaText;
        this.availableBikesText = availableBikesText;
        this.divider = divider;
        this.emptySpacesText = emptySpacesText;
        this.stationNameText = stationNameText;
        this.statusView = statusView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static ItemBikeCollectionBinding bind(@NonNull View rootView) {
        // Set before each lookup, so when the block is left early it still holds the id that came
        // back null.
        int id;
        // With both divider and statusView absent, the break happens at divider, the third check,
        // so only divider is named in the message.
        missingId: {
            id = R.id.areaText;
            TextView areaText = rootView.findViewById(id);
            if (areaText == null) {
                break missingId;
            }
            id = R.id.availableBikesText;
            TextView availableBikesText = rootView.findViewById(id);
            if (availableBikesText == null) {
                break missingId;
            }
            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }
            id = R.id.emptySpacesText;
            TextView emptySpacesText = rootView.findViewById(id);
            if (emptySpacesText == null) {
                break missingId;
            }
            id = R.id.stationNameText;
            TextView stationNameText = rootView.findViewById(id);
            if (stationNameText == null) {
                break missingId;
            }
            id = R.id.statusView;
            RoundProgressTextView statusView = rootView.findViewById(id);
            if (statusView == null) {
                break missingId;
            }
            // The root is cast only here, after all six lookups pass; a root that is not a
            // FrameLayout throws ClassCastException rather than the missing-view exception.
            return new ItemBikeCollectionBinding((FrameLayout) rootView, areaText, availableBikesText, divider, emptySpacesText, stationNameText, statusView);
        }
        // Reached only through a break; getResourceName turns the numeric id into its
        // package:type/name text.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
