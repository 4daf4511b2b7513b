package eldevik.busplus;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Builds a rewarded-ad handle. It loads a creator through DynamiteModuleLoader and asks it for a
 * new ad binder for the context and ad unit id. It then wraps that binder. The result is null when
 * the creator returns no binder, or when loading or the remote call fails; failures are logged
 * first. Callers must handle null.
 */
public final class RewardedAdFactory {
  public static final RewardedAdApi createRewardedAd(Context context, String adUnitId,
      AdapterCreator adapterCreator) {
    // The context is wrapped so it can be passed through the binder call.
    IObjectWrapper wrappedContext = ObjectWrapper.wrap(context);
    try {
      RewardedAdApi rewardedAd = null;
      IBinder binder = ((RewardedAdCreator) DynamiteModuleLoader.load(context,
              "com.google.android.gms.ads.rewarded.ChimeraRewardedAdCreatorImpl",
              RewardedAdCreatorBinder.INSTANCE))
              .newRewardedAd(wrappedContext, adUnitId, adapterCreator, 213806000);
      if (binder != null) {
        // Use the local implementation if present, otherwise proxy the remote binder
        IInterface localInterface = binder.queryLocalInterface(
            "com.google.android.gms.ads.internal.rewarded.client.IRewardedAd");
        rewardedAd = localInterface instanceof RewardedAdApi
            ? (RewardedAdApi) localInterface
            : new RewardedAdProxy(binder);
      }
      return rewardedAd;
    } catch (DynamiteLoadException | RemoteException e) {
      AdLogger.error("#007 Could not call remote method.", e);
      return null;
    }
  }
}
