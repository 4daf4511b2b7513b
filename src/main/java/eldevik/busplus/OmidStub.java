/*
 * Base class for the binder service, with a helper that turns a binder into an OmidService. A
 * same-process object is returned directly, and any other binder is wrapped in an
 * OmidServiceProxy.
 */
package eldevik.busplus;

import android.os.IBinder;
import android.os.IInterface;

public abstract class OmidStub extends BaseBinder implements OmidService {
    public static OmidService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.omid.IOmid");
        if (queryLocalInterface instanceof OmidService) {
            return (OmidService) queryLocalInterface;
        }
        return new OmidServiceProxy(iBinder);
    }

    protected OmidStub() {
        super(null);
    }
}
