/*
 * Wraps an interstitial ad built through the AdsComponent's builder with the given context and ad
 * unit id, and exposes it as a PreloadedAd. load and show forward to the remote ad API with
 * callbacks that receive this loader. A RemoteException from either call is logged rather than
 * thrown. The static accessors let those callbacks read the start time and the listener.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.RemoteException;

public final class InterstitialLoader implements PreloadedAd {
    public final long startTime;
    public final String adUnitId;
    public final PreloadListener listener;
    public final InterstitialAdApi ad;

    public InterstitialLoader(final long startTime, Context context, PreloadListener listener, AdsComponent sq,
            String adUnitId) {
        this.startTime = startTime;
        this.adUnitId = adUnitId;
        this.listener = listener;
        InterstitialBuilder builder = sq.interstitialBuilder();
        builder.setContext(context);
        builder.setAdUnitId(adUnitId);
        this.ad = builder.build().getAdApi();
    }

    @Override
    public final void show() {
        try {
            // The show callback is set first so it is in place for events raised by show.
            ad.setShowCallback(new InterstitialShowCallback(this));
            ad.show(ObjectWrapper.wrap(null));
        } catch (RemoteException e) {
            AdLogger.logException("#007 Could not call remote method.", e);
        }
    }

    public static long getStartTime(InterstitialLoader loader) {
        return loader.startTime;
    }

    public static PreloadListener getListener(InterstitialLoader loader) {
        return loader.listener;
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final void load(AdRequestInfo so2) {
        try {
            ad.loadAd(so2, new InterstitialLoadCallback(this));
        } catch (RemoteException e) {
            AdLogger.logException("#007 Could not call remote method.", e);
        }

    }
}
