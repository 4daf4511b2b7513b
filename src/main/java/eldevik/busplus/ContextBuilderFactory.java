/*
 * Builds an object on demand by reading a Context and a settings value from two providers, passing
 * both to a new y53, and checking the result with bn6.b before returning it.
 */
package eldevik.busplus;

import android.content.Context;

public final class ContextBuilderFactory implements tm6 {
    public final kp5 module;
    public final gn6<Context> contextProvider;
    public final gn6<dj3> settingsProvider;

    public ContextBuilderFactory(kp5 module, gn6<Context> contextProvider, gn6<dj3> settingsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final Object zzb() {
        // The casts require these providers to be xq3 and gr3 instances; any other gn6 fails here
        // with ClassCastException.
        Context context = ((xq3) this.contextProvider).a();
        dj3 settings = ((gr3) this.settingsProvider).a();
        i63 result = new y53().b(context, settings);
        bn6.b(result);
        return result;
    }
}
