/*
 * Declares the full contract of an ad-hosting web view by extending fourteen listener, provider
 * and host interfaces and adding WebView-style loading, lifecycle, layout and JavaScript-bridge
 * methods. Several methods share their signatures with android.view.View and
 * android.webkit.WebView, so a class that extends WebView and implements this interface gets those
 * methods from its superclass. Members marked @Override redeclare methods of the extended
 * interfaces, and the compiler checks that one of those interfaces declares each of them. The
 * interface holds no state and fixes no call order.
 */
package eldevik.busplus;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.internal.zza;
import com.google.android.gms.ads.internal.zzl;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Under this JSR-305 annotation every parameter in the interface is treated as non-null unless it
 * is annotated otherwise, so callers must not pass null for names, handlers or contexts.
 */
@ParametersAreNonnullByDefault
public interface AdWebViewInterface extends AdClickListener, AdEventListener, AdContainer, JsEventReceiver, ActivityProvider, AdViewProvider, JsMessageSender, ConfigListener, AdSizeProvider, zzl, OverlayProvider, VersionInfoProvider, MediaHost, WebViewProvider {
    public abstract ResultTask<String> getUrlTask();

    public abstract Context getAppContext();

    public abstract void setOrientation(int orientation);

    public abstract void setCloseButtonVisible(boolean visible);

    /**
     * The handler parameter accepts a MessageHandler of this interface or of any supertype of it,
     * so a handler written against a wider type, such as one of the extended interfaces, can be
     * registered.
     */
    public abstract void addJsInterface(String name, MessageHandler<? super AdWebViewInterface> handler);

    public abstract boolean isDestroyed();

    /**
     * Takes the same name and handler pair as addJsInterface.
     */
    public abstract void removeJsInterface(String name, MessageHandler<? super AdWebViewInterface> handler);

    public abstract void setAdSizeInfo(AdSizeInfo sizeInfo);

    public abstract void setInterstitialMode(boolean interstitial);

    public abstract void setExpandable(boolean expandable);

    public abstract void setBaseContext(Context context);

    public abstract boolean setCanExpand(boolean canExpand, int flags);

    public abstract void setAdLayerType(int layerType);

    public abstract void setServiceRequest(ServiceRequest request);

    @Override
    MediaState getMediaState();

    public abstract boolean isVisibleForAd();

    @Override
    AdRequestParams getRequestParams();

    public abstract boolean canGoBack();

    public abstract void destroy();

    public abstract void onBackPressedStop();

    public abstract WebViewClient getWebViewClient();

    /**
     * The overlay type is written fully qualified because the simple name zzl already refers to
     * the imported com.google.android.gms.ads.internal.zzl that this interface extends.
     */
    public abstract com.google.android.gms.ads.internal.overlay.zzl getAdOverlay();

    public abstract void setAdOverlay(com.google.android.gms.ads.internal.overlay.zzl overlay);

    @Override
    Context getContext();

    public abstract int getHeight();

    public abstract ViewGroup.LayoutParams getLayoutParams();

    /**
     * Matches View.getLocationOnScreen, which writes the x and y screen coordinates into the first
     * two slots of the caller's array, so the array needs at least two elements.
     */
    public abstract void getLocationOnScreen(int[] location);

    public abstract int getMeasuredHeight();

    public abstract int getMeasuredWidth();

    public abstract ViewParent getParent();

    public abstract int getWidth();

    public abstract void goBack();

    public abstract com.google.android.gms.ads.internal.overlay.zzl getOverlayOrNull();

    public abstract void setMediaState(MediaState mediaState);

    @Override
    void setContentHost(AdContentHost host);

    @Override
    zza zzk();

    public abstract AdSizeInfo getAdSizeInfo();

    public abstract void setOverlayReference(com.google.android.gms.ads.internal.overlay.zzl overlay);

    public abstract void reset();

    public abstract AdInfo getAdInfo();

    public abstract boolean isAttached();

    /**
     * loadData, loadDataWithBaseURL and loadUrl share WebView's signatures; loadHtmlSnippet has
     * loadData's parameter shape under a different name.
     */
    public abstract void loadData(String data, String mimeType, String encoding);

    public abstract void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    public abstract void loadUrl(String url);

    @Override
    AdVersionInfo getVersionInfo();

    public abstract void setAllowFocus(boolean allowFocus);

    /**
     * Takes View's MeasureSpec-encoded width and height, like View.measure; in a View-backed
     * implementation getMeasuredWidth and getMeasuredHeight then report the result.
     */
    public abstract void measure(int widthMeasureSpec, int heightMeasureSpec);

    public abstract ServiceRequest getServiceRequest();

    public abstract void loadRequest(AdRequestParams requestParams, AdResponseInfo responseInfo);

    @Override
    AdResponseInfo getResponseInfo();

    public abstract void setAdListenerInfo(AdListenerInfo listenerInfo);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void clearWebViewCache();

    public abstract void setAdDataCache(AdInfo adInfo);

    public abstract String getUniqueId();

    @Override
    AdVideoController zzt();

    public abstract OverlayHost getOverlayHost();

    @Override
    void setBackgroundColor(int color);

    public abstract void setOnClickListener(View.OnClickListener listener);

    public abstract void setOnTouchListener(View.OnTouchListener listener);

    @Override
    AdContentHost zzh();

    @Override
    AdMetricsRecorder zzq();

    public abstract void setWebChromeClient(WebChromeClient client);

    public abstract void setWebViewClient(WebViewClient client);

    public abstract boolean isLoading();

    public abstract void pauseRendering();

    public abstract void setVisibleToUser(boolean visible);

    @Override
    void putJsObject(String name, AdJsObject jsObject);

    public abstract void onWebViewReady();

    /**
     * Registers a HandlerMatcher over MessageHandler under the name, not a single handler as
     * addJsInterface does.
     */
    public abstract void addMessageHandler(String name, HandlerMatcher<MessageHandler<? super AdWebViewInterface>> matcher);

    public abstract void setSkipCache(boolean skipCache);

    public abstract boolean isAdLoaded();

    public abstract boolean isLocked();

    @Override
    Activity zzj();

    public abstract void loadHtmlSnippet(String html, String mimeType, String encoding);

    public abstract WebView getWebView();

    @Override
    View zzH();

    public abstract void removeWebView();

    public abstract void onAttached();

    public abstract void onDetached();
}
