// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): turns an ad request
// into the parcel sent to the remote ad.
package eldevik.busplus;

import android.content.Context;

public final class AdRequestBuilder {
    public static final AdRequestBuilder INSTANCE = new AdRequestBuilder();

    public final AdRequestParcel build(Context context, AdRequestInfo2 request) {
        return new AdRequestParcel();
    }
}
