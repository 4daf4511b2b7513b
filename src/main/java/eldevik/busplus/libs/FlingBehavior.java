/*
 * App bar behavior that corrects the sign of a fling and, for RecyclerView targets, decides from
 * the list position whether an upward fling counts as consumed before handing it to the default
 * handling. onNestedPreScroll records the direction of the latest scroll step, and onNestedFling
 * reads it.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {

    public boolean scrollingDown;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        scrollingDown = dy > 0;
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // A fling whose sign disagrees with the last scroll step is flipped to match it: velocityY
        // 2000 after a dy of -5 becomes -2000.
        if (velocityY > 0 && !scrollingDown || velocityY < 0 && scrollingDown) {
            velocityY = velocityY * -1;
        }

        if (target instanceof RecyclerView && velocityY < 0) {
            RecyclerView recyclerView = (RecyclerView) target;
            // First child view currently attached to the list.
            View recyclerChild = recyclerView.getChildAt(0);
            int itemPosition = recyclerView.getChildAdapterPosition(recyclerChild);
            // Overrides the incoming flag with whether the adapter position is more than 3 for the first
            // child.
            consumed = itemPosition > 3;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

}
