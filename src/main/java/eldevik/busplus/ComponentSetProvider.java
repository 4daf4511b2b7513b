/*
 * Supplies the set of executor-bound ad event listeners. get fetches the listener source from
 * rootProvider and passes it, together with the shared default executor, to
 * EventsModule.listenerSet.
 */
package eldevik.busplus;

import java.util.Set;
import java.util.concurrent.Executor;

public final class ComponentSetProvider implements TaskSource {
    public final EventsModule module;
    public final DelegateProvider<ListenerSource> rootProvider;
    public final DelegateProvider<Executor> executorProvider;

    public ComponentSetProvider(EventsModule module, DelegateProvider<ListenerSource> rootProvider, DelegateProvider<Executor> executorProvider) {
        this.module = module;
        this.rootProvider = rootProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object get() {
        ListenerSource component = this.rootProvider.get();
        ListeningExecutor supplier = AdExecutors.DEFAULT;
        Closer.checkNotNull(supplier);
        // The set is built again on each call from the provider's current value; the executor and
        // the result both pass through Closer.checkNotNull.
        Set<ExecutorListener<AdEventsListener>> result = EventsModule.listenerSet(component, supplier);
        Closer.checkNotNull(result);
        return result;
    }
}
