/*
 * Collects a client, its option map and an executor, and turns them into a ConfiguredClient. build
 * hands the builder to the new client and then calls prepare on it, so it only returns a client
 * that has been prepared.
 */
package eldevik.busplus;

import java.util.Map;
import java.util.concurrent.Executor;

@Deprecated
public final class ClientBuilder {
    public final BaseClient client;
    public final Map<String, String> options;
    public final Executor executor;

    public ClientBuilder(BaseClient client, final Executor executor) {
        this.client = client;
        // Reads the option map once, at construction.
        this.options = client.getOptionMap();
        this.executor = executor;
    }

    public static BaseClient getClient(ClientBuilder builder) {
        return builder.client;
    }

    public static Map getOptions(ClientBuilder builder) {
        return builder.options;
    }

    public static Executor getExecutor(ClientBuilder builder) {
        return builder.executor;
    }

    public final ConfiguredClient build() {
        final ConfiguredClient deleterClientImpl = new ConfiguredClient(this);
        // Runs on every build, before the client is returned.
        ConfiguredClient.prepare(deleterClientImpl);
        return deleterClientImpl;
    }
}
