/*
 * Wraps one collection row of the save-to-collection chooser. bind finds the row's single
 * CheckedTextView and pairs it with the root FrameLayout, or throws naming the missing id.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * The views of R.layout.item_stop_precious, a collection in the save-to-collection chooser.
 */
public final class CollectionItemBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final CheckedTextView checkedText;

    public CollectionItemBinding(@NonNull FrameLayout rootView, @NonNull CheckedTextView checkedText) {
        this.rootView = rootView;
        this.checkedText = checkedText;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CollectionItemBinding bind(@NonNull View rootView) {
        int id = R.id.textView_collection;
        CheckedTextView checkedText = rootView.findViewById(id);
        if (checkedText != null) {
            // The root must be a FrameLayout, or this cast throws ClassCastException.
            return new CollectionItemBinding((FrameLayout) rootView, checkedText);
        }
        // Only one id is looked up here, so the message always names textView_collection.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
