// Stand-in for the Vpon ad SDK (not served here): a plain ad service. An ad loads, or fails with
// no fill, by the request; nothing is fetched but the native ad's images.
package com.vpon.ads;

public abstract class VponAdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
