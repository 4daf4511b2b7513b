/*
 * Supplies a new ContextComponent on each get call, built from the Context that the wrapped
 * provider returns; that provider must be a ContextProvider or the cast fails.
 */
package eldevik.busplus;

import android.content.Context;

public final class ContextSupplier implements ValueProvider {
    public final ValueProvider provider;

    @Override
    public final Object get() {
        Context context = ((ContextProvider) provider).provideContext();
        ContextComponent component = new ContextComponent(context);
        return component;
    }

    public ContextSupplier(ValueProvider provider) {
        this.provider = provider;
    }
}
