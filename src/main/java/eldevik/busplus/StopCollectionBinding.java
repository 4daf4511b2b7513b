/*
 * Holds the views of one collection page and finds them in one pass. inflate always inflates
 * without attaching and adds the root afterwards, so both cases go through the same bind path.
 * bind looks up seven views under the root and returns a binding only when every one of them is
 * found. The root itself must be a FrameLayout.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;

/**
 * The views of R.layout.fragment_stop_collection, one home collection page: its list, the empty state with the tutorial button, and the loading bar.
 */
public final class StopCollectionBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final View emptyLayout;

    @NonNull
    public final ImageView emptyImage;

    @NonNull
    public final TextView emptyTitle;

    @NonNull
    public final TextView emptyMessage;

    @NonNull
    public final MaterialButton addButton;

    @NonNull
    public final ProgressBar loadingBar;

    public StopCollectionBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView, @NonNull View emptyLayout, @NonNull ImageView emptyImage, @NonNull TextView emptyTitle, @NonNull TextView emptyMessage, @NonNull MaterialButton addButton, @NonNull ProgressBar loadingBar) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
        this.emptyImage = emptyImage;
        this.emptyTitle = emptyTitle;
        this.emptyMessage = emptyMessage;
        this.addButton = addButton;
        this.loadingBar = loadingBar;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StopCollectionBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false here and calling addView below keeps the inflated root as the view handed
        // to bind. When attachToParent is true, parent must not be null, or addView throws.
        View root = inflater.inflate(R.layout.fragment_stop_collection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StopCollectionBinding bind(@NonNull View rootView) {
        // id always holds the view being sought, so after any break it names the one that was
        // missing.
        int id;
        // The labelled block lets each failed lookup jump straight to the shared throw below,
        // instead of nesting seven ifs.
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.view_empty;
            View emptyLayout = rootView.findViewById(id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.imageView_empty;
            ImageView emptyImage = rootView.findViewById(id);
            if (emptyImage == null) {
                break missingId;
            }

            id = R.id.textView_empty_title;
            TextView emptyTitle = rootView.findViewById(id);
            if (emptyTitle == null) {
                break missingId;
            }

            id = R.id.textView_empty_content;
            TextView emptyMessage = rootView.findViewById(id);
            if (emptyMessage == null) {
                break missingId;
            }

            // Example: a layout lacking button_teaching passes the first five lookups and breaks
            // here, and the exception names button_teaching's resource.
            id = R.id.button_teaching;
            MaterialButton addButton = rootView.findViewById(id);
            if (addButton == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar loadingBar = rootView.findViewById(id);
            if (loadingBar == null) {
                break missingId;
            }

            // The cast needs the root to be a FrameLayout; any other root type ends in a
            // ClassCastException.
            return new StopCollectionBinding((FrameLayout) rootView, recyclerView, emptyLayout, emptyImage, emptyTitle, emptyMessage, addButton, loadingBar);
        }
        // Reached only through a break, since the block otherwise returns.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
