/*
 * Builds an ad loading task from five delegate providers. get() takes the client component, asks
 * it for a new request component builder, and fills that builder with the config, listeners,
 * response module and signal source from the other providers. The monitor and container modules
 * are built with null arguments. The task is checked for null before it is returned.
 */
package eldevik.busplus;

public final class ComponentProvider implements TaskSource {
    public final DelegateProvider<ClientComponent> appComponent;
    public final DelegateProvider<AdConfigBuilder> settings;
    public final DelegateProvider<AdEventListeners> userPrefs;
    public final DelegateProvider<AdResponseModule> eventProvider;
    public final DelegateProvider<AdSignalSource> networkProvider;

    @Override
    public final Object get() {
        ClientComponent component = appComponent.get();
        // Three of the delegates are cast to specific provider classes and called through
        // provide(), so passing any other provider type causes a ClassCastException here.
        AdConfigBuilder settingsParams = ((AdConfigBuilderProvider) settings).provide();
        AdEventListeners prefs = ((AdEventListenersProvider) userPrefs).provide();
        AdResponseModule events = ((AdResponseModuleProvider) eventProvider).provide();
        // The network delegate is read through get() rather than provide() and is wrapped in
        // AdSignalModule below.
        AdSignalSource network = ((AdSignalSourceProvider) networkProvider).get();
        RequestComponentBuilder builder = component.newRequestComponentBuilder();
        builder.setAdConfig(settingsParams.build());
        builder.setEventListeners(prefs);
        builder.setResponseModule(events);
        builder.setMonitorModule(new AdMonitorModule(null));
        builder.setSignalModule(new AdSignalModule(network));
        builder.setContainerModule(new AdContainerModule(null));
        AdLoadingTask<AdLoadResult> task = builder.build().adLoadingTask();
        // Fails fast if the built component has no loading task, instead of returning null to the
        // caller.
        ProvisionChecks.checkNotNull(task);
        return task;
    }

    public ComponentProvider(DelegateProvider<ClientComponent> appComponent, DelegateProvider<AdConfigBuilder> settings, DelegateProvider<AdEventListeners> userPrefs, DelegateProvider<AdResponseModule> eventProvider, DelegateProvider<AdSignalSource> networkProvider) {
        this.appComponent = appComponent;
        this.settings = settings;
        this.userPrefs = userPrefs;
        this.eventProvider = eventProvider;
        this.networkProvider = networkProvider;
    }
}
