// Stand-in for play-services-measurement's event-handler binder interface (not served): an event
// (origin, name, parameters, time) goes to the handler, and the handler has an id.
package eldevik.busplus;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteEventHandler extends IInterface {
    void onEvent(String origin, String name, Bundle params, long timestamp) throws RemoteException;

    int getId() throws RemoteException;
}
