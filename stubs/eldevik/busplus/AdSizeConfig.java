// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the ad size a remote
// ad is made for; an app-open ad takes the whole screen.
package eldevik.busplus;

public class AdSizeConfig {
    public final String format;

    public AdSizeConfig(String format) {
        this.format = format;
    }

    public static AdSizeConfig forAppOpen() {
        return new AdSizeConfig("app_open_ad");
    }
}
