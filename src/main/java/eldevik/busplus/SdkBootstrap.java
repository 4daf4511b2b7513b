/*
 * Sets up the single shared SdkManager and reports whether it is ready.
 */
package eldevik.busplus;

import android.content.Context;

public final class SdkBootstrap {
    public static SdkManager manager = new SdkManager();

    public static void init(Context context) {
        // Passes the application context, not the context given, so the manager gets the app-wide
        // one.
        manager.initialize(context.getApplicationContext());
    }

    public static boolean isReady() {
        return manager.isInitialized();
    }
}
