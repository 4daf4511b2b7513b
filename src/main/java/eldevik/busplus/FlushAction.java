/*
 * Dispatcher task that, when called, flushes the stored items into its BatchStore owner and
 * returns null.
 */
package eldevik.busplus;

public final class FlushAction implements Dispatcher.Task {
    public final BatchStore owner;
    public final Iterable items;

    public FlushAction(BatchStore owner, Iterable items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final Object call() {
        this.owner.flush(this.items);
        return null;
    }
}
