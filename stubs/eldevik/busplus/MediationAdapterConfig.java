// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the configuration a mediation adapter is loaded with; no member of it is called here.
package eldevik.busplus;

public interface MediationAdapterConfig {
}
