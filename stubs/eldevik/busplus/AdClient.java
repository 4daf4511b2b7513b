// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the SDK's local ad client, which makes what a remote creator would.
package eldevik.busplus;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface AdClient {
    Object createSignalGenerator(IObjectWrapper context, SignalConfig config, int clientVersion) throws RemoteException;
}
