/*
 * Base for work run by a ScheduledWorker. Wall-clock and elapsed start times are taken from the
 * worker's clock at construction. run() skips execute when the worker is shut down and otherwise
 * sends any exception to the worker's error handler.
 */
package eldevik.busplus;

import android.os.RemoteException;

public abstract class TimedTask implements Runnable {
    public final long startTime;
    public final long startElapsed;
    public final boolean retryOnFailure;
    public final ScheduledWorker owner;

    public TimedTask(ScheduledWorker owner, boolean retryOnFailure) {
        this.owner = owner;
        // Both times are captured when the task is created, not when it runs.
        this.startTime = owner.clock.currentTimeMillis();
        this.startElapsed = owner.clock.elapsedRealtime();
        this.retryOnFailure = retryOnFailure;
    }

    public void onComplete() {
    }

    public abstract void execute() throws RemoteException;

    @Override
    public final void run() {
        // A shut-down worker skips execute, but onComplete still runs.
        if (ScheduledWorker.isShutdown(this.owner)) {
            onComplete();
        } else {
            try {
                // On success onComplete is not called here; execute decides when completion
                // happens.
                execute();
            } catch (Exception e) {
                // Any exception goes to the worker with retryOnFailure, and the task is then
                // completed.
                ScheduledWorker.handleError(this.owner, e, false, this.retryOnFailure);
                onComplete();
            }
        }
    }
}
