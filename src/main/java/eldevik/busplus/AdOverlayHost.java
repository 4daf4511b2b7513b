/*
 * Contract for a host that shows an ad overlay: it takes event and overlay listeners, switches
 * immersive and muted modes, loads a URI, is positioned and sized, and moves through pause,
 * resume, close and destroy. Because it extends ClickListener and AdEventSink, an implementation
 * is itself a click listener and an event sink.
 */
package eldevik.busplus;

import android.net.Uri;

import com.google.android.gms.ads.internal.overlay.zzo;
import com.google.android.gms.ads.internal.overlay.zzv;
import com.google.android.gms.ads.internal.zzb;

public interface AdOverlayHost extends ClickListener, AdEventSink {
    void setAdEventListener(AdEventListener adEventListener);

    void setOverlayListener(OverlayListener overlayListener);

    void setImmersive(boolean isImmersive);

    void setMuted(boolean isMuted);

    /**
     * Hands the host all its collaborators in one call, including a second AdEventSink besides the
     * host itself.
     */
    void initialize(ClickListener onClickListener, AppEventListener appEventListener, zzo overlay,
                    AppEventProxy android2Proxy,
                    zzv speedInfoProxy,
                    boolean isAutoClick,
                    FrequencyCap frequencyCap,
                    zzb overlayListener,
                    OverlayConfig isInterstitialOverlay,
                    LoadingTracker isLoading,
                    ComponentFactory factory,
                    EventDispatcher dispatcher,
                    ClientBuilder delegate,
                    ImpressionLog articleImpressionLog,
                    OverlayGate shouldShowOverlay,
                    AdEventSink weakReference);

    void pause();

    void resume();

    void close();

    void destroy();

    void setPosition(int x, int y);

    void loadUrl(Uri uri);

    void show();

    void setSize(int width, int height, boolean z);

    boolean isShowing();

    zzb getAdOverlay();
}
