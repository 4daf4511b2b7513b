package eldevik.busplus;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import eldevik.busplus.libs.ExpandIconView;

/**
 * The header of a section of a metro station sheet (item_metro_section): its title and the arrow that folds it.
 */
public final class ItemMetroSectionBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ExpandIconView expandArrow;

    @NonNull
    public final TextView titleText;

    public ItemMetroSectionBinding(@NonNull ConstraintLayout rootView, @NonNull ExpandIconView expandArrow, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.expandArrow = expandArrow;
        this.titleText = titleText;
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
    public static ItemMetroSectionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // expandArrow must be an ExpandIconView. A different view type under that id throws
            // ClassCastException at this assignment.
            id = R.id.expandArrow;
            ExpandIconView expandArrow = rootView.findViewById(id);
            if (expandArrow == null) {
                break missingId;
            }
            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }
            // The cast runs after both lookups. A root other than a ConstraintLayout throws
            // ClassCastException here.
            return new ItemMetroSectionBinding((ConstraintLayout) rootView, expandArrow, titleText);
        }
        // id holds the failed lookup, and getResourceName turns it into its full name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
