/*
 * Client-side binder proxy for a remote event handler. Each call writes the interface token, then
 * its arguments in a fixed order that the remote side must read back the same way. onEvent sends
 * transaction 1 and expects no reply; getId sends transaction 2, reads one int and recycles the
 * reply.
 */
package eldevik.busplus;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class EventHandlerProxy extends RemoteProxy implements RemoteEventHandler {
  public EventHandlerProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.measurement.api.internal.IEventHandlerProxy");
  }

  @Override
  public final void onEvent(String title, String id, Bundle bundle, long timestamp) throws RemoteException {
    Parcel data = obtainAndWriteInterfaceToken();
    data.writeString(title);
    data.writeString(id);
    ParcelHelper.writeParcelable(data, bundle);
    data.writeLong(timestamp);
    transactVoid(1, data);
  }

  @Override
  public final int getId() throws RemoteException {
    Parcel data = obtainAndWriteInterfaceToken();
    Parcel reply = transactWithReply(2, data);
    int ret = reply.readInt();
    reply.recycle();
    return ret;
  }
}
