// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): an app-open ad made by the remote ads module.
package eldevik.busplus;

import android.os.RemoteException;

public interface AppOpenAdProxy {
    void setOrientation(AppOpenOrientationParams params) throws RemoteException;

    void setLoadCallback(AppOpenCallbackWrapper callback) throws RemoteException;

    void loadAd(AdRequestParcel request) throws RemoteException;
}
