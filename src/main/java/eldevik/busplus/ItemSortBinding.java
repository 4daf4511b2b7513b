/*
 * Holds a sort row's text and drag handle so a reorderable list can label the row and reach the
 * handle. bind finds both children by id, in that order, and throws naming the first one absent;
 * the root, cast to MaterialCardView, is what getRoot returns.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.google.android.material.card.MaterialCardView;

/**
 * The views of R.layout.item_bus_collection as a row of the stop sort dialog: its text and drag handle.
 */
public final class ItemSortBinding {
    @NonNull
    public final MaterialCardView rootView;

    @NonNull
    public final TextView text;

    /**
     * Looked up under the generic R.id.imageView, so whichever ImageView in the row carries that
     * id is taken as the handle.
     */
    @NonNull
    public final ImageView dragHandle;

    public ItemSortBinding(@NonNull MaterialCardView rootView, @NonNull TextView text, @NonNull ImageView dragHandle) {
        this.rootView = rootView;
        this.text = text;
        this.dragHandle = dragHandle;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSortBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.textView;
            TextView text = rootView.findViewById(id);
            if (text == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView dragHandle = rootView.findViewById(id);
            if (dragHandle == null) {
                break missingId;
            }

            return new ItemSortBinding((MaterialCardView) rootView, text, dragHandle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
