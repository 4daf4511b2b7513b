package eldevik.busplus;

import android.content.Context;

/**
 * Remembers that the user went to rate the app in the store.
 */
public class RateUtils {

    public static void markRated(Context context) {
        // This class only ever sets the flag to true and never clears it.
        PrefUtil.putBoolean(context, "pref_rated", true);
    }
}
