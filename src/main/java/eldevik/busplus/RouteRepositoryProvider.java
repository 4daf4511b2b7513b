/*
 * Builds a new RouteRepository on each get call from a Context, ContextHolder2, ConfigHolder and
 * DependencyHolder, pulled from four providers in that order.
 */
package eldevik.busplus;

import android.content.Context;

public final class RouteRepositoryProvider implements TaskSource {
    public final DelegateProvider<Context> contextProvider;
    public final DelegateProvider<ContextHolder2> holderProvider;
    public final DelegateProvider<ConfigHolder> configProvider;
    public final DelegateProvider<DependencyHolder> dependencyProvider;

    @Override
    public final Object get() {
        // Three providers are cast to concrete provider types, so the constructor must receive
        // those types or get throws ClassCastException; only the dependency provider is used
        // through its interface.
        Context context = ((ApplicationContextProvider) contextProvider).getContext();
        ContextHolder2 holder = ((ContextHolder2Provider) holderProvider).getHolder();
        ConfigHolder config = ((ConfigHolderProvider) configProvider).get();
        DependencyHolder dependency = dependencyProvider.get();

        return new RouteRepository(context, holder, config, dependency);
    }

    public RouteRepositoryProvider(DelegateProvider<Context> contextProvider, DelegateProvider<ContextHolder2> holderProvider, DelegateProvider<ConfigHolder> configProvider, DelegateProvider<DependencyHolder> dependencyProvider) {
        this.contextProvider = contextProvider;
        this.holderProvider = holderProvider;
        this.configProvider = configProvider;
        this.dependencyProvider = dependencyProvider;
    }
}
