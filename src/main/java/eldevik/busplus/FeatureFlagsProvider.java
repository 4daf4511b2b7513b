/*
 * Gives out one DefaultFlagState, created in the constructor and wrapped with
 * SupplierUtils.memoize, through get. isEnabled reads the state from the shared INSTANCE.
 */
package eldevik.busplus;

/**
 * A provider for feature flags.
 */
public final class FeatureFlagsProvider implements ValueSupplier<FlagState> {
	public final ValueSupplier<FlagState> delegate;
	public static final FeatureFlagsProvider INSTANCE = new FeatureFlagsProvider();
	public FeatureFlagsProvider() {
		this.delegate = SupplierUtils.memoize(SupplierUtils.ofInstance(new DefaultFlagState()));
	}

	@Override
	public final FlagState get() {
		return this.delegate.get();
	}

	public static boolean isEnabled() {
		return INSTANCE.get().isOn();
	}
}
