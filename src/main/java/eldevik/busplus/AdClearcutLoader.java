/*
 * Loads a clearcut logger from a dynamite module only when the clearcut logging flag is on. On
 * success it initializes the logger with the wrapped context and the "GMA_SDK" tag and sets
 * clearcutLoaded.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class AdClearcutLoader {
    public boolean clearcutLoaded;
    public ClearcutLogger clearcutLogger;

    public AdClearcutLoader(Context context) {
        Flags.initialize(context);

        if (SettingsProvider.getInstance().get(Flags.clearcutLoggingEnabled).booleanValue()) {
            try {
                clearcutLogger = DynamiteModuleLoader.load(context, "com.google.android.gms.ads.clearcut.DynamiteClearcutLogger", ClearcutLoggerStub::asInterface);
                ObjectWrapper.wrap(context);
                clearcutLogger.initialize(ObjectWrapper.wrap(context), "GMA_SDK");
                // Set only after both load and initialize succeed; a load, remote or null-pointer
                // failure leaves it false and only logs a debug line.
                clearcutLoaded = true;
            } catch (DynamiteLoadException | RemoteException | NullPointerException e) {
                AdLogger.debug("Cannot dynamite load clearcut");
            }
        }
    }

    /**
     * Leaves clearcutLogger null and clearcutLoaded false.
     */
    public AdClearcutLoader() {}
}
