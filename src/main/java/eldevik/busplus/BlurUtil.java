package eldevik.busplus;

import android.graphics.Bitmap;

/**
 * A soft blur for photo thumbnails shown while the full photo loads.
 */
public class BlurUtil {

    /**
     * Shrinks the picture so that radius pixels become one, then scales it back with filtering:
     * each pixel then carries the mix of its neighbourhood.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The factor is between 1 and a quarter of the shorter side: 200x100 at radius 50 gives
        // 25, so an 8x4 step.
        int factor = Math.max(1, Math.min(radius, Math.min(width, height) / 4));
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / factor), Math.max(1, height / factor), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }
}
