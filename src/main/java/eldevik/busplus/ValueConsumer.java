package eldevik.busplus;

public final class ValueConsumer implements ValueSink {

    public final TaskHolder task;

    /**
     * The int argument is ignored; only the task is stored.
     */
    public ValueConsumer(TaskHolder task, int unused) {
        this.task = task;
    }

    @Override
    public final void onValue(Object obj) {
        // Only the value's type is checked; nothing else is done with it.
        TaskValue initTask = (TaskValue) obj;
    }
}
