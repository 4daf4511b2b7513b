package eldevik.busplus;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Adapts a status callback to a StatusListener by forwarding every result unchanged.
 */
public final class StatusCallbackAdapter extends StatusCallbackBase {
    public final StatusListener listener;

    public StatusCallbackAdapter(StatusListener statusListener) {
        listener = statusListener;
    }

    @Override
    public final void onResult(Status status) throws RemoteException {
        listener.onStatus(status);
    }
}
