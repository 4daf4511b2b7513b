/*
 * Stores the shareable state of a tinted drawable: a delegate drawable state, a tint color list
 * and a blend mode, plus changing-configuration flags. Drawables created from it get this state,
 * with an API 21 variant chosen on Lollipop and above.
 */
package eldevik.busplus;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

/** Wraps a delegate drawable state to tint it. */
public final class TintState extends Drawable.ConstantState {

  public int changingConfigurations;
  public Drawable.ConstantState delegateState;

  public ColorStateList tintList = null;
  public PorterDuff.Mode tintMode = TintDrawable.DEFAULT_TINT_MODE;

  public TintState(TintState other) {
    // A null source leaves no delegate, no tint list and the default tint mode.
    if (other != null) {
      changingConfigurations = other.changingConfigurations;
      delegateState = other.delegateState;
      tintList = other.tintList;
      tintMode = other.tintMode;
    }
  }

  /** Returns {@code true} if this tint state wraps a delegate drawable state. */
  public boolean hasDelegate() {
    return delegateState != null;
  }

  @Override
  public int getChangingConfigurations() {
    // ORs in the delegate's flags so a configuration change affecting either is reported.
    return changingConfigurations | ((delegateState != null) ? delegateState.getChangingConfigurations() : 0);
  }

  @Override
  public Drawable newDrawable() {
    return newDrawable(null);
  }

  @Override
  public Drawable newDrawable(Resources res) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return new TintDrawableApi21(this, res);
    }

    return new TintDrawable(this, res);
  }
}
