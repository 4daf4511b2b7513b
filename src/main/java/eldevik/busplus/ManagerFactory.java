/*
 * Builds a new ModuleManager on every get, asking each of the three providers for a fresh argument
 * each time.
 */
package eldevik.busplus;

public final class ManagerFactory implements InstanceProvider {
    public final InstanceProvider firstProvider;
    public final InstanceProvider secondProvider;
    public final InstanceProvider thirdProvider;

    public ManagerFactory(InstanceProvider firstProvider, InstanceProvider secondProvider, InstanceProvider thirdProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
    }

    @Override
    public final Object get() {
        // Each result is cast to the type in its position, so a provider that returns another type
        // throws ClassCastException.
        return new ModuleManager((ModuleConfig) this.firstProvider.get(), (ManagerState) this.secondProvider.get(), (ManagerSettings) this.thirdProvider.get());
    }
}
