/*
 * Produces the set of network interceptors anew on each get call. It reads a vendor name, an
 * Android context and a client-info map from its delegate providers. When the interceptorsEnabled
 * setting is on, it returns a one-element set that binds a ClientInterceptor to the shared default
 * executor; that interceptor logs through an AdLogger tagged with the vendor. Otherwise it returns
 * an empty set.
 */
package eldevik.busplus;

import android.content.Context;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public final class InterceptorSetProvider implements ValueFactory {
    public final DelegateProvider<String> name;
    public final DelegateProvider<Context> context;
    public final DelegateProvider<Executor> executor;
    public final DelegateProvider<Map<ClientKey, ClientEntry>> clientMap;

    public InterceptorSetProvider(DelegateProvider<String> vendor, DelegateProvider<Context> androidContext, DelegateProvider<Executor> executor, DelegateProvider<Map<ClientKey, ClientEntry>> map) {
        this.name = vendor;
        this.context = androidContext;
        this.executor = executor;
        this.clientMap = map;
    }

    @Override
    public final Object get() {
        Set networkInterceptorSet;
        // These casts need each delegate to be the concrete provider type; any other
        // implementation throws ClassCastException here.
        String vendorName = ((VendorNameProvider) name).provideName();
        Context appContext = ((ContextSupplier3) context).getContext();
        TaskExecutor executor = SharedExecutors.DEFAULT;
        ProvisionChecks.checkNotNull(executor);
        Map<ClientKey, ClientEntry> clientInfoMap = ((MapFactory) clientMap).get();
        if (SettingsProvider.getInstance().read(Flags.interceptorsEnabled).booleanValue()) {
            ClientVendor clientVendor = new ClientVendor(vendorName);
            AdLogger networkClient = new AdLogger(new AdClearcutLoader(appContext));
            networkClient.setClientVendor(clientVendor);
            networkInterceptorSet = Collections.singleton(new ExecutorBinding<>(new ClientInterceptor(networkClient, clientInfoMap), executor));
        } else {
            // An empty set rather than null, so callers iterate the result the same way in both
            // cases.
            networkInterceptorSet = Collections.emptySet();
        }
        ProvisionChecks.checkNotNull(networkInterceptorSet);
        return networkInterceptorSet;
    }
}
