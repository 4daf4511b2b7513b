/*
 * Binder stub registered under the IAdClickListener descriptor; transaction code 1 calls the
 * subclass's onAdClicked and writes an empty success reply, and any other code returns false as
 * unhandled.
 */
package eldevik.busplus;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdClickListenerStub extends BaseBinder implements AdClickListener {

    public AdClickListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAdClickListener");
    }

    @Override
    public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            onAdClicked();
            reply.writeNoException();
            return true;
        }

        return false;
    }
}
