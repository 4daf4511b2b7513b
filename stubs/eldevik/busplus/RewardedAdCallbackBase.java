// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the rewarded ad's event callback, one method an event.
package eldevik.busplus;

public abstract class RewardedAdCallbackBase {
    public abstract void onAdShowed();

    public abstract void onAdDismissed();

    public abstract void onAdFailedToShowWithCode(int errorCode);

    public abstract void onAdFailedToShowWithError(FtlEvent error);

    public abstract void onRewarded(RewardItemDelegate item);

    public abstract void onAdImpression();

    public abstract void onAdClicked();
}
