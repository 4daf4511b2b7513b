// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the remote clearcut logger.
package eldevik.busplus;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ClearcutLogger extends IInterface {
    void initialize(IObjectWrapper context, String logSource) throws RemoteException;
}
