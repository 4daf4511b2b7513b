package eldevik.busplus;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The bottom sheet of the railway screen (railway_sheet): a drag handle over the list of routes and bookings.
 */
public final class SheetBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final View handle;

    @NonNull
    public final RecyclerView recyclerView;

    public SheetBinding(@NonNull LinearLayout rootView,
            @NonNull View handle,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.handle = handle;
        this.recyclerView = recyclerView;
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
    public static SheetBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so when a lookup fails it still holds that view's id for
        // the message.
        int id = R.id.view_handle;
        View handle = rootView.findViewById(id);
        if (handle != null) {
            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView != null) {
                // The root must be a LinearLayout; any other root fails here with a
                // ClassCastException.
                return new SheetBinding((LinearLayout) rootView, handle, recyclerView);
            }
        }
        // Reached only when a lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
