/*
 * Holds the single check box of a remove-dialog row so the dialog can reach it directly. bind
 * looks up that one child and throws with its resource name when it is absent; otherwise it casts
 * the root to FrameLayout and wraps both, and getRoot returns the root.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;

/**
 * The views of R.layout.item_stop_remove, a row of the remove dialog: its check box.
 */
public final class ItemStopRemoveBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    public ItemStopRemoveBinding(@NonNull FrameLayout rootView, @NonNull CheckBox checkBox) {
        this.rootView = rootView;
        this.checkBox = checkBox;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStopRemoveBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = rootView.findViewById(id);
            if (checkBox == null) {
                break missingId;
            }

            return new ItemStopRemoveBinding((FrameLayout) rootView, checkBox);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
