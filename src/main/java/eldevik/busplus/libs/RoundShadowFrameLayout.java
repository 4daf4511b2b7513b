/*
 * Frame layout with a 4 dp elevation shadow, clipped to a rounded rectangle. The radius comes from
 * the first styled attribute and defaults to 8 dp. The outline provider and clipping are installed
 * only when the view gets a size, and a new provider is set on each size change so the outline is
 * recomputed for the new bounds.
 */
package eldevik.busplus.libs;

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

// 陰影圓角框 總元件
public class RoundShadowFrameLayout extends FrameLayout {
    public float cornerRadius;

    public RoundShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.roundShadowFrameLayout);
            cornerRadius = a.getDimension(0, AppUtils.dpToPx(8, context));
            a.recycle();
        }
        else {
            cornerRadius = AppUtils.dpToPx(8, context);
        }

        // Elevation is set once here, and the rounded outline from the provider shapes its shadow.
        ViewCompat.setElevation(this, AppUtils.dpToPx(4, context));
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // A fresh provider on each size change makes the view recompute the outline and shadow.
        setOutlineProvider(new ShadowOutlineProvider());
        setClipToOutline(true);
    }

    // 以圓角外框裁切這個 View
    public class ShadowOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            // Zero or negative sizes leave the outline untouched until layout gives the view
            // bounds.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return;
            }

            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
        }
    }
}
