package eldevik.busplus;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

/**
 * The banner above the sections of the railway screen (item_railway_festival).
 */
public final class FestivalItemBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MaterialButton banner;

    public FestivalItemBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton banner) {
        this.rootView = rootView;
        this.banner = banner;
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
    public static FestivalItemBinding bind(@NonNull View rootView) {
        int id = R.id.button_banner;
        MaterialButton banner = rootView.findViewById(id);
        if (banner != null) {
            // The root must be a LinearLayout, or the cast throws.
            return new FestivalItemBinding((LinearLayout) rootView, banner);
        }
        // The message carries the full resource name, in package:id/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
