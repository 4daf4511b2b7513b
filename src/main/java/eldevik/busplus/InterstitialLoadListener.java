/*
 * Receives the outcome of an interstitial load on behalf of an InterstitialAdLoader. zza handles a
 * failure by converting the throwable to an event, and zzb handles a loaded ad. Both run while
 * holding the loader's lock, clear its pending load first, and then notify listeners and the
 * caller's callback. Two extra tasks go to the loader's executor only when the INTERSTITIAL_EVENTS
 * flag is on.
 */
package eldevik.busplus;

public final class InterstitialLoadListener implements LoadErrorCallback {
    public final AdLoadListener callback;
    public final InterstitialAdLoader loader;
    public final AdServices services;

    public InterstitialLoadListener(InterstitialAdLoader loader, AdLoadListener callback, AdServices services) {
        this.loader = loader;
        this.callback = callback;
        this.services = services;
    }

    @Override
    public final void zza(Throwable throwable) {
        FtlEvent event = services.getErrorConverter().convert(throwable);
        // The pending load is cleared under the loader's lock before any listener or callback
        // runs.
        synchronized (loader) {
            InterstitialAdLoader.setPendingLoad(loader, null);
            services.getAdListener().onAdFailedToLoad(event);
            if (SettingsProvider.getInstance().get(Flags.INTERSTITIAL_EVENTS)) {
                InterstitialAdLoader.getExecutor(loader).execute(new OnFailureFirstTask(this, event));
                InterstitialAdLoader.getExecutor(loader).execute(new OnFailureSecondTask(this, event));
            }
            // The failure is reported with the converted event's code before the caller's callback
            // is told.
            ErrorReporter.report(event.code, throwable, "InterstitialAdLoader.onFailure");
            callback.zza();
        }
    }

    @Override
    public final void zzb(Object loaded) {
        // The cast to LoadedInterstitialAd throws ClassCastException for any other type.
        LoadedAd ad = (LoadedInterstitialAd) loaded;
        synchronized (loader) {
            InterstitialAdLoader.setPendingLoad(loader, null);
            if (SettingsProvider.getInstance().get(Flags.INTERSTITIAL_EVENTS)) {
                // The loader's listeners are attached before callback.zzb, so the caller already
                // receives the ad with them set.
                AdListenerBuilder builder = ad.listenerBuilder();
                builder.setPrimaryListener(InterstitialAdLoader.getPrimaryListener(loader));
                builder.setSecondaryListener(InterstitialAdLoader.getSecondaryListener(loader));
            }
            callback.zzb(ad);
            if (SettingsProvider.getInstance().get(Flags.INTERSTITIAL_EVENTS)) {
                InterstitialAdLoader.getExecutor(loader).execute(new OnSuccessFirstTask(this));
                InterstitialAdLoader.getExecutor(loader).execute(new OnSuccessSecondTask(this));
            }
        }
    }
}
