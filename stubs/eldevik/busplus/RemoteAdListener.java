// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the ad listener binder interface that AdListenerStub serves.
package eldevik.busplus;

import android.os.RemoteException;

public interface RemoteAdListener {
    void onAdClosed() throws RemoteException;

    void onAdFailedToLoad(int errorCode) throws RemoteException;

    void onAdLoaded() throws RemoteException;

    void onAdOpened() throws RemoteException;

    void onAdClicked() throws RemoteException;

    void onAdImpression() throws RemoteException;

    void onAdFailedToLoadWithError(FtlEvent error) throws RemoteException;
}
