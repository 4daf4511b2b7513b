/*
 * Factory that hands out the ProvidedValue from ValueModule.provideValue, rejecting null.
 * getInstance always returns the single instance held by InstanceHolder.
 */
package eldevik.busplus;

public final class ProviderFactory implements TaskResultListener<ProvidedValue> {
  @Override
  public ProvidedValue get() {
    return provideInstance();
  }

  public static ProvidedValue provideInstance() {
    // A null from provideValue is rejected with this message instead of being returned.
    return ProvisionChecks.checkNotNullFromProvides(ValueModule.provideValue(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProviderFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  /**
   * The instance is created when InstanceHolder is first initialized, not when ProviderFactory
   * loads.
   */
  public static final class InstanceHolder {
    public static final ProviderFactory instance = new ProviderFactory();

    public static ProviderFactory getInstance() {
      return instance;
    }
  }
}
