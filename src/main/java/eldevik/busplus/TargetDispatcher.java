/*
 * Delivers the stored camera event to a listener, casting it to ConfigListener.
 */
package eldevik.busplus;

public final class TargetDispatcher implements Callback2 {
  public final CameraEvent target;

  public TargetDispatcher(CameraEvent target) {
    this.target = target;
  }

  @Override
  public final void applyTo(Object listener) {
    ((ConfigListener) listener).onEvent(target);
  }
}
