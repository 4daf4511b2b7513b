/*
 * Binds a route row's title, content, step view and divider to final fields on a ConstraintLayout
 * root. inflate creates the row and hands it to bind. bind resolves the four ids in order and
 * throws a NullPointerException naming the first that is absent, so a returned binding never holds
 * a null field.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import eldevik.busplus.libs.StepView;

/**
 * The views of R.layout.item_direction, one route found between two places: its line, time, fare and steps.
 */
public final class ItemDirectionBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final StepView stepView;

    @NonNull
    public final View divider;

    public ItemDirectionBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText, @NonNull TextView contentText, @NonNull StepView stepView, @NonNull View divider) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.contentText = contentText;
        this.stepView = stepView;
        this.divider = divider;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDirectionBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only to size the row's layout parameters; attachment, when
        // requested, is a separate addView, so inflate still returns this row's binding.
        View root = inflater.inflate(R.layout.item_direction, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDirectionBinding bind(@NonNull View rootView) {
        int id;
        // Each failed check breaks out of this block; falling through to its end means all four
        // views were found.
        missingId: {
            id = R.id.direction_title;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.direction_content;
            TextView contentText = rootView.findViewById(id);
            if (contentText == null) {
                break missingId;
            }

            id = R.id.direction_steps;
            StepView stepView = rootView.findViewById(id);
            if (stepView == null) {
                break missingId;
            }

            id = R.id.direction_divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here, after the
            // lookups.
            return new ItemDirectionBinding((ConstraintLayout) rootView, titleText, contentText, stepView, divider);
        }
        // id is left at the failed lookup's value, for example R.id.direction_steps when the step
        // view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
