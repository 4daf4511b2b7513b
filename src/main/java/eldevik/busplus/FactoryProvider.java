/*
 * Each get call returns a new StateHolder; getInstance returns the registry's default
 * FactoryProvider.
 */
package eldevik.busplus;

public final class FactoryProvider implements TaskSource {
    @Override
    public final Object get() {
        return new StateHolder();
    }

    public static FactoryProvider getInstance() {
        return RegistryHolder.getDefaultRegistry();
    }
}
