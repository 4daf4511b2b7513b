// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): hands an app-open
// ad's load result, for its ad unit, to the public load callback.
package eldevik.busplus;

import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenCallbackWrapper {
    public final AppOpenAd.AppOpenAdLoadCallback callback;
    public final String adUnitId;

    public AppOpenCallbackWrapper(AppOpenAd.AppOpenAdLoadCallback callback, String adUnitId) {
        this.callback = callback;
        this.adUnitId = adUnitId;
    }
}
