/*
 * Starts an app open ad load and builds the request components it needs. loadAd runs on the main
 * thread: it rejects a null ad unit ID or a second concurrent load, fills the shared
 * requestTracker, and asks adFactory to load. adFactory calls back into getComponentBuilder, which
 * calls buildRequestComponent. The resulting future is kept in loadTask and observed by an
 * AppOpenLoadCallback on the executor. The static accessors expose fields to that callback, and
 * clearLoadTask releases the single-load slot. Subclasses supply createBuilder.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

public abstract class AppOpenAdLoader2<AppOpenAd extends BaseAd, AppOpenRequestComponent extends AdComponent<AppOpenAd>, AppOpenRequestComponentBuilder extends AdComponentBuilder<AppOpenRequestComponent>>
        implements AdLoader<AppOpenAd> {

    public final Context context;
    public final Executor executor;
    public final ClientComponent clientBuilder;
    /**
     * Receives the failure event for a null ad unit ID and is registered as the event listener for
     * every built component.
     */
    public final AdListenerDispatcher signalsProvider;
    @GuardedBy("this")
    public final AdRequestTracker requestTracker;
    public final ViewGroup container;
    public final AdFactory<AppOpenRequestComponent, AppOpenAd> adFactory;
    /**
     * Non-null from the start of a load until clearLoadTask runs; while it is set, loadAd refuses
     * new requests.
     */
    @Nullable
    @GuardedBy("this")
    public AdFuture<AppOpenAd> loadTask;

    public AppOpenAdLoader2(Context context, Executor executor, ClientComponent clientBuilder,
                            AdFactory<AppOpenRequestComponent, AppOpenAd> adFactory,
                            AdListenerDispatcher signalsProvider, AdRequestTracker requestTracker) {
        this.context = context;
        this.executor = executor;
        this.clientBuilder = clientBuilder;
        this.adFactory = adFactory;
        this.signalsProvider = signalsProvider;
        this.requestTracker = requestTracker;
        // A single container created once and wrapped in every AdContainerModule built by this
        // loader.
        this.container = new FrameLayout(context);
    }

    /**
     * Returns true only when a new load was started. The method is synchronized, so the null check
     * and the assignment of loadTask cannot interleave between callers.
     */
    @Override
    public final synchronized boolean loadAd(AdRequestParcel request, String adUnitId, AdRequestId requestId,
                                             AdLoadListener<? super AppOpenAd> adLoadCallback) throws RemoteException {
        ThreadChecks.checkMainThread("loadAd must be called on the main UI thread.");
        // A missing ad unit ID fails with error code 6, delivered later on the executor rather
        // than inside this call.
        if (adUnitId == null) {
            AdLogger.error("Ad unit ID should not be null for app open ad.");
            this.executor.execute(() -> signalsProvider.onAdFailedToLoad(AdErrors.create(6,
                    null, null)));
            return false;
        } else if (this.loadTask != null) {
            return false;
        } else {
            RequestPreparer.prepare(this.context, request.offline);
            Flag<Boolean> flagKey = Flags.OFFLINE_APP_OPEN_ADS;
            // Offline mode is enabled only when both the flag is on and the request asks for
            // offline.
            if (SettingsProvider.getInstance().get(flagKey).booleanValue() && request.offline) {
                this.clientBuilder.offlineSettings().setEnabled(true);
            }

            // The tracker is shared, so each load overwrites the values set by the previous one
            // before building its config.
            AdRequestTracker requestInfo = this.requestTracker;
            requestInfo.setAdUnitId(adUnitId);
            requestInfo.setAdSize(AdSizeInfo.appOpen());
            requestInfo.setAdRequest(request);
            AdRequestConfig requestConfig = requestInfo.build();
            AppOpenRequestParams params = new AppOpenRequestParams(null);
            params.requestConfig = requestConfig;
            AdFactory<AppOpenRequestComponent, AppOpenAd> factory = this.adFactory;
            // The factory builds components through this::getComponentBuilder, so every request
            // passes through buildRequestComponent.
            AdFuture<AppOpenAd> loadTask = factory.load(new AdLoadRequest(params, null), this::getComponentBuilder, null);
            this.loadTask = loadTask;
            // The callback runs on the executor and is given the loader so it can reach the static
            // accessors and clearLoadTask.
            FutureUtils.addCallback(loadTask, new AppOpenLoadCallback(this, adLoadCallback, params), this.executor);
            return true;
        }
    }

    public final void notifyRequestStatus(OrientationParams orientationParams) {
        this.requestTracker.setOrientationParams(orientationParams);
    }

    public final AdComponentBuilder getComponentBuilder(AdRequestParams requestBuilder) {
        return this.buildRequestComponent(requestBuilder);
    }

    @Override
    public final boolean isLoading() {
        // The field is read once so the null check and isDone use the same future. A finished
        // future counts as not loading even before it is cleared.
        AdFuture<AppOpenAd> adTask = this.loadTask;
        return adTask != null && !adTask.isDone();
    }

    public static Executor getExecutor(AppOpenAdLoader2 loader) {
        return loader.executor;
    }

    public static AdListenerDispatcher getSignalsProvider(AppOpenAdLoader2 loader) {
        return loader.signalsProvider;
    }

    public static AdFactory getAdFactory(AppOpenAdLoader2 loader) {
        return loader.adFactory;
    }

    /**
     * Resets the slot so the next loadAd can proceed. The task argument is ignored, and the method
     * always returns null.
     */
    public static AdFuture clearLoadTask(AppOpenAdLoader2 loader, AdFuture task) {
        loader.loadTask = null;
        return null;
    }

    public static AdComponentBuilder buildComponent(AppOpenAdLoader2 loader, AdRequestParams requestParameters) {
        return loader.buildRequestComponent(requestParameters);
    }

    /**
     * Implemented by subclasses to turn the prepared modules into the concrete request component
     * builder.
     */
    public abstract AppOpenRequestComponentBuilder createBuilder(AdContainerModule containerModule, AdConfig adConfig, AdEventListeners eventListeners);

    public final synchronized AppOpenRequestComponentBuilder buildRequestComponent(AdRequestParams requestParameters) {
        AppOpenRequestParams params = (AppOpenRequestParams) requestParameters;
        Flag<Boolean> flagKey = Flags.SIMPLE_APP_OPEN_LISTENERS;
        // With this flag on, only UI and video listeners are registered, using signalsProvider
        // directly.
        if (SettingsProvider.getInstance().get(flagKey).booleanValue()) {
            AdContainerModule containerModule = new AdContainerModule(this.container);
            AdConfigBuilder settingsBuilder = new AdConfigBuilder();
            settingsBuilder.setContext(this.context);
            settingsBuilder.setRequestConfig(params.requestConfig);
            AdConfig adSettings = settingsBuilder.build();
            AdEventListenersBuilder eventsBuilder = new AdEventListenersBuilder();
            eventsBuilder.addUiListener(this.signalsProvider, this.executor);
            eventsBuilder.addVideoListener(this.signalsProvider, this.executor);
            return createBuilder(containerModule, adSettings, eventsBuilder.build());
        }

        // Otherwise signalsProvider is wrapped by AdListenerDispatcher.from and registered for six
        // listener kinds and as the activity starter.
        AdListenerDispatcher providers = AdListenerDispatcher.from(this.signalsProvider);
        AdEventListenersBuilder eventsBuilder = new AdEventListenersBuilder();
        eventsBuilder.addCueListener(providers, this.executor);
        eventsBuilder.addNativeListener(providers, this.executor);
        eventsBuilder.addOverlayListener(providers, this.executor);
        eventsBuilder.addLoadListener(providers, this.executor);
        eventsBuilder.addUiListener(providers, this.executor);
        eventsBuilder.addVideoListener(providers, this.executor);
        eventsBuilder.setActivityStarter(providers);
        AdContainerModule containerModule = new AdContainerModule(this.container);
        AdConfigBuilder settingsBuilder = new AdConfigBuilder();
        settingsBuilder.setContext(this.context);
        settingsBuilder.setRequestConfig(params.requestConfig);
        return createBuilder(containerModule, settingsBuilder.build(), eventsBuilder.build());
    }
}
