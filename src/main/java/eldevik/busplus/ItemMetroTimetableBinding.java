/*
 * Keeps the views of one timetable row (direction, line badge, label and times) so an adapter can
 * fill them without searching the tree each time. bind finds the five children in a fixed order,
 * and the first one absent ends the search with an exception naming its id. Otherwise the root,
 * cast to its layout type, and the five children go to the constructor, and getRoot returns that
 * root.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A direction's first or last trains at the selected metro station (item_metro_timetable).
 */
public final class ItemMetroTimetableBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView directionText;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView lineBadge;

    @NonNull
    public final TextView timesText;

    public ItemMetroTimetableBinding(@NonNull ConstraintLayout rootView, @NonNull TextView directionText, @NonNull View divider, @NonNull TextView labelText, @NonNull TextView lineBadge, @NonNull TextView timesText) {
        this.rootView = rootView;
        this.directionText = directionText;
        this.divider = divider;
        this.labelText = labelText;
        this.lineBadge = lineBadge;
        this.timesText = timesText;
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
    public static ItemMetroTimetableBinding bind(@NonNull View rootView) {
        int id;
        // A break from this labelled block skips the return and falls to the throw, with id still
        // set to the view that was not found; for example, a missing labelText leaves id at
        // R.id.labelText, and the message ends in that entry's name.
        missingId: {
            id = R.id.directionText;
            TextView directionText = rootView.findViewById(id);
            if (directionText == null) {
                break missingId;
            }
            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }
            id = R.id.labelText;
            TextView labelText = rootView.findViewById(id);
            if (labelText == null) {
                break missingId;
            }
            id = R.id.lineBadge;
            TextView lineBadge = rootView.findViewById(id);
            if (lineBadge == null) {
                break missingId;
            }
            id = R.id.timesText;
            TextView timesText = rootView.findViewById(id);
            if (timesText == null) {
                break missingId;
            }
            return new ItemMetroTimetableBinding((ConstraintLayout) rootView, directionText, divider, labelText, lineBadge, timesText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
