// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the rewarded ad's binder interface; no member of it is called here.
package eldevik.busplus;

import android.os.IInterface;

public interface RewardedAdApi extends IInterface {
}
