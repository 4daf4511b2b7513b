/*
 * Runnable that calls process on the given PendingWork when run; the WorkScheduler argument is not
 * stored.
 */
package eldevik.busplus;

public final class RunnableDelegate implements Runnable {

    public final PendingWork owner;


    @Override
    public final void run() {

        owner.process();

    }

    public RunnableDelegate(WorkScheduler unused, PendingWork owner) {
        this.owner = owner;
    }
}
