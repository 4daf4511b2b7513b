// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the base of its event-listener types; no member of it is called here.
package eldevik.busplus;

public interface BaseListener {
}
