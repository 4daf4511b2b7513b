/*
 * Passes unconfirmed-click events unchanged to the NativeAd.UnconfirmedClickListener given at
 * construction: the clicked asset id, and the cancellation.
 */
package eldevik.busplus;

import com.google.android.gms.ads.nativead.NativeAd;

public final class UnconfirmedClickForwarder extends UnconfirmedClickCallbackBase {

    public final NativeAd.UnconfirmedClickListener listener;

    public UnconfirmedClickForwarder(NativeAd.UnconfirmedClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onUnconfirmedClick(String assetId) {
        listener.onUnconfirmedClickReceived(assetId);
    }

    @Override
    public final void onUnconfirmedClickCancelled() {
        listener.onUnconfirmedClickCancelled();
    }
}
