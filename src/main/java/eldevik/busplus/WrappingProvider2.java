/*
 * Each get call casts the delegate's value to ConfigData and wraps it in a new ConfigWrapper.
 */
package eldevik.busplus;

public final class WrappingProvider2 implements ValueProvider {
    public final ValueProvider delegate;

    public WrappingProvider2(ValueProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        return new ConfigWrapper((ConfigData) this.delegate.get());
    }
}
