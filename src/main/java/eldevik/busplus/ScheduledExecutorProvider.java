/*
 * Builds a new scheduled executor on every get call from the delegate's thread factory, runs
 * Tracing.init first, and registers the executor with Closer.track before returning it.
 */
package eldevik.busplus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public final class ScheduledExecutorProvider implements TaskSource {

    public final DelegateProvider<ThreadFactory> threadFactoryProvider;

    public ScheduledExecutorProvider(DelegateProvider<ThreadFactory> threadFactoryProvider) {
        this.threadFactoryProvider = threadFactoryProvider;
    }

    @Override
    public final Object get() {
        ThreadFactory threadFactory = this.threadFactoryProvider.get();
        Tracing.init();
        // One core thread; the unconfigurable wrapper hides the pool's tuning setters, so callers
        // cannot resize it through a cast.
        ScheduledExecutorService newSingleThreadScheduledExecutor = Executors.unconfigurableScheduledExecutorService(
                Executors.newScheduledThreadPool(1, threadFactory));
        Closer.track(newSingleThreadScheduledExecutor);
        return newSingleThreadScheduledExecutor;
    }
}
