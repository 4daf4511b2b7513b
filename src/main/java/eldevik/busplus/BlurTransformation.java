/*
 * A Glide bitmap transformation that blurs images with BlurUtil at a fixed radius. Equals,
 * hashCode and the disk cache key all depend on the radius, so Glide treats different radii as
 * different results.
 */
package eldevik.busplus;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    public int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Because the radius is appended to the key, a blur of radius 10 and one of radius 20 of
        // the same image are cached separately.
        messageDigest.update(("eldevik.busplus.libs.BlurTransformation.1" + radius)
                .getBytes(Key.CHARSET));
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool bitmapPool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        try {
            return BlurUtil.blur(toTransform, radius);
        } catch (Exception e) {
            // If blurring throws, the unblurred input is returned, so the image still loads.
            return toTransform;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ")";
    }

    @Override
    public int hashCode() {
        return 94886996 + radius * 1000;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BlurTransformation && ((BlurTransformation) obj).radius == radius;
    }
}
