package eldevik.busplus;

import com.google.android.gms.internal.ads.zzehs;

public final class ImageWebViewCallback implements WebViewLoadListener {
    public final AdWebViewHost host;

    public ImageWebViewCallback(AdWebViewHost host) {
        this.host = host;
    }

    @Override
    public final void zza(boolean loaded) {
        // Success notifies the host; failure passes zzd an error with a fixed message.
        if (loaded) {
            host.onLoaded();
        } else {
            host.zzd(new zzehs(1, "Image Web View failed to load."));
        }
    }
}
