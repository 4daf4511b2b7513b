package eldevik.busplus;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks targets and forwards start, stop and destroy to each one.
 */
public final class LifecycleTargetSet implements LifecycleCallbacks {
  /**
   * Backed by a WeakHashMap, so a target nothing else references can drop out without removeTarget
   * being called.
   */
  public final Set<GlideTarget<?>> targets =
      Collections.newSetFromMap(new WeakHashMap<GlideTarget<?>, Boolean>());

  public void clearTargets() {
    targets.clear();
  }

  public List<GlideTarget<?>> getTargets() {
    return CollectionUtils.getSnapshot(targets);
  }

  public void addTarget(GlideTarget<?> target) {
    targets.add(target);
  }

  public void removeTarget(GlideTarget<?> target) {
    targets.remove(target);
  }

  @Override
  public void onDestroy() {
    for (GlideTarget<?> target : CollectionUtils.getSnapshot(targets)) {
      target.onDestroy();
    }
  }

  @Override
  public void onStart() {
    for (GlideTarget<?> target : CollectionUtils.getSnapshot(targets)) {
      target.onStart();
    }
  }

  @Override
  public void onStop() {
    for (GlideTarget<?> target : CollectionUtils.getSnapshot(targets)) {
      target.onStop();
    }
  }
}
