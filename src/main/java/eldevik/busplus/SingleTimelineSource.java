/*
 * Media source whose timeline always has a single period, built from its MediaDescriptor.
 * prepareSourceInternal stores the listener and publishes a first timeline. While
 * timelineUpdatePending is true, that timeline is wrapped in MaskedTimeline. onSourceInfoRefreshed
 * records duration, live and placeholder state, clears the pending flag and republishes when
 * something changed. createPeriod gives each period a new data source from the factory, with the
 * stored listener attached.
 */
package eldevik.busplus;

import com.google.android.exoplayer2.C;
import java.util.Objects;

/**
 * A source that publishes a timeline with exactly one period.
 */
public final class SingleTimelineSource extends MediaSourceBase implements SourceInfoListener {
    public final PeriodEventDispatcher eventDispatcher;
    public final MediaTransferListener transferListener;
    public final ErrorHandlingPolicy loadErrorHandlingPolicy;
    public final ByteSourceFactory allocator;
    public final MediaLocation uri;
    public final MediaDescriptor dataSourceFactory;
    public final int bufferSize;
    /**
     * Microseconds; C.TIME_UNSET until a refresh supplies a value.
     */
    public long durationUs;
    public boolean isPlaceholder;
    public boolean isLive;
    /**
     * True from construction until the first onSourceInfoRefreshed, so the first refresh always
     * republishes.
     */
    public boolean timelineUpdatePending;
    /**
     * Set in prepareSourceInternal; createPeriod attaches it to each new data source when it is
     * non-null.
     */
    public SourceListener drmSessionManager;

    public SingleTimelineSource(
            MediaDescriptor factory,
            ByteSourceFactory allocator,
            ErrorHandlingPolicy loadErrorHandlingPolicy,
            PeriodEventDispatcher eventDispatcher,
            MediaTransferListener transferListener,
            int bufferSize,
            SourceFactory sourceFactory,
            byte[] extra) {
        this.dataSourceFactory = factory;
        this.allocator = allocator;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.eventDispatcher = eventDispatcher;
        this.transferListener = transferListener;
        this.bufferSize = bufferSize;
        this.timelineUpdatePending = true;
        this.durationUs = C.TIME_UNSET;
        // A descriptor with no location fails here with NullPointerException.
        MediaLocation factoryUri = factory.location;
        Objects.requireNonNull(factoryUri);
        this.uri = factoryUri;
    }

    /**
     * Only periods made by createPeriod can be released, since each one is cast to
     * ProgressivePeriod.
     */
    @Override
    public final void releasePeriod(PeriodHandle mediaPeriod) {
        ((ProgressivePeriod) mediaPeriod).release();
    }

    @Override
    public final PeriodHandle createPeriod(PeriodId id, BufferAllocator allocator, long startPositionUs) {
        // Every period gets its own data source instead of sharing one.
        final ByteDataSource createDataSource = this.allocator.createDataSource();
        SourceListener manager = drmSessionManager;
        if (manager != null) {
            createDataSource.addListener(manager);
        }
        return new ProgressivePeriod(
                uri.uri,
                createDataSource,
                loadErrorHandlingPolicy.createHandler(),
                eventDispatcher,
                createSessionEventDispatcher(id),
                transferListener,
                createEventDispatcher(id),
                this,
                allocator,
                null,
                bufferSize,
                null
        );
    }

    /**
     * Builds the timeline from the current fields. Duration fills both duration slots, with
     * position offsets of 0. The descriptor's extras go in only when isPlaceholder is true.
     */
    public final void refreshSourceInfo() {
        final Object placeholderTag = FixedTimeline.placeholder;
        FixedTimeline singlePeriodTimeline =
                new FixedTimeline(
                        C.TIME_UNSET,
                        C.TIME_UNSET,
                        C.TIME_UNSET,
                        durationUs,
                        durationUs,
                        0L,
                        0L,
                        isLive,
                        false,
                        false,
                        null,
                        dataSourceFactory,
                        isPlaceholder ? dataSourceFactory.extras : null);
        // The plain timeline is published only after the first onSourceInfoRefreshed has cleared
        // timelineUpdatePending.
        publishTimeline(timelineUpdatePending ? new MaskedTimeline(this, singlePeriodTimeline) : singlePeriodTimeline);
    }

    /**
     * Stores the listener and publishes the timeline.
     */
    @Override
    public final void prepareSourceInternal(SourceListener drmSessionManager) {
        // The listener must be stored before the refresh, because createPeriod reads it later.
        this.drmSessionManager = drmSessionManager;
        refreshSourceInfo();
    }

    @Override
    public final void releaseSourceInternal() {
    }

    @Override
    public final MediaDescriptor getMediaDescriptor() {
        return dataSourceFactory;
    }

    @Override
    public final void maybeThrowError() {
    }

    /**
     * Updates the duration and dynamic state of the media. Triggers a source info refresh when anything changed.
     *
     * @param durationUs    The duration of the media in microseconds; C.TIME_UNSET keeps the current one.
     * @param isLive        Whether this media is live.
     * @param isPlaceholder Whether this media is a placeholder.
     */
    @Override
    public final void onSourceInfoRefreshed(long durationUs, boolean isLive, boolean isPlaceholder) {
        // Example: with a stored duration of 5_000_000, a call with TIME_UNSET, isLive false and
        // isPlaceholder false keeps 5_000_000. If the flags are unchanged and no update is
        // pending, nothing is republished.
        if (durationUs == C.TIME_UNSET) {
            durationUs = this.durationUs;
        }
        // The first call always republishes because timelineUpdatePending is still true. Later
        // calls republish only when one of the three values changes.
        if (timelineUpdatePending
                || this.durationUs != durationUs
                || this.isLive != isLive
                || this.isPlaceholder != isPlaceholder) {
            this.durationUs = durationUs;
            this.isLive = isLive;
            this.isPlaceholder = isPlaceholder;
            // The flag is cleared before the refresh, so this timeline and every later one are
            // published unmasked.
            timelineUpdatePending = false;
            refreshSourceInfo();
        }
    }
}
