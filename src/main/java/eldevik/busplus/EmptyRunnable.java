/*
 * Holds a TaskRunner reference; running it does nothing at all.
 */
package eldevik.busplus;

public final class EmptyRunnable implements Runnable {
  public final TaskRunner task;

  public EmptyRunnable(TaskRunner task, int id, long lastOnDone, long nextOnNext) {
    this.task = task;
  }

  @Override
  public final void run() {
  }
}
