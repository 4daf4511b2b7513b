/*
 * Delivers the result, wrapped as an ObjectWrapper, to the client's remote object when run; a
 * RemoteException is logged with an error message instead of propagating.
 */
package eldevik.busplus;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class RemoteCallTask implements Runnable {
    public final RemoteServiceClient client;
    public final ResultData result;

    @Override
    public final void run() {
        try {
            RemoteServiceClient.getRemote(this.client).deliver(ObjectWrapper.wrap(this.result));
        }
        catch (RemoteException e) {
            AdLogger.logError("#007 Could not call remote method.", e);
        }
    }

    public RemoteCallTask(RemoteServiceClient client, ResultData result) {
        this.client = client;
        this.result = result;
    }
}
