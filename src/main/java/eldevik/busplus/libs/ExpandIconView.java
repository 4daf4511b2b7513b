package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arrow of a foldable section: it points down while the section is folded (state 0) and up
 * while it is open (state 1), turning between the two.
 */
public class ExpandIconView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public int state;

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF000000);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setState(int state, boolean animate) {
        float rotation = state == 1 ? 180f : 0f;
        if (animate && this.state != state && isLaidOut()) {
            animate().rotation(rotation).setDuration(150).start();
        } else {
            setRotation(rotation);
        }
        this.state = state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        path.reset();
        path.moveTo(w * 0.25f, h * 0.4f);
        path.lineTo(w * 0.5f, h * 0.6f);
        path.lineTo(w * 0.75f, h * 0.4f);
        canvas.drawPath(path, paint);
    }
}
