/*
 * Binds the children of a TopRoundCornersCoordinatorLayout root by ID into final fields. bind
 * looks them up in a fixed order and throws on the first one that is missing, naming its resource.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.libs.StepView;
import eldevik.busplus.libs.TopRoundCornersCoordinatorLayout;

public final class ResultAdapter {
    @NonNull
    public final TopRoundCornersCoordinatorLayout root;

    /**
     * Same object as root; bind passes the root view for both fields.
     */
    @NonNull
    public final TopRoundCornersCoordinatorLayout rootLayout;

    @NonNull
    public final RecyclerView recyclerViewDirection;

    @NonNull
    public final StepView stepView;

    @NonNull
    public final TextView textViewContentDirection;

    @NonNull
    public final TextView textViewTitleDirection;

    @NonNull
    public final View viewBarDirection;

    @NonNull
    public final View viewDividerDirection;

    public ResultAdapter(@NonNull TopRoundCornersCoordinatorLayout rootView,
            @NonNull TopRoundCornersCoordinatorLayout rootLayout,
            @NonNull RecyclerView recyclerViewDirection, @NonNull StepView stepView,
            @NonNull TextView textViewContentDirection,
            @NonNull TextView textViewTitleDirection, @NonNull View viewBarDirection,
            @NonNull View viewDividerDirection) {
        this.root = rootView;
        this.rootLayout = rootLayout;
        this.recyclerViewDirection = recyclerViewDirection;
        this.stepView = stepView;
        this.textViewContentDirection = textViewContentDirection;
        this.textViewTitleDirection = textViewTitleDirection;
        this.viewBarDirection = viewBarDirection;
        this.viewDividerDirection = viewDividerDirection;
    }

    @NonNull
    public TopRoundCornersCoordinatorLayout getRoot() {
        return root;
    }

    @NonNull
    public static ResultAdapter bind(@NonNull View rootView) {
        // Tracks the ID being looked up, so the exception can name the missing view.
        int id;
        missingId: {
            // The root itself serves as rootLayout. This cast sits outside the null chain, so a
            // root of another type fails with ClassCastException before any lookup runs.
            TopRoundCornersCoordinatorLayout rootLayout = (TopRoundCornersCoordinatorLayout) rootView;
            // Each lookup runs only if the previous one succeeded. For example, when stepView is
            // absent, id stays R.id.stepView and the later views are never searched.
            id = R.id.recyclerView_direction;
            RecyclerView recyclerViewDirection = rootView.findViewById(id);
            if (recyclerViewDirection != null) {
                id = R.id.stepView;
                StepView stepView = rootView.findViewById(id);
                if (stepView != null) {
                    id = R.id.textView_content_direction;
                    TextView textViewContentDirection = rootView.findViewById(id);
                    if (textViewContentDirection != null) {
                        id = R.id.textView_title_direction;
                        TextView textViewTitleDirection = rootView.findViewById(id);
                        if (textViewTitleDirection != null) {
                            id = R.id.view_bar_direction;
                            // These are plain View lookups, so a view of any type with these IDs
                            // is accepted.
                            View viewBarDirection = rootView.findViewById(id);
                            if (viewBarDirection != null) {
                                id = R.id.view_divider_direction;
                                View viewDividerDirection = rootView.findViewById(id);
                                if (viewDividerDirection != null) {
                                    // Reached only when all six child views were found.
                                    return new ResultAdapter((TopRoundCornersCoordinatorLayout) rootView,
                                            rootLayout, recyclerViewDirection,
                                            stepView, textViewContentDirection,
                                            textViewTitleDirection, viewBarDirection, viewDividerDirection);
                                }
                            }
                        }
                    }
                }
            }
            // Any null lookup ends up here, leaving the block for the throw below.
            break missingId;
        }
        // getResourceName turns the recorded ID into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
