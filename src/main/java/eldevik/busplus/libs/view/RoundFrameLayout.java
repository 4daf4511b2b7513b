/*
 * Clips a FrameLayout and its children to a rounded rectangle of radius, 2 dp by default.
 * updateOutline either installs a fresh RoundOutline with clipping or, at radius 0, removes both;
 * it runs at construction, on each size change and from setRadius.
 */
package eldevik.busplus.libs.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import eldevik.busplus.AppUtils;

public class RoundFrameLayout extends FrameLayout {
    public float radius;

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        radius = AppUtils.dpToPx(2, getContext());
        updateOutline();
    }

    public final void updateOutline() {
        if (radius == 0) {
            setOutlineProvider(null);
            setClipToOutline(false);
        } else {
            setOutlineProvider(new RoundOutline());
            setClipToOutline(true);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateOutline();
    }

    public void setRadius(float radius) {
        // Equal values return early, skipping the outline work and the redraw.
        if (this.radius == radius) {
            return;
        }
        this.radius = radius;

        // A new non-zero radius installs the provider again, which rebuilds the outline at once.
        if (radius == 0) {
            setOutlineProvider(null);
            setClipToOutline(false);
        } else {
            updateOutline();
        }

        invalidate();
    }

    public class RoundOutline extends ViewOutlineProvider {

        @Override
        public void getOutline(View view, Outline outline) {
            // Before layout the size is zero and the outline is left unset.
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), getRadius());
            }
        }

    }

    /**
     * Lets the inner provider read the current radius each time the outline is rebuilt.
     */
    private float getRadius() {
        return radius;
    }
}
