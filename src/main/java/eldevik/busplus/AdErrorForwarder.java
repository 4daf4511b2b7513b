/*
 * Passes ad load, open and close events on to an AdEventSink, adding the ad unit id and type taken
 * from the request params at construction. On a load failure it picks an error, preferring the one
 * stored from the params over the callback's argument. It then sends the sink a new BusTypeAmount
 * built from that error's type and amount.
 */
package eldevik.busplus;

import javax.annotation.ParametersAreNonnullByDefault;

public final class AdErrorForwarder implements AdErrorCallback {
    public final AdEventSink delegate;
    public final BusTypeAmount error;
    public final String adUnitId;
    public final String adUnitType;

    public AdErrorForwarder(AdEventSink delegate, AdRequestParams params) {
        this.delegate = delegate;
        this.error = params.error;
        this.adUnitId = params.adUnitId;
        this.adUnitType = params.adUnitType;
    }

    @Override
    @ParametersAreNonnullByDefault
    public final void onAdFailedToLoad(BusTypeAmount loadAdError) {
        String errorDomain;
        int errorCode;

        // A stored error replaces the argument. If neither is present, the sink gets code 1 and an
        // empty domain.
        if (this.error != null) {
            loadAdError = this.error;
        }

        if (loadAdError != null) {
            errorDomain = loadAdError.rbType;
            errorCode = loadAdError.rbAmount;
        } else {
            errorCode = 1;
            errorDomain = "";
        }

        BusTypeAmount error = new BusTypeAmount(errorDomain, errorCode);
        this.delegate.onAdFailedToLoad(error, this.adUnitId, this.adUnitType);
    }

    @Override
    public final void onAdOpened() {
        this.delegate.onAdOpened();
    }

    @Override
    public final void onAdClosed() {
        this.delegate.onAdClosed();
    }
}
