// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the host told when its ad web view has loaded or failed.
package eldevik.busplus;

public interface AdWebViewHost {
    void onLoaded();

    void onLoadFailed(AdLoadException error);
}
