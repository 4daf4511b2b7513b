// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the reward item across a binder.
package eldevik.busplus;

import android.os.IInterface;
import android.os.RemoteException;

public interface RewardItemDelegate extends IInterface {
    String getType() throws RemoteException;

    int getAmount() throws RemoteException;
}
