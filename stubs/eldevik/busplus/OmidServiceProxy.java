// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the proxy of the remote Open Measurement service.
package eldevik.busplus;

import android.os.IBinder;

public class OmidServiceProxy extends RemoteProxy implements OmidService {
    public OmidServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.omid.IOmid");
    }
}
