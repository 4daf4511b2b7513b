// Stand-in for the Vpon ad SDK's internal log (not served here).
package pelvarix;

import android.util.Log;

public class AdLogger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
