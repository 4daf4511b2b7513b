/*
 * Makes smooth scrolling to a list position faster than the default by swapping in a
 * LinearSmoothScroller with a custom pixel speed that snaps the target item to the start, and
 * turns off predictive item animations.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends NpaLinearLayoutManager {
    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller linearScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // This controls the direction in which smoothScroll looks
            // for your view
            @Override
            public int getVerticalSnapPreference() {
                // -1 is LinearSmoothScroller.SNAP_TO_START, which lines up the target item's top
                // with the top of the list.
                return -1;
            }

            // This returns the milliseconds it takes to
            // scroll one pixel.
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // At 480 dpi this gives about 0.0104 ms per pixel, so a 1000-pixel scroll takes
                // roughly 10 ms.
                return 5f / displayMetrics.densityDpi;
            }
        };

        linearScroller.setTargetPosition(position);
        startSmoothScroll(linearScroller);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView skips the pre-layout pass it uses to animate items that move in
        // from off screen.
        return false;
    }
}
