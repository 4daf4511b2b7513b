// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the orientation an app-open ad is shown in.
package eldevik.busplus;

public class AppOpenOrientationParams {
    public final int orientation;

    public AppOpenOrientationParams(int orientation) {
        this.orientation = orientation;
    }
}
