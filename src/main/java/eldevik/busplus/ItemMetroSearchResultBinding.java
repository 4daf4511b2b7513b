/*
 * Holds typed references to the views of one metro search result row, found once so callers can
 * set its text and icon without repeated lookups. bind walks the row's view tree for each required
 * id, stops at the first miss and reports its resource name. On success it passes the cast root
 * and the found children to the constructor, and getRoot then hands that root back for placing in
 * a list.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A metro station found by name, or one of the search history (item_metro_search_result).
 */
public final class ItemMetroSearchResultBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView clockIcon;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView subtitleText;

    public ItemMetroSearchResultBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView clockIcon, @NonNull View divider, @NonNull TextView nameText, @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.clockIcon = clockIcon;
        this.divider = divider;
        this.nameText = nameText;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static ItemMetroSearchResultBinding bind(@NonNull View rootView) {
        // Holds the id of the view being looked up, so after a break it still names the one that
        // was missing.
        int id;
        missingId: {
            id = R.id.clockIcon;
            ImageView clockIcon = rootView.findViewById(id);
            if (clockIcon == null) {
                break missingId;
            }
            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }
            id = R.id.nameText;
            TextView nameText = rootView.findViewById(id);
            if (nameText == null) {
                break missingId;
            }
            id = R.id.subtitleText;
            TextView subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }
            // Runs only when every lookup has found its view; the cast throws ClassCastException
            // if the root passed in is not a ConstraintLayout.
            return new ItemMetroSearchResultBinding((ConstraintLayout) rootView, clockIcon, divider, nameText, subtitleText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
