// Stand-in for the Vpon ad SDK's internal ad loader, which the ad server's answer reaches through
// its Listener (not served here).
package pelvarix;

import com.vpon.ads.VponAdRequest;

public interface AdLoader extends AdListener<AdInfo> {
    interface Listener {
        void deliverAd(AdInfo info);

        void deliverError(VponAdRequest.VponErrorCode code);
    }
}
