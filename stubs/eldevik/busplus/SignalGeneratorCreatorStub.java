// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): turns the signal
// generator creator's binder into its interface, the local one when it lives in this process.
package eldevik.busplus;

import android.os.IBinder;
import android.os.IInterface;

public final class SignalGeneratorCreatorStub {
    public static SignalGeneratorCreator asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.signals.ISignalGeneratorCreator");
        // A remote binder gives null here, where an AIDL stub would return a proxy.
        return local instanceof SignalGeneratorCreator ? (SignalGeneratorCreator) local : null;
    }
}
