/*
 * Wraps another provider's context in a new ContextHolder on each get.
 */
package eldevik.busplus;

import android.content.Context;

public final class ContextSupplier2 implements ValueProvider {
    @Override
    public final Object get()
    {
        // The wrapped provider must also implement ContextProvider, or this cast throws.
        Context context = ((ContextProvider) provider).provideContext();
        return new ContextHolder(context);
    }

    public ContextSupplier2(ValueProvider valueprovider)
    {
        provider = valueprovider;
    }

    public final ValueProvider provider;
}
