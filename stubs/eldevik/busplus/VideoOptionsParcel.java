// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a parcel that AdManagerService passes across its binder; no member of it is called here.
package eldevik.busplus;

public class VideoOptionsParcel {
}
