/*
 * Draws a segmented selector whose labels split the width into equal slots. The selected slot is
 * shown as a filled chip that can be tapped, dragged or flung to another slot. Each label is a
 * child text view tagged with its index and placed by left margin; onDraw paints the background
 * and border, and dispatchDraw paints dividers, the chip and the children, turning text inside the
 * chip white. dispatchTouchEvent feeds the move detector, which shifts offset; on release it picks
 * the nearest slot and calls animateToChip, which commits selection and zeroes offset at the end.
 * The chip is drawn at selection times slot width plus offset, clamped to the view.
 */
package eldevik.busplus.libs;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import eldevik.busplus.AppUtils;
import eldevik.busplus.ChipTextView;
import eldevik.busplus.R;
import androidx.core.content.ContextCompat;
import com.almeros.android.multitouch.MoveGestureDetector;
import eldevik.busplus.SelectionListener;
import eldevik.busplus.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class AmazingSwitch extends FrameLayout implements View.OnClickListener {

    /**
     * True while the chip follows the finger or animates, and for 100 ms afterwards; while set,
     * onInterceptTouchEvent takes touches away from the label views.
     */
    public boolean dragging = false;
    /**
     * Set on down when the touch lands on a slot other than the selected one; it blocks offset
     * changes and dragging, so that touch ends as a click on that label.
     */
    public boolean pendingChanged = false;
    public VelocityTracker velocityTracker;
    /**
     * Recorded on down and used on release to read that pointer's speed from the tracker.
     */
    public int pointerId = -1;
    public MoveGestureDetector gestureDetector;
    public int touchSlop;
    public int minFlingVelocity;
    public int maxFlingVelocity;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Horizontal pixels the chip is shifted from its own slot, positive to the right; reset to 0
     * on down and when an animation ends.
     */
    public float offset;
    public String[] labels = new String[0];
    public int selection = 0;
    public SelectionListener onChangedListener;
    public float cornerRadius;
    public Path clipPath = new Path();
    public Path chipPath = new Path();
    public ThemeHelper.ThemeStyle theme;

    public AmazingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public final void initialize() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setWillNotDraw(false);

        // In the layout editor a fixed white style is built instead of reading the app's theme.
        if (isInEditMode()) {
            theme = ThemeHelper.createStyle(getContext(), ThemeHelper.ThemeMode.WHITE, ThemeHelper.ColorTheme.ORIGINAL);
        } else {
            theme = ThemeHelper.getThemeStyle(getContext());
        }

        ViewConfiguration viewConfig = ViewConfiguration.get(getContext());
        touchSlop = viewConfig.getScaledTouchSlop();
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();

        gestureDetector = new MoveGestureDetector(getContext(), new ScaleListener());

        paint.setStrokeWidth(AppUtils.spToPx(1.0f, getContext()));

        cornerRadius = AppUtils.dpToPx(4.0f, getContext());
        // The view has no size yet here, so the path stays empty until onSizeChanged rebuilds it.
        updateClipPath();
    }

    /**
     * Before the first layout the width is 0, so screen width minus 32 dp stands in; e.g. a 1080
     * px screen at density 3 with three labels gives (1080 − 96) / 3 = 328 px per slot.
     */
    private float getChipWidth() {
        float width = getWidth();
        if (width == 0) {
            width = AppUtils.getScreenWidth(getContext()) - AppUtils.dpToPx(32.0f, getContext());
        }
        return width / labels.length;
    }

    private float[] getChipHorizontalPosition() {
        return computeChipBounds(0);
    }

    /**
     * The index tag set on each label is what onLayout and onClick read back, and the text colour
     * is fixed at creation, so a theme change needs this method to run again.
     */
    public final void rebuildChips() {
        removeAllViews();
        float singleChipWidth = getChipWidth();
        for (int i = 0; i < labels.length; i++) {
            TextView textView = new ChipTextView(getContext());
            textView.setTextSize(13.0f);
            textView.setTextColor(theme.getGradientColor0());
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            textView.setText(labels[i]);
            // The width is rounded once and margins are multiples of it, e.g. 100.4 px slots give
            // widths of 100 and margins 0, 100, 200.
            LayoutParams params = new LayoutParams(Math.round(singleChipWidth), LayoutParams.MATCH_PARENT);
            params.leftMargin = Math.round(singleChipWidth) * i;
            textView.setPadding(AppUtils.dpToPixelSize(12.0f, getContext()), AppUtils.dpToPixelSize(8.0f, getContext()),
                    AppUtils.dpToPixelSize(12.0f, getContext()), AppUtils.dpToPixelSize(8.0f, getContext()));
            textView.setTag(i);
            textView.setLayoutParams(params);
            textView.setOnClickListener(this);
            addView(textView);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Labels built with the estimated width are resized and moved once the real width is
        // known; only views tagged with an Integer index are changed.
        if (changed) {
            float singleChipWidth = getChipWidth();
            if (singleChipWidth == 0) {
                return;
            }
            for (int i = 0; i < this.getChildCount(); i++) {
                View view = this.getChildAt(i);
                if (view.getTag() instanceof Integer) {
                    int position = (int) view.getTag();
                    LayoutParams params = (LayoutParams) view.getLayoutParams();
                    params.width = Math.round(singleChipWidth);
                    params.leftMargin = position * Math.round(singleChipWidth);
                    view.setLayoutParams(params);
                    view.requestLayout();
                }
            }
        }
    }

    public int getSelection() {
        return selection;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(theme.getPrimaryDarkAlt());
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(theme.getGradientColor0());

        // The border is inset by half of 1 dp so the stroke is not cut off at the view edges.
        float strokeRadius = (AppUtils.dpToPx(1.0f, getContext())) / 2.0f;
        canvas.drawRoundRect(strokeRadius, strokeRadius, getWidth() - strokeRadius, getHeight() - strokeRadius,
                cornerRadius, cornerRadius, paint);
    }

    // bounds of the selected chip shifted by the drag offset plus extraOffset, clamped to the view
    public final float[] computeChipBounds(float extraOffset) {
        float chipWidth = getChipWidth();
        // Example with width 300 and three 100 px slots: selection 1 and offset 150 give 250..350,
        // the right edge clamps to 300 and the left becomes 200, so the chip sits whole in the
        // last slot; offset −150 gives 0..50, widened to 0..100.
        float leftOffset = Math.max(0, selection * chipWidth + offset + extraOffset);
        float rightOffset = Math.min(getWidth(), (selection + 1) * chipWidth + offset + extraOffset);
        if (rightOffset == getWidth()) {
            leftOffset = rightOffset - chipWidth;
        } else if (leftOffset == 0) {
            rightOffset = chipWidth;
        }
        return new float[]{leftOffset, rightOffset};
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        float[] chipBound = getChipHorizontalPosition();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(theme.getGradientColor0());
        float borderWidth = AppUtils.dpToPx(1.0f, getContext());
        // One 1 dp divider is centred on each inner slot boundary, so n labels give n − 1 lines.
        for (int i = 0; i < labels.length - 1; i++) {
            float x = (i + 1) * getChipWidth();
            canvas.drawRect(x - borderWidth / 2, 0, x + borderWidth / 2,
                    getHeight(), paint);
        }

        // Intersecting with the rounded clip path makes the chip follow the view's rounded corners
        // in the outer slots.
        chipPath.reset();
        chipPath.addRect(chipBound[0], 0, chipBound[1], getHeight(), Path.Direction.CW);
        chipPath.close();
        chipPath.op(clipPath, Path.Op.INTERSECT);
        canvas.drawPath(chipPath, paint);

        // Children are drawn into their own layer so the SRC_ATOP rectangle below recolours only
        // pixels the children drew there, making label text inside the chip white while text
        // outside keeps the theme colour.
        int saveCount = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);

        float chipWidth = getChipWidth();

        if (!isInEditMode()) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.white_text));
            // Same bounds as computeChipBounds(0), worked out inline.
            float leftOffset = Math.max(0, selection * chipWidth + offset);
            float rightOffset2 = Math.min(getWidth(), (selection + 1) * chipWidth + offset);
            if (rightOffset2 == getWidth()) {
                leftOffset = rightOffset2 - chipWidth;
            } else if (leftOffset == 0) {
                rightOffset2 = chipWidth;
            }
            canvas.drawRect(leftOffset, 0, rightOffset2, getHeight(), paint);

            // Cleared because the same paint is reused by the next draw.
            paint.setXfermode(null);
        }

        canvas.restoreToCount(saveCount);
    }

    public final void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    public final void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    public final void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            // Nulling the field makes the addMovement check in dispatchTouchEvent skip the
            // tracker.
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While dragging or animating, touches are kept from the label views so a drag does not
        // end as a click.
        return dragging || !isEnabled();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled()) {
            return super.dispatchTouchEvent(e);
        }

        ensureVelocityTracker();
        // The detector sees each event first, so offset already includes this event's movement
        // when the move branch runs.
        gestureDetector.onTouchEvent(e);
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            resetVelocityTracker();

            // get pointer ID, used to get information from velocityTracker
            pointerId = e.getPointerId(0);

            // reset dragging offset
            offset = 0;
            pendingChanged = false;

            // find whether we are in a chip
            for (int i = 0; i < labels.length; i++) {
                float chipLeft = i * getChipWidth();
                if (chipLeft <= e.getX() && e.getX() <= chipLeft + getChipWidth()) {
                    // A touch on the selected slot leaves pendingChanged false, so it may start a
                    // drag.
                    if (selection != i) {
                        pendingChanged = true;
                    }
                    break;
                }
            }

            // Every ancestor is told not to intercept so a scrolling parent does not take a
            // horizontal drag; released again when the drag ends.
            disallowParentIntercept(getParent(), true);
        } else if ((e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) && dragging) {
            float extraOffset = 0;

            if (e.getAction() == MotionEvent.ACTION_UP) {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Units of 1000 give pixels per second, capped at the maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float xVel = velocityTracker.getXVelocity(pointerId);
                if (Math.abs(xVel) > minFlingVelocity) {
                    // A fast release projects the chip a tenth of a second ahead, e.g. 1500 px/s
                    // adds 150 px before the nearest slot is chosen.
                    extraOffset = xVel / 10.0f;
                }
            }

            float chipWidth = getChipWidth();
            float[] chipBound = computeChipBounds(extraOffset);
            float leftChipLeft = 0;
            float leftChipRight = 0;

            // find the chips touched by the dragged chip and the distance to the nearest chip edge
            float remainingDistance = Float.MAX_VALUE;
            List<Integer> touchingChip = new ArrayList<>();
            int newSelection = selection;
            for (int i = 0; i < labels.length; i++) {
                leftChipLeft = i * chipWidth;
                leftChipRight = (i + 1) * chipWidth;
                // Example with 100 px slots and bounds 130..230: slot 1 holds the left edge,
                // distance 100 − 130 = −30; slot 2 holds the right edge, distance 300 − 230 = 70;
                // the smaller magnitude wins, so the chip snaps to slot 1. An exact fit stops the
                // search with distance 0.
                if (leftChipLeft == chipBound[0] && leftChipRight == chipBound[1]) {
                    touchingChip.clear();
                    touchingChip.add(i);
                    newSelection = i;
                    remainingDistance = 0;
                    break;
                }
                if (leftChipLeft <= chipBound[0] && chipBound[0] <= leftChipRight) {
                    if (!touchingChip.contains(i)) {
                        touchingChip.add(i);
                    }
                    if (Math.abs(remainingDistance) > Math.abs(leftChipLeft - chipBound[0])) {
                        remainingDistance = leftChipLeft - chipBound[0];
                        newSelection = i;
                    }
                }
                if (leftChipLeft <= chipBound[1] && chipBound[1] <= leftChipRight) {
                    if (!touchingChip.contains(i)) {
                        touchingChip.add(i);
                    }
                    if (Math.abs(remainingDistance) > Math.abs(leftChipRight - chipBound[1])) {
                        remainingDistance = leftChipRight - chipBound[1];
                        newSelection = i;
                    }
                }
            }
            // With a fling the distance above was taken from projected bounds, so it is measured
            // again from where the chip is drawn, aligning right edges when moving left and left
            // edges otherwise; e.g. chip at 120..220 in slot 1, projection fits slot 2 exactly,
            // distance becomes 200 − 120 = 80.
            if (extraOffset != 0) {
                float[] currentChipBound = getChipHorizontalPosition();
                leftChipLeft = newSelection * chipWidth;
                leftChipRight = (newSelection + 1) * chipWidth;
                if (selection > newSelection) {
                    remainingDistance = leftChipRight - currentChipBound[1];
                } else {
                    remainingDistance = leftChipLeft - currentChipBound[0];
                }
            }
            // The listener hears the new index now, but the selection field changes only when the
            // animation ends, so getSelection still returns the old index during this call.
            if (newSelection != selection) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if (onChangedListener != null) {
                    onChangedListener.onSelectionChanged(newSelection);
                }
            }

            // Otherwise the chip returns to its slot without animation.
            if (touchingChip.size() <= 2 && touchingChip.size() >= 1) {
                animateToChip(newSelection, remainingDistance);
            } else {
                offset = 0;
                // set a pending to prevent onInterceptTouchEvent get called in a short time
                (new Handler()).postDelayed(this::clearDragging, 100);
                invalidate();
            }

            // recycle the velocity tracker
            recycleVelocityTracker();

            disallowParentIntercept(getParent(), false);
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            invalidate();
            // Movement past the touch slop turns the gesture into a drag, unless the touch began
            // on another slot.
            if (Math.abs(offset) > touchSlop && !pendingChanged) {
                dragging = true;
            }
        }

        // On the release that ends a drag the tracker was already recycled, so this check skips
        // it.
        if (velocityTracker != null) {
            velocityTracker.addMovement(e);
        }

        return super.dispatchTouchEvent(e);
    }

    private void clearDragging() {
        dragging = false;
    }

    /**
     * Recurses through every ancestor up to the root.
     */
    public final void disallowParentIntercept(ViewParent parent, boolean disable) {
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disable);
            disallowParentIntercept(parent.getParent(), disable);
        }
    }

    /**
     * Takes the current theme's colours (after a theme change).
     */
    public void refreshTheme() {
        theme = ThemeHelper.getThemeStyle(getContext());
        rebuildChips();
        invalidate();
    }

    public void setLabels(String[] labels) {
        // The selection index is kept as is.
        this.labels = labels;
        rebuildChips();
        invalidate();
    }

    public void setOnChangedListener(SelectionListener listener) {
        this.onChangedListener = listener;
    }

    public void setSelection(int newSelection) {
        // Out-of-range indexes are ignored, and the current index does nothing, not even a
        // listener call.
        if (newSelection < 0 || newSelection >= labels.length) {
            return;
        }
        float singleChipWidth = getChipWidth();
        if (selection != newSelection) {
            // Distance is slot width times the index difference, e.g. from 0 to 2 with 100 px
            // slots the chip travels 200 px; the listener is called at once, before the animation
            // ends.
            float distance = singleChipWidth * (newSelection - selection);
            animateToChip(newSelection, distance);

            if (onChangedListener != null) {
                onChangedListener.onSelectionChanged(newSelection);
            }
        }
    }

    public final void animateToChip(int newSelection, float offset) {
        // Kept true while the chip moves so touches are intercepted instead of reaching the
        // labels.
        dragging = true;

        final float chipWidth = getChipWidth();
        // The parameter shadows the field, so the starting shift is read through this.offset and
        // the animation runs from it to it plus the given distance.
        final float initialOffset = this.offset;

        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, offset);
        // 200 ms per slot width, at most 200 ms; e.g. 50 px on a 100 px slot lasts 100 ms.
        animator.setDuration(Math.round(Math.min(200.0f, 200.0f * Math.abs(offset) / chipWidth)));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> updateOffsetFromAnimator(initialOffset, valueAnimator));
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Selection and offset change together; since the distance was measured to the new
                // slot, the chip stays where it is drawn.
                assignSelection(newSelection);
                assignOffset(0.0f);
                invalidate();
                (new Handler()).postDelayed(() -> endDragging(), 100);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            private void endDragging() {
                setDragging(false);
            }
        });
        animator.start();
    }

    private void updateOffsetFromAnimator(float initialOffset, ValueAnimator valueAnimator) {
        assignOffset(initialOffset + (float) valueAnimator.getAnimatedValue());
        invalidate();
    }

    /**
     * Each move adds the focus point's horizontal change to offset, except when the touch began on
     * another slot.
     */
    public class ScaleListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF focusDelta = detector.getFocusDelta();
            if (!pendingChanged) {
                addOffset(focusDelta.x);
            }
            return true;
        }
    }

    private float addOffset(float focusDelta) {
        return (offset += focusDelta);
    }

    private float assignOffset(float newOffset) {
        return (offset = newOffset);
    }

    private int assignSelection(int newSelection) {
        return (selection = newSelection);
    }

    private boolean setDragging(boolean newDragging) {
        return (dragging = newDragging);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        updateClipPath();
    }

    /**
     * Rebuilt on each size change; it clips the children and trims the chip.
     */
    public final void updateClipPath() {
        clipPath.reset();
        clipPath.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
        invalidate();
    }

    public void applyTheme() {
        theme = ThemeHelper.getThemeStyle(getContext());
        rebuildChips();
        invalidate();
    }

    @Override
    public void onClick(View view) {
        // Only index-tagged labels react; the haptic runs even when the tapped label is already
        // selected and setSelection does nothing.
        if (view.getTag() instanceof Integer) {
            int index = (int) view.getTag();
            setSelection(index);
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
}
