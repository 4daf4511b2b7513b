// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the remote side that takes a wrapped result.
package eldevik.busplus;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface RemoteResultSink extends IInterface {
    void deliver(IObjectWrapper result) throws RemoteException;
}
