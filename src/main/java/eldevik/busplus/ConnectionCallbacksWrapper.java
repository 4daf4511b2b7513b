/*
 * Adapts a ConnectionCallbacks object to the BaseGmsClient connection-callback interface. It
 * forwards onConnected with its bundle and onConnectionSuspended with its cause code, both
 * unchanged.
 */
package eldevik.busplus;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.BaseGmsClient;

import android.os.Bundle;

public final class ConnectionCallbacksWrapper implements BaseGmsClient.BaseConnectionCallbacks {
    public final ConnectionCallbacks callbacks;

    public ConnectionCallbacksWrapper(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        this.callbacks.onConnected(bundle);
    }

    @Override
    public final void onConnectionSuspended(int i) {
        this.callbacks.onConnectionSuspended(i);
    }

}
