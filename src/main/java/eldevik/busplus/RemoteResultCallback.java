/*
 * Binder interface with one call, onResult, that carries a target and a request across processes.
 */
package eldevik.busplus;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 结果回调逻辑
 */
public interface RemoteResultCallback extends IInterface {
    void onResult(CallbackTarget t, CallbackRequest s) throws RemoteException;
}
