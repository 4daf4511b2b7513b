// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): turns the rewarded-ad
// creator's binder into its interface, the local one when it lives in this process.
package eldevik.busplus;

import android.os.IBinder;
import android.os.IInterface;

import java.util.function.Function;

public final class RewardedAdCreatorBinder implements Function<IBinder, RewardedAdCreator> {
    public static final RewardedAdCreatorBinder INSTANCE = new RewardedAdCreatorBinder();

    @Override
    public RewardedAdCreator apply(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.rewarded.client.IRewardedAdCreator");
        // A remote binder gives null here, where an AIDL stub would return a proxy.
        return local instanceof RewardedAdCreator ? (RewardedAdCreator) local : null;
    }
}
