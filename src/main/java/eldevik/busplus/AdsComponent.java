/*
 * Builds the ad pipeline's object graph by hand. The constructor turns the app module, network
 * module, request handler and event source into a chain of providers, and each factory receives
 * providers created earlier. Module contributions and local factories are gathered into set
 * providers, which feed timer, retry-manager, store and manager providers. After construction the
 * final fields are only read. createStateHolder and getConfigHolder each return one provider's
 * value. buildAdContext assembles a request context from request-handler data, several providers
 * and view state read from the event source.
 */
package eldevik.busplus;

import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.internal.overlay.zzo;

import java.util.Set;

import org.json.JSONObject;

public final class AdsComponent extends AdsComponentBase {
	public final AdsComponent self = this;

	public final AppModule appModule;

	public final NetworkModule networkModule;

	/**
	 * Created here and shared by the loader, interceptor and tracker-loader factories, so all
	 * three receive the same CacheHolder.
	 */
	public final CacheHolder cacheHolder;

	public final RequestHandler requestHandler;

	public final EventSource eventSource;

	/**
	 * Created here; only the measure-cache factory receives it.
	 */
	public final StateHolder stateHolder;

	/**
	 * Created here; only the measure factory receives it.
	 */
	public final SignalHolder signalHolder;

	/**
	 * Built directly from the request handler without ProviderUtils.provider, then passed into
	 * many factories below, so it is assigned before any of them.
	 */
	public final DelegateProvider<AdRequestParams> messageFactory;

	public final DelegateProvider sessionProvider;

	public final DelegateProvider<ProviderHolder<Loader>> loaderProvider;

	public final DelegateProvider<Token> tokenProvider;

	public final DelegateProvider<JSONObject> jsonProvider;

	public final DelegateProvider<AdRequest> adRequestProvider;

	public final DelegateProvider<Response> responseProvider;

	public final DelegateProvider<ViewHolder> viewProvider;

	public final DelegateProvider<RequestState> requestStateProvider;

	public final DelegateProvider<Set<ProviderHolder<Loader>>> settingsProvider;

	/**
	 * Combines the network module's listener contributions with the loader and settings providers;
	 * the timer provider is built from it.
	 */
	public final DelegateProvider<Set<ProviderHolder<Loader>>> listenerSetProvider;

	public final DelegateProvider<Timer> timerProvider;

	public final DelegateProvider<Clock> clockProvider;

	public final DelegateProvider<ProviderHolder<Overlay>> adViewProvider;

	public final DelegateProvider<AdMetadata> sessionStoreProvider;

	public final DelegateProvider<AdRequestConfig> webViewProvider;

	public final DelegateProvider<Bridge> bridgeProvider;

	public final DelegateProvider<View> rootViewProvider;

	public final DelegateProvider<Video> videoProvider;

	public final DelegateProvider<ProviderHolder<Overlay>> overlayProvider;

	public final DelegateProvider<Set<ProviderHolder<Overlay>>> overlaySetProvider;

	/**
	 * Built from the overlay set; both the tracker factory and the config factory consume it.
	 */
	public final DelegateProvider<AdEventSink> mediaProvider;

	public final DelegateProvider<Action> actionProvider;

	public final DelegateProvider<Page> pageProvider;

	public final DelegateProvider<ProviderHolder<AdClickListener>> pageLoaderProvider;

	public final DelegateProvider<ProviderHolder<AdClickListener>> pageTimerProvider;

	public final DelegateProvider<ProviderHolder<AdClickListener>> pageStoreProvider;

	public final DelegateProvider<Set<ProviderHolder<AdClickListener>>> pageSetProvider;

	public final DelegateProvider<PageSet> pageManagerProvider;

	public final DelegateProvider<ProviderHolder<AdOpenListener>> linkProvider;

	public final DelegateProvider<ProviderHolder<AdOpenListener>> linkTimerProvider;

	public final DelegateProvider<ProviderHolder<Link>> linkCacheProvider;

	public final DelegateProvider<Set<ProviderHolder<Link>>> linkSetProvider;

	public final DelegateProvider<LinkHelper> linkHelperProvider;

	public final DelegateProvider<ProviderHolder<AdOpenListener>> scriptProvider;

	public final DelegateProvider<ProviderHolder<AdOpenListener>> openListenerProvider;

	public final DelegateProvider<Set<ProviderHolder<AdOpenListener>>> scriptSetProvider;

	public final DelegateProvider<Set<ProviderHolder<AdOpenListener>>> scriptCacheSetProvider;

	public final DelegateProvider<ScriptHolder> contentProvider;

	public final DelegateProvider<Url> urlProvider;

	public final DelegateProvider<ProviderHolder<Url>> urlLoaderProvider;

	public final DelegateProvider<Set<ProviderHolder<Url>>> urlSetProvider;

	public final DelegateProvider<UrlManager> urlManagerProvider;

	public final DelegateProvider<ProviderHolder<Cookie>> cookieProvider;

	public final DelegateProvider<Set<ProviderHolder<Cookie>>> cookieSetProvider;

	public final DelegateProvider<CookieStore> cookieStoreProvider;

	public final DelegateProvider<ProviderHolder<Header>> headerProvider;

	public final DelegateProvider<ProviderHolder<Header>> headerSetProvider;

	public final DelegateProvider<Set<ProviderHolder<Header>>> headerMapProvider;

	public final DelegateProvider<HeaderStore> headerStoreProvider;

	public final DelegateProvider<RequestBuilder> requestBuilderProvider;

	public final DelegateProvider<Set<ProviderHolder<Interceptor>>> interceptorSetProvider;

	public final DelegateProvider<ProviderHolder<Interceptor>> interceptorProvider;

	public final DelegateProvider<ProviderHolder<Interceptor>> retryProvider;

	public final DelegateProvider<Set<ProviderHolder<Interceptor>>> retrySetProvider;

	public final DelegateProvider<RetryManager> retryManagerProvider;

	public final DelegateProvider<Tracker> trackerProvider;

	public final DelegateProvider<ProviderHolder<zzo>> trackerLoaderProvider;

	public final DelegateProvider<ProviderHolder<zzo>> trackerSetProvider;

	public final DelegateProvider<Set<ProviderHolder<zzo>>> trackerCacheSetProvider;

	public final DelegateProvider<TrackerStore> trackerStoreProvider;

	public final DelegateProvider<Set<ProviderHolder<VideoController.VideoLifecycleCallbacks>>> logSetProvider;

	public final DelegateProvider<VideoLifecycleDispatcher> logProvider;

	public final DelegateProvider<ProviderHolder<Log>> logLoaderProvider;

	public final DelegateProvider<Set<ProviderHolder<Log>>> logSetBuilderProvider;

	public final DelegateProvider<LogManager> logManagerProvider;

	public final DelegateProvider<ProviderHolder<Event>> eventProvider;

	public final DelegateProvider<ProviderHolder<Event>> eventLoaderProvider;

	public final DelegateProvider<Set<ProviderHolder<Event>>> eventSetProvider;

	public final DelegateProvider<EventList> eventListProvider;

	public final DelegateProvider<ProviderHolder<EventHandler>> eventHandlerProvider;

	public final DelegateProvider<Set<ProviderHolder<EventHandler>>> eventHandlerSetProvider;

	public final DelegateProvider<EventDispatcher> eventDispatcherProvider;

	public final DelegateProvider<Set<ProviderHolder<ConfigListener>>> listenerProvider;

	public final DelegateProvider<Set<ProviderHolder<ConfigListener>>> listenerLoaderProvider;

	public final DelegateProvider<Set<ProviderHolder<ConfigListener>>> listenerSetBuilderProvider;

	public final DelegateProvider<Callback> callbackProvider;

	public final DelegateProvider<WebViewBridge> measureProvider;

	public final DelegateProvider<com.google.android.gms.ads.internal.zzb> measureCacheProvider;

	public final DelegateProvider<Set<ProviderHolder<Measure>>> measureSetProvider;

	public final DelegateProvider<MeasureManager> measureManagerProvider;

	public final DelegateProvider<Config> configProvider;

	/**
	 * Fields are assigned in dependency order: each factory receives fields already set above.
	 * Because the fields are final and read by simple name, the compiler rejects moving a line
	 * above a field it reads. Module providers are fetched through static AppModule and
	 * NetworkModule methods and passed on as raw DelegateProvider values.
	 */
	public AdsComponent(AppModule appModule, NetworkModule networkModule, RequestHandler requestHandler, EventSource eventSource, Constants2 ads) {
		this.appModule = appModule;

		this.networkModule = networkModule;

		this.cacheHolder = new CacheHolder();

		this.requestHandler = requestHandler;

		this.eventSource = eventSource;

		this.stateHolder = new StateHolder();

		this.signalHolder = new SignalHolder();

		this.messageFactory = new MessageFactory(requestHandler);

		DelegateProvider networkCache = NetworkModule.provideCache(networkModule);
		DelegateProvider appStore = AppModule.provideStore(appModule);
		// The session provider combines the network cache, the message factory and the app store;
		// the loader and interceptor factories both take it.
		this.sessionProvider = ProviderUtils.provider(new SessionFactory(networkCache, messageFactory, appStore));

		this.loaderProvider = ProviderUtils.provider(new CacheFactory(cacheHolder, sessionProvider));

		DelegateProvider appToken = AppModule.provideToken(appModule);
		this.tokenProvider = ProviderUtils.provider(new TokenFactory(appToken));

		this.jsonProvider = ProviderUtils.provider(new JsonFactory(messageFactory));

		DelegateProvider adConfig = AppModule.provideAd(appModule);
		ParamsProvider params = ParamsProvider.create();
		// The ad request joins the message factory, the app ad config, the JSON provider and a
		// fresh ParamsProvider. The response and view providers take it, and the request-state
		// provider takes both of those.
		this.adRequestProvider = ProviderUtils.provider(new AdRequestFactory(messageFactory, adConfig, jsonProvider, params));

		DelegateProvider networkTimer = NetworkModule.provideTimer(networkModule);
		this.responseProvider = ProviderUtils.provider(new ResponseFactory(networkTimer, adRequestProvider));

		ClockSource clockSource = ClockSource.create();
		// ClockSource here and every ClockHolder below are cast to raw DelegateProvider; if one is
		// not a DelegateProvider, the cast throws ClassCastException during construction.
		this.viewProvider = ProviderUtils.provider(new ViewFactory(adRequestProvider, tokenProvider, (DelegateProvider) clockSource));

		DelegateProvider statePlatform = AppModule.provideAdPlatform(appModule);
		DelegateProvider appSettings = AppModule.provideSettings(appModule);
		// Request state feeds the settings, script-set and listener-loader factories, each of
		// which also takes its own clock holder and the JSON provider. The config factory takes it
		// as well.
		this.requestStateProvider = ProviderUtils.provider(new RequestStateFactory(tokenProvider, responseProvider, statePlatform, viewProvider, appSettings));

		ClockHolder clock = ClockHolder.create();
		this.settingsProvider = ProviderUtils.provider(new SettingsFactory(requestStateProvider, (DelegateProvider) clock, jsonProvider));

		// Each SetBuilderFactory.builder call here takes two counts equal to the number of add and
		// addAll calls that follow it; this one has one add and three addAll.
		SetBuilder listenerSet = SetBuilderFactory.builder(1, 3);
		listenerSet.addAll(NetworkModule.provideListeners(networkModule));
		listenerSet.addAll(NetworkModule.provideListenerSets(networkModule));
		listenerSet.add(loaderProvider);
		listenerSet.addAll(settingsProvider);
		this.listenerSetProvider = listenerSet.build();

		this.timerProvider = ProviderUtils.provider(new TimerFactory(listenerSetProvider));

		// One clock provider is shared by every factory that pairs a clock with the ad platform:
		// ad view, page timer, link timer, link cache, cookie, header, tracker set and event.
		// buildAdContext also reads from it.
		this.clockProvider = ProviderUtils.provider(ClockFactory.create());

		DelegateProvider adViewPlatform = AppModule.provideAdPlatform(appModule);
		this.adViewProvider = ProviderUtils.provider(new AdViewFactory(clockProvider, adViewPlatform));

		// The session store, web view and root view factories are assigned without
		// ProviderUtils.provider, unlike most other fields.
		this.sessionStoreProvider = new SessionStoreFactory(requestHandler);

		this.webViewProvider = new WebViewFactory(requestHandler);

		DelegateProvider bridgeStore = AppModule.provideBridgeStore(appModule);
		DelegateProvider bridgeLog = AppModule.provideBridgeLog(appModule);
		this.bridgeProvider = ProviderUtils.provider(new BridgeFactory(bridgeStore, bridgeLog, messageFactory, webViewProvider));

		this.rootViewProvider = new RootViewFactory(eventSource);

		DelegateProvider videoTimer = NetworkModule.provideTimer(networkModule);
		ClockHolder videoClock = ClockHolder.create();
		DelegateProvider videoPlatform = AppModule.provideAdPlatform(appModule);
		DelegateProvider videoRequest = AppModule.provideAdRequest(appModule);
		DelegateProvider networkAd = NetworkModule.provideAdRequest(networkModule);
		DelegateProvider adSession = AppModule.provideSession(appModule);
		DelegateProvider networkVideo = NetworkModule.provideVideo(networkModule);
		DelegateProvider appVideo = AppModule.provideVideoStore(appModule);
		// The video factory takes twelve inputs. Its provider then feeds the overlay, page-store,
		// open-listener, retry and event-loader factories, so it has to stay above all five.
		this.videoProvider = ProviderUtils.provider(new VideoFactory(videoTimer, (DelegateProvider) videoClock, videoPlatform, videoRequest, sessionStoreProvider, messageFactory, networkAd, bridgeProvider, rootViewProvider, adSession, networkVideo, appVideo));

		ClockHolder overlayClock = ClockHolder.create();
		this.overlayProvider = new OverlayFactory(videoProvider, (DelegateProvider) overlayClock);

		// Three add and two addAll calls match builder(3, 2): one network overlay, two network
		// overlay collections, then the ad view and overlay providers.
		SetBuilder overlaySet = SetBuilderFactory.builder(3, 2);
		overlaySet.add(NetworkModule.provideOverlay(networkModule));
		overlaySet.addAll(NetworkModule.provideOverlays(networkModule));
		overlaySet.addAll(NetworkModule.provideOverlaySets(networkModule));
		overlaySet.add(adViewProvider);
		overlaySet.add(overlayProvider);
		this.overlaySetProvider = overlaySet.build();

		this.mediaProvider = ProviderUtils.provider(new MediaFactory(overlaySetProvider));

		DelegateProvider actionTimer = NetworkModule.provideTimer(networkModule);
		DelegateProvider appAction = AppModule.provideActionStore(appModule);
		DelegateProvider appActionSession = AppModule.provideActionSession(appModule);
		DelegateProvider actionBridgeStore = AppModule.provideBridgeStore(appModule);
		this.actionProvider = ProviderUtils.provider(new ActionFactory(actionTimer, appAction, appActionSession, sessionStoreProvider, messageFactory, actionBridgeStore));

		DelegateProvider pageTimer = NetworkModule.provideTimer(networkModule);
		DelegateProvider pageAction = AppModule.provideActionStore(appModule);
		DelegateProvider pageBridgeStore = AppModule.provideBridgeStore(appModule);
		DelegateProvider pageRootView = AppModule.provideRootView(appModule);
		DelegateProvider networkPage = NetworkModule.provideLink(networkModule);
		// The action and page providers are paired, each time with a fresh clock holder, in the
		// page-loader, link, log-loader and event-handler factories.
		this.pageProvider = ProviderUtils.provider(new PageFactory(pageTimer, pageAction, sessionStoreProvider, messageFactory, pageBridgeStore, pageRootView, networkPage));

		ClockHolder pageLoaderClock = ClockHolder.create();
		this.pageLoaderProvider = ProviderUtils.provider(new PageLoaderFactory(actionProvider, (DelegateProvider) pageLoaderClock, pageProvider));

		DelegateProvider adTimerRoot = AppModule.provideAdPlatform(appModule);
		this.pageTimerProvider = ProviderUtils.provider(new PageTimerFactory(clockProvider, adTimerRoot));

		ClockHolder pageStoreClock = ClockHolder.create();
		this.pageStoreProvider = new PageStoreFactory(videoProvider, (DelegateProvider) pageStoreClock);

		// Five add and two addAll calls match builder(5, 2); the result feeds the page manager,
		// which the config factory takes.
		SetBuilder pageSet = SetBuilderFactory.builder(5, 2);
		pageSet.add(NetworkModule.provideClickListener(networkModule));
		pageSet.add(NetworkModule.provideClickTracker(networkModule));
		pageSet.addAll(NetworkModule.provideClickListeners(networkModule));
		pageSet.addAll(NetworkModule.provideClickTrackers(networkModule));
		pageSet.add(pageLoaderProvider);
		pageSet.add(pageTimerProvider);
		pageSet.add(pageStoreProvider);
		this.pageSetProvider = pageSet.build();

		this.pageManagerProvider = ProviderUtils.provider(new PageManagerFactory(pageSetProvider));

		ClockHolder linkClock = ClockHolder.create();
		this.linkProvider = ProviderUtils.provider(new LinkFactory(actionProvider, (DelegateProvider) linkClock, pageProvider));

		DelegateProvider adLinkRoot = AppModule.provideAdPlatform(appModule);
		this.linkTimerProvider = ProviderUtils.provider(new LinkTimerFactory(clockProvider, adLinkRoot));

		DelegateProvider adLinkCache = AppModule.provideAdPlatform(appModule);
		this.linkCacheProvider = ProviderUtils.provider(new LinkCacheFactory(clockProvider, adLinkCache));

		SetBuilder linkSet = SetBuilderFactory.builder(1, 1);
		linkSet.addAll(NetworkModule.provideLinkSets(networkModule));
		linkSet.add(linkCacheProvider);
		this.linkSetProvider = linkSet.build();

		// The link helper joins the link set and the message factory; the script and header-set
		// factories both take it.
		this.linkHelperProvider = ProviderUtils.provider(new LinkHelperFactory(linkSetProvider, messageFactory));

		ClockHolder scriptClock = ClockHolder.create();
		this.scriptProvider = new ScriptFactory(linkHelperProvider, (DelegateProvider) scriptClock);

		ClockHolder openListenerClock = ClockHolder.create();
		this.openListenerProvider = new ScriptLoaderFactory(videoProvider, (DelegateProvider) openListenerClock);

		ClockHolder scriptSetClock = ClockHolder.create();
		// Like the settings and listener-loader providers, this takes request state, a clock
		// holder and the JSON provider, and its value is added with addAll rather than add.
		this.scriptSetProvider = ProviderUtils.provider(new ScriptSetFactory(requestStateProvider, (DelegateProvider) scriptSetClock, jsonProvider));

		// Six add and three addAll calls match builder(6, 3). The built set feeds the content
		// provider, which createStateHolder returns and the request builder uses.
		SetBuilder openListenerSet = SetBuilderFactory.builder(6, 3);
		openListenerSet.add(NetworkModule.provideOpenListener(networkModule));
		openListenerSet.add(NetworkModule.provideOpenTracker(networkModule));
		openListenerSet.addAll(NetworkModule.provideOpenListeners(networkModule));
		openListenerSet.addAll(NetworkModule.provideOpenTrackers(networkModule));
		openListenerSet.add(linkProvider);
		openListenerSet.add(linkTimerProvider);
		openListenerSet.add(scriptProvider);
		openListenerSet.add(openListenerProvider);
		openListenerSet.addAll(scriptSetProvider);
		this.scriptCacheSetProvider = openListenerSet.build();

		this.contentProvider = ProviderUtils.provider(new ContentFactory(scriptCacheSetProvider));

		DelegateProvider urlBridgeLog = AppModule.provideBridgeLog(appModule);
		this.urlProvider = ProviderUtils.provider(new UrlFactory(messageFactory, urlBridgeLog));

		ClockHolder urlClock = ClockHolder.create();
		this.urlLoaderProvider = new UrlLoaderFactory(urlProvider, (DelegateProvider) urlClock);

		SetBuilder urlSet = SetBuilderFactory.builder(1, 1);
		urlSet.addAll(NetworkModule.provideUrls(networkModule));
		urlSet.add(urlLoaderProvider);
		this.urlSetProvider = urlSet.build();

		this.urlManagerProvider = ProviderUtils.provider(new UrlManagerFactory(urlSetProvider));

		DelegateProvider adCookieRoot = AppModule.provideAdPlatform(appModule);
		this.cookieProvider = ProviderUtils.provider(new CookieFactory(clockProvider, adCookieRoot));

		SetBuilder cookieSet = SetBuilderFactory.builder(1, 1);
		cookieSet.addAll(NetworkModule.provideCookies(networkModule));
		cookieSet.add(cookieProvider);
		this.cookieSetProvider = cookieSet.build();

		this.cookieStoreProvider = ProviderUtils.provider(new CookieStoreFactory(cookieSetProvider));

		DelegateProvider adHeaderRoot = AppModule.provideAdPlatform(appModule);
		this.headerProvider = ProviderUtils.provider(new HeaderFactory(clockProvider, adHeaderRoot));

		ClockHolder headerClock = ClockHolder.create();
		this.headerSetProvider = new HeaderSetFactory(linkHelperProvider, (DelegateProvider) headerClock);

		SetBuilder headerSet = SetBuilderFactory.builder(2, 1);
		headerSet.addAll(NetworkModule.provideHeaders(networkModule));
		headerSet.add(headerProvider);
		headerSet.add(headerSetProvider);
		this.headerMapProvider = headerSet.build();

		// The header store and the content provider both go into the request builder, so the
		// header and open-listener sets are built before it.
		this.headerStoreProvider = ProviderUtils.provider(new HeaderStoreFactory(headerMapProvider));

		this.requestBuilderProvider = ProviderUtils.provider(new RequestBuilderFactory(messageFactory, contentProvider, headerStoreProvider));

		// The interceptor-set and listener factories take the same event source and request
		// builder, and each is added with addAll into its set.
		this.interceptorSetProvider = new InterceptorSetFactory(eventSource, requestBuilderProvider);

		// Takes the same inputs as the loader provider: the shared cache holder and the session
		// provider.
		this.interceptorProvider = ProviderUtils.provider(new InterceptorFactory(cacheHolder, sessionProvider));

		ClockHolder retryClock = ClockHolder.create();
		this.retryProvider = new RetryFactory(videoProvider, (DelegateProvider) retryClock);

		// Six add and four addAll calls match builder(6, 4); the retry manager built from this set
		// is read on each buildAdContext call.
		SetBuilder interceptorSet = SetBuilderFactory.builder(6, 4);
		interceptorSet.add(NetworkModule.provideInterceptor(networkModule));
		interceptorSet.add(NetworkModule.provideRequestInterceptor(networkModule));
		interceptorSet.add(NetworkModule.provideResponseInterceptor(networkModule));
		interceptorSet.addAll(NetworkModule.provideInterceptors(networkModule));
		interceptorSet.addAll(NetworkModule.provideRequestInterceptors(networkModule));
		interceptorSet.addAll(NetworkModule.provideResponseInterceptors(networkModule));
		interceptorSet.add(NetworkModule.provideErrorInterceptor(networkModule));
		interceptorSet.addAll(interceptorSetProvider);
		interceptorSet.add(interceptorProvider);
		interceptorSet.add(retryProvider);
		this.retrySetProvider = interceptorSet.build();

		// The retry manager's only input is the interceptor set built above.
		this.retryManagerProvider = ProviderUtils.provider(new RetryManagerFactory(retrySetProvider));

		this.trackerProvider = ProviderUtils.provider(new TrackerFactory(mediaProvider));

		this.trackerLoaderProvider = new TrackerLoaderFactory(cacheHolder, trackerProvider);

		DelegateProvider adTrackerRoot = AppModule.provideAdPlatform(appModule);
		this.trackerSetProvider = ProviderUtils.provider(new TrackerSetFactory(clockProvider, adTrackerRoot));

		SetBuilder trackerSet = SetBuilderFactory.builder(2, 1);
		trackerSet.addAll(NetworkModule.provideTrackers(networkModule));
		trackerSet.add(trackerLoaderProvider);
		trackerSet.add(trackerSetProvider);
		this.trackerCacheSetProvider = trackerSet.build();

		// The tracker store gathers the network trackers, the tracker loader and the tracker set;
		// the config factory takes it.
		this.trackerStoreProvider = ProviderUtils.provider(new TrackerStoreFactory(trackerCacheSetProvider));

		// builder(0, 1) takes only the network module's log collection, with no local
		// contribution.
		SetBuilder videoCallbackSet = SetBuilderFactory.builder(0, 1);
		videoCallbackSet.addAll(NetworkModule.provideLogs(networkModule));
		this.logSetProvider = videoCallbackSet.build();

		this.logProvider = ProviderUtils.provider(new LogFactory(logSetProvider));

		ClockHolder logClock = ClockHolder.create();
		this.logLoaderProvider = ProviderUtils.provider(new LogLoaderFactory(actionProvider, (DelegateProvider) logClock, pageProvider));

		// builder(1, 0) takes a single local log loader and no collections.
		SetBuilder logSet = SetBuilderFactory.builder(1, 0);
		logSet.add(logLoaderProvider);
		this.logSetBuilderProvider = logSet.build();

		this.logManagerProvider = ProviderUtils.provider(new LogManagerFactory(logSetBuilderProvider));

		DelegateProvider adEventRoot = AppModule.provideAdPlatform(appModule);
		this.eventProvider = ProviderUtils.provider(new EventFactory(clockProvider, adEventRoot));

		ClockHolder eventClock = ClockHolder.create();
		this.eventLoaderProvider = new EventLoaderFactory(videoProvider, (DelegateProvider) eventClock);

		SetBuilder eventSet = SetBuilderFactory.builder(2, 1);
		eventSet.addAll(NetworkModule.provideEvents(networkModule));
		eventSet.add(eventProvider);
		eventSet.add(eventLoaderProvider);
		this.eventSetProvider = eventSet.build();

		// Assigned without ProviderUtils.provider; the dispatcher below takes it.
		this.eventListProvider = new EventListFactory(eventSetProvider);

		ClockHolder eventHandlerClock = ClockHolder.create();
		this.eventHandlerProvider = ProviderUtils.provider(new EventHandlerFactory(actionProvider, (DelegateProvider) eventHandlerClock, pageProvider));

		SetBuilder eventHandlerSet = SetBuilderFactory.builder(1, 0);
		eventHandlerSet.add(eventHandlerProvider);
		this.eventHandlerSetProvider = eventHandlerSet.build();

		ClockHolder dispatchClock = ClockHolder.create();
		DelegateProvider adDispatchRoot = AppModule.provideAdRequest(appModule);
		// The dispatcher takes the event list, the single-entry handler set, its own clock holder
		// and the app ad request.
		this.eventDispatcherProvider = ProviderUtils.provider(new EventDispatcherFactory(eventListProvider, eventHandlerSetProvider, (DelegateProvider) dispatchClock, adDispatchRoot));

		this.listenerProvider = new ListenerFactory(eventSource, requestBuilderProvider);

		ClockHolder listenerClock = ClockHolder.create();
		this.listenerLoaderProvider = ProviderUtils.provider(new ListenerLoaderFactory(requestStateProvider, (DelegateProvider) listenerClock, jsonProvider));

		// builder(0, 3) with three addAll calls: network config listeners, the listener factory
		// and the listener loader.
		SetBuilder configListenerSet = SetBuilderFactory.builder(0, 3);
		configListenerSet.addAll(NetworkModule.provideConfigListeners(networkModule));
		configListenerSet.addAll(listenerProvider);
		configListenerSet.addAll(listenerLoaderProvider);
		this.listenerSetBuilderProvider = configListenerSet.build();

		DelegateProvider networkCallback = NetworkModule.provideCache(networkModule);
		// The callback factory takes the network cache, the config listener set and the message
		// factory; the config factory consumes it.
		this.callbackProvider = ProviderUtils.provider(new CallbackFactory(networkCallback, listenerSetBuilderProvider, messageFactory));

		DelegateProvider networkMeasure = NetworkModule.provideCache(networkModule);
		DelegateProvider appMeasure = AppModule.provideAd(appModule);
		DelegateProvider appMeasureStore = AppModule.provideAdRequestStore(appModule);
		this.measureProvider = ProviderUtils.provider(new MeasureFactory(signalHolder, networkMeasure, appMeasure, messageFactory, appMeasureStore));

		DelegateProvider networkMeasureCache = NetworkModule.provideCache(networkModule);
		// Depends on the measure provider above and on the state holder; the config factory takes
		// both measure providers.
		this.measureCacheProvider = ProviderUtils.provider(new MeasureCacheFactory(stateHolder, networkMeasureCache, measureProvider));

		SetBuilder measureSet = SetBuilderFactory.builder(0, 1);
		measureSet.addAll(NetworkModule.provideMeasureSet(networkModule));
		this.measureSetProvider = measureSet.build();

		this.measureManagerProvider = ProviderUtils.provider(new MeasureManagerFactory(measureSetProvider));

		DelegateProvider networkConfig = NetworkModule.provideConfig(networkModule);
		DelegateProvider networkConfig2 = NetworkModule.provideConfigBase(networkModule);
		DelegateProvider adConfigPlatform = AppModule.provideAdPlatform(appModule);
		DelegateProvider adConfigSession = AppModule.provideSession(appModule);
		DelegateProvider adConfigBridgeStore = AppModule.provideBridgeStore(appModule);
		DelegateProvider adConfigBridgeLog = AppModule.provideBridgeLog(appModule);
		DelegateProvider adConfigActionSession = AppModule.provideActionSession(appModule);
		DelegateProvider adConfigRootView = AppModule.provideRootView(appModule);
		// Built last because its seventeen inputs include providers built above: page manager,
		// media, tracker store, callback, request state, measure, measure cache, measure manager
		// and cookie store.
		this.configProvider = ProviderUtils.provider(new ConfigFactory(pageManagerProvider, mediaProvider, networkConfig, trackerStoreProvider, networkConfig2, adConfigPlatform, callbackProvider, requestStateProvider, measureCacheProvider, measureProvider, adConfigSession, measureManagerProvider, adConfigBridgeStore, adConfigBridgeLog, adConfigActionSession, adConfigRootView, cookieStoreProvider));
	}

	@Override
	public final ScriptHolder createStateHolder() {
		// Each call asks contentProvider for a ScriptHolder built from the open-listener set.
		return (contentProvider.get());
	}

	@Override
	public final AdContext buildAdContext() {
		// Metadata and params are read from the request handler and each is checked with
		// NullChecks.checkNotNull. Both are read again further down, and each of those reads is
		// checked the same way.
		AdMetadata metadata = requestHandler.getMetadata();
		NullChecks.checkNotNull(metadata);
		AdRequestParams params = requestHandler.getParams();
		NullChecks.checkNotNull(params);
		Timer timer = timerProvider.get();
		RetryManager retryManager = retryManagerProvider.get();
		// Settings come from the network module's settings provider; the same provider is mapped
		// again below for the event sink.
		SettingsHolder settings = NetworkModule.provideSettings(networkModule).getSettingsHolder();
		AdRequestParams infoParams = requestHandler.getParams();
		NullChecks.checkNotNull(infoParams);
		String requestId = requestHandler.getRequestId();
		// The request-settings value is cast to AdRequestSettings; any other type throws
		// ClassCastException here.
		AdRequestSettings requestSettings = (AdRequestSettings) NetworkModule.provideRequestSettings(networkModule).get();
		AdRequestConfig requestConfig = requestHandler.getConfig();
		// Request info bundles the params, request id, request settings and request config; the id
		// and the config are not passed through NullChecks.
		AdRequestInfo info = new AdRequestInfo(infoParams, requestId, requestSettings, requestConfig);
		Clock clock = clockProvider.get();
		// The event collection starts with the mapped settings, then appends the network event
		// settings, and the sink wraps the built collection.
		EventBuilder builder = EventCollection.builder(2);
		builder.add(SettingsMapper.map(NetworkModule.provideSettings(networkModule)));
		builder.append(NetworkModule.provideEventSettings(networkModule));
		Sink sink = SinkBuilder.create(builder.build());
		// Arguments go in this order: metadata, params, timer, retry manager, settings, info,
		// clock, sink.
		AdRequestContext requestContext = new AdRequestContext(metadata, params, timer, retryManager, settings, info, clock, sink);
		// The view, web view, options, width and both flags are read from the event source on
		// every call.
		View view = eventSource.getContentView();
		AdWebViewInterface webView = eventSource.getWebView();
		AdsOptions options = eventSource.getOptions();
		int width = eventSource.width();
		boolean primaryFlag = eventSource.primaryFlag();
		boolean secondaryFlag = eventSource.secondaryFlag();
		// The action-session and root-view values are cast to ClientBuilder and Session; a
		// different type throws ClassCastException.
		ClientBuilder clientBuilder = (ClientBuilder) AppModule.provideActionSession(appModule).get();
		AdMetadata clientMetadata = requestHandler.getMetadata();
		NullChecks.checkNotNull(clientMetadata);
		Session session = (Session) AppModule.provideRootView(appModule).get();
		// The client holder groups the client builder, a second null-checked metadata read and the
		// session, and AdsBuilder.create receives everything gathered above.
		return AdsBuilder.create(requestContext, view, webView, options, width, primaryFlag, secondaryFlag, new ClientHolder(clientBuilder, clientMetadata, session));
	}

	@Override
	public final Config getConfigHolder() {
		// Returns the value of the config provider, which is built last in the constructor.
		return (configProvider.get());
	}
}
