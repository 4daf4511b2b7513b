/*
 * Image view clipped to a rounded rectangle the size of the view. The radius comes from index 0 of
 * the RoundImageView styleable and defaults to 4 dp. applyOutline installs the provider and turns
 * clipping on, and it is called again after each size change so the outline is recomputed for the
 * new bounds.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import eldevik.busplus.AppUtils;
import eldevik.busplus.R;

// 圓角樣式元件
public class RoundImageView extends AppCompatImageView {
    public float cornerRadius;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            cornerRadius = a.getDimension(0, AppUtils.dpToPx(4, getContext()));
            a.recycle();
        }
        else {
            cornerRadius = AppUtils.dpToPx(4, getContext());
        }

        applyOutline();
    }

    public final void applyOutline() {
        // A fresh provider makes the view recompute its outline.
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
            // Zero or negative sizes leave the outline untouched until the view is laid out.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return;
            }

            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
        }
    }
}
