/*
 * Draws the showcase highlight: erase fills the buffer bitmap with the stored background colour,
 * drawShowcase clears a circle through it, and drawToCanvas copies the buffer onto the given
 * canvas. The reported width, height and blocked radius all come from the same radius.
 */
package eldevik.busplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

/**
 * The showcase guides' highlight: a clear circle of the given radius, cut out of the dimmed
 * background, around the target's centre.
 */
public class ShowcaseShape implements ShowcaseDrawer {
    public final float radius;
    public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bitmapPaint = new Paint();
    public int backgroundColor;

    public ShowcaseShape(Context context, float radius) {
        this.radius = radius;
        // CLEAR mode makes the circle's pixels transparent in the buffer instead of painting a
        // colour, so what lies below shows through.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void setShowcaseColour(int color) {
    }

    @Override
    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
        // The radius is scaled per draw by scaleMultiplier; the stored radius itself never
        // changes.
        new Canvas(buffer).drawCircle(x, y, radius * scaleMultiplier, clearPaint);
    }

    @Override
    public int getShowcaseWidth() {
        // Fractions are cut: a radius of 40.5 gives (int) 81.0 = 81, and 40.7 gives (int) 81.4 =
        // 81.
        return (int) (radius * 2);
    }

    @Override
    public int getShowcaseHeight() {
        return (int) (radius * 2);
    }

    @Override
    public float getBlockedRadius() {
        return radius;
    }

    @Override
    public void setBackgroundColour(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void erase(Bitmap bitmapBuffer) {
        bitmapBuffer.eraseColor(backgroundColor);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, bitmapPaint);
    }
}
