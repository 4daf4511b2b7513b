/*
 * Writes app events to the device log at info level under the tag "Analytics". The fields are
 * joined with " / ", so logEvent with map, tap and stop logs "map / tap / stop".
 */
package eldevik.busplus;

import android.content.Context;
import android.util.Log;

/**
 * The app's event log. Events are written to the device log.
 */
public class Analytics2 {

    public static void logEvent(Context context, String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }

    public static void logAction(Context context, String category, String action) {
        Log.i("Analytics", category + " / " + action);
    }

    public static void logScreen(Context context, String screenName) {
        Log.i("Analytics", "screen: " + screenName);
    }
}
