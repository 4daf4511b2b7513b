/*
 * Provides the views of a route step row as final fields: the top and bottom line views, the icon,
 * title, duration, action button and divider. inflate builds the row from its layout and always
 * routes through bind. bind resolves seven child ids one by one and casts the root to
 * ConstraintLayout only once all are present. A missing child stops it with a NullPointerException
 * carrying the resource name of the first gap.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.button.MaterialButton;

/**
 * The views of R.layout.item_direction_step, one step of a route (or its start or end): the line, the instructions, the time and the timetable button.
 */
public final class ItemDirectionStepBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final View topLine;

    @NonNull
    public final View bottomLine;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView duration;

    @NonNull
    public final MaterialButton actionButton;

    @NonNull
    public final View divider;

    public ItemDirectionStepBinding(@NonNull ConstraintLayout rootView, @NonNull View topLine, @NonNull View bottomLine, @NonNull ImageView icon, @NonNull TextView title, @NonNull TextView duration, @NonNull MaterialButton actionButton, @NonNull View divider) {
        this.rootView = rootView;
        this.topLine = topLine;
        this.bottomLine = bottomLine;
        this.icon = icon;
        this.title = title;
        this.duration = duration;
        this.actionButton = actionButton;
        this.divider = divider;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDirectionStepBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false to the inflater and adding the row afterwards keeps the return value the
        // row, not the parent, while still giving it the parent's layout parameters.
        View root = inflater.inflate(R.layout.item_direction_step, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDirectionStepBinding bind(@NonNull View rootView) {
        // Updated before every lookup; the throw after the block reads it to name the failed view.
        int id;
        missingId: {
            // The order of these checks decides which id is reported: with step_top_line and
            // step_divider both absent, the message names step_top_line.
            id = R.id.step_top_line;
            View topLine = rootView.findViewById(id);
            if (topLine == null) {
                break missingId;
            }

            id = R.id.step_bottom_line;
            View bottomLine = rootView.findViewById(id);
            if (bottomLine == null) {
                break missingId;
            }

            id = R.id.step_icon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.step_title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.step_duration;
            TextView duration = rootView.findViewById(id);
            if (duration == null) {
                break missingId;
            }

            id = R.id.step_action_button;
            MaterialButton actionButton = rootView.findViewById(id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.step_divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            // The ClassCastException for a root that is not a ConstraintLayout can only come here,
            // after all seven views exist.
            return new ItemDirectionStepBinding((ConstraintLayout) rootView, topLine, bottomLine, icon, title, duration, actionButton, divider);
        }
        // getResourceName converts the numeric id into readable text for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
