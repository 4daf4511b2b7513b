/*
 * Holds the two views of one train-list tab together with their FrameLayout root. inflate builds
 * fragment_train_list and hands the root to bind. bind finds the list first and then the empty
 * text, and builds the binding only when both are present.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One tab of the train list (fragment_train_list): the trains, or a text when there are none.
 */
public final class TrainListBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView emptyText;

    public TrainListBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView recyclerView,
            @NonNull TextView emptyText) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrainListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrainListBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against parent but not attached. If attachToParent is true, parent must be
        // non-null for the addView below.
        View root = inflater.inflate(R.layout.fragment_train_list, parent, false);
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
    public static TrainListBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup. If the code falls through to the throw, id names
        // the view that was actually missing.
        int id = R.id.recyclerView;
        RecyclerView recyclerView = rootView.findViewById(id);
        if (recyclerView != null) {
            id = R.id.textView_empty;
            TextView emptyText = rootView.findViewById(id);
            if (emptyText != null) {
                // The root is cast to FrameLayout only after both lookups succeed, so a root of
                // another type surfaces as a ClassCastException.
                return new TrainListBinding((FrameLayout) rootView, recyclerView, emptyText);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
