package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.LinearScroller;

public class SpeedyLinearLayoutManager extends NpaLinearLayoutManager {
    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void J1(RecyclerView recyclerView, RecyclerView.b0 state, int position) {
        // A new scroller is built on every call. The position is set on it before it is handed on.
        RecyclerView.a0 linearScroller = new LinearScroller(recyclerView.getContext()) {
            @Override
            public PointF a(int targetPosition) {
                return SpeedyLinearLayoutManager.this.a(targetPosition);
            }

            // This controls the direction in which smoothScroll looks
            // for your view
            @Override
            public int B() {
                return -1;
            }

            // This returns the milliseconds it takes to
            // scroll one pixel.
            @Override
            public float v(DisplayMetrics displayMetrics) {
                // At densityDpi 480 this returns 5 / 480 ≈ 0.0104. Higher densities give smaller
                // values.
                return 5f / displayMetrics.densityDpi;
            }
        };

        linearScroller.p(position);
        K1(linearScroller);
    }

    @Override
    public boolean M1() {
        return false;
    }
}
