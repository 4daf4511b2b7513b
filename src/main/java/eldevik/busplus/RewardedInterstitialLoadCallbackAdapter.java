/*
 * Forwards ad load events to a RewardedInterstitialAdLoadCallback. A failure passes on its
 * LoadAdError, a successful load hands over the stored ad wrapper, and show failures are ignored.
 */
package eldevik.busplus;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

public final class RewardedInterstitialLoadCallbackAdapter extends AdCallbackStub {

  public final RewardedInterstitialAdLoadCallback callback;
  public final RewardedInterstitialAdWrapper adCallback;

  public RewardedInterstitialLoadCallbackAdapter(
      RewardedInterstitialAdLoadCallback adLoadCallback,
      RewardedInterstitialAdWrapper adCallback) {
    this.callback = adLoadCallback;
    this.adCallback = adCallback;
  }

  @Override
  public final void onAdFailedToLoad(FtlEvent loadError) {
    if (callback != null) {
      callback.onAdFailedToLoad(loadError.getLoadAdError());
    }
  }

  @Override
  public final void onAdFailedToShow(int errorCode) {
    // Do nothing.
  }

  @Override
  public final void onAdLoaded() {
    // The success is dropped unless both the callback and the ad wrapper were supplied.
    if (callback != null && adCallback != null) {
      callback.onAdLoaded(adCallback);
    }
  }
}
