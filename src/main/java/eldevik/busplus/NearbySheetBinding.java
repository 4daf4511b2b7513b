/*
 * Holds the views of the nearby-stops sheet so callers reach them as fields rather than by id.
 * inflate builds sheet_nearby and passes its root to bind. bind finds every view in a fixed order
 * and returns a binding only when all are present. Otherwise it throws, naming the first id it
 * could not find, so no field of a returned binding is null.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;

/**
 * The views of R.layout.sheet_nearby, the stop map's sheet of the stops near a place.
 */
public final class NearbySheetBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final View handleView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageButton refreshButton;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final MaterialButton actionButton;

    @NonNull
    public final RecyclerView recyclerView;

    public NearbySheetBinding(@NonNull LinearLayout rootView, @NonNull View handleView, @NonNull TextView titleText, @NonNull ImageButton refreshButton, @NonNull ProgressBar progressBar, @NonNull TextView messageText, @NonNull MaterialButton actionButton, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.handleView = handleView;
        this.titleText = titleText;
        this.refreshButton = refreshButton;
        this.progressBar = progressBar;
        this.messageText = messageText;
        this.actionButton = actionButton;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent has no nullability mark. It may be null when attachToParent is false, but must be set
     * when attachToParent is true, or addView fails.
     */
    @NonNull
    public static NearbySheetBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // false here keeps the inflater from attaching, so the view is added at most once, by the
        // explicit addView below, and only on request.
        View root = inflater.inflate(R.layout.sheet_nearby, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NearbySheetBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out with id set to that view's id. The views after it are not
        // searched, so only the first missing one is reported.
        missingId: {
            id = R.id.nearby_handle;
            View handleView = rootView.findViewById(id);
            if (handleView == null) {
                break missingId;
            }

            id = R.id.nearby_title;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.nearby_refresh_button;
            ImageButton refreshButton = rootView.findViewById(id);
            if (refreshButton == null) {
                break missingId;
            }

            id = R.id.nearby_progress;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.nearby_message;
            TextView messageText = rootView.findViewById(id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.nearby_action_button;
            MaterialButton actionButton = rootView.findViewById(id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.nearby_recycler;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root itself must be a LinearLayout. Another root type fails on this cast with a
            // ClassCastException rather than the missing-view exception.
            return new NearbySheetBinding((LinearLayout) rootView, handleView, titleText, refreshButton, progressBar, messageText, actionButton, recyclerView);
        }
        // The numeric id becomes its full resource name for the message. A missing progress bar,
        // for example, is reported by a name ending in id/nearby_progress.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
