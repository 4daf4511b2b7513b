/*
 * Delivers media-source load events to registered listeners, each on its own Handler. Each public
 * entry point converts microsecond media times to milliseconds offset by mediaTimeOffsetMs, wraps
 * them in a MediaLoadData and passes that to a dispatch method. The dispatch method then runs the
 * matching callback with this dispatcher's window index and period id. copyWithMediaPeriod returns
 * a dispatcher for another period that shares the same listener list.
 */
package eldevik.busplus;

import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaEventDispatcher {
    public final int windowIndex;
    public final MediaPeriodId mediaPeriodId;
    /**
     * This list is shared by every dispatcher derived through copyWithMediaPeriod, so adding or
     * removing a listener on one is seen by all. Because it is copy-on-write, dispatch loops
     * iterate a snapshot while listeners change.
     */
    public final CopyOnWriteArrayList<HandlerAndListener> listeners;
    /**
     * Added to every converted media time that is set.
     */
    private final long mediaTimeOffsetMs;

    public MediaEventDispatcher() {
        this(new CopyOnWriteArrayList<>(), 0, null, 0);
    }

    // The unset-time marker is passed through unchanged.
    public static final long usToMs(long timeUs) {
        // Util.usToMs divides by 1000, so 2500 µs becomes 2 ms.
        long timeMs = Util.usToMs(timeUs);
        return (timeMs == C.TIME_UNSET) ? C.TIME_UNSET : timeMs;
    }

    private long adjustMediaTime(long mediaTimeUs) {
        // Example: with an offset of 5000 ms, 2000000 µs becomes 2000 ms and then 7000 ms;
        // C.TIME_UNSET stays unset instead of gaining the offset.
        long mediaTimeMs = usToMs(mediaTimeUs);
        return (mediaTimeMs == C.TIME_UNSET) ? C.TIME_UNSET : mediaTimeOffsetMs + mediaTimeMs;
    }

    /**
     * The window index, period id and offset change, but the new dispatcher reuses this same list
     * object rather than a copy.
     */
    public final MediaEventDispatcher copyWithMediaPeriod(
            int windowIndex, MediaPeriodId mediaPeriodId, long mediaTimeOffsetMs) {
        return new MediaEventDispatcher(listeners, windowIndex, mediaPeriodId, mediaTimeOffsetMs);
    }

    public final void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        // The same listener may be added more than once with different handlers; each pairing
        // receives its own callback.
        listeners.add(new HandlerAndListener(handler, eventListener));
    }

    /**
     * Compares listeners by reference and removes every entry holding this instance, whatever its
     * handler. Removing inside the loop is allowed because the loop walks a snapshot.
     */
    public final void removeEventListener(MediaSourceEventListener eventListener) {
        for (HandlerAndListener handlerAndListener : listeners) {
            if (handlerAndListener.listener == eventListener) {
                listeners.remove(handlerAndListener);
            }
        }
    }

    public final void loadStarted(LoadEventInfo loadEventInfo, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeUs, long mediaEndTimeUs) {
        // Both times go through adjustMediaTime, so an unset start or end time stays C.TIME_UNSET.
        dispatchLoadStarted(loadEventInfo, new MediaLoadData(1, -1, null, 0, null, adjustMediaTime(mediaStartTimeUs), adjustMediaTime(mediaEndTimeUs)));
    }

    /**
     * Util.postOrRun runs each callback directly when the current thread is its handler's looper
     * thread and posts it to that handler otherwise, so some listeners may be called after this
     * method returns.
     */
    public final void dispatchLoadStarted(final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        for (HandlerAndListener handlerAndListener : listeners) {
            MediaSourceEventListener listener = handlerAndListener.listener;
            Util.postOrRun(handlerAndListener.handler, () -> listener.onLoadStarted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
        }
    }

    public final void loadCompleted(LoadEventInfo loadEventInfo, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeUs, long mediaEndTimeUs) {
        dispatchLoadCompleted(loadEventInfo, new MediaLoadData(1, -1, null, 0, null, adjustMediaTime(mediaStartTimeUs), adjustMediaTime(mediaEndTimeUs)));
    }

    public final void dispatchLoadCompleted(final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        for (HandlerAndListener handlerAndListener : listeners) {
            MediaSourceEventListener listener = handlerAndListener.listener;
            Util.postOrRun(handlerAndListener.handler, () -> listener.onLoadCompleted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
        }
    }

    public final void loadCanceled(LoadEventInfo loadEventInfo, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeUs, long mediaEndTimeUs) {
        dispatchLoadCanceled(loadEventInfo, new MediaLoadData(1, -1, null, 0, null, adjustMediaTime(mediaStartTimeUs), adjustMediaTime(mediaEndTimeUs)));
    }

    public final void dispatchLoadCanceled(final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        for (HandlerAndListener handlerAndListener : listeners) {
            MediaSourceEventListener listener = handlerAndListener.listener;
            Util.postOrRun(handlerAndListener.handler, () -> listener.onLoadCanceled(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
        }
    }

    /**
     * The error and the cancel flag are forwarded unchanged to onLoadError.
     */
    public final void loadError(LoadEventInfo loadEventInfo, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeUs, long mediaEndTimeUs, IOException error, boolean wasCanceled) {
        dispatchLoadError(loadEventInfo, new MediaLoadData(1, -1, null, 0, null, adjustMediaTime(mediaStartTimeUs), adjustMediaTime(mediaEndTimeUs)), error, wasCanceled);
    }

    public final void dispatchLoadError(final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData, final IOException error, final boolean wasCanceled) {
        for (HandlerAndListener handlerAndListener : listeners) {
            MediaSourceEventListener listener = handlerAndListener.listener;
            Util.postOrRun(handlerAndListener.handler, () -> listener.onLoadError(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled));
        }
    }

    public final void upstreamDiscarded(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeUs) {
        // Discarded data has only a start time, so the end is fixed at C.TIME_UNSET; the track
        // type and format are passed through.
        dispatchUpstreamDiscarded(new MediaLoadData(1, trackType, trackFormat, 0, null, adjustMediaTime(mediaTimeUs), C.TIME_UNSET));
    }

    public final void dispatchUpstreamDiscarded(final MediaLoadData mediaLoadData) {
        for (HandlerAndListener handlerAndListener : listeners) {
            MediaSourceEventListener listener = handlerAndListener.listener;
            Util.postOrRun(handlerAndListener.handler, () -> listener.onUpstreamDiscarded(windowIndex, mediaPeriodId, mediaLoadData));
        }
    }

    public MediaEventDispatcher(CopyOnWriteArrayList<HandlerAndListener> listeners, int windowIndex, MediaPeriodId mediaPeriodId, long mediaTimeOffsetMs) {
        this.listeners = listeners;
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
        this.mediaTimeOffsetMs = mediaTimeOffsetMs;
    }
}
