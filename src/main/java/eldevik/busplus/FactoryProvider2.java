/*
 * create() delegates to ProviderHolder.getInstance(); each get() returns a new DefaultComponent.
 */
package eldevik.busplus;

public final class FactoryProvider2 implements TaskSource {
    public static FactoryProvider2 create() {
        return ProviderHolder.getInstance();
    }

    @Override
    public final Object get() {
        return new DefaultComponent();
    }
}
