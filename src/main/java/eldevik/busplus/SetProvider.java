/*
 * Supplies the set of ad event listener entries. It takes the event source from configProvider,
 * pairs it with the static shared executor through ListenerModule.provideListeners, and returns
 * the set after a null check.
 */
package eldevik.busplus;

import java.util.Set;
import java.util.concurrent.Executor;

public final class SetProvider implements TaskSource {
    public final ListenerModule module;
    public final ValueSource<AdEventSource> configProvider;
    public final ValueSource<Executor> executorProvider;

    public SetProvider(ListenerModule module,
                       ValueSource<AdEventSource> configProvider,
                       ValueSource<Executor> executorProvider) {
        this.module = module;
        this.configProvider = configProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object provide() {
        AdEventSource source = configProvider.provide();
        SharedExecutor executor = SharedExecutors.executor;
        DependencyChecks.checkNotNull(executor);
        // The module field is not used here, because provideListeners is called statically.
        Set<ListenerEntry<AdEventListener>> set = ListenerModule.provideListeners(source, executor);
        // A null set from the module is stopped here rather than returned to the caller.
        DependencyChecks.checkNotNull(set);
        return set;
    }
}
