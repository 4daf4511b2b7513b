// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a listener that AdManagerService takes across its binder; no member of it is called here.
package eldevik.busplus;

import android.os.IInterface;

public interface RewardListenerParcel extends IInterface {
}
