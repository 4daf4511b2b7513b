// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): where a full-screen ad's events go, with the ad unit's id and type.
package eldevik.busplus;

public interface AdEventSink {
    void onAdFailedToLoad(BusTypeAmount reward, String adUnitId, String adUnitType);

    void onAdOpened();

    void onAdClosed();
}
