/*
 * Draws a vertical run of dotCount filled circles centred across the view's width, the first with
 * its top at offset and each next one dotSize + gap lower. Callers set color, count and offset;
 * each setter stores the value and calls invalidate so onDraw repaints.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import eldevik.busplus.AppUtils;
import eldevik.busplus.R;
import androidx.core.content.ContextCompat;

public class TrainScheduleDotView extends View {
    public Paint paint;

    public float dotSize;
    public float gap;
    public int dotCount;
    public float offset;

    public TrainScheduleDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    public final void init(Context context) {
        dotSize = AppUtils.dpToPx(3, context);
        gap = AppUtils.dpToPx(5, context);
        paint.setStyle(Paint.Style.FILL);

        // Layout editor preview only: 22 dots starting 36 dp down in the primary colour.
        if (isInEditMode()) {
            setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            setDotCount(22);
            setOffset(AppUtils.dpToPx(36, context));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float offsetY = offset;

        for (int i = 0; i < dotCount; i++) {
            // Skips dots lying wholly above the top or starting below the bottom; with dotSize 3
            // px, gap 5 px and offset 0, dot 2 has its top at 16 px.
            if ((-dotSize <= offsetY) && (offsetY <= getHeight())) {
                canvas.drawCircle(getWidth() / 2f, offsetY + (dotSize / 2), dotSize / 2, paint);
            }

            offsetY += dotSize + gap;
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        invalidate();
    }

    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }
}
