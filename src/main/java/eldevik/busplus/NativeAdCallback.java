package eldevik.busplus;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The answer to NativeAdHelper.loadNativeAd: the native ad, or, when none could be loaded, a house
 * ad to show in its place.
 */
public class NativeAdCallback {

    /**
     * Called once with the loaded ad; empty by default, so a caller overrides only what it needs.
     */
    public void onAdLoaded(NativeAd nativeAd) {
    }

    /**
     * Called instead of onAdLoaded when the load failed.
     */
    public void onAdFailed(AdLoadError houseAd) {
    }
}
