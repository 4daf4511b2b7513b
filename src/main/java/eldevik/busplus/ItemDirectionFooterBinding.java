/*
 * Binds the footer row's back button, with inflate building the row and bind finding the button.
 * The FrameLayout root is cast only after the button is found. A missing button ends in a
 * NullPointerException that names direction_back_button.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import com.google.android.material.button.MaterialButton;

/**
 * The views of R.layout.item_direction_footer, the last row of a route's steps.
 */
public final class ItemDirectionFooterBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final MaterialButton backButton;

    public ItemDirectionFooterBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton backButton) {
        this.rootView = rootView;
        this.backButton = backButton;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDirectionFooterBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is used for layout parameters only; with attachToParent false, a null parent
        // is accepted here because nothing is added to it.
        View root = inflater.inflate(R.layout.item_direction_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDirectionFooterBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.direction_back_button;
            MaterialButton backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            return new ItemDirectionFooterBinding((FrameLayout) rootView, backButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
