/*
 * Draws a centered row of page dots and animates one dot hopping between neighbours while a
 * ViewPager scrolls. setupWithViewPager copies the adapter count and the current page, then
 * registers a page listener. On every scroll frame the listener writes scrollPosition and
 * positionOffset, and when a different page is selected it resets them to -1 and 0; it invalidates
 * each time. onDraw reads that state: it hides the resting dot under the moving one and paints the
 * moving dot at an offset from its start dot that depends on positionOffset. onMeasure sizes the
 * view to one dot high and at least the row's width.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import eldevik.busplus.AppUtils;

public class CircularIndicator extends View {

    /**
     * One paint serves every dot; onDraw switches its color between the resting dots and the
     * moving one.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float radius;
    public float spacing;

    public int count = 0;
    public int selection = 0;

    public int selectedColor = 0x4CFFFFFF;
    public int unselectedColor = 0xFFBDBDBD;

    /**
     * -1 means no scroll frame has arrived since the last page selection, so onDraw starts the
     * moving dot from selection instead.
     */
    public int scrollPosition = -1;
    /**
     * Fraction of the way from page scrollPosition to the next page, as the pager reports it; 0
     * means at rest.
     */
    public float positionOffset;

    public CircularIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        radius = AppUtils.dpToPx(3, context);
        spacing = AppUtils.dpToPx(8, context);
        paint.setStyle(Paint.Style.FILL);

        // In the layout editor there is no pager, so three dots are shown for the preview.
        if (isInEditMode()) {
            count = 3;
        }
    }

    public void setColors(int color, int unselectedColor) {
        selectedColor = color;
        this.unselectedColor = unselectedColor;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public int getSelection() {
        return selection;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Left edge of the row, centered in the view; the row is count dots of 2*radius plus
        // count-1 gaps. With width 100, radius 3, spacing 8 and count 3 the row is 34 wide and
        // starts at 33, so the dot centers are 36, 50 and 64.
        float coorX = getWidth() / 2f - (radius * count * 2 + spacing * (count > 0 ? count - 1 : 0)) / 2f;
        float coorY = getHeight() / 2f - radius;
        float thinCoorX;
        float thinCoorY;
        // The resting dot hidden behind the moving dot. Mid-scroll it is -1, so every resting dot
        // is drawn, but the first and last tenth of a scroll set it again below.
        int thinPosition = positionOffset == 0f ? scrollPosition == -1 ? selection : scrollPosition : -1;
        // Center of the dot the moving dot starts from: selection when idle with no scroll
        // reported, otherwise scrollPosition.
        float leftCenterX = coorX + (1 + 2 * (!(0 < positionOffset) && scrollPosition == -1 ? selection : scrollPosition)) * radius + spacing * (!(0 < positionOffset) && scrollPosition == -1 ? selection : scrollPosition);
        float leftCenterY = coorY + radius;
        // Midpoint of the gap right of dot scrollPosition, so rightCenterX - leftCenterX is radius
        // + spacing/2, half the step to the next dot (7 for radius 3 and spacing 8).
        float rightCenterX = coorX + (2 + 2 * scrollPosition) * radius + spacing * scrollPosition + spacing / 2;
        // Apex of the hop; midCenterY - leftCenterY is negative, so moves scaled by it go upward.
        float midCenterY = coorY - spacing / 2 * (float) Math.sqrt(3.0);

        // Below, dx is rightCenterX - leftCenterX and dy is midCenterY - leftCenterY; the moving
        // dot is drawn at its start center plus the chosen multiples of them.
        if (0 < positionOffset) {
            // From 0.1 to 0.5 the dot rises in a straight line to the apex at (dx, dy); at 0.3 it
            // is halfway, 3.5 right and about 5 up for radius 3 and spacing 8.
            if (0.1f < positionOffset && positionOffset < 0.5f) {
                thinCoorX = (rightCenterX - leftCenterX) * (positionOffset - 0.1f) / (0.5f - 0.1f);
                thinCoorY = (midCenterY - leftCenterY) * (positionOffset - 0.1f) / (0.5f - 0.1f);
            } else if (0.5f < positionOffset && positionOffset < 0.9f) {
                // From 0.5 to 0.9 it falls from the apex to the next dot's center at (2dx, 0).
                thinCoorX = (1 + (positionOffset - 0.5f) / 0.4f) * (rightCenterX - leftCenterX);
                thinCoorY = (1 + (0.5f - positionOffset) / 0.4f) * (midCenterY - leftCenterY);
            } else if (positionOffset <= 0.1f) {
                if (positionOffset < 0.1f / 2) {
                    thinCoorY = -(midCenterY - leftCenterY) * positionOffset / (0.1f / 2) * 0.2f;
                    thinCoorX = -(rightCenterX - leftCenterX) * positionOffset / (0.1f / 2) * 0.2f;
                } else {
                    thinCoorY = (midCenterY - leftCenterY) * ((positionOffset - 0.1f / 2) / (0.1f / 2) * 0.2f - 0.2f);
                    thinCoorX = (rightCenterX - leftCenterX) * ((positionOffset - 0.1f / 2) / (0.1f / 2) * 0.2f - 0.2f);
                }
                thinPosition = scrollPosition;
            } else if (0.9f <= positionOffset) {
                if (positionOffset < 0.95f) {
                    thinCoorX = (rightCenterX - leftCenterX) * ((positionOffset - 0.90f) / 0.05f * 0.2f + 2);
                    thinCoorY = (midCenterY - leftCenterY) * (-(positionOffset - 0.90f) / 0.05f * 0.2f);
                } else {
                    thinCoorX = (rightCenterX - leftCenterX) * (-(positionOffset - 0.95f) / 0.05f * 0.2f + 2.2f);
                    thinCoorY = (midCenterY - leftCenterY) * ((positionOffset - 0.95f) / 0.05f * 0.2f - 0.2f);
                }
                thinPosition = scrollPosition + 1;
            } else {
                thinCoorX = rightCenterX - leftCenterX;
                thinCoorY = midCenterY - leftCenterY;
            }
        } else {
            thinCoorX = 0;
            thinCoorY = 0;
        }

        // Resting dots use selectedColor; the moving dot is drawn last in unselectedColor, so it
        // lies on top of them.
        paint.setColor(selectedColor);

        for (int position = 0; position < count; position++) {
            if (position == thinPosition) {
                continue;
            }

            canvas.drawCircle(coorX + (1 + 2 * position) * radius + spacing * position, coorY + radius, radius, paint);
        }

        paint.setColor(unselectedColor);

        canvas.drawCircle(leftCenterX + thinCoorX, leftCenterY + thinCoorY, radius, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height is one dot plus vertical padding. Width takes the default size from the spec but
        // never less than the row plus horizontal padding, e.g. 34 plus padding for the row above.
        int height = (int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom();
        int dWidth = (int) Math.ceil(radius * count * 2 + spacing * (count > 0 ? count - 1 : 0)) + getPaddingLeft() + getPaddingRight();

        setMeasuredDimension(Math.max(width, dWidth), height);
    }

    public void setCount(int count) {
        this.count = count;
        // A count of 0 resets selection to 0. The old selection is wrapped
        // into the new range.
        this.selection = count > 0 ? this.selection % count : 0;
        invalidate();
    }

    public void setSelection(int position) {
        // Positions at or past count wrap around; a count of 0 gives selection 0.
        this.selection = count > 0 ? position % count : 0;
        invalidate();
    }

    public void setupWithViewPager(ViewPager viewPager) {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null) {
            return;
        }

        // Count is set first so that setSelection wraps the current item against the new count.
        setCount(pagerAdapter.getCount());
        setSelection(viewPager.getCurrentItem());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                scrollPosition = position;
                positionOffset = offset;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // not used
            }

            @Override
            public void onPageSelected(int position) {
                // Reselecting the page already shown leaves the scroll state untouched.
                if (getSelection() != position) {
                    scrollPosition = -1;
                    positionOffset = 0f;
                    setSelection(position);
                }
            }

        });
    }

}
