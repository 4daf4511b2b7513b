/*
 * Each get calls provideConfig on the module afresh, with no caching, and passes the result
 * through ProvisionChecks.checkNotNull before returning it.
 */
package eldevik.busplus;

public final class NonNullProviderFactory implements ModuleFactory {
    public final ConfigModule provider;

    public NonNullProviderFactory(ConfigModule provider) {
        this.provider = provider;
    }

    /**
     * A static factory that does the same as the constructor.
     */
    public static NonNullProviderFactory create(ConfigModule provider) {
        return new NonNullProviderFactory(provider);
    }

    public static ValueHolder<ConfigData> provideNonNull(ConfigModule provider) {
        final ValueHolder<ConfigData> value = ProvisionChecks.checkNotNull(provider.provideConfig(), "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }

    @Override
    public ValueHolder<ConfigData> get() {
        return NonNullProviderFactory.provideNonNull(this.provider);
    }
}
