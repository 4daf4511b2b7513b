package eldevik.busplus.libs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A placeholder for the intro's map art: one plain filled oval in the view's bounds.
 */
public class TaiwanView extends View {
    /**
     * Public and final so the paint and rect are built once per view, not once per draw.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public TaiwanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xccffffff);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is refit to the current size on every draw, so it follows a resize with no
        // extra hook.
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawOval(bounds, paint);
    }
}
