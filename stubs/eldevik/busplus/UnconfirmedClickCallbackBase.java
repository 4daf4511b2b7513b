// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the native ad's unconfirmed-click callback.
package eldevik.busplus;

public abstract class UnconfirmedClickCallbackBase {
    public abstract void onUnconfirmedClick(String assetId);

    public abstract void onUnconfirmedClickCancelled();
}
