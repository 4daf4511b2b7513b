/*
 * Wraps a header row whose root view is itself the title TextView.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * View binding for R.layout.item_arrival_notice_header (a destination in the stop picker).
 */
public final class HeaderItemBinding {
    @NonNull
    public final TextView rootView;

    @NonNull
    public final TextView titleText;

    public HeaderItemBinding(@NonNull TextView rootView, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.titleText = titleText;
    }

    @NonNull
    public static HeaderItemBinding bind(@NonNull View rootView) {
        // The same view fills both fields, so rootView and titleText are one object; a root that
        // is not a TextView fails the cast.
        return new HeaderItemBinding((TextView) rootView, (TextView) rootView);
    }
}
