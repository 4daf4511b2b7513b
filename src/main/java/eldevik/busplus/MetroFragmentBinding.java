/*
 * Holds the views of the Taipei metro map layout as fields, so callers need no lookups of their
 * own. inflate builds fragment_metro_taipei and passes its root to bind. bind finds the cost hint,
 * the map and the sheet view in that order, and builds a MetroSearchBinding for the sheet. A
 * missing view stops it with an exception.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import eldevik.busplus.libs.metro.TaipeiMetroView;

/**
 * The Taipei metro map page (fragment_metro_taipei): the map, the fare or time hint over it and the station sheet.
 */
public final class MetroFragmentBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final TextView costHint;

    @NonNull
    public final TaipeiMetroView metroView;

    /**
     * The station sheet's views, bound from the view with id view_sheet through their own binding.
     */
    @NonNull
    public final MetroSearchBinding layout;

    public MetroFragmentBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView costHint, @NonNull TaipeiMetroView metroView, @NonNull MetroSearchBinding layout) {
        this.rootView = rootView;
        this.costHint = costHint;
        this.metroView = metroView;
        this.layout = layout;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MetroFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach the view; it is added below only on request, and then
        // parent must not be null.
        View root = inflater.inflate(R.layout.fragment_metro_taipei, parent, false);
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
    public static MetroFragmentBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this block leaves id at the view that was not found, for the exception
        // message after it.
        missingId: {
            id = R.id.costHint;
            TextView costHint = rootView.findViewById(id);
            if (costHint == null) {
                break missingId;
            }
            id = R.id.metroView;
            TaipeiMetroView metroView = rootView.findViewById(id);
            if (metroView == null) {
                break missingId;
            }
            id = R.id.view_sheet;
            View layoutView = rootView.findViewById(id);
            if (layoutView == null) {
                break missingId;
            }
            MetroSearchBinding layout = MetroSearchBinding.bind(layoutView);
            // The cast needs a CoordinatorLayout root; another root type throws ClassCastException
            // here.
            return new MetroFragmentBinding((CoordinatorLayout) rootView, costHint, metroView, layout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
