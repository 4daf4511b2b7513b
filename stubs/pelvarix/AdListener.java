// Stand-in for the Vpon ad SDK's internal listener of an ad load (not served here).
package pelvarix;

import com.vpon.ads.VponAdRequest;

public interface AdListener<T> {
    void onAdLoaded(T ad);

    void onError(VponAdRequest.VponErrorCode errorCode);
}
