package eldevik.busplus.libs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The outline of Taiwan, filled, as large as the view allows (the intro's first page).
 */
public class TaiwanView extends View {
    /**
     * The coast, clockwise from the northern tip, as x and y in a box twice as high as it is wide.
     */
    public static final float[] OUTLINE = {
            0.62f, 0.00f, 0.78f, 0.05f, 0.86f, 0.12f, 0.80f, 0.22f, 0.78f, 0.40f, 0.70f, 0.60f,
            0.62f, 0.80f, 0.52f, 1.00f, 0.44f, 0.90f, 0.40f, 0.78f, 0.30f, 0.65f, 0.22f, 0.50f,
            0.22f, 0.38f, 0.30f, 0.25f, 0.42f, 0.12f, 0.52f, 0.04f
    };

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();

    public TaiwanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xccffffff);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box keeps its 1:2 shape, centred in the view.
        float height = Math.min(getHeight(), getWidth() * 2f);
        float left = (getWidth() - height / 2f) / 2f;
        float top = (getHeight() - height) / 2f;
        path.reset();
        for (int i = 0; i < OUTLINE.length; i += 2) {
            float x = left + OUTLINE[i] * height / 2f;
            float y = top + OUTLINE[i + 1] * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
