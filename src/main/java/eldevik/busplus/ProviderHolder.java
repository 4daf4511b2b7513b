/*
 * Holds one FactoryProvider2, created when the class loads and shared through INSTANCE and
 * getInstance.
 */
package eldevik.busplus;

public final class ProviderHolder {
    public static final FactoryProvider2 INSTANCE = new FactoryProvider2();

    public static FactoryProvider2 getInstance() {
        return INSTANCE;
    }
}
