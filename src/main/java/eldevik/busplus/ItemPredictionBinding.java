/*
 * Wraps the icon, title, description and divider of one place row so a list can fill them
 * directly. A row can be built from scratch with inflate, which creates the layout, optionally
 * adds it to a parent and then binds it. It can also come from an existing view with bind, which
 * checks the four children in order and fails on the first one absent. getRoot returns the row's
 * root for the caller to place.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of R.layout.item_prediction, a row of places to pick (my location, home, work, a search result, a recent search).
 */
public final class ItemPredictionBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView placeIcon;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final View divider;

    public ItemPredictionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView placeIcon, @NonNull TextView nameText, @NonNull TextView descriptionText, @NonNull View divider) {
        this.rootView = rootView;
        this.placeIcon = placeIcon;
        this.nameText = nameText;
        this.descriptionText = descriptionText;
        this.divider = divider;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPredictionBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater give the row layout params suited to that parent, while
        // false keeps it detached so the add below happens only on request; parent must not be
        // null when attachToParent is true, since addView is then called on it.
        View root = inflater.inflate(R.layout.item_prediction, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPredictionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.prediction_icon;
            ImageView placeIcon = rootView.findViewById(id);
            if (placeIcon == null) {
                break missingId;
            }

            id = R.id.prediction_title;
            TextView nameText = rootView.findViewById(id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.prediction_description;
            TextView descriptionText = rootView.findViewById(id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.prediction_divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            return new ItemPredictionBinding((ConstraintLayout) rootView, placeIcon, nameText, descriptionText, divider);
        }
        // id still holds the last id tried, so the name reported is the missing one.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
