/*
 * Collects ad event listeners by kind into fourteen separate sets, plus one optional
 * ActivityStarter, through chained add methods. Each listener is paired with the Executor given
 * alongside it. build hands the builder itself to ListenerSet, and the static getters expose each
 * set and the starter for a given builder. The sets are HashSets, so whether adding the same pair
 * twice keeps one entry or two depends on ListenerWithExecutor's equality.
 */
package eldevik.busplus;

import com.google.android.gms.ads.internal.overlay.zzo;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public final class ListenerSetBuilder {
    /**
     * Each set holds ListenerWithExecutor pairs rather than bare listeners, so every listener
     * keeps the executor it was registered with.
     */
    public final Set<ListenerWithExecutor<AdEventListener>> adListeners;
    /**
     * Optional, and the only field that is not final. It stays null unless setActivityStarter is
     * called.
     */
    public ActivityStarter activityStarter;
    public final Set<ListenerWithExecutor<AppEventHandler>> appEventListeners;
    public final Set<ListenerWithExecutor<ImageEventListener>> imageListeners;
    public final Set<ListenerWithExecutor<CueEventListener>> cueListeners;
    public final Set<ListenerWithExecutor<InterstitialEventListener>> interstitialListeners;
    public final Set<ListenerWithExecutor<BannerEventListener>> bannerListeners;
    public final Set<ListenerWithExecutor<UiEventListener>> uiListeners;
    public final Set<ListenerWithExecutor<LoadEventListener>> loadListeners;
    public final Set<ListenerWithExecutor<ClickEventListener>> clickListeners;
    public final Set<ListenerWithExecutor<VideoEventListener>> videoListeners;
    public final Set<ListenerWithExecutor<RewardedEventListener>> rewardedListeners;
    public final Set<ListenerWithExecutor<PaidEventListener>> paidListeners;
    /**
     * Overlay listeners are typed by the ads SDK class zzo rather than by an app interface.
     */
    public final Set<ListenerWithExecutor<zzo>> overlayListeners;
    public final Set<ListenerWithExecutor<NativeEventListener>> nativeListeners;

    /**
     * Every set is created empty here and never reassigned, so no getter ever returns a null set.
     */
    public ListenerSetBuilder() {
        this.adListeners = new HashSet<ListenerWithExecutor<AdEventListener>>();
        this.videoListeners = new HashSet<ListenerWithExecutor<VideoEventListener>>();
        this.rewardedListeners = new HashSet<ListenerWithExecutor<RewardedEventListener>>();
        this.interstitialListeners = new HashSet<ListenerWithExecutor<InterstitialEventListener>>();
        this.bannerListeners = new HashSet<ListenerWithExecutor<BannerEventListener>>();
        this.nativeListeners = new HashSet<ListenerWithExecutor<NativeEventListener>>();
        this.paidListeners = new HashSet<ListenerWithExecutor<PaidEventListener>>();
        this.cueListeners = new HashSet<ListenerWithExecutor<CueEventListener>>();
        this.clickListeners = new HashSet<ListenerWithExecutor<ClickEventListener>>();
        this.imageListeners = new HashSet<ListenerWithExecutor<ImageEventListener>>();
        this.uiListeners = new HashSet<ListenerWithExecutor<UiEventListener>>();
        this.loadListeners = new HashSet<ListenerWithExecutor<LoadEventListener>>();
        this.overlayListeners = new HashSet<ListenerWithExecutor<zzo>>();
        this.appEventListeners = new HashSet<ListenerWithExecutor<AppEventHandler>>();
    }

    /**
     * Each add method wraps the listener and executor in one ListenerWithExecutor, adds it to its
     * kind's set, and returns this for chaining. Neither argument is checked for null here.
     */
    public final ListenerSetBuilder addNativeListener(NativeEventListener listener, Executor executor) {
        this.nativeListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    public final ListenerSetBuilder addOverlayListener(zzo listener, Executor executor) {
        this.overlayListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    /**
     * Load listeners are kept apart from the general ad listeners, so each kind must be registered
     * through its own method.
     */
    public final ListenerSetBuilder addLoadListener(LoadEventListener listener, Executor executor) {
        this.loadListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    /**
     * App event handlers go into their own set, separate from every other listener kind.
     */
    public final ListenerSetBuilder addAppEventListener(AppEventHandler listener, Executor executor) {
        this.appEventListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    /**
     * Passes the builder itself, with null as the second argument, so ListenerSet takes its data
     * from this builder's sets and starter.
     */
    public final ListenerSet build() {
        return new ListenerSet(this, null);
    }

    /**
     * Interstitial and banner listeners live in separate sets, so a listener meant for both kinds
     * needs two calls.
     */
    public final ListenerSetBuilder addInterstitialListener(InterstitialEventListener listener, Executor executor) {
        this.interstitialListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    public final ListenerSetBuilder addPaidListener(PaidEventListener listener, Executor executor) {
        this.paidListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    public final ListenerSetBuilder addCueListener(CueEventListener listener, Executor executor) {
        this.cueListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    public final ListenerSetBuilder addUiListener(UiEventListener listener, Executor executor) {
        this.uiListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    public final ListenerSetBuilder addImageListener(ImageEventListener listener, Executor executor) {
        this.imageListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    public final ListenerSetBuilder addRewardedListener(RewardedEventListener listener, Executor executor) {
        this.rewardedListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    /**
     * Video listeners are held apart from rewarded ones, even though both may relate to the same
     * ad.
     */
    public final ListenerSetBuilder addVideoListener(VideoEventListener listener, Executor executor) {
        this.videoListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    public final ListenerSetBuilder addBannerListener(BannerEventListener listener, Executor executor) {
        this.bannerListeners.add(new ListenerWithExecutor(listener, executor));
        return this;
    }

    /**
     * Replaces any earlier starter; unlike the listener kinds, only one is kept.
     */
    public final ListenerSetBuilder setActivityStarter(ActivityStarter starter) {
        this.activityStarter = starter;
        return this;
    }

    /**
     * The static getters return the builder's own sets, not copies, so changes made through them
     * show up in the builder. They return raw Set types.
     */
    public static Set getAdListeners(ListenerSetBuilder builder) {
        return builder.adListeners;
    }

    public static Set getAppEventListeners(ListenerSetBuilder builder) {
        return builder.appEventListeners;
    }

    public static Set getRewardedListeners(ListenerSetBuilder builder) {
        return builder.rewardedListeners;
    }

    public static Set getVideoListeners(ListenerSetBuilder builder) {
        return builder.videoListeners;
    }

    public static Set getInterstitialListeners(ListenerSetBuilder builder) {
        return builder.interstitialListeners;
    }

    public static Set getBannerListeners(ListenerSetBuilder builder) {
        return builder.bannerListeners;
    }

    public static Set getNativeListeners(ListenerSetBuilder builder) {
        return builder.nativeListeners;
    }

    public static Set getPaidListeners(ListenerSetBuilder builder) {
        return builder.paidListeners;
    }

    public static Set getCueListeners(ListenerSetBuilder builder) {
        return builder.cueListeners;
    }

    public static Set getClickListeners(ListenerSetBuilder builder) {
        return builder.clickListeners;
    }

    public static Set getImageListeners(ListenerSetBuilder builder) {
        return builder.imageListeners;
    }

    public static Set getUiListeners(ListenerSetBuilder builder) {
        return builder.uiListeners;
    }

    public static Set getLoadListeners(ListenerSetBuilder builder) {
        return builder.loadListeners;
    }

    public static Set getOverlayListeners(ListenerSetBuilder builder) {
        return builder.overlayListeners;
    }

    /**
     * Returns null if setActivityStarter was never called.
     */
    public static ActivityStarter getActivityStarter(ListenerSetBuilder builder) {
        return builder.activityStarter;
    }
}
