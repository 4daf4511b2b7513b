// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a value in an ad tag pair; no member of it is called here.
package eldevik.busplus;

public interface TagValue {
}
