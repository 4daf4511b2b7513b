// Stand-in for the WheelView picker library (com.contrarywind:wheelview, not served): a vertical
// wheel of text items. The selected item sits in the middle between two divider lines; dragging
// moves the items and letting go settles on the nearest one and tells the listener.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    public static final int VISIBLE_ITEMS = 7;

    public WheelAdapter adapter;
    public OnItemSelectedListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int currentItem;
    public boolean cyclic;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public int dividerColor = 0xFFD5D5D5;
    public float dividerWidth = 2f;
    public float lineSpacingMultiplier = 1.6f;
    public int textXOffset;
    /**
     * How far the items are dragged from the current one, in pixels.
     */
    public float offset;
    public float lastY;

    /** How a scroll started: a tap, a fling or a drag. */
    public enum ACTION {
        CLICK, FLING, DAGGLE
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = clamp(currentItem);
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = clamp(currentItem);
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    /**
     * The text size in pixels.
     */
    public void setTextSize(float size) {
        // The size is taken as pixels, while the library's setTextSize multiplies its argument by
        // the display density first.
        paint.setTextSize(size);
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Any value is kept here, while the library holds the multiplier between 1 and 4.
     */
    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerWidth(float width) {
        dividerWidth = width;
        invalidate();
    }

    public void setTextXOffset(int textXOffset) {
        this.textXOffset = textXOffset;
        invalidate();
    }

    public int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * An index into the items: wrapped round on a cyclic wheel, else kept within the first and last.
     */
    public int clamp(int index) {
        int count = count();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    public float itemHeight() {
        return (paint.descent() - paint.ascent()) * lineSpacingMultiplier;
    }

    /**
     * Settles the wheel on the item nearest the middle after a scroll and tells the listener when
     * the selection changed.
     */
    public void smoothScroll(ACTION action) {
        // The action is ignored and the wheel settles at once, calling the listener right away,
        // while the library animates the scroll and posts the selection after a short delay.
        int moved = Math.round(offset / itemHeight());
        int selected = clamp(currentItem - moved);
        boolean changed = selected != currentItem;
        setCurrentItem(selected);
        if (changed) {
            onItemSelected();
        }
    }

    public void onItemSelected() {
        if (listener != null) {
            listener.onItemSelected(getCurrentItem());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f + textXOffset;
        int shift = Math.round(offset / itemHeight);
        int center = currentItem - shift;
        float rest = offset - shift * itemHeight;
        int half = (int) Math.ceil(getHeight() / itemHeight / 2) + 1;
        // Each item is drawn flat at full size, while the library bends the items round a wheel
        // and shrinks them toward the edges.
        for (int i = -half; i <= half; i++) {
            int index = center + i;
            if (!cyclic && (index < 0 || index >= count())) {
                continue;
            }
            Object item = adapter.getItem(clamp(index));
            float y = centerY + i * itemHeight + rest;
            paint.setColor(i == 0 ? textColorCenter : textColorOut);
            canvas.drawText(String.valueOf(item), x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerWidth);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            // Letting go only snaps to the nearest item, with no fling, while the library keeps
            // scrolling after a fast swipe.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float itemHeight = itemHeight();
                int moved = Math.round(offset / itemHeight);
                if (moved == 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on an item above or below the middle selects it
                    moved = -Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                }
                int selected = clamp(currentItem - moved);
                boolean changed = selected != currentItem;
                setCurrentItem(selected);
                if (changed && listener != null) {
                    listener.onItemSelected(selected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
