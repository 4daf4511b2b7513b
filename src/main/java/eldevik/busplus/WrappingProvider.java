/*
 * Provider that casts each value from its delegate to ConfigData and wraps it in a new
 * ConfigHolder on every get.
 */
package eldevik.busplus;

public final class WrappingProvider implements ValueProvider {
    public final ValueProvider provider;
    public WrappingProvider(ValueProvider delegate) {
        provider = delegate;
    }
    @Override
    public final Object get() {
        // A delegate value that is not ConfigData fails at this cast.
        return new ConfigHolder((ConfigData) provider.get());
    }
}
