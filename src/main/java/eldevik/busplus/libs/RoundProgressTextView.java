/*
 * Text view that strokes a pill or circle outline around its text and draws progress as a dash
 * whose visible length is the filled share. The constructor reads sizes, colors and limits and
 * derives the insets. onSizeChanged calls buildPaths and fits a dash to the measured path.
 * setProgress and setProgressNotInUiThread move the dash, animating larger changes over 1000 ms.
 * Whole units passed in are stored in hundredths.
 */
package eldevik.busplus.libs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import eldevik.busplus.AppUtils;
import eldevik.busplus.R;

// 圓角進度條元件
public class RoundProgressTextView extends AutoResizeTextView {
    public int progress; // 加上小數共兩位數 ex: %50 = 5000
    /**
     * setMaxProgress and getMaxProgress multiply and divide by 100, so that maxProgress is in
     * hundredths like progress. The attribute value is scaled the same way.
     */
    public int maxProgress;

    public final RectF progressRectA = new RectF();
    public final RectF progressRectB = new RectF();
    public final RectF backgroundRectA = new RectF();
    public final RectF backgroundRectB = new RectF();

    public final float strokeWidth;
    public final float backgroundStrokeWidth;
    public final float strokeOffset;

    public final int progressColor;
    public final int backgroundColor;
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Path progressPath = new Path();
    public final Path backgroundPath = new Path();

    public float progressLength;
    public float drawnProgressLength;
    public float rectInset;
    public float backgroundInset;

    public RoundProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressTextView);

        // Attribute indices: 0 max, 1 progress, 2 progress color, 3 background color, 4 progress
        // stroke, 5 background stroke. A missing color defaults to opaque red.
        strokeWidth = a.getDimensionPixelSize(4, AppUtils.dpToPixelSize(2.5f, context));
        rectInset = strokeWidth / 2.0f; // 從外面進這麼多格

        backgroundStrokeWidth = a.getDimensionPixelSize(5, AppUtils.dpToPixelSize(1.0f, context));
        // The background stroke is centered so its inner edge lines up with the progress stroke's
        // inner edge, strokeWidth in from the border.
        backgroundInset = strokeWidth - backgroundStrokeWidth / 2.0f;

        progressColor = a.getColor(2, 0xFFFF0000);
        backgroundColor = a.getColor(3, 0xFFFF0000);

        progress = a.getInt(1, 0) * 100;
        maxProgress = a.getInt(0, 100) * 100;

        // 進度不超過最大值
        progress = Math.min(progress, maxProgress);

        // Example: strokeWidth 10 and background 4 give rectInset 5, strokeOffset 2.5, then
        // rectInset 7.5. backgroundInset goes from 8 to 10.5.
        strokeOffset = rectInset / 2;
        rectInset += strokeOffset;
        backgroundInset += strokeOffset;

        a.recycle();

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        initPaints();
    }

    public int getMaxProgress() {
        return maxProgress / 100;
    }

    public void setColors(int progressColor, int backgroundColor) {
        this.progressPaint.setColor(progressColor);
        this.backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress * 100;
    }

    public final void buildPaths(float w, float h) {
        float shortestEdge;
        float rightOffset;

        // A taller view draws a circle as wide as the view. A wider one draws a pill whose
        // straight runs are rightOffset long. Either way h is cut to the shortest edge, measured
        // from the top. Example: 300×100 gives shortestEdge 100 and rightOffset 200.
        if (w != h) {
            shortestEdge = Math.min(w, h);
            h = shortestEdge;
            rightOffset = w - shortestEdge;
        }
        else {
            shortestEdge = w;
            rightOffset = w - shortestEdge;
        }

        // 底層第一部分
        backgroundRectA.left = backgroundInset;
        backgroundRectA.top = backgroundInset;
        backgroundRectA.right = shortestEdge - backgroundInset;
        backgroundRectA.bottom = h - backgroundInset;
        // Rect A is the right end cap and B the left one. Shifting each inward by strokeOffset
        // puts the caps that much farther in than the top and bottom edges.
        backgroundRectA.offset(rightOffset - strokeOffset, 0.0f);

        // 底層第二部分
        backgroundRectB.left = backgroundInset;
        backgroundRectB.top = backgroundInset;
        backgroundRectB.right = shortestEdge - backgroundInset;
        backgroundRectB.bottom = h - backgroundInset;
        backgroundRectB.offset(strokeOffset, 0.0f);

        // 繪製進度第一部分
        progressRectA.left = rectInset;
        progressRectA.top = rectInset;
        progressRectA.right = shortestEdge - rectInset;
        progressRectA.bottom = h - rectInset;
        progressRectA.offset(rightOffset - strokeOffset, 0.0f);

        // 繪製進度第二部分
        progressRectB.left = rectInset;
        progressRectB.top = rectInset;
        progressRectB.right = shortestEdge - rectInset;
        progressRectB.bottom = h - rectInset;
        progressRectB.offset(strokeOffset, 0.0f);

        /*
         * 周長計算：
         * 兩個半圓組成一個圓 + 兩個直線求和
         */
        progressLength = 2 * ((float) Math.PI * shortestEdge / 2 + rightOffset);

        // 建立背景路徑
        backgroundPath.reset();
        // Android angles run clockwise from 3 o'clock, so this sweeps B from bottom through left
        // to top, runs along the top to A, sweeps A from top through right to bottom, and returns
        // along the bottom.
        backgroundPath.arcTo(backgroundRectB, 90, 180);
        backgroundPath.lineTo(backgroundRectA.centerX(), backgroundInset); // 底層第一部分上線
        backgroundPath.arcTo(backgroundRectA, -90, 180);
        backgroundPath.lineTo(backgroundRectB.centerX(), h - backgroundInset);   // 底層第二部分下線
        backgroundPath.close();

        // 建立進度條最後可以構成的樣子
        progressPath.reset();
        // The path starts at the horizontal center of the view, top edge, and runs clockwise, so
        // progress grows from top center around the right cap first.
        progressPath.moveTo((rightOffset + shortestEdge) / 2, rectInset);
        progressPath.lineTo(progressRectA.centerX(), rectInset);
        progressPath.arcTo(progressRectA, -90, 180);
        progressPath.lineTo(progressRectB.centerX(), h - rectInset);
        progressPath.arcTo(progressRectB, 90, 180);
        progressPath.lineTo((rightOffset + shortestEdge) / 2, rectInset);
        progressPath.close();
        invalidate();
    }

    public final void initPaints() {
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        drawnProgressLength = progress * progressLength / maxProgress;

        canvas.drawColor(0); // init canvas
        canvas.drawPath(backgroundPath, backgroundPaint);
        canvas.drawPath(progressPath, progressPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        if (w > 0 && h > 0) { // we should have a width and a height
            buildPaths(w, h);
            // The dash is measured again on the new path, so progress set before layout or kept
            // through a resize shows its own share.
            float length = new PathMeasure(progressPath, false).getLength();
            // On and off intervals are both the full length, and the phase skips the unfilled
            // share. Example: length 400, max 10000, progress 2500 gives phase 300, so the first
            // 100 px from the start point show, which is 25%.
            progressPaint.setPathEffect(new DashPathEffect(new float[] { length, length }, (maxProgress - progress) / (float) maxProgress * length));
        }
    }

    // 更新進度
    public void setProgress(int progress) {
        // Input is in whole units and is clamped to the maximum after scaling.
        progress = Math.min(maxProgress, progress * 100);

        if (this.progress == progress) return;

        // The length is measured once per call. A running animation measures the path again on each
        // frame, so it follows the first layout or a resize.
        PathMeasure pm = new PathMeasure(progressPath, false);
        float length = pm.getLength();

        // A change of more than one hundredth animates linearly from the current value. Each frame
        // writes progress and rebuilds the dash.
        if (Math.abs(progress - this.progress) > 1) {
            ValueAnimator va = ValueAnimator.ofInt(this.progress, progress);
            va.setDuration(1000);
            va.setInterpolator(new LinearInterpolator());

            va.addUpdateListener(animation -> updateDashEffect(new PathMeasure(progressPath, false).getLength(), animation));
            va.start();
        }
        else {
            this.progress = progress;

            DashPathEffect effect = new DashPathEffect(new float[] { length, length }, (maxProgress - progress) / (float) maxProgress * length);
            progressPaint.setPathEffect(effect);
            invalidate();
        }
    }

    public void setProgressNotInUiThread(int progress) {
        progress = Math.min(maxProgress, progress * 100);

        if (this.progress == progress) return;

        PathMeasure pm = new PathMeasure(progressPath, false);
        float length = pm.getLength();

        if (Math.abs(progress - this.progress) > 1) {
            ValueAnimator va = ValueAnimator.ofInt(this.progress, progress);
            va.setDuration(1000);
            va.setInterpolator(new LinearInterpolator());

            va.addUpdateListener(animation -> postUpdateDashEffect(new PathMeasure(progressPath, false).getLength(), animation));
            // An animator runs only on a looper thread, so it is started on the UI thread.
            post(va::start);
        }
        else {
            // The clamped value is copied into an effectively final local so the posted lambda can
            // capture it.
            int value = progress;

            // progress and the paint are changed on the UI thread, where onDraw reads them.
            post(() -> {
                this.progress = value;

                DashPathEffect effect = new DashPathEffect(new float[] { length, length }, (maxProgress - value) / (float) maxProgress * length);
                progressPaint.setPathEffect(effect);
                postInvalidate();
            });
        }
    }

    /**
     * Runs on each animation frame, so onDraw and later calls see the value currently shown.
     */
    private void updateDashEffect(float length, ValueAnimator animation) {
        progress = (int) animation.getAnimatedValue();
        DashPathEffect effect = new DashPathEffect(new float[] { length, length }, (maxProgress - (int) animation.getAnimatedValue()) / (float) maxProgress * length);
        progressPaint.setPathEffect(effect);
        invalidate();
    }

    /**
     * Same as updateDashEffect, but redraws through postInvalidate, which may be called from any
     * thread.
     */
    private void postUpdateDashEffect(float length, ValueAnimator animation) {
        progress = (int) animation.getAnimatedValue();
        DashPathEffect effect = new DashPathEffect(new float[] { length, length }, (maxProgress - (int) animation.getAnimatedValue()) / (float) maxProgress * length);
        progressPaint.setPathEffect(effect);
        postInvalidate();
    }
}
