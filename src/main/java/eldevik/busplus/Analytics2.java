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
}
