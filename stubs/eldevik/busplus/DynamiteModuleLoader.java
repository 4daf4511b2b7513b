// Stand-in for Google Mobile Ads' dynamite loader (play-services-ads isn't served): it would load a
// creator class from the ads module inside Google Play services and turn its binder into an
// interface. This host has no Google Play services, so the module is never there and every load
// fails with DynamiteLoadException, which the callers log and answer with null.
package eldevik.busplus;

import android.content.Context;
import android.os.IBinder;

import java.util.function.Function;

public final class DynamiteModuleLoader {
    public static <T> T load(Context context, String className, Function<IBinder, T> converter)
            throws DynamiteLoadException {
        throw new DynamiteLoadException("Could not load remote creator " + className
                + ": the Google Play services ads module is not present");
    }
}
