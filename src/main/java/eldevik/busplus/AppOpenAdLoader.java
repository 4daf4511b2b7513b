/*
 * Holds the settings for one app-open ad request, and in loadAd has the ads service provider
 * create a remote ad object, then configures it and starts it. The constructor only stores its
 * arguments, so nothing is created or sent until loadAd runs. loadAd fills appOpenAd, attaches the
 * orientation and a wrapped load callback, and then sends a request built from the stored context
 * and request info.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.appopen.AppOpenAd;

public final class AppOpenAdLoader {
    public final Context context;
    public final String adUnitId;
    public final AdRequestInfo2 adRequest;
    @AppOpenAd.AppOpenAdOrientation
    public final int orientation;
    public final AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Stays null until loadAd runs. It also stays null if the provider returns no ad, and then
     * nothing is configured or sent.
     */
    public AppOpenAdProxy appOpenAd;
    public final AdRequestBuilder adRequestBuilder;
    public final CallbackHolder sessionHolder;

    public AppOpenAdLoader(Context context, String adUnitId, AdRequestInfo2 adRequest, @AppOpenAd.AppOpenAdOrientation int orientation,
                           AppOpenAd.AppOpenAdLoadCallback loadCallback) {
        this.sessionHolder = new CallbackHolder();
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.orientation = orientation;
        this.loadCallback = loadCallback;
        this.adRequestBuilder = AdRequestBuilder.INSTANCE;
    }

    /**
     * Orientation and callback are set on the created ad before loadAd sends the request, so the
     * callback is in place when results arrive.
     */
    public final void loadAd() {
        try {
            AdSizeConfig adPublisherRemoteCreator = AdSizeConfig.forAppOpen();
            // Passes the sessionHolder created in the constructor, so repeated loadAd calls all
            // hand the provider the same holder object.
            this.appOpenAd = AdsServiceProvider.getInstance().createAppOpenAd(this.context, adPublisherRemoteCreator, this.adUnitId, this.sessionHolder);
            AppOpenOrientationParams orientationParams = new AppOpenOrientationParams(this.orientation);
            if (this.appOpenAd != null) {
                this.appOpenAd.setOrientation(orientationParams);
                // The caller's callback is wrapped together with the ad unit id before the request
                // goes out.
                this.appOpenAd.setLoadCallback(new AppOpenCallbackWrapper(this.loadCallback, this.adUnitId));
                this.appOpenAd.loadAd(this.adRequestBuilder.build(this.context, this.adRequest));
            }
        } catch (RemoteException e) {
            // A RemoteException from creating or calling the remote ad is logged and not rethrown,
            // so the caller of loadAd sees no exception.
            AdLogger.logException("#007 Could not call remote method.", e);
        }

    }
}
