/*
 * Maps string keys to Callables that produce Task instances.
 */
package eldevik.busplus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public final class CallableRegistry {

    public final Map<String, Callable<? extends Task>> callables;

    public CallableRegistry() {
        callables = new HashMap<>();
    }

    /**
     * A repeated key replaces the earlier Callable, since HashMap.put overwrites.
     */
    public final void register(String s, Callable<? extends Task> c) {
        callables.put(s, c);
    }
}
