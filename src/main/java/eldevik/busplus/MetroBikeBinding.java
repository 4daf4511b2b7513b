/*
 * Holds the views of the Danhai light-rail map layout as fields, so callers never search by id.
 * inflate builds the layout and hands its root to bind. bind checks the hint, the map and the
 * sheet, in that order, and builds the station sheet's own binding from the sheet view. When a
 * view is missing, bind throws rather than return a half-filled binding.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import eldevik.busplus.libs.metro.DanhaiMetroView;

/**
 * The Danhai light-rail metro map page (fragment_metro_danhai): the map, the fare or time hint over it and the station sheet.
 */
public final class MetroBikeBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final TextView costHint;

    @NonNull
    public final DanhaiMetroView metroView;

    /**
     * The station sheet's views come through their own binding, built from the view whose id is
     * view_sheet.
     */
    @NonNull
    public final MetroSearchBinding searchBinding;

    public MetroBikeBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView costHint, @NonNull DanhaiMetroView metroView, @NonNull MetroSearchBinding searchBinding) {
        this.rootView = rootView;
        this.costHint = costHint;
        this.metroView = metroView;
        this.searchBinding = searchBinding;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MetroBikeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view itself; when attachToParent is true the view is
        // added afterwards, so parent must then be non-null.
        View root = inflater.inflate(R.layout.fragment_metro_danhai, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static MetroBikeBinding bind(@NonNull View rootView) {
        int id;
        // A break from this labelled block skips the return and leaves id holding the id that was
        // not found; the throw below turns it into its resource name.
        missingId: {
            id = R.id.costHint;
            TextView costHint = rootView.findViewById(id);
            if (costHint == null) {
                break missingId;
            }
            id = R.id.metroView;
            DanhaiMetroView metroView = rootView.findViewById(id);
            if (metroView == null) {
                break missingId;
            }
            id = R.id.view_sheet;
            View searchBindingView = rootView.findViewById(id);
            if (searchBindingView == null) {
                break missingId;
            }
            MetroSearchBinding searchBinding = MetroSearchBinding.bind(searchBindingView);
            // The root is cast to CoordinatorLayout, so a layout with another root type fails here
            // with a ClassCastException.
            return new MetroBikeBinding((CoordinatorLayout) rootView, costHint, metroView, searchBinding);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
