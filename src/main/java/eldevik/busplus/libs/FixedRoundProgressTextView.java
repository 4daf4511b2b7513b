/*
 * Draws a pill-shaped progress ring, a thin track under a thicker progress stroke, with an
 * optional label centered inside and shrunk to fit. Progress and maximum are kept multiplied by
 * 100, so setProgress(5) with a maximum of 10 stores 500 of 1000. onSizeChanged builds both
 * outlines from the view size, and the visible share of the progress stroke is set by a dash
 * effect whose phase hides everything past progress. setProgress and setProgressNotInUiThread
 * change that dash at once or animate it over 800ms; onDraw paints the track, then the progress,
 * then the label.
 */
package eldevik.busplus.libs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import eldevik.busplus.AppUtils;
import eldevik.busplus.AttrIds;

public class FixedRoundProgressTextView extends View {

    public RectF progressLeftBounds = new RectF();

    public RectF progressRightBounds = new RectF();

    public RectF trackLeftBounds = new RectF();

    public RectF trackRightBounds = new RectF();

    public Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Path progressPath = new Path();

    public Path trackPath = new Path();

    public float progressWidth;

    public float trackWidth;

    public float progressInset;

    public float trackInset;

    public int progressColor;

    public int trackColor;

    public float halfStrokeOffset;

    public int maxValue;

    public int progress;

    public float progressLength;

    public float perimeter;

    public TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public StaticLayout textLayout;

    public FixedRoundProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.fixedRoundProgressTextView);

        // Attribute indices: 0 maximum, 1 progress, 2 progress color, 3 track color, 4 progress
        // width, 5 track width.
        progressWidth = a.getDimensionPixelSize(4, AppUtils.dpToPixelSize(2.5f, context));
        progressInset = progressWidth / 2;

        trackWidth = a.getDimensionPixelSize(5, AppUtils.dpToPixelSize(1, context));
        // Aligns the track's inner edge with the progress stroke's inner edge: with progressWidth
        // 10 and trackWidth 4 the progress line sits at 5 and spans 0 to 10, the track line at 8
        // spans 6 to 10, before the shift below.
        trackInset = progressWidth - trackWidth / 2;

        progressColor = a.getColor(2, 0xffff0000);
        trackColor = a.getColor(3, 0xffff0000);
        // XML values are scaled by 100 like the setters' input.
        progress = a.getInt(1, 0) * 100;
        maxValue = a.getInt(0, 100) * 100;
        // A progress above the maximum is clamped to it.
        progress = progress <= maxValue ? progress : maxValue;

        // Both insets then grow by a quarter of the progress width; with progressWidth 10 this is
        // 2.5, giving insets 7.5 and 10.5.
        halfStrokeOffset = progressInset / 2;
        progressInset += halfStrokeOffset;
        trackInset += halfStrokeOffset;

        a.recycle();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPaints();
    }

    public void setColors(int progressColor, int trackColor) {
        progressPaint.setColor(progressColor);
        trackPaint.setColor(trackColor);
        invalidate();
    }

    public void setLabel(CharSequence label, int labelColor, float labelSize) {
        // textLayout keeps a reference to textPaint, so the color and size compared here are the
        // ones last set by this method.
        if (textLayout != null && label.equals(textLayout.getText())
                && textLayout.getPaint().getColor() == labelColor
                && textLayout.getPaint().getTextSize() == labelSize) {
            return;
        }

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

        textPaint.setTextSize(labelSize);
        textPaint.setColor(labelColor);
        // Layout width is the label's one-line width, rounded up so the last glyph fits, so onDraw
        // scales the text down rather than wrapping it.
        textLayout = new StaticLayout(label, textPaint, (int) Math.ceil(textPaint.measureText(label, 0, label.length())), alignment, 1f, 0, true);

        invalidate();
    }

    public final void buildPaths(float width, float height) {
        // A square view gives a circle; otherwise the shorter side becomes the cap diameter.
        final float circularWidth = width != height ? Math.min(width, height) : width;
        // the shape uses the smaller side for both dimensions
        height = circularWidth;

        // Length of the straight top and bottom runs: 60 for a 120 by 60 view, 0 when the view is
        // taller than wide.
        final float scaleXOffset = width - circularWidth;

        trackLeftBounds.left = trackInset;
        trackLeftBounds.top = trackInset;
        trackLeftBounds.right = circularWidth - trackInset;
        trackLeftBounds.bottom = height - trackInset;
        // The Left bounds move to the right end of the view and the Right bounds stay at the left
        // end; both ends are also pulled inward by halfStrokeOffset, so the caps sit a quarter of
        // the progress width further in than the top and bottom runs.
        trackLeftBounds.offset(scaleXOffset - halfStrokeOffset, 0);

        trackRightBounds.left = trackInset;
        trackRightBounds.top = trackInset;
        trackRightBounds.right = circularWidth - trackInset;
        trackRightBounds.bottom = height - trackInset;
        trackRightBounds.offset(halfStrokeOffset, 0);

        progressLeftBounds.left = progressInset;
        progressLeftBounds.top = progressInset;
        progressLeftBounds.right = circularWidth - progressInset;
        progressLeftBounds.bottom = height - progressInset;
        progressLeftBounds.offset(scaleXOffset - halfStrokeOffset, 0);

        progressRightBounds.left = progressInset;
        progressRightBounds.top = progressInset;
        progressRightBounds.right = circularWidth - progressInset;
        progressRightBounds.bottom = height - progressInset;
        progressRightBounds.offset(halfStrokeOffset, 0);

        // Two half circles plus two straight runs of the outer size; for 120 by 60 this is 60π +
        // 120, about 308.
        perimeter = 2 * (circularWidth * (float) Math.PI / 2 + scaleXOffset);

        trackPath.reset();
        // The track starts at the bottom of the left cap and runs clockwise; it is always drawn
        // whole.
        trackPath.arcTo(trackRightBounds, 90, 180);
        trackPath.lineTo(trackLeftBounds.centerX(), trackInset);
        trackPath.arcTo(trackLeftBounds, -90, 180);
        trackPath.lineTo(trackRightBounds.centerX(), height - trackInset);
        trackPath.close();

        progressPath.reset();
        // Starts at the top center, the view's horizontal midpoint, and runs clockwise: right
        // along the top, round the right cap, left along the bottom, round the left cap and back,
        // so the dash fills from the top center clockwise.
        progressPath.moveTo((scaleXOffset + circularWidth) / 2, progressInset);
        progressPath.lineTo(progressLeftBounds.centerX(), progressInset);
        progressPath.arcTo(progressLeftBounds, -90, 180);
        progressPath.lineTo(progressRightBounds.centerX(), height - progressInset);
        progressPath.arcTo(progressRightBounds, 90, 180);
        progressPath.lineTo((scaleXOffset + circularWidth) / 2, progressInset);
        progressPath.close();

        invalidate();
    }

    public int getMaxProgress() {
        return maxValue / 100;
    }

    public final void initPaints() {
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);

        trackPaint.setStrokeWidth(trackWidth);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        progressLength = perimeter * progress / maxValue;

        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawPath(trackPath, trackPaint);
        canvas.drawPath(progressPath, progressPaint);

        if (textLayout != null) {
            float padding = AppUtils.dpToPx(12, getContext());
            // The label may use the width minus 12dp and both stroke widths; wider text is scaled
            // down. With width 120, padding 24px, progressWidth 5 and text 100 wide, the limit is
            // 86 and the scale 0.86.
            float maxTextWidth = getWidth() - padding - progressWidth * 2;
            float textWidth = textLayout.getLineRight(0) - textLayout.getLineLeft(0);
            float scale = maxTextWidth < textWidth ? maxTextWidth / textWidth : 1;

            // Centers the scaled layout, whose scaling is then applied from its top-left corner.
            canvas.translate(((float) getWidth() - (float) textLayout.getWidth() * scale) / 2, ((float) getHeight() - (float) textLayout.getHeight() * scale) / 2);
            canvas.scale(scale, scale);
            textLayout.draw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w > 0 && h > 0) {
            buildPaths(w, h);
            // The dash is measured again on the new path, so progress set before layout or kept
            // through a resize shows its own share.
            float len = new PathMeasure(progressPath, false).getLength();
            // Dash and gap both equal the path length, and the phase shifts the pattern so that
            // only progress/max of the path is drawn from its start. With length 300 and progress
            // 250 of 1000 the phase is 225, leaving 75 drawn and the rest in the gap.
            progressPaint.setPathEffect(new DashPathEffect(new float[]{len, len}, (float) (maxValue - progress) / maxValue * len));
        }
    }

    public void setMaxProgress(int value) {
        // Kept multiplied by 100 to match progress.
        this.maxValue = value * 100;
    }

    private void applyDashAnimation(float length, ValueAnimator animation) {
        // The animated value becomes the stored progress on every frame, so progress always holds
        // the last shown frame.
        progress = (int) animation.getAnimatedValue();

        DashPathEffect pathEffect = new DashPathEffect(new float[]{length, length}, (float) (maxValue - progress) / maxValue * length);
        progressPaint.setPathEffect(pathEffect);
        invalidate();
    }

    public void setProgress(int value) {
        // The input is scaled by 100 and capped at the maximum before the equality check.
        value = Math.min(maxValue, value * 100);
        if (progress == value) {
            return;
        }

        PathMeasure pathMeasure = new PathMeasure(progressPath, false);
        // Used only by the immediate branch below.
        float len = pathMeasure.getLength();

        // Changes above one hundredth animate over 800ms. Each frame measures the path again, so
        // the animation follows the first layout or a resize.
        if (Math.abs(value - progress) > 1) {
            // Animates from the currently stored progress, which may be a frame of an earlier
            // animation.
            ValueAnimator animator = ValueAnimator.ofInt(progress, value);
            animator.setDuration(800);
            animator.addUpdateListener(animation -> applyDashAnimation(new PathMeasure(progressPath, false).getLength(), animation));
            animator.start();
        } else {
            progress = value;
            DashPathEffect pathEffect = new DashPathEffect(new float[]{len, len}, (float) (maxValue - progress) / maxValue * len);
            progressPaint.setPathEffect(pathEffect);
            invalidate();
        }
    }

    private void applyDashAnimationPost(float length, ValueAnimator animation) {
        progress = (int) animation.getAnimatedValue();

        DashPathEffect pathEffect = new DashPathEffect(new float[]{length, length}, (float) (maxValue - progress) / maxValue * length);
        progressPaint.setPathEffect(pathEffect);
        // postInvalidate queues the redraw through the view's message queue.
        postInvalidate();
    }

    public void setProgressNotInUiThread(int value) {
        // Same scaling, capping and early return as setProgress.
        value = Math.min(maxValue, value * 100);
        if (progress == value) {
            return;
        }

        PathMeasure pathMeasure = new PathMeasure(progressPath, false);
        // Measured on the calling thread and captured for the posted update.
        float len = pathMeasure.getLength();

        if (Math.abs(value - progress) > 1) {
            ValueAnimator animator = ValueAnimator.ofInt(progress, value);
            animator.setDuration(800);
            animator.addUpdateListener(animation -> applyDashAnimationPost(new PathMeasure(progressPath, false).getLength(), animation));
            // An animator runs only on a looper thread, so it is started on the UI thread.
            post(animator::start);
        } else {
            int target = value;
            // progress and the paint are changed on the UI thread, where onDraw reads them.
            post(() -> {
                progress = target;
                DashPathEffect pathEffect = new DashPathEffect(new float[]{len, len}, (float) (maxValue - progress) / maxValue * len);
                progressPaint.setPathEffect(pathEffect);
                postInvalidate();
            });
        }
    }
}
