/*
 * Declares a binder interface for ad callbacks: an ad opened, an integer error code, or an event.
 */
package eldevik.busplus;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdEventListener extends IInterface {
    void onAdOpened() throws RemoteException;

    void onErrorCode(int errorCode) throws RemoteException;

    void onEvent(FtlEvent event) throws RemoteException;
}
