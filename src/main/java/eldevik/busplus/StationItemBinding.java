/*
 * Holds typed references to the views of a station item layout whose root is a ConstraintLayout.
 * bind looks up each of eight child views by resource id in a fixed order. It builds the binding
 * only when all are found; otherwise it throws naming the first missing id.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class StationItemBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView availableBikesText;

    @NonNull
    public final TextView textViewAvailableTitle;

    @NonNull
    public final TextView distanceText;

    @NonNull
    public final TextView emptySpacesText;

    @NonNull
    public final TextView textViewParkingTitle;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView textViewStationTitle;

    @NonNull
    public final View divider;

    /**
     * Arguments map by position to availableBikesText, textViewAvailableTitle, distanceText,
     * emptySpacesText, textViewParkingTitle, nameText, textViewStationTitle and divider, matching
     * the order bind finds them in.
     */
    public StationItemBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView textView, @NonNull TextView textView2,
            @NonNull TextView textView3,
            @NonNull TextView textView4,
            @NonNull TextView textView5,
            @NonNull TextView textView6,
            @NonNull TextView textView7,
            @NonNull View view
    ) {
        this.rootView = rootView;
        this.availableBikesText = textView;
        this.textViewAvailableTitle = textView2;
        this.distanceText = textView3;
        this.emptySpacesText = textView4;
        this.textViewParkingTitle = textView5;
        this.nameText = textView6;
        this.textViewStationTitle = textView7;
        this.divider = view;
    }

    @NonNull
    public static StationItemBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so when a lookup returns null it still holds the id
        // that failed.
        int id = R.id.textView_available;
        TextView textView = (TextView) rootView.findViewById(id);
        if (textView != null) {
            id = R.id.textView_available_title;
            TextView textView2 = (TextView) rootView.findViewById(id);
            if (textView2 != null) {
                id = R.id.textView_distance;
                TextView textView3 = (TextView) rootView.findViewById(id);
                if (textView3 != null) {
                    id = R.id.textView_empty;
                    TextView textView4 = (TextView) rootView.findViewById(id);
                    if (textView4 != null) {
                        id = R.id.textView_parking_title;
                        TextView textView5 = (TextView) rootView.findViewById(id);
                        if (textView5 != null) {
                            id = R.id.textView_station;
                            // The view with id textView_station becomes nameText, while
                            // textView_station_title becomes textViewStationTitle.
                            TextView textView6 = (TextView) rootView.findViewById(id);
                            if (textView6 != null) {
                                id = R.id.textView_station_title;
                                TextView textView7 = (TextView) rootView.findViewById(id);
                                if (textView7 != null) {
                                    id = R.id.view_divider;
                                    View view = rootView.findViewById(id);
                                    if (view != null) {
                                        // The root is cast without a check, so a root that is not
                                        // a ConstraintLayout throws ClassCastException here.
                                        return new StationItemBinding(
                                                (ConstraintLayout) rootView,
                                                textView, textView2,
                                                textView3,
                                                textView4,
                                                textView5,
                                                textView6,
                                                textView7,
                                                view
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup found nothing. For example, if textView_parking_title is
        // absent, the four lookups before it succeed, id holds R.id.textView_parking_title, the
        // message names that resource, and the later views are never looked up.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
