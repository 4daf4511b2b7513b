/*
 * Consumer that holds a task and two bound values, and only casts what it receives to
 * ConsumedValue.
 */
package eldevik.busplus;

public final class ValueListener implements ObjectConsumer {
    public final TaskHolder task;
    public final BoundValue any;
    public final BoundValue extra;

    /**
     * Only checks that the argument is a {@link ConsumedValue}.
     */
    @Override
    public final void accept(Object o) {
        // An argument of any other type fails at this cast with ClassCastException; nothing else
        // happens.
        ConsumedValue value = (ConsumedValue) o;
    }

    /**
     * The int argument is not stored.
     */
    public ValueListener(TaskHolder task, int i, BoundValue t, BoundValue t2) {
        this.task = task;
        this.any = t;
        this.extra = t2;
    }
}
