/*
 * Relays the result of a mediated banner load to a MediationLoadListener. A failure becomes an
 * FtlEvent passed to onLoadFailure, and a null ad is reported as a failure message. A loaded ad
 * has its view wrapped and sent to onViewLoaded, and then a BannerAdCallback is returned for its
 * later events. A RemoteException from the listener is logged and never rethrown.
 */
package eldevik.busplus;

import android.os.RemoteException;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class BannerAdLoadCallback implements MediationAdLoadCallback {
    public final MediationAdapterConfig adConfig;
    public final MediationLoadListener callback;

    public BannerAdLoadCallback(MediationAdapterWrapper adLoader, MediationLoadListener callback, MediationAdapterConfig adConfig) {
        this.callback = callback;
        this.adConfig = adConfig;
    }

    @Override
    public final void onFailure(AdError error) {
        try {
            this.callback.onLoadFailure(FtlEvent.fromAdError(error));
        } catch (RemoteException ex) {
            AdLogger.logError("", ex);
        }
    }

    @Override
    public final void onFailure(String error) {
        // A plain string failure is wrapped as an AdError with code 0 and domain "undefined", then
        // handled by the AdError overload.
        onFailure(new AdError(0, error, "undefined"));
    }

    @Override
    public final Object onSuccess(Object object) {
        MediationBannerAd ad = (MediationBannerAd) object;
        BannerAdCallback bannerCallback = null;
        if (ad == null) {
            AdLogger.logWarning("Adapter incorrectly returned a null ad. The onFailure() callback should be called if an adapter fails to load an ad.");
            try {
                this.callback.onLoadFailureMessage("Adapter returned null.");
            } catch (RemoteException ex) {
                AdLogger.logError("", ex);
            }
        } else {
            try {
                this.callback.onViewLoaded(ObjectWrapper.wrap(ad.getView()));
            } catch (RemoteException ex) {
                AdLogger.logError("", ex);
            }
            // Only a non-null ad gets a BannerAdCallback; the null path returns null to the
            // caller.
            bannerCallback = new BannerAdCallback(this.adConfig);
        }
        return bannerCallback;
    }
}
