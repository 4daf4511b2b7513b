// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the callback handed back for a loaded mediation banner, with its adapter's configuration.
package eldevik.busplus;

public class BannerAdCallback {
    public final MediationAdapterConfig config;

    public BannerAdCallback(MediationAdapterConfig config) {
        this.config = config;
    }
}
