/*
 * On each get, reads the current string from its provider and returns it wrapped by
 * StringValues.of.
 */
package eldevik.busplus;

public final class StringProviderFactory implements TaskSource {
  public final DelegateProvider<String> stringProvider;

  @Override
  public final Object get() {
    return StringValues.of(stringProvider.get());
  }

  public StringProviderFactory(DelegateProvider<String> stringProvider) {
    super();
    this.stringProvider = stringProvider;
  }
}
