package eldevik.busplus;

import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.concurrent.GuardedBy;

@Deprecated
public abstract class ApiClient {

    @GuardedBy("sAllClients")
    public static final Set<ApiClient> allClients = Collections.newSetFromMap(new WeakHashMap<>());

    public static Set<ApiClient> getAllClients() {
        Set<ApiClient> set;
        synchronized (allClients) {
            set = allClients;
        }
        return set;
    }

    public <A extends ApiDefinition.ClientBase, T extends ApiMethodCall<? extends ApiResult, A>> T enqueue(T call) {
        throw new UnsupportedOperationException();
    }

    public Looper getLooper() {
        throw new UnsupportedOperationException();
    }

    public boolean isRequestSupported(RequestListener listener) {
        throw new UnsupportedOperationException();
    }

    public void disconnect() {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public interface ApiOptionsCallbacks extends BaseApiOptionsCallbacks {
    }

    @Deprecated
    public interface ConnectionCallbacks extends BaseConnectionCallbacks {
    }
}
