// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the holder of the callbacks a remote ad is created with.
package eldevik.busplus;

public class CallbackHolder {
}
