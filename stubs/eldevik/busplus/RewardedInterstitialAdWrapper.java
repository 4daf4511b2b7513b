// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the rewarded interstitial ad handed to the load callback.
package eldevik.busplus;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

public class RewardedInterstitialAdWrapper extends RewardedInterstitialAd {
}
