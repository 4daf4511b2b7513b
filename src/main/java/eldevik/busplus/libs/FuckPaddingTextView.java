/*
 * Text view sized exactly to the ink bounds of its text, with no font or view padding, that draws
 * the plain string flush with its top-left corner. Each setter that changes text, size or typeface
 * copies the value into the paint and measures the bounds again; onMeasure forces that box as the
 * exact size and onDraw uses it to place the baseline.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import eldevik.busplus.CustomTextView;

public class FuckPaddingTextView extends CustomTextView {

    public String text;

    public int textWidth;

    public int textHeight;

    public Rect textBounds = new Rect();

    public FuckPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
        measureTextBounds();
    }

    public final void initPaint() {
        getPaint().setColor(getCurrentTextColor());
        getPaint().setTextSize(getTextSize());
        getPaint().setTypeface(getTypeface());

        text = getText().toString();
    }

    public final void measureTextBounds() {
        // setText can run from the superclass constructor before this class's field initializers,
        // while textBounds is still null.
        if (TextUtils.isEmpty(text) || textBounds == null) {
            textHeight = textWidth = 0;
            return;
        }

        // Bounds are relative to the baseline origin, so top is negative for glyphs rising above
        // the baseline.
        getPaint().getTextBounds(text, 0, text.length(), textBounds);
        textHeight = textBounds.height();
        textWidth = textBounds.width();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Shifting by the bounds' left and top puts the ink's top-left at (0, 0): for bounds left
        // 2, top -30, right 80, bottom 8 the text is drawn at (-2, 30) in a 78 by 38 view.
        // super.onDraw is not called, so only this string is drawn.
        canvas.drawText(text, -textBounds.left, -textBounds.top, getPaint());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's constraints are ignored; the size is always the measured ink box.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(textHeight, View.MeasureSpec.EXACTLY));
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Only the plain characters are kept, so any spans in the text are not drawn.
        this.text = getText().toString();
        measureTextBounds();
        invalidate();
    }

    @Override
    public void setTextAppearance(int resid) {
        super.setTextAppearance(resid);

        getPaint().setTypeface(getTypeface());

        measureTextBounds();
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        getPaint().setColor(getCurrentTextColor());
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        getPaint().setTextSize(getTextSize());
        measureTextBounds();
        invalidate();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        getPaint().setColor(getCurrentTextColor());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        getPaint().setTextSize(getTextSize());
        measureTextBounds();
        invalidate();
    }

}
