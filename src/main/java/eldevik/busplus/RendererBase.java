/*
 * Abstract base for renderers. Subclasses implement handleMessage and enable, which turns
 * capabilities and track groups into a TrackSelectorResult. init stores the listener and the
 * bandwidth meter that getRendererClock later returns.
 */
package eldevik.busplus;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Assertions;

public abstract class RendererBase {

    public interface EventListener {

    }

    public BandwidthMeter rendererStream;
    public EventListener listener;

    public abstract void handleMessage(Object message);

    public abstract TrackSelectorResult enable(RendererCapabilities[] capabilities, TrackGroupArray groups,
            MediaSource.MediaPeriodId periodId, Timeline timeline) throws ExoPlaybackException;

    /**
     * The meter is checked with Assertions.checkNotNull, so init must have run with a non-null
     * meter before this is called.
     */
    public final BandwidthMeter getRendererClock() {
        return Assertions.checkNotNull(rendererStream);
    }

    public final void init(EventListener listener, BandwidthMeter rendererStream) {
        this.listener = listener;
        this.rendererStream = rendererStream;
    }

    /**
     * The base always reports not ready; a subclass that can render must override this.
     */
    public boolean isReady() {
        return false;
    }
}
