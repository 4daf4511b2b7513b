/*
 * Paints a speech-bubble background, a rounded rectangle with a downward arrow at the bottom
 * center, behind the layout's children. buildBubblePath traces the same outline twice, once at
 * full size as a shadow and once inset by 0.5dp as the body, and onSizeChanged rebuilds both
 * whenever the size changes. dispatchDraw fills the shadow, then the body over it, which leaves a
 * thin rim in the shadow color, and then draws the children on top. The colors depend on the theme
 * chosen in init.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import eldevik.busplus.AppUtils;
import eldevik.busplus.R;
import androidx.core.content.ContextCompat;
import eldevik.busplus.ThemeHelper;

public class CustomInfoWindowView extends LinearLayout {

    public ThemeHelper.ThemeStyle theme;

    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Path bodyPath = new Path();

    public Path shadowPath = new Path();

    public CustomInfoWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Traces the outline counterclockwise from the bottom edge just right of the arrow, inset by
     * scale on every side. The body ends bodyHeight above the bottom and the arrow fills that
     * strip: its base spans midX plus or minus 6dp, quadratic curves begin arrowDX further out to
     * round the joins, and a curve through (midX, h - scale) rounds the tip. At density 1 with
     * width 100, height 40 and scale 0, the body's bottom edge is y = 32 and the path starts at x
     * = 59.
     */
    public final void buildBubblePath(Context context, Path path, float width, float height, float scale) {

        float arrowDX = AppUtils.dpToPx(3, context); // arrow offset: 3dp
        float radius = AppUtils.dpToPx(4, context); // border radius: 4dp
        float bodyHeight = AppUtils.dpToPx(8, context); // triangle: height = 8dp
        float arrowWidth = AppUtils.dpToPx(12, context); // arrow width: 12dp

        // Resetting lets the same Path object be rebuilt on every resize.
        path.reset();

        float w = width;
        float h = height;
        float p = scale;
        float midX = w / 2;
        float dW = arrowWidth / 2;
        float rightAndTopEdge = w - radius - p;
        float arrowWidthDw = midX - dW;
        float arrowWidthDwDX = midX + dW;
        // The arrow's straight middle segments run between points at 0.7 and 0.3 of the half width
        // and of bodyHeight.
        float arrowWidthBy2 = dW * 7 / 10;

        // start point of triangle (bottom)
        path.moveTo(arrowWidthDwDX + arrowDX - p, h - bodyHeight - p);

        // move to bottom right line (excluded right top)
        path.lineTo(rightAndTopEdge, h - bodyHeight - p);

        // bottom right line right top
        path.arcTo(w - 2 * radius - p, h - bodyHeight - 2 * radius - p, w - p, h - bodyHeight - p, 90, -90, false);

        // right vertical line
        path.lineTo(w - p, radius + p);

        // right top
        path.arcTo(w - 2 * radius - p, p, w - p, radius * 2 + p, 0, -90, false);

        //top horizontal line
        path.lineTo(radius + p, p);

        // left top
        path.arcTo(p, p, radius * 2 + p, radius * 2 + p, 270, -90, false);

        // left vertical line
        path.lineTo(p, h - bodyHeight - radius - p);

        // left bottom
        path.arcTo(p, h - bodyHeight - 2 * radius - p, radius * 2 + p, h - bodyHeight - p, 180, -90, false);

        // (excluded left bottom) move to bottom line
        path.lineTo(arrowWidthDw - arrowDX + p, h - bodyHeight - p);

        // arrow left
        path.quadTo(arrowWidthDw + p, h - bodyHeight - p, midX - arrowWidthBy2 + p, h - 7 * bodyHeight / 10 - p);

        // arrow part triangle
        path.lineTo(midX - dW * 3 / 10 + p, h - bodyHeight * 3 / 10 - p);

        // arrow center fix
        path.quadTo(midX, h - p, dW * 3 / 10 + midX - p, h - bodyHeight * 3 / 10 - p);

        // arrow part triangle
        path.lineTo(midX + arrowWidthBy2 - p, h - 7 * bodyHeight / 10 - p);

        // arrow right (enclosed)
        path.quadTo(arrowWidthDwDX - p, h - bodyHeight - p, arrowWidthDwDX + arrowDX - p, h - bodyHeight - p);

        // close the outline
        path.close();
    }

    public final void init(Context context) {
        if (isInEditMode()) {
            theme = ThemeHelper.createStyle(context, ThemeHelper.ThemeMode.WHITE, ThemeHelper.ColorTheme.ORIGINAL);
        } else {
            theme = ThemeHelper.getThemeStyle(context);
        }

        fillPaint.setStyle(Paint.Style.FILL);

        // Runs from the constructor before layout, when width and height are still 0;
        // onSizeChanged builds the outlines at the real size.
        buildBubblePath(context, bodyPath, getWidth(), getHeight(), AppUtils.dpToPx(0.5f, context));
        buildBubblePath(getContext(), shadowPath, getWidth(), getHeight(), 0f);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Shadow first and body second, so the body covers all but the 0.5dp rim of the larger
        // shadow path.
        fillPaint.setColor(ContextCompat.getColor(getContext(), theme.isWhiteTheme() ? R.color.busPlus_white_30 : R.color.busPlus_dark_300));
        canvas.drawPath(shadowPath, fillPaint);

        fillPaint.setColor(ContextCompat.getColor(getContext(), theme.isWhiteTheme() ? R.color.busPlus_black_secondary : R.color.busPlus_white_secondary));
        canvas.drawPath(bodyPath, fillPaint);

        // Children are drawn last so they sit on top of the bubble.
        super.dispatchDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        buildBubblePath(getContext(), bodyPath, w, h, AppUtils.dpToPx(0.5f, getContext()));
        buildBubblePath(getContext(), shadowPath, w, h, 0f);

        invalidate();
    }
}
