/*
 * Binder interface, since it extends IInterface. Each of its seven calls sends a method string
 * with a Bundle or List argument, some with an extra Bundle. Results come back through a
 * ResultCallback instead of a return value, and every call declares RemoteException.
 */
package eldevik.busplus;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface RemoteCallbackService extends IInterface {

  void sendRequest(String str, Bundle bundle, ResultCallback callback) throws RemoteException;

  void sendRequestWithParams(String method, Bundle param, Bundle extras, ResultCallback callback) throws RemoteException;

  void sendRequestWithList(String method, List param, Bundle extras, ResultCallback callback) throws RemoteException;

  void requestInfo(String method, Bundle param, ResultCallback callback) throws RemoteException;

  void requestWithExtras(String str, Bundle bundle, Bundle extras, ResultCallback callback) throws RemoteException;

  void requestBundle(String str, Bundle bundle, Bundle extras, ResultCallback callback) throws RemoteException;

  void requestCallback(String method, Bundle param, Bundle extras, ResultCallback callback) throws RemoteException;
}
