// Stand-in for the binder-stub base of Google's SDKs (obfuscated inside play-services-ads, which
// isn't served): a Binder that is its own IInterface under a descriptor, checks the interface token
// of each call and hands the call to handleTransaction.
package eldevik.busplus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseBinder extends Binder implements IInterface {
    public final String descriptor;

    public BaseBinder(String descriptor) {
        this.descriptor = descriptor;
        if (descriptor != null) {
            attachInterface(this, descriptor);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else if (descriptor != null) {
            data.enforceInterface(descriptor);
        }
        return handleTransaction(code, data, reply, flags);
    }

    public abstract boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
