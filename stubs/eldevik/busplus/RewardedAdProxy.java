// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the proxy of a remote rewarded ad.
package eldevik.busplus;

import android.os.IBinder;

public class RewardedAdProxy extends RemoteProxy implements RewardedAdApi {
    public RewardedAdProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.internal.rewarded.client.IRewardedAd");
    }
}
