/*
 * Collects the views of one timeline row: the timeline drawing, stop name, time, collect button,
 * direction badge and label, nearest background, ribbon, separator, top and bottom shadows and
 * buffer texts. The constructor searches the given root once for each id and stores whatever it
 * finds, and bind simply calls it.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eldevik.busplus.libs.TimelineView;

/**
 * A stop's row of the timeline (item_timeline).
 */
public final class ItemTimelineBinding {
    public final View rootView;
    public final TimelineView timelineView;
    public final TextView stopNameText;
    public final TextView timeText;
    public final ImageView collectButton;
    public final View directionBadge;
    public final TextView directionLabel;
    public final View nearestBackground;
    public final View ribbonView;
    public final View separatorView;
    public final View shadowTop;
    public final View shadowBottom;
    public final TextView bufferStartText;
    public final TextView bufferEndText;

    /**
     * No lookup result is checked, so any field whose id is absent from the row stays null, and
     * the root is kept as a plain View with no cast; unlike the other bindings, nothing here
     * throws for a missing view.
     */
    public ItemTimelineBinding(View rootView) {
        this.rootView = rootView;
        timelineView = rootView.findViewById(R.id.timelineView);
        stopNameText = rootView.findViewById(R.id.textView_stop);
        timeText = rootView.findViewById(R.id.textView_time);
        collectButton = rootView.findViewById(R.id.button_collect);
        directionBadge = rootView.findViewById(R.id.view_direction_badge);
        directionLabel = rootView.findViewById(R.id.textView_direction);
        nearestBackground = rootView.findViewById(R.id.view_nearest_background);
        ribbonView = rootView.findViewById(R.id.view_ribbon);
        separatorView = rootView.findViewById(R.id.view_buffer_zone);
        shadowTop = rootView.findViewById(R.id.view_shadow_top);
        shadowBottom = rootView.findViewById(R.id.view_shadow_bottom);
        bufferStartText = rootView.findViewById(R.id.textView_buffer_start);
        bufferEndText = rootView.findViewById(R.id.textView_buffer_end);
    }

    public static ItemTimelineBinding bind(View view) {
        return new ItemTimelineBinding(view);
    }
}
