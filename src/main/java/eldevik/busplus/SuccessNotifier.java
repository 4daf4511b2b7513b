package eldevik.busplus;

/**
 * Passes the result's value to the owner's success listener, if one is set.
 */
public final class SuccessNotifier implements Runnable {
    public final Notifier owner;
    public final Result result;

    public SuccessNotifier(Notifier owner, Result result) {
        super();
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        // The null check and the call both run under the owner's lock, so code that changes the
        // listener under that lock cannot slip in between them.
        synchronized (Notifier.getLock(owner)) {
            Notifier caller = owner;
            if (Notifier.getListener(caller) != null) {
                Notifier.getListener(caller).onSuccess(result.getValue());
            }
        }
    }
}
