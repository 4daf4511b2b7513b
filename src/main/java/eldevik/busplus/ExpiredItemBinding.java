package eldevik.busplus;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

/**
 * The button to the expired entries of a section (item_railway_expired).
 */
public final class ExpiredItemBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MaterialButton recordButton;

    public ExpiredItemBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton recordButton) {
        this.rootView = rootView;
        this.recordButton = recordButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static ExpiredItemBinding bind(@NonNull View rootView) {
        int id = R.id.button_record;
        MaterialButton recordButton = rootView.findViewById(id);
        if (recordButton != null) {
            // The root must be a LinearLayout, or the cast throws.
            return new ExpiredItemBinding((LinearLayout) rootView, recordButton);
        }
        // The message carries the full resource name, in package:id/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
