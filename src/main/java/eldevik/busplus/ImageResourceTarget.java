/*
 * Glide view target that puts a loaded resource into an ImageView and tracks whether that resource
 * is Animatable. Subclasses supply applyResource. setResource calls it, then updateAnimation,
 * which starts an Animatable resource and keeps it so the lifecycle onStart and onStop calls can
 * start and stop it. Load start, failure and clear each reset the resource to null before showing
 * the placeholder or error drawable.
 */
package eldevik.busplus;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a loaded resource in an {@link ImageView} and runs it while it is {@link Animatable}.
 *
 * @param <Z> the type of the shown resource
 */
public abstract class ImageResourceTarget<Z> extends ViewTarget<ImageView, Z>
    implements Transition.ViewAdapter {
  public Animatable animatable;

  public ImageResourceTarget(ImageView view) {
    super(view);
  }

  @Override
  public void onResourceReady(Z resource, Transition<? super Z> glideAnimation) {
    // A transition that returns true has drawn the resource itself, so only the animation state is
    // updated; otherwise the resource is applied directly.
    if (glideAnimation == null || !glideAnimation.transition(resource, this)) {
      setResource(resource);
    } else {
      updateAnimation(resource);
    }
  }

  @Override
  public void setDrawable(Drawable drawable) {
    view.setImageDrawable(drawable);
  }

  @Override
  public void onLoadFailed(Drawable errorDrawable) {
    super.onLoadFailed(errorDrawable);
    setResource(null);
    setDrawable(errorDrawable);
  }

  @Override
  public Drawable getCurrentDrawable() {
    return view.getDrawable();
  }

  @Override
  public void onLoadStarted(Drawable placeholder) {
    super.onLoadStarted(placeholder);
    setResource(null);
    setDrawable(placeholder);
  }

  @Override
  public void onLoadCleared(Drawable placeholder) {
    super.onLoadCleared(placeholder);
    // Stop first, because setResource(null) below drops the only reference to the running
    // animation.
    if (animatable != null) {
      animatable.stop();
    }
    setResource(null);
    setDrawable(placeholder);
  }

  public abstract void applyResource(Z resource);

  @Override
  public void onStart() {
    if (animatable != null) {
      animatable.start();
    }
  }

  @Override
  public void onStop() {
    if (animatable != null) {
      animatable.stop();
    }
  }

  public final void setResource(Z resource) {
    applyResource(resource);
    updateAnimation(resource);
  }

  public final void updateAnimation(Z resource) {
    if (resource instanceof Animatable) {
      animatable = (Animatable) resource;
      animatable.start();
    } else {
      animatable = null;
    }
  }
}
