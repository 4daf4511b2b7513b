// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the SDK's feature
// flags that the tree reads. No flag server is reached here, so each flag keeps its default (off).
package eldevik.busplus;

import android.content.Context;

public final class Flags {
    public static final Flag<Boolean> clearcutLoggingEnabled = new Flag<>("gads:clearcut_logging:enabled", false);
    public static final Flag<Boolean> SYNCHRONIZED_STATUS_UPDATES = new Flag<>("gads:adapter_initialization:synchronized_status_updates", false);
    public static Context context;

    /** Remembers the application context the flags are read for. */
    public static void initialize(Context context) {
        Flags.context = context.getApplicationContext();
    }
}
