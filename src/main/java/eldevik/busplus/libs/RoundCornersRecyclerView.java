/*
 * RecyclerView clipped to a rounded rectangle the size of the view. The radius comes from the
 * first styled attribute and defaults to 4 dp. applyOutline installs the outline provider and
 * turns clipping on, and it runs again after each size change so the outline follows the new
 * bounds.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.AppUtils;
import eldevik.busplus.AttrIds;

// 圓角樣式元件
public class RoundCornersRecyclerView extends RecyclerView {
    public float cornerRadius;

    public RoundCornersRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.roundCornersRecyclerView);
            cornerRadius = a.getDimension(0, AppUtils.dpToPx(4, getContext()));
            a.recycle();
        }
        else {
            cornerRadius = AppUtils.dpToPx(4, getContext());
        }

        applyOutline();
    }

    public final void applyOutline() {
        // Setting a new provider makes the view recompute its outline from the current size.
        setOutlineProvider(new CornerOutlineProvider());
        setClipToOutline(true);
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        applyOutline();
    }

    public class CornerOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            // With a zero width or height the outline is left untouched, so the rounded clip takes
            // effect only once the view has a real size.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                return;
            }

            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
        }
    }
}
