/*
 * Decides whether the active connection should be treated as metered. From Jelly Bean onward it
 * asks the platform directly; on older releases it decides from the connection type instead.
 */
package eldevik.busplus;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public final class NetworkUtils {
    public static boolean isMeteredConnection(ConnectivityManager connectivityManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return connectivityManager.isActiveNetworkMetered();
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // On older releases, having no active network counts as metered, so the method returns
        // true.
        if (networkInfo == null) {
            return true;
        }

        int networkType = networkInfo.getType();

        // Only Wi-Fi, Bluetooth and Ethernet count as unmetered. Mobile and every other connection
        // type return true.
        return networkType != ConnectivityManager.TYPE_WIFI
                && networkType != ConnectivityManager.TYPE_BLUETOOTH
                && networkType != ConnectivityManager.TYPE_ETHERNET;
    }
}
