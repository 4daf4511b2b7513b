// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a full-screen ad's listener: reward, opened, closed.
package eldevik.busplus;

public interface AdErrorCallback {
    void onAdFailedToLoad(BusTypeAmount reward);

    void onAdOpened();

    void onAdClosed();
}
