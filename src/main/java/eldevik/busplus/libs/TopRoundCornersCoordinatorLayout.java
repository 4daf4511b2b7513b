/*
 * Gives a CoordinatorLayout the same top-only rounded clip: the radius comes from XML or a 16 dp
 * default, and every size change installs a fresh outline provider with clipping enabled, so
 * children are cut along the rounded top edge.
 */
package eldevik.busplus.libs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import eldevik.busplus.AppUtils;
import eldevik.busplus.AttrIds;

public class TopRoundCornersCoordinatorLayout extends CoordinatorLayout {

    /**
     * Corner radius in pixels, shared with the inner provider, which reads it each time the
     * outline is built.
     */
    public float radius;

    public TopRoundCornersCoordinatorLayout(Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.topRoundCornersCoordinatorLayout);
            // Falls back to the 16 dp value when the first attribute of
            // AttrIds.topRoundCornersCoordinatorLayout is not set.
            radius = ta.getDimension(0, AppUtils.dpToPx(16, getContext()));
            ta.recycle();
        } else {
            radius = AppUtils.dpToPx(16, getContext());
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        setOutlineProvider(new RoundCornerOutline());
        setClipToOutline(true);
    }

    // Only the top corners are rounded: the rect extends one radius below the view.
    @TargetApi(21)
    public class RoundCornerOutline extends ViewOutlineProvider {

        public RoundCornerOutline() {
            super();
        }

        @Override
        public void getOutline(final View view, final Outline outline) {
            // A zero width or height returns before any shape is set on the outline.
            if (view.getWidth() == 0 || view.getHeight() == 0)
                return;
            final int curveRadius = (int) radius;

            // For a 300 x 200 view with radius 40 the rect is 0,0,300,240, so both lower corners
            // sit 40 px below the view and stay out of sight.
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + curveRadius, radius);
        }

    }

}
