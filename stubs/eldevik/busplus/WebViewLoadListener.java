// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): told whether a web view finished loading.
package eldevik.busplus;

public interface WebViewLoadListener {
    void onLoadFinished(boolean loaded);
}
