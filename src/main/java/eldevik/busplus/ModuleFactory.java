/*
 * Builds a new ConfiguredModule on each get from a context, a config, a clock and a storage, each
 * taken from its own provider.
 */
package eldevik.busplus;

import android.content.Context;

public final class ModuleFactory implements InstanceProvider {
    public final InstanceProvider contextProvider;
    public final InstanceProvider configProvider;
    public final InstanceProvider clockProvider;
    public final InstanceProvider storageProvider;

    public ModuleFactory(InstanceProvider contextProvider, InstanceProvider configProvider, InstanceProvider clockProvider, InstanceProvider storageProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public final Object get() {
        // The context provider is cast to ApplicationContextProvider and read with getContext
        // rather than get, so any other provider type throws ClassCastException here.
        return new ConfiguredModule((Context) ((ApplicationContextProvider) this.contextProvider).getContext(), (ModuleConfig) this.configProvider.get(), (ModuleClock) this.clockProvider.get(), (ModuleStorage) this.storageProvider.get());
    }
}
