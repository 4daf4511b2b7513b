/*
 * Gives a FrameLayout rounded corners plus a shadow: the radius comes from XML or an 8 dp default,
 * elevation is fixed at 4 dp, and each size change installs a ShadowRoundOutline with clipping, so
 * the shadow and the clipped children share one rounded shape.
 */
package eldevik.busplus.libs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import eldevik.busplus.AppUtils;
import eldevik.busplus.AttrIds;
import androidx.core.view.ViewCompat;

public class RoundShadowFrameLayout extends FrameLayout {
    public float radius;

    public RoundShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.roundShadowFrameLayout);
            radius = ta.getDimension(0, AppUtils.dpToPx(8, getContext()));
            ta.recycle();
        } else {
            radius = AppUtils.dpToPx(8, getContext());
        }

        // Set whether or not attributes were given, so every instance casts a shadow shaped by the
        // outline.
        ViewCompat.setElevation(this, AppUtils.dpToPx(4, getContext()));
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        setOutlineProvider(new ShadowRoundOutline());
        setClipToOutline(true);
    }

    public class ShadowRoundOutline extends ViewOutlineProvider {

        @Override
        public void getOutline(View view, Outline outline) {
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                // The radius is read when the outline is built, so changing radius alone shows
                // only at the next outline rebuild, such as a size change.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), getRadius());
            }
        }

    }

    private float getRadius() {
        return radius;
    }
}
