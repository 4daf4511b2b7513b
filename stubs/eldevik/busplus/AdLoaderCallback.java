// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the ad size parcel: interstitial, fluid or invisible, else a width and a height.
package eldevik.busplus;

public class AdLoaderCallback {
    public boolean isInterstitial;
    public boolean isFluid;
    public boolean isInvisible;
    public int width;
    public int height;
}
