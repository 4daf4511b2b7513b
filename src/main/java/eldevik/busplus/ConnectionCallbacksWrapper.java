package eldevik.busplus;

import android.os.Bundle;

/**
 * Forwards both connection callbacks to the wrapped callbacks unchanged.
 */
public final class ConnectionCallbacksWrapper implements GmsClientBase.ConnectionCallbacks {
    public final ClientConnectionCallbacks callbacks;

    public ConnectionCallbacksWrapper(ClientConnectionCallbacks callbacks) {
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
