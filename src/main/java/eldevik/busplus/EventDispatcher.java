/*
 * Forwards event strings to an EventHandler, each as a separate task on the given Executor, so
 * threading and ordering depend on that executor.
 */
package eldevik.busplus;

import java.util.List;
import java.util.concurrent.Executor;

public final class EventDispatcher {
    public final Executor executor;
    public final EventHandler listener;

    public EventDispatcher(Executor executor, EventHandler listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Dispatch all events.
     */
    public final void dispatch(List<String> events) {
        for (String message : events) {
            dispatch(message);
        }
    }

    /**
     * Dispatch a single event.
     */
    public final void dispatch(final String event) {
        // The lambda captures event, so each task handles exactly the string it was queued with.
        executor.execute(() -> {
            listener.handle(event);
        });
    }
}
