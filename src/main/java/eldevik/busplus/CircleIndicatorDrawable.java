/*
 * Draws a circular indicator into a bitmap with two radii read from dimension resources. The inner
 * radius sets the drawable's intrinsic size, and the outer radius is what getCircleRadius reports
 * to the base renderer.
 */
package eldevik.busplus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class CircleIndicatorDrawable extends IndicatorRenderer {

    public final float innerRadius;
    public final float outerRadius;

    public CircleIndicatorDrawable(Resources resources, Resources.Theme theme) {
        super(resources, theme);
        innerRadius = resources.getDimension(Dimens.innerRadius);
        outerRadius = resources.getDimension(Dimens.outerRadius);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getIntrinsicHeight() {
        // The intrinsic size is the inner circle's diameter, truncated to an int; for example, an
        // inner radius of 6.5 gives 13.
        return (int) (innerRadius * 2);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (innerRadius * 2);
    }

    @Override
    public float getCircleRadius() {
        // This reports the outer radius, not the inner one used for sizing.
        return outerRadius;
    }

    @Override
    public void drawIndicator(Bitmap intoBitmap, float x, float y, float radius) {
        Canvas canvas = new Canvas(intoBitmap);
        // 0x99 is alpha 153 of 255, so the inner circle is drawn at about 60% opacity.
        paint.setAlpha(0x99);
        canvas.drawCircle(x, y, innerRadius, paint);
        paint.setAlpha(0);
        canvas.drawCircle(x, y, outerRadius, paint);
    }
}
