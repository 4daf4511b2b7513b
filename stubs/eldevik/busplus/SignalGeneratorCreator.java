// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the remote creator of signal generators.
package eldevik.busplus;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface SignalGeneratorCreator extends IInterface {
    SignalGeneratorBinder newSignalGenerator(IObjectWrapper context, SignalConfig config, int clientVersion) throws RemoteException;
}
