/*
 * Wraps a stop-picker row: its root and five child views become final fields, filled by bind from
 * ids in the row. The root stays a plain View, so bind makes no cast and accepts any root type.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * View binding for R.layout.item_arrival_notice (a stop in the arrival notice's stop picker).
 */
public final class ItemBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final TextView stopName;

    @NonNull
    public final TextView etaText;

    @NonNull
    public final ImageView timeIcon;

    @NonNull
    public final View highlightBackground;

    @NonNull
    public final View divider;

    public ItemBinding(@NonNull View rootView, @NonNull TextView stopName, @NonNull TextView etaText,
                       @NonNull ImageView timeIcon, @NonNull View highlightBackground, @NonNull View divider) {
        this.rootView = rootView;
        this.stopName = stopName;
        this.etaText = etaText;
        this.timeIcon = timeIcon;
        this.highlightBackground = highlightBackground;
        this.divider = divider;
    }

    @NonNull
    public static ItemBinding bind(@NonNull View rootView) {
        // Arguments go in constructor order, and no lookup result is checked, so an absent id
        // leaves that field null instead of throwing.
        return new ItemBinding(rootView,
                rootView.findViewById(R.id.textView_stop),
                rootView.findViewById(R.id.textView_eta),
                rootView.findViewById(R.id.imageView_time),
                rootView.findViewById(R.id.view_highlight),
                rootView.findViewById(R.id.view_divider));
    }
}
