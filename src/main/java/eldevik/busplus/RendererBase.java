package eldevik.busplus;

import com.google.android.exoplayer2.ExoPlaybackException;

public abstract class RendererBase {

    public interface EventListener {

    }

    public RendererClockSource rendererStream;
    public EventListener listener;

    public abstract void handleMessage(Object message);

    public abstract RendererSelection enable(RendererCapability[] capabilities, TrackGroupSet groups,
            MediaSourceInfo.PeriodId periodId, PlaybackTimeline timeline) throws ExoPlaybackException;

    /**
     * Call only after init has supplied the clock source that is checked here.
     */
    public final RendererClockSource getRendererClock() {
        return Validations.checkNotNull(rendererStream);
    }

    public final void init(EventListener listener, RendererClockSource rendererStream) {
        this.listener = listener;
        this.rendererStream = rendererStream;
    }

    /**
     * Defaults to not ready; subclasses override this to report readiness.
     */
    public boolean isReady() {
        return false;
    }
}
