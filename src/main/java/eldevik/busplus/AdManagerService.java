/*
 * A binder-style interface (it extends IInterface) for setting up an ad loader: callers register
 * listeners and option objects, then start a load with a request parcel and a callback. Every
 * method can throw RemoteException, so each call must handle a failed cross-process transaction.
 */
package eldevik.busplus;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;

public interface AdManagerService extends IInterface {
   /**
    * Registers a custom template by its id, with one listener for template results and a separate
    * one for load errors.
    */
   void addCustomTemplateAd(String templateId, CustomTemplateListener templateListener, AdLoadErrorListener errorListener) throws RemoteException;

   AdInfoParcel getAdInfo() throws RemoteException;

   /**
    * Starts a load, with results delivered through the callback rather than a return value.
    */
   void loadAd(AdRequestParcel request, AdLoaderCallback callback) throws RemoteException;

   void setAdFailureListener(AdFailureListener listener) throws RemoteException;

   void setAdListener(AdListenerParcel listener) throws RemoteException;

   void setAdManagerAdViewOptions(AdManagerAdViewOptions options) throws RemoteException;

   void setAppEventListener(AppEventListenerParcel listener) throws RemoteException;

   void setNativeAdListener(NativeAdListenerParcel listener) throws RemoteException;

   void setNativeAdOptions(NativeAdOptionsParcel options) throws RemoteException;

   void setPublisherAdViewOptions(PublisherAdViewOptions options) throws RemoteException;

   void setRewardListener(RewardListenerParcel listener) throws RemoteException;

   void setUnifiedNativeListener(UnifiedNativeListenerParcel listener) throws RemoteException;

   void setVideoOptions(VideoOptionsParcel options) throws RemoteException;
}
