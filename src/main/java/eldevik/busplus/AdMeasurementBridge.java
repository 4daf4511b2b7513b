/*
 * Defines the contract for a component that follows an ad's views through a host lifecycle and
 * reports on them. Callers register or unregister a target view together with named text and image
 * views, and can attach touch and click listeners to it. Callers can also ask for signals about
 * those views as JSON, forward touches, clicks and named events, and install event, overlay and
 * playback callbacks. It also exposes lifecycle methods (create, start, resume, pause, stop,
 * destroy, restore), a running check and a bundle check.
 */
package eldevik.busplus;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public interface AdMeasurementBridge {
    /**
     * The view maps are keyed by name and hold weak references, so an implementation must expect
     * an entry whose view has already been collected and now reads as null.
     */
    void attachInteractionListeners(View view, Map<String, WeakReference<View>> adTextViews,
            Map<String, WeakReference<View>> adImageViews,
            View.OnTouchListener touchListener,
            View.OnClickListener clickListener);

    JSONObject collectCustomSignals(View targetView, Map<String, WeakReference<View>> adTextViews,
            Map<String, WeakReference<View>> adImageViews);

    JSONObject collectSignals(View targetView, Map<String, WeakReference<View>> adTextViews,
            Map<String, WeakReference<View>> adImageViews);

    boolean canHandleBundle(Bundle bundle);

    boolean isRunning();

    void observeView(View view);

    void onClick();

    void onCreate(Bundle bundle);

    void onDestroy();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void prepareView(View targetView, Map<String, WeakReference<View>> adTextViews,
            Map<String, WeakReference<View>> adImageViews);

    void recordEvent(String eventName);

    void registerAdView(View targetView, Map<String, WeakReference<View>> adTextViews,
            Map<String, WeakReference<View>> adImageViews,
            boolean clickable);

    void registerSecondaryView(View view,
            View secondaryView,
            Map<String, WeakReference<View>> adTextViews,
            Map<String, WeakReference<View>> adImageViews, boolean clickable);

    void restoreState(Bundle bundle);

    void handleTouch(View referencedView,
            MotionEvent touchEvent, View view);

    void setAdEventListener(AdEventCallback adEventListener);

    void setOverlayListener(OverlayCallback overlayListener);

    void setPlaybackListener(PlaybackCallback playbackListener);

    void unregisterAdView(View targetView, Map<String, WeakReference<View>> adTextViews);
}
