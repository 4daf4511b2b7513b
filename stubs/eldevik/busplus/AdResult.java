// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): an ad load's result as ValueProvider2 gives it; no member of it is called here.
package eldevik.busplus;

public interface AdResult {
}
