// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the ad request as the app-open loader holds it; no member of it is called here.
package eldevik.busplus;

public interface AdRequestInfo2 {
}
