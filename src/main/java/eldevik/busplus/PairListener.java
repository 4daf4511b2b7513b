package eldevik.busplus;

/**
 * Holds a task and a bound option.
 */
public final class PairListener implements ObjectConsumer {
    public final TaskHolder task;
    public final BoundOption target;

    /**
     * Only checks that the argument is a {@link ConsumedValue}.
     */
    @Override
    public final void accept(Object o) {
        // Any other type throws ClassCastException. Null passes the cast.
        ConsumedValue value = (ConsumedValue) o;
    }

    public PairListener(TaskHolder task, BoundOption releases) {
        this.task = task;
        this.target = releases;
    }
}
