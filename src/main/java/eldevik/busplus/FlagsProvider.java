/*
 * Shares one FeatureFlags instance process-wide through INSTANCE. The constructor passes a new
 * FeatureFlagsImpl through SupplierUtils.ofInstance and then SupplierUtils.memoize, and both get
 * and the static isEnabled read through that supplier.
 */
package eldevik.busplus;

public final class FlagsProvider implements ValueSupplier<FeatureFlags> {
    public static final FlagsProvider INSTANCE = new FlagsProvider();
    public final ValueSupplier<FeatureFlags> provider;
    public FlagsProvider() {
        ValueSupplier<FeatureFlags> flagsSupplier = SupplierUtils.ofInstance(new FeatureFlagsImpl());
        provider = SupplierUtils.memoize(flagsSupplier);
    }
    /**
     * Static shortcut that always reads the flag from INSTANCE, never from a separately
     * constructed FlagsProvider.
     */
    public static boolean isEnabled() {
        return FlagsProvider.INSTANCE.get().enabled();
    }
    @Override
    public final FeatureFlags get() {
        return provider.get();
    }
}
