/*
 * Builds a new BusController on each create call, from four providers. The config and state
 * providers are called here and cast to their concrete types, so a wrong type fails with
 * ClassCastException. The cache and executor providers are passed through ProviderUtils.lazy
 * instead of being called here.
 */
package eldevik.busplus;

public final class ControllerFactory implements ValueProvider {
    public final ValueProvider configProvider;
    public final ValueProvider cacheProvider;
    public final ValueProvider stateProvider;
    public final ValueProvider executorProvider;

    public ControllerFactory(ValueProvider configProvider, ValueProvider cacheProvider, ValueProvider stateProvider, ValueProvider executorProvider) {
        this.configProvider = configProvider;
        this.cacheProvider = cacheProvider;
        this.stateProvider = stateProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object create() {
        return new BusController(
                (BusControlConfig) this.configProvider.create(),
                ProviderUtils.lazy(this.cacheProvider),
                (BusControlState) this.stateProvider.create(),
                ProviderUtils.lazy(this.executorProvider)
        );
    }
}
