/*
 * Holds the views of the Kaohsiung metro map layout as fields, found once by id. inflate builds
 * fragment_metro_kaohsiung and passes its root to bind. bind finds the hint, the map and the sheet
 * view, then wraps the sheet in a MetroSearchBinding. A missing view ends in an exception that
 * names it, so a returned binding has every field set.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import eldevik.busplus.libs.metro.KaohsiungMetroView;

/**
 * The Kaohsiung metro map page (fragment_metro_kaohsiung): the map, the fare or time hint over it and the station sheet.
 */
public final class MetroBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final TextView costHint;

    @NonNull
    public final KaohsiungMetroView metroView;

    /**
     * The sheet's inner views come from their own binding, made from the view with id view_sheet.
     */
    @NonNull
    public final MetroSearchBinding sheetBinding;

    public MetroBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView costHint, @NonNull KaohsiungMetroView metroView, @NonNull MetroSearchBinding sheetBinding) {
        this.rootView = rootView;
        this.costHint = costHint;
        this.metroView = metroView;
        this.sheetBinding = sheetBinding;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MetroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching, so the view is added at most once, by the
        // explicit addView below; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_metro_kaohsiung, parent, false);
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
    public static MetroBinding bind(@NonNull View rootView) {
        int id;
        // On each failed lookup the break leaves id set to that view's id, and the remaining views
        // are not searched.
        missingId: {
            id = R.id.costHint;
            TextView costHint = rootView.findViewById(id);
            if (costHint == null) {
                break missingId;
            }
            id = R.id.metroView;
            KaohsiungMetroView metroView = rootView.findViewById(id);
            if (metroView == null) {
                break missingId;
            }
            id = R.id.view_sheet;
            View sheetBindingView = rootView.findViewById(id);
            if (sheetBindingView == null) {
                break missingId;
            }
            MetroSearchBinding sheetBinding = MetroSearchBinding.bind(sheetBindingView);
            // The root must itself be a CoordinatorLayout; any other root type fails on this cast
            // with a ClassCastException.
            return new MetroBinding((CoordinatorLayout) rootView, costHint, metroView, sheetBinding);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
