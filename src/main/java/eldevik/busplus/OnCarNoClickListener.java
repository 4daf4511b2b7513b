package eldevik.busplus;

import eldevik.busplus.TimelineStop.TimelineItem;

import java.util.List;

/**
 * A tap on the plate labels a TimelineView draws: the buses of the tapped label.
 */
public interface OnCarNoClickListener {
    /**
     * items holds the buses behind the one plate label that was tapped.
     */
    void onClick(List<TimelineItem> items);
}
