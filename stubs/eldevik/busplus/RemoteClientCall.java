// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a call that the SDK makes remotely, or on its local client, with a default answer.
package eldevik.busplus;

import android.os.RemoteException;

public abstract class RemoteClientCall {
    public abstract Object defaultResult();

    public abstract Object callRemote() throws RemoteException;

    public abstract Object callClient(AdClient client) throws RemoteException;
}
