/*
 * Frame layout that darkens the strips under system window insets with a translucent scrim painted
 * over its children. fitSystemWindows stores a copy of the insets, turns drawing on, schedules a
 * redraw and forwards the insets to an optional callback. draw then paints the scrim into the top,
 * bottom, left and right inset bands. The drawable's callback points at this view only while it is
 * attached.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

public class DrawerScrimInsetsFrameLayout extends FrameLayout {

    public Drawable scrimDrawable;

    public Rect insets;

    public Rect scrimBounds = new Rect();

    public OnInsetsCallback insetsCallback;

    public DrawerScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        scrimDrawable = new ColorDrawable(0x44000000);
        // Drawing stays off until insets arrive; fitSystemWindows turns it on when a scrim
        // drawable exists.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();

        if (insets == null || scrimDrawable == null) {
            return;
        }

        int saveCount = canvas.save();
        // The canvas is in scrolled coordinates; translating by the scroll offset keeps the bands
        // on the visible edges.
        canvas.translate(getScrollX(), getScrollY());

        scrimBounds.set(0, 0, width, insets.top);
        scrimDrawable.setBounds(scrimBounds);
        scrimDrawable.draw(canvas);

        scrimBounds.set(0, height - insets.bottom, width, height);
        scrimDrawable.setBounds(scrimBounds);
        scrimDrawable.draw(canvas);

        // The side bands run only between the top and bottom bands, so the translucent corners are
        // not painted twice and darkened further.
        scrimBounds.set(0, insets.top, insets.left, height - insets.bottom);
        scrimDrawable.setBounds(scrimBounds);
        scrimDrawable.draw(canvas);

        scrimBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
        scrimDrawable.setBounds(scrimBounds);
        scrimDrawable.draw(canvas);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        // A copy, so later changes to the caller's Rect do not move the bands; the callback still
        // receives the caller's own object.
        this.insets = new Rect(insets);
        setWillNotDraw(scrimDrawable == null);

        ViewCompat.postInvalidateOnAnimation(this);

        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);

        }

        // Returning true reports the insets as consumed.
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // Lets the drawable request redraws of this view while attached; the reference is
            // cleared on detach.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface OnInsetsCallback {
        void onInsetsChanged(Rect insets);
    }

}
