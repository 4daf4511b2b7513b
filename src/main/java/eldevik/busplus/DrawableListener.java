/*
 * Callback pair that is notified with a Drawable at its start and at its end.
 */
package eldevik.busplus;

import android.graphics.drawable.Drawable;

public interface DrawableListener {
    public abstract void onDrawableStart(Drawable drawable);
    public abstract void onDrawableEnd(Drawable drawable);
}
