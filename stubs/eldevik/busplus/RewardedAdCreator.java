// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the remote creator of rewarded ads.
package eldevik.busplus;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface RewardedAdCreator extends IInterface {
    IBinder newRewardedAd(IObjectWrapper context, String adUnitId, AdapterCreator adapterCreator, int clientVersion) throws RemoteException;
}
