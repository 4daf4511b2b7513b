package eldevik.busplus;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * The text of a section with nothing in it (item_railway_empty).
 */
public final class EmptyItemBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView emptyText;

    public EmptyItemBinding(@NonNull LinearLayout rootView,
            @NonNull TextView emptyText) {
        this.rootView = rootView;
        this.emptyText = emptyText;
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
    public static EmptyItemBinding bind(@NonNull View rootView) {
        int id = R.id.textView_empty;
        TextView emptyText = rootView.findViewById(id);
        if (emptyText != null) {
            // The root must be a LinearLayout, or the cast throws.
            return new EmptyItemBinding((LinearLayout) rootView, emptyText);
        }
        // The message carries the full resource name, in package:id/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
