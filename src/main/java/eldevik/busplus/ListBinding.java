/*
 * Gives typed access to a header with its title and two column labels, and to the RecyclerView,
 * all found from one root. bind looks them up in that order and breaks out at the first null. Only
 * a complete set is passed to the constructor, and getRoot returns the root that bind was given.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of R.layout.view_bike_list, the sheet of nearby bike stations.
 */
public final class ListBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * A LinearLayout found under R.id.view_header. The three TextViews are searched for from the
     * root, not from this view, so bind succeeds whether or not they lie inside it.
     */
    @NonNull
    public final LinearLayout headerView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView availableBikesLabel;

    @NonNull
    public final TextView emptySpacesLabel;

    @NonNull
    public final RecyclerView recyclerView;

    public ListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerView, @NonNull TextView titleText,
                       @NonNull TextView availableBikesLabel, @NonNull TextView emptySpacesLabel,
                       @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.headerView = headerView;
        this.titleText = titleText;
        this.availableBikesLabel = availableBikesLabel;
        this.emptySpacesLabel = emptySpacesLabel;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup so that, after a break, it still holds the id that was not
        // found.
        missingId: {
            id = R.id.view_header;
            LinearLayout headerView = rootView.findViewById(id);
            if (headerView == null) {
                break missingId;
            }

            id = R.id.textView_title;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            // availableBikesLabel comes from textView_available_title and emptySpacesLabel from
            // textView_parking_title; field names and ids differ, so match on the ids when editing
            // the layout.
            id = R.id.textView_available_title;
            TextView availableBikesLabel = rootView.findViewById(id);
            if (availableBikesLabel == null) {
                break missingId;
            }

            id = R.id.textView_parking_title;
            TextView emptySpacesLabel = rootView.findViewById(id);
            if (emptySpacesLabel == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root itself is cast to LinearLayout; any other root class throws
            // ClassCastException here.
            return new ListBinding((LinearLayout) rootView, headerView, titleText, availableBikesLabel, emptySpacesLabel,
                    recyclerView);
        }
        // Reached only after a break; the resource name of the missing id goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
