/*
 * Provides ProvidedValues.SHARED after passing it to bn6.b; getDefault returns the instance that
 * ValueSupplierHolder holds.
 */
package eldevik.busplus;

public final class ValueSupplier implements ValueProvider {
  public static ValueSupplier getDefault() {
    return ValueSupplierHolder.getInstance();
  }
  
  @Override
  public final Object provide() {
    ProvidedValue value = ProvidedValues.SHARED;
    bn6.b(value);
    return value;
  }
}
