package eldevik.busplus;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * The largest text size, from minSize up to maxSize px, at which text fits width x height in at
 * most maxLines lines.
 */
public class TextSizeCalculator {
    public static float calculate(int minSize, int maxSize, String text, TextPaint paint, int width, int height,
                                  float spacingMult, float spacingAdd, int maxLines) {
        // A copy, so setting sizes while measuring leaves the caller's paint as it was.
        TextPaint measure = new TextPaint(paint);
        int low = minSize;
        int high = maxSize;
        while (low < high) {
            // Rounding up keeps the search moving when low and high differ by one: 10 and 11 try
            // 11, not 10 again.
            int size = (low + high + 1) / 2;
            measure.setTextSize(size);
            // A width under 1 is raised to 1, since StaticLayout needs a positive width.
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), measure, Math.max(1, width))
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(spacingAdd, spacingMult).build();
            if (layout.getLineCount() <= maxLines && layout.getHeight() <= height
                    && layout.getLineWidth(0) <= width) {
                low = size;
            } else {
                high = size - 1;
            }
        }
        // Ends where low == high; minSize comes back even when nothing fits, and with minSize >=
        // maxSize no size is tried.
        return low;
    }
}
