/*
 * Holds the four text views of one reminder row. bind looks up each view in a fixed order and
 * stops at the first one that is missing. The instance is built only when all four are present, so
 * its fields are never null.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * The views of a reminder row (item_notification, or item_notification_white in the white theme).
 */
public final class NotificationItemBinding {
    @NonNull
    public final View root;

    @NonNull
    public final TextView textViewEndTiming;

    @NonNull
    public final TextView textViewInterval;

    @NonNull
    public final TextView textViewRoute;

    @NonNull
    public final TextView textViewStop;

    public NotificationItemBinding(@NonNull View rootView, @NonNull TextView textViewEndTiming,
            @NonNull TextView textViewInterval, @NonNull TextView textViewRoute, @NonNull TextView textViewStop) {
        this.root = rootView;
        this.textViewEndTiming = textViewEndTiming;
        this.textViewInterval = textViewInterval;
        this.textViewRoute = textViewRoute;
        this.textViewStop = textViewStop;
    }

    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NotificationItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id always holds the last id looked up. When a lookup fails, the throw below names
            // exactly that view; for example, a row without textView_interval fails with the
            // resource name of textView_interval.
            id = R.id.textView_end_timing;
            TextView textViewEndTiming = rootView.findViewById(id);
            if (textViewEndTiming != null) {
                id = R.id.textView_interval;
                TextView textViewInterval = rootView.findViewById(id);
                if (textViewInterval != null) {
                    id = R.id.textView_route;
                    TextView textViewRoute = rootView.findViewById(id);
                    if (textViewRoute != null) {
                        id = R.id.textView_stop;
                        TextView textViewStop = rootView.findViewById(id);
                        if (textViewStop != null) {
                            return new NotificationItemBinding(rootView, textViewEndTiming, textViewInterval,
                                    textViewRoute, textViewStop);
                        }
                    }
                }
            }
            // Every failed lookup ends up here with id still set to the missing view's id. Only a
            // complete set of views returns from inside the block.
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
