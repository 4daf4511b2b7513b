/*
 * Fans each incoming ad event out to separately registered listener slots by calling
 * ListenerDispatcher.dispatch on each slot. Each slot is an AtomicReference holding at most one
 * listener, and calling a setter replaces whatever was there. One event may reach several slots,
 * and the same slot can be called twice with different methods, as failed-to-load and closed show.
 * onAdShown is the only callback that also changes shared state: it marks the AdConfig shown
 * before notifying anyone.
 */
package eldevik.busplus;

import java.util.concurrent.atomic.AtomicReference;

public final class AdEventRelay extends ContentListener implements AdClickedListener, AdImpressionListener,
        AdLoadListener, AdLifecycleListener, AdVideoListener, ChainableAdListener, AdShowListener {
    /**
     * Shared config whose shown state is updated by onAdShown.
     */
    public final AdConfig adConfig;

    /**
     * Each slot is read at dispatch time, so a listener set later receives only the events that
     * come after it.
     */
    public final AtomicReference<ContentListener> contentListener = new AtomicReference<>();
    public final AtomicReference<AdEventListener> bannerListener = new AtomicReference<>();
    public final AtomicReference<InterstitialListener> interstitialListener = new AtomicReference<>();
    public final AtomicReference<RewardListener> rewardListener = new AtomicReference<>();
    public final AtomicReference<AppEventListener> appEventListener = new AtomicReference<>();
    public final AtomicReference<AdMetadataListener> adMetadataListener = new AtomicReference<>();
    public final AtomicReference<PaidEventListener> paidEventListener = new AtomicReference<>();

    public AdEventRelay(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public final void setContentListener(ContentListener contentListener) {
        this.contentListener.set(contentListener);
    }

    public final void setBannerListener(AdEventListener listener) {
        bannerListener.set(listener);
    }

    public final void setInterstitialListener(InterstitialListener adEventListener) {
        interstitialListener.set(adEventListener);
    }

    public final void setPaidEventListener(PaidEventListener paidEventListener) {
        this.paidEventListener.set(paidEventListener);
    }

    @Deprecated
    public final void setRewardListener(RewardListener rewardListener) {
        this.rewardListener.set(rewardListener);
    }

    public final void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener.set(appEventListener);
    }

    @Deprecated
    public final void setAdMetadataListener(AdMetadataListener adMetadataListener) {
        this.adMetadataListener.set(adMetadataListener);
    }

    @Override
    public final void onAdOpened() {
        // Opened reaches only the banner and reward slots; the interstitial slot is not told.
        ListenerDispatcher.dispatch(bannerListener, AdEventListener::onAdOpened);
        ListenerDispatcher.dispatch(rewardListener, RewardListener::onAdOpened);
    }

    @Override
    public final void onPaidEvent(AdPaidValue value) {
        final AdPaidValue locAdValue = value;
        ListenerDispatcher.dispatch(paidEventListener, listener -> listener.onPaidEvent(locAdValue));
    }

    @Override
    public final void onAdFailedToLoad(FtlEvent ftl) {
        // The banner listener gets the whole event first and then just its code, while the reward
        // listener receives only the code read here.
        final int code = ftl.code;
        ListenerDispatcher.dispatch(bannerListener, (listener) -> listener.onEvent(ftl));
        ListenerDispatcher.dispatch(bannerListener, (listener) -> listener.onErrorCode(code));
        ListenerDispatcher.dispatch(rewardListener, (listener) -> listener.onAdFailedToLoad(code));
    }

    @Override
    public final void onAdShown() {
        // Runs before the interstitial and reward listeners are notified, so the config is already
        // marked when they are called.
        adConfig.markShown();
        ListenerDispatcher.dispatch(interstitialListener, InterstitialListener::onAdShown);
        ListenerDispatcher.dispatch(rewardListener, RewardListener::onAdShown);
    }

    @Override
    public final void onContentEvent() {
        ListenerDispatcher.dispatch(contentListener, ContentListener::onContentEvent);
    }

    @Override
    public final void onAdLeftApplication() {
        ListenerDispatcher.dispatch(rewardListener, RewardListener::onAdLeftApplication);
    }

    @Override
    public final void onAdImpression() {
        ListenerDispatcher.dispatch(interstitialListener, InterstitialListener::onAdImpression);
    }

    /**
     * The interstitial slot is called twice, closed first and dismissed last, with the reward
     * listener notified in between.
     */
    @Override
    public final void onAdClosed() {
        ListenerDispatcher.dispatch(interstitialListener, InterstitialListener::onAdClosed);
        ListenerDispatcher.dispatch(rewardListener, RewardListener::onAdClosed);
        ListenerDispatcher.dispatch(interstitialListener, InterstitialListener::onAdDismissed);
    }

    @Override
    public final void onVideoStarted() {
        ListenerDispatcher.dispatch(rewardListener, RewardListener::onVideoStarted);
    }

    @Override
    public final void chain(ChainableAdListener next) {
        throw null;
    }

    @Override
    public final void onVideoCompleted() {
        ListenerDispatcher.dispatch(rewardListener, RewardListener::onVideoCompleted);
    }

    /**
     * A failure to show also reaches the interstitial listener as a failed-to-load carrying only
     * the error code.
     */
    @Override
    public final void onAdFailedToShow(FtlEvent ftl) {
        ListenerDispatcher.dispatch(interstitialListener, (listener) -> listener.onAdFailedToShow(ftl));
        ListenerDispatcher.dispatch(interstitialListener, (listener) -> listener.onAdFailedToLoad(ftl.code));
    }

    /**
     * The reward and both strings go to four slots; the interstitial and reward listeners get the
     * reward item alone, and the app-event and metadata listeners get all three values.
     */
    @Override
    public final void onRewarded(RewardItemData reward, String s, String s1) {
        ListenerDispatcher.dispatch(interstitialListener, (listener) -> listener.onRewarded(reward));
        ListenerDispatcher.dispatch(appEventListener, (listener) -> listener.onRewarded(reward, s, s1));
        ListenerDispatcher.dispatch(rewardListener, (listener) -> listener.onRewarded(reward));
        ListenerDispatcher.dispatch(adMetadataListener, (listener) -> listener.onAdMetadataChanged(reward, s, s1));
    }
}
