/*
 * Deprecated base for API clients that keeps a process-wide, weakly keyed registry of instances.
 * Every operation declared here throws UnsupportedOperationException, so a subclass must override
 * each one it uses.
 */
package eldevik.busplus;

import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.concurrent.GuardedBy;

@Deprecated
public abstract class ApiClient {

    @GuardedBy("sAllClients")
    public static final Set<ApiClient> allClients = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Returns the shared set itself, not a copy; the lock covers only reading the reference, not
     * later iteration by the caller.
     */
    public static Set<ApiClient> getAllClients() {
        Set<ApiClient> set;
        synchronized (allClients) {
            set = allClients;
        }
        return set;
    }

    public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T enqueue(T call) {
        throw new UnsupportedOperationException();
    }

    public Looper getLooper() {
        throw new UnsupportedOperationException();
    }

    public boolean isRequestSupported(SignInConnectionListener listener) {
        throw new UnsupportedOperationException();
    }

    public void disconnect() {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public interface ApiOptionsCallbacks extends ConnectionCallbacks {
    }

    @Deprecated
    public interface ConnectionCallbacks extends OnConnectionFailedListener {
    }
}
