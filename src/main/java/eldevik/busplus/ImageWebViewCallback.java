package eldevik.busplus;

public final class ImageWebViewCallback implements WebViewLoadListener {
    public final AdWebViewHost host;

    public ImageWebViewCallback(AdWebViewHost host) {
        this.host = host;
    }

    @Override
    public final void onLoadFinished(boolean loaded) {
        // Success notifies the host; failure passes onLoadFailed an error with a fixed message.
        if (loaded) {
            host.onLoaded();
        } else {
            host.onLoadFailed(new AdLoadException(1, "Image Web View failed to load."));
        }
    }
}
