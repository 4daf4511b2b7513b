package eldevik.busplus;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.IStatusCallback;

/**
 * Links a remote IStatusCallback to a ResultHolder: each Status that arrives through the Binder
 * stub is passed straight to the listener's setResult.
 */
public final class StatusCallbackAdapter extends IStatusCallback.Stub {
    public final BaseImplementation.ResultHolder<Status> listener;

    public StatusCallbackAdapter(BaseImplementation.ResultHolder<Status> statusListener) {
        listener = statusListener;
    }

    @Override
    public final void onResult(Status status) throws RemoteException {
        listener.setResult(status);
    }
}
