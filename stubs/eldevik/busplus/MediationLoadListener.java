// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the listener across the binder that a mediation load reports to.
package eldevik.busplus;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface MediationLoadListener extends IInterface {
    void onLoadFailure(FtlEvent error) throws RemoteException;

    void onLoadFailureMessage(String message) throws RemoteException;

    void onViewLoaded(IObjectWrapper view) throws RemoteException;
}
