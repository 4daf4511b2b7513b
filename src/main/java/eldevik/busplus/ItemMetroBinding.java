/*
 * Binds the seven child views of a train row to final fields on a ConstraintLayout root: the
 * countdown view, both line labels, and the direction and destination texts among them. bind finds
 * them by id in alphabetical order of their names. It either returns a binding with all fields set
 * or throws a NullPointerException naming the first missing id. The root cast happens only after
 * every lookup has passed.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import eldevik.busplus.libs.FixedRoundProgressTextView;

/**
 * A train coming to the selected metro station (item_metro): when, where to, and its line badges.
 */
public final class ItemMetroBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FixedRoundProgressTextView countdownView;

    @NonNull
    public final TextView destinationText;

    @NonNull
    public final TextView directionText;

    @NonNull
    public final View divider;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView lineLabel;

    @NonNull
    public final TextView secondLineLabel;

    public ItemMetroBinding(@NonNull ConstraintLayout rootView, @NonNull FixedRoundProgressTextView countdownView, @NonNull TextView destinationText, @NonNull TextView directionText, @NonNull View divider, @NonNull ImageView iconView, @NonNull TextView lineLabel, @NonNull TextView secondLineLabel) {
        this.rootView = rootView;
        this.countdownView = countdownView;
        this.destinationText = destinationText;
        this.directionText = directionText;
        this.divider = divider;
        this.iconView = iconView;
        this.lineLabel = lineLabel;
        this.secondLineLabel = secondLineLabel;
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
    public static ItemMetroBinding bind(@NonNull View rootView) {
        // Reassigned ahead of each lookup so that, after a break, it still identifies the view
        // that came back null.
        int id;
        missingId: {
            // This is the first check: with countdownView and secondLineLabel both missing, the
            // message names countdownView.
            id = R.id.countdownView;
            FixedRoundProgressTextView countdownView = rootView.findViewById(id);
            if (countdownView == null) {
                break missingId;
            }
            id = R.id.destinationText;
            TextView destinationText = rootView.findViewById(id);
            if (destinationText == null) {
                break missingId;
            }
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
            id = R.id.iconView;
            ImageView iconView = rootView.findViewById(id);
            if (iconView == null) {
                break missingId;
            }
            id = R.id.lineLabel;
            TextView lineLabel = rootView.findViewById(id);
            if (lineLabel == null) {
                break missingId;
            }
            id = R.id.secondLineLabel;
            TextView secondLineLabel = rootView.findViewById(id);
            if (secondLineLabel == null) {
                break missingId;
            }
            // A root that is not a ConstraintLayout fails here with ClassCastException even though
            // all seven views were found.
            return new ItemMetroBinding((ConstraintLayout) rootView, countdownView, destinationText, directionText, divider, iconView, lineLabel, secondLineLabel);
        }
        // The message carries the id's resource name, for example one ending in id/lineLabel when
        // that label is the first gap.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
