/*
 * Wraps the suggestion panel's views after a fixed lookup. bind is the only way in, since there is
 * no inflate, so the layout must already be inflated.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of R.layout.view_route_search, Home's suggestion panel (its root).
 */
public final class RouteSearchBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final FrameLayout suggestionPanel;

    @NonNull
    public final RecyclerView recyclerView;

    public RouteSearchBinding(
            @NonNull FrameLayout rootView,
            @NonNull FrameLayout suggestionPanel,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.suggestionPanel = suggestionPanel;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RouteSearchBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of the labeled block skips the return and falls through to the exception,
        // with id still set to the failed lookup.
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root view fills both rootView and suggestionPanel, so the panel is the root
            // itself. The cast throws ClassCastException unless that root is a FrameLayout.
            return new RouteSearchBinding((FrameLayout) rootView, (FrameLayout) rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
