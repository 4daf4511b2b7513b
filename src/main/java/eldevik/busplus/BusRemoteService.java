/*
 * Binder interface whose calls may throw RemoteException: reset, pass an Intent, or send a wrapped
 * request tagged with a session ID and an action.
 */
package eldevik.busplus;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface BusRemoteService extends IInterface {
    public void reset() throws RemoteException;

    public void sendIntent(Intent intent) throws RemoteException;

    public void sendRequest(IObjectWrapper request, String sessionId, String action) throws RemoteException;
}
