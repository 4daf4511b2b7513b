/*
 * Forwards rewarded ad events to the public callbacks set on this object. Reward events go to
 * rewardListener, wrapping the item in a RewardItemWrapper. Show, dismiss, impression, click and
 * show-failure events go to fullScreenCallback. Each handler copies the field to a local before
 * its null check, so a listener cleared by a setter meanwhile is not dereferenced. Events arrive
 * before a listener is set are dropped.
 */
package eldevik.busplus;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAdCallbacks extends RewardedAdCallbackBase {
    public FullScreenContentCallback fullScreenCallback;
    public OnUserEarnedRewardListener rewardListener;

    @Override
    public final void onRewarded(RewardItemDelegate item) {
        OnUserEarnedRewardListener rewardListener = this.rewardListener;
        if (rewardListener != null) {
            rewardListener.onUserEarnedReward(new RewardItemWrapper(item));
        }
    }

    @Override
    public final void onAdFailedToShowWithError(FtlEvent lastError) {
        FullScreenContentCallback fullScreenCallback = this.fullScreenCallback;
        if (fullScreenCallback != null) {
            // The internal error event is converted with toAdError before it reaches the public
            // callback.
            fullScreenCallback.onAdFailedToShowFullScreenContent(lastError.toAdError());
        }

    }

    @Override
    public final void onAdShowed() {
        FullScreenContentCallback fullScreenCallback = this.fullScreenCallback;
        if (fullScreenCallback != null) {
            fullScreenCallback.onAdShowedFullScreenContent();
        }
    }

    @Override
    public final void onAdDismissed() {
        FullScreenContentCallback fullScreenCallback = this.fullScreenCallback;
        if (fullScreenCallback != null) {
            fullScreenCallback.onAdDismissedFullScreenContent();
        }
    }

    /**
     * Failures reported only as a code are not forwarded; only the error-object variant reaches
     * fullScreenCallback.
     */
    @Override
    public final void onAdFailedToShowWithCode(int errorCode) {
    }

    @Override
    public final void onAdImpression() {
        FullScreenContentCallback fullScreenCallback = this.fullScreenCallback;
        if (fullScreenCallback != null) {
            fullScreenCallback.onAdImpression();
        }
    }

    @Override
    public final void onAdClicked() {
        FullScreenContentCallback fullScreenCallback = this.fullScreenCallback;
        if (fullScreenCallback != null) {
            fullScreenCallback.onAdClicked();
        }

    }

    public final void setFullScreenCallback(
            FullScreenContentCallback fullScreenCallback) {
        this.fullScreenCallback = fullScreenCallback;
    }

    public final void setRewardListener(
            OnUserEarnedRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }
}
