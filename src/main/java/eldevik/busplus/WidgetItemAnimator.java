package eldevik.busplus;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The widget preview's cells: a cell whose time is rebound stays in place instead of cross-fading.
 */
public class WidgetItemAnimator extends DefaultItemAnimator {
    public WidgetItemAnimator() {
        // Off, so a notifyItemChanged cell is redrawn in place rather than faded between old and
        // new.
        setSupportsChangeAnimations(false);
    }
}
