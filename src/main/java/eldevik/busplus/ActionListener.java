package eldevik.busplus;

/**
 * The outcome of an action started from a sheet (a reminder added, a duplicate, an error). Each
 * outcome ends in onComplete, which the callers use to refresh their screen.
 */
public abstract class ActionListener {
    /**
     * Empty by default. Every outcome calls it, so an override of an outcome that skips super
     * loses the refresh.
     */
    public void onComplete() {
    }

    public void onSuccess() {
        onComplete();
    }

    public void onDuplicate() {
        onComplete();
    }

    public void onError() {
        onComplete();
    }
}
