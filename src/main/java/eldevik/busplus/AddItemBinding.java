/*
 * Holds the views of the chooser's new-collection row. bind needs only the icon found by
 * R.id.imageView, and it casts the root itself to LinearLayout.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * The views of R.layout.item_stop_precious_add, the new-collection row of the chooser.
 */
public final class AddItemBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView iconView;

    public AddItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconView) {
        this.rootView = rootView;
        this.iconView = iconView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AddItemBinding bind(@NonNull View rootView) {
        int id = R.id.imageView;
        ImageView iconView = rootView.findViewById(id);
        if (iconView != null) {
            // The root is cast, not looked up, so a root that is not a LinearLayout throws
            // ClassCastException instead of the missing-view error.
            return new AddItemBinding((LinearLayout) rootView, iconView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
