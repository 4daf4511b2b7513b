/*
 * Decodes incoming binder calls into ad-listener callbacks. The constructor hands the listener
 * interface descriptor to BaseBinder, and handleTransaction maps each transaction code to one
 * abstract callback that a subclass implements, reading any argument from the request parcel.
 */
package eldevik.busplus;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdListenerStub extends BaseBinder implements RemoteAdListener {

    public AdListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAdListener");
    }

    /**
     * Codes 1 to 8 get an empty no-exception reply and return true; code 3 does so without calling
     * any callback. Any other code returns false and leaves the reply unwritten.
     */
    @Override
    public final boolean handleTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            case 1:
                onAdClosed();
                break;
            case 2:
                // Code 2 carries a single int argument, which is passed to the failure callback.
                onAdFailedToLoad(parcel.readInt());
                break;
            case 3:
                break;
            case 4:
                onAdLoaded();
                break;
            case 5:
                onAdOpened();
                break;
            case 6:
                onAdClicked();
                break;
            case 7:
                onAdImpression();
                break;
            case 8:
                // Code 8 carries one typed object, read through ParcelHelper with the FtlEvent
                // creator.
                onAdFailedToLoadWithError(ParcelHelper.readTypedObject(parcel, FtlEvent.CREATOR));
                break;
            default:
                return false;
        }
        parcel2.writeNoException();
        return true;
    }
}
