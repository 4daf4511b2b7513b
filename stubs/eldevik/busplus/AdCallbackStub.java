// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a full-screen ad's load callback.
package eldevik.busplus;

public abstract class AdCallbackStub {
    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(FtlEvent error);

    public abstract void onAdFailedToShow(int errorCode);
}
