/*
 * Shared holder of the Flags configuration, built from a DefaultFlags instance wrapped by
 * SupplierUtils.memoize. isEnabled reads these flags and reports their isAvailable value.
 */
package eldevik.busplus;

public final class ConfigHolder implements ValueSupplier<Flags> {
    public static final ConfigHolder instance = new ConfigHolder();
    public final ValueSupplier<Flags> delegate;

    public ConfigHolder() {
        ValueSupplier<Flags> provider = SupplierUtils.ofInstance(new DefaultFlags());
        this.delegate = SupplierUtils.memoize(provider);
    }

    public static boolean isEnabled() {
        Flags config = instance.get();
        return config.isAvailable();
    }

    @Override
    public final Flags get() {
        return this.delegate.get();
    }
}
