/*
 * Binds the fragment_stop_map layout, whose only required child is the routes list, into a binding
 * that keeps that list alongside the root.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of R.layout.fragment_stop_map, one stop's page: the routes that stop there with their estimates.
 */
public final class FragmentStopMapBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    public FragmentStopMapBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStopMapBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the returned view is the layout root; with attachToParent
        // true the parent must not be null.
        View root = inflater.inflate(R.layout.fragment_stop_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentStopMapBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The list is looked up by stop_routes_recycler, while its field is named
            // recyclerView.
            id = R.id.stop_routes_recycler;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new FragmentStopMapBinding((ConstraintLayout) rootView, recyclerView);
        }
        // id still holds stop_routes_recycler here, the one lookup that can fail, and
        // getResourceName turns it into the full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
