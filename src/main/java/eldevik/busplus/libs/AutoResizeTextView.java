package eldevik.busplus.libs;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text shrinks to its width, as a single line.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private final float baseTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every shrink is computed from this construction-time size, so the text grows back once
        // it fits again.
        baseTextSize = getTextSize();
        setMaxLines(1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(baseTextSize);
        float width = paint.measureText(getText().toString());
        int available = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float size = baseTextSize;
        if (available > 0 && width > available) {
            // The size scales in proportion to the width. For example, a 40 px base, 300 px of
            // text and 150 px available give 20 px.
            size = baseTextSize * available / width;
        }
        // The view is re-measured only when the size actually changes, so a stable size doesn't
        // trigger another pass.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
