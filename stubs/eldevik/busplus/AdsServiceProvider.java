// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): makes ads through the
// remote ads module inside Google Play services. This host has none, so the module doesn't load and
// no ad is made (null), as on a device without it.
package eldevik.busplus;

import android.content.Context;
import android.os.IBinder;

public final class AdsServiceProvider {
    public static final AdsServiceProvider INSTANCE = new AdsServiceProvider();

    public static AdsServiceProvider getInstance() {
        return INSTANCE;
    }

    public final AppOpenAdProxy createAppOpenAd(Context context, AdSizeConfig size, String adUnitId, CallbackHolder callbacks) {
        try {
            return DynamiteModuleLoader.load(context, "com.google.android.gms.ads.ChimeraAdManagerCreatorImpl",
                    (IBinder binder) -> (AppOpenAdProxy) null);
        } catch (DynamiteLoadException e) {
            AdLogger.debug(e.getMessage());
            return null;
        }
    }
}
