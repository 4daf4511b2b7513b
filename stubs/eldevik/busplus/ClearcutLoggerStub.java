// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): turns the clearcut
// logger's binder into its interface, the local one when it lives in this process.
package eldevik.busplus;

import android.os.IBinder;
import android.os.IInterface;

public final class ClearcutLoggerStub {
    public static ClearcutLogger asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.clearcut.IClearcut");
        // A binder from another process gives null here, unlike a generated AIDL stub, which wraps
        // such a binder in a proxy.
        return local instanceof ClearcutLogger ? (ClearcutLogger) local : null;
    }
}
