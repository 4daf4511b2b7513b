/*
 * Process-wide Flags supplier. The constructor wraps a FlagsFactory in a memoizing supplier, and
 * both get and the static isEnabled read through it.
 */
package eldevik.busplus;

/**
 * Shared holder of the memoized flags.
 */
public final class ServiceFlags implements ValueSupplier<Flags> {
  public static final ServiceFlags instance = new ServiceFlags();

  public final ValueSupplier<Flags> delegate;

  public ServiceFlags() {
    ValueSupplier supplier = SupplierUtils.fromInstance(new FlagsFactory());
    this.delegate = SupplierUtils.memoize(supplier);
  }

  /**
   * Reads through the shared instance, never a new one.
   */
  public static boolean isEnabled() {
    return instance.get().isEnabled();
  }

  @Override
  public final Flags get() {
    return this.delegate.get();
  }
}
