// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a result that RemoteCallTask hands to the remote side; no member of it is called here.
package eldevik.busplus;

public interface ResultData {
}
