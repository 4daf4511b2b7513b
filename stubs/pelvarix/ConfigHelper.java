// Stand-in for the Vpon ad SDK's internal settings: the address of its ad server (not served here).
// Its ad server is the backend stand-in's, reached through the server setting (ServerUrl).
package pelvarix;

import android.content.Context;

import eldevik.busplus.ServerUrl;

public class ConfigHelper {
    public static String getBaseUrl(Context context) {
        return ServerUrl.of("https://ads.vpon.example/vpon/");
    }
}
