// Stand-in for the Vpon ad SDK's internal  (not served here).
package pelvarix;

import android.content.Context;

public class ConfigHelper {
    public static String getBaseUrl(Context context) {
        return "http://127.0.0.1:8080/vpon/";
    }
}
