// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): an ad's configuration.
package eldevik.busplus;

public class AdConfig {
}
