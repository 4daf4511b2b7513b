/*
 * When run, sends a StatusResult built with 4 to the listener that ActivityHost.getListener
 * returns for the target.
 */
package eldevik.busplus;

public final class DeferredCallRunnable
        implements Runnable
{
    public final ActivityHost target;

    @Override
    public final void run()
    {
        ActivityHost.getListener(target).onResult(new StatusResult(4));
    }

    public DeferredCallRunnable(ActivityHost target)
    {
        this.target = target;
    }
}
