// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the SDK's wrapper of a mediation adapter; no member of it is called here.
package eldevik.busplus;

public interface MediationAdapterWrapper {
}
