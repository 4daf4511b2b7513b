/*
 * A CornerSize that reports the same stored size whatever bounds it is given. Equality and hashing
 * depend only on that float, so two instances with the same size are interchangeable.
 */
package eldevik.busplus;

import com.google.android.material.shape.CornerSize;

import android.graphics.RectF;

import java.util.Arrays;

public final class ConstantCornerSize implements CornerSize {
    public final float size;

    public ConstantCornerSize(float size) {
        this.size = size;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        return size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConstantCornerSize)) {
            return false;
        }
        ConstantCornerSize otherSize = (ConstantCornerSize) obj;
        // Two instances are equal when their sizes compare equal with float ==.
        return size == otherSize.size;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] {Float.valueOf(size)});
    }
}
