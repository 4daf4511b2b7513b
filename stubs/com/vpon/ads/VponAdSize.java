// Stand-in for the Vpon ad SDK (not served here): a plain ad service. An ad loads, or fails with
// no fill, by the request; nothing is fetched but the native ad's images.
package com.vpon.ads;

public class VponAdSize {
    public static final VponAdSize BANNER = new VponAdSize(320, 50);
    public static final VponAdSize LARGE_BANNER = new VponAdSize(320, 100);
    public static final VponAdSize IAB_BANNER = new VponAdSize(468, 60);
    public static final VponAdSize IAB_MRECT = new VponAdSize(300, 250);
    public static final VponAdSize IAB_LEADERBOARD = new VponAdSize(728, 90);

    public final int width;
    public final int height;

    public VponAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
