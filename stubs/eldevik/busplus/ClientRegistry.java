// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the SDK's registry of ad clients; no member of it is called here.
package eldevik.busplus;

public interface ClientRegistry {
}
