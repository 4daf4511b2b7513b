/*
 * Keeps the Glide targets that follow a lifecycle and forwards onStart, onStop and onDestroy to
 * each of them. Every forwarding loop walks a snapshot copy, so a target may add or remove itself
 * while it is being called.
 */
package eldevik.busplus;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleTargetSet implements LifecycleListener {
  /**
   * Weakly keyed, so a target nothing else references drops out without removeTarget.
   */
  public final Set<Target<?>> targets =
      Collections.newSetFromMap(new WeakHashMap<Target<?>, Boolean>());

  public void clearTargets() {
    targets.clear();
  }

  public List<Target<?>> getTargets() {
    return Util.getSnapshot(targets);
  }

  public void addTarget(Target<?> target) {
    targets.add(target);
  }

  public void removeTarget(Target<?> target) {
    targets.remove(target);
  }

  @Override
  public void onDestroy() {
    for (Target<?> target : Util.getSnapshot(targets)) {
      target.onDestroy();
    }
  }

  @Override
  public void onStart() {
    for (Target<?> target : Util.getSnapshot(targets)) {
      target.onStart();
    }
  }

  @Override
  public void onStop() {
    for (Target<?> target : Util.getSnapshot(targets)) {
      target.onStop();
    }
  }
}
