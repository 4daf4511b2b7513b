// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a service's configuration; no member of it is called here.
package eldevik.busplus;

public interface ServiceConfig2 {
}
