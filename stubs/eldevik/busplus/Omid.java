// Stand-in for the IAB Open Measurement SDK (not served), as the ad SDK (com.dalvovel.net) and Mobile Ads carry it:
// activation, once a process.
package eldevik.busplus;

import android.content.Context;

public final class Omid {
    public static boolean active;

    public static boolean isActive() {
        return active;
    }

    public static void activate(Context context) {
        active = true;
    }
}
