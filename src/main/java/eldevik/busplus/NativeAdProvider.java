/*
 * Builds a new native ad request description on each create call, from the current config, a fresh
 * random request id and an empty JSON extras object.
 */
package eldevik.busplus;

import com.google.android.gms.ads.internal.zzt;

import java.util.UUID;

import org.json.JSONObject;

public final class NativeAdProvider implements TaskSource {
    public final DelegateProvider<RequestConfig> configProvider;
    public final DelegateProvider<String> userAgentProvider;

    @Override
    public final Object create() {
        // The config provider must be a ConfigDelegate; any other implementation fails here with
        // ClassCastException.
        RequestConfig config = ((ConfigDelegate) this.configProvider).getConfig();
        zzt.zzc();
        // A new random UUID is made on each call, so no two requests share an id.
        String requestId = UUID.randomUUID().toString();
        JSONObject extras = new JSONObject();
        return new AdRequestInfo(requestId, config, "native", extras, false, true);
    }

    public NativeAdProvider(DelegateProvider<RequestConfig> configProvider, DelegateProvider<String> userAgentProvider) {
        this.configProvider = configProvider;
        this.userAgentProvider = userAgentProvider;
    }
}
