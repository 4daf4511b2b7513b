/*
 * Runnable that hands its stored task to the callback of the connection's host.
 */
package eldevik.busplus;

public final class ScheduledDispatch implements Runnable {
    @Override
    public final void run()
    {
        TaskHostConnection scheduler = this.scheduler;
        HostTask task = this.task;
        // The callback is looked up when the runnable runs, not when this object is built.
        TaskHost.getCallback(scheduler.host).handleTask(task);
    }

    public ScheduledDispatch(TaskHostConnection scheduler, HostTask task)
    {
        this.scheduler = scheduler;
        this.task = task;
    }

    public final TaskHostConnection scheduler;
    public final HostTask task;
}
