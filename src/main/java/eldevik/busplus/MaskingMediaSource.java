/*
 * Lets callers obtain a timeline and media periods before the wrapped child source has reported
 * its own timeline. createMediaPeriod either creates the child period at once or parks one
 * unprepared wrapper and starts child preparation. onChildTimelineChanged then replaces the
 * placeholder timeline, sets the parked wrapper's initial seek and creates its child period.
 * mapChildPeriodId and unmaskUid translate period uids in both directions.
 */
package eldevik.busplus;

import com.google.android.exoplayer2.C;
import android.util.Pair;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.RequiresNonNull;

/**
 * A {@link WrappingSourceBase} that masks its source's initial timeline until the source's first period
 * becomes known.
 */
public final class MaskingMediaSource extends WrappingSourceBase {
    public final PlayableSource mediaSource;
    public final boolean useLazyPreparation;
    public final TimelineWindow window;
    public final TimelinePeriod period;

    /**
     * The one period created before the child timeline arrived. A later early call replaces it,
     * and releasing it clears this reference.
     */
    public MediaPeriodWrapper unpreparedMaskingMediaPeriod;
    public MaskedTimeline timeline;
    /**
     * Set by the first child timeline and not reset on release, so later timelines keep the
     * existing uid mapping through withTimeline.
     */
    public boolean hasRealTimeline;
    public boolean sourceInfoPrepared;
    public boolean preparePending;

    /**
     * Creates a new masking media source.
     *
     * @param mediaSource The media source to wrap and mask.
     */
    public MaskingMediaSource(PlayableSource mediaSource, boolean housekeepingIsNecessary) {
        this.mediaSource = mediaSource;
        if (housekeepingIsNecessary) {
            mediaSource.checkLazyPreparation();
        }
        useLazyPreparation = housekeepingIsNecessary;
        window = new TimelineWindow();
        period = new TimelinePeriod();
        mediaSource.checkInitialTimeline();
        // Until the child reports, the timeline is a placeholder built from the media item alone.
        timeline = MaskedTimeline.forMediaItem(mediaSource.getMediaItem());
    }

    @Override
    public void throwPendingErrors() {
        // Do nothing.
    }

    @Override
    public MediaItemInfo getMediaItem() {
        return mediaSource.getMediaItem();
    }

    /**
     * The timeline currently being used by the masking media source.
     */
    public final MediaTimeline getTimeline() {
        return timeline;
    }

    @Override
    public void prepareInternal(TransferObserver mediaTransferListener) {
        super.prepareInternal(mediaTransferListener);
        // Without lazy preparation the child is prepared here; with it, preparation waits for the
        // first createMediaPeriod. preparePending stops that later call from preparing a second
        // time.
        if (!useLazyPreparation) {
            preparePending = true;
            prepareChild(null, mediaSource);
        }
    }

    @Override
    public void releaseInternal() {
        // Clearing both flags makes the next createMediaPeriod park its period and start child
        // preparation again.
        sourceInfoPrepared = false;
        preparePending = false;
        super.releaseInternal();
    }

    @Override
    public MediaPeriodWrapper createMediaPeriod(PeriodId id, BufferAllocator allocator, long millis) {
        MediaPeriodWrapper mediaPeriod = new MediaPeriodWrapper(id, allocator, millis, null);
        mediaPeriod.setMediaSource(mediaSource);
        if (sourceInfoPrepared) {
            // With a known timeline, the masked uid is turned back into the child's real uid
            // before the child period is created.
            mediaPeriod.createPeriod(id.withPeriodUid(unmaskUid(id.periodUid)));
        } else {
            unpreparedMaskingMediaPeriod = mediaPeriod;
            if (!preparePending) {
                preparePending = true;
                prepareChild(null, mediaSource);
            }
        }
        return mediaPeriod;
    }

    @Override
    public void releaseMediaPeriod(PeriodHandle st) {
        ((MediaPeriodWrapper) st).releasePeriod();
        // Only the parked period clears the field; releasing any other period leaves it in place.
        if (st == unpreparedMaskingMediaPeriod) {
            unpreparedMaskingMediaPeriod = null;
        }
    }

    @Override
    public void onChildTimelineChanged(Object childId, PlayableSource source, MediaTimeline timeline1) {
        PeriodId unmaskedId = null;
        // Once prepared, a new child timeline keeps the same uid mapping, and any parked period is
        // re-clamped to its requested position.
        if (sourceInfoPrepared) {
            // Update the existing timeline.
            timeline = timeline.withTimeline(timeline1);
            if (unpreparedMaskingMediaPeriod != null) {
                long maskWindowPositionMs = unpreparedMaskingMediaPeriod.getRequestedPositionUs();
                updateInitialSeek(maskWindowPositionMs);
            }
        } else if (timeline1.isEmpty()) {
            if (hasRealTimeline) {
                // Use the real timeline to replace the dummy-generated one.
                timeline = timeline.withTimeline(timeline1);
            } else {
                timeline = MaskedTimeline.wrap(timeline1, TimelineWindow.DEFAULT_UID, MaskedTimeline.PLACEHOLDER_UID);
            }
        } else {
            timeline1.getWindow(0, window, 0);
            Object windowUid = window.uid;
            long periodPosition = 0;
            if (unpreparedMaskingMediaPeriod != null) {
                // Replace MediaPeriod placeholder uid with the masked real one to perform a
                // lazy preparation.
                long maskWindowPositionMs = unpreparedMaskingMediaPeriod.getPreparePositionUs();
                timeline.getPeriodByUid(unpreparedMaskingMediaPeriod.id.periodUid, period);
                timeline.getWindow(0, window, 0);
                periodPosition = maskWindowPositionMs == 0 ? 0 : maskWindowPositionMs;
            }
            Pair<Object, Long> defaultPeriodPositionUs = timeline1.getPeriodPosition(window, period, 0, periodPosition);
            Object periodUid = defaultPeriodPositionUs.first;
            long defaultPositionUs = defaultPeriodPositionUs.second;
            if (hasRealTimeline) {
                timeline = timeline.withTimeline(timeline1);
            } else {
                // On the first real timeline, the child's window and period uids are recorded so
                // that the placeholder uid can later be mapped to them.
                timeline = MaskedTimeline.wrap(timeline1, windowUid, periodUid);
            }
            if (unpreparedMaskingMediaPeriod != null) {
                updateInitialSeek(defaultPositionUs);
                unmaskedId = unpreparedMaskingMediaPeriod.id.withPeriodUid(unmaskUid(unpreparedMaskingMediaPeriod.id.periodUid));
            }
        }
        // Every branch sets both flags before publishing, and the parked period's child period is
        // created only after the timeline is published.
        hasRealTimeline = true;
        sourceInfoPrepared = true;
        publishTimeline(timeline);
        if (unmaskedId != null) {
            Objects.requireNonNull(unpreparedMaskingMediaPeriod).createPeriod(unmaskedId);
        }
    }

    @Override
    public PeriodId mapChildPeriodId(Object childId, PeriodId id) {
        Object maskedPeriodUid = id.periodUid;
        // A child uid equal to the recorded real uid is reported outward as the placeholder, so
        // callers keep the uid they first received.
        if (MaskedTimeline.replacedPeriodUid(timeline) != null
                && MaskedTimeline.replacedPeriodUid(timeline).equals(maskedPeriodUid)) {
            maskedPeriodUid = MaskedTimeline.PLACEHOLDER_UID;
        }
        return id.withPeriodUid(maskedPeriodUid);
    }

    public final Object unmaskUid(Object maskedPeriodUid) {
        // Inverse of mapChildPeriodId. With a real uid R recorded, PLACEHOLDER_UID maps to R; any
        // other uid passes through unchanged, as does every uid while none is recorded.
        return MaskedTimeline.replacedPeriodUid(timeline) != null && maskedPeriodUid.equals(MaskedTimeline.PLACEHOLDER_UID)
                ? MaskedTimeline.replacedPeriodUid(timeline)
                : maskedPeriodUid;
    }

    @RequiresNonNull("unpreparedMaskingMediaPeriod")
    public final void updateInitialSeek(long defaultPositionUs) {
        MediaPeriodWrapper mediaPeriod = unpreparedMaskingMediaPeriod;
        int periodIndex = timeline.indexOfPeriod(mediaPeriod.id.periodUid);
        // A period missing from the current timeline gets no initial seek.
        if (periodIndex == -1) {
            return;
        }
        MediaTimeline currentTimeline = timeline;
        currentTimeline.getPeriod(periodIndex, period, false);
        long periodDurationUs = period.durationUs;
        // Clamps the seek into the period. With a duration of 5,000,000 us, a request of 7,000,000
        // becomes 4,999,999, and a zero duration gives 0. An unset duration leaves the request as
        // it is.
        if (periodDurationUs != C.TIME_UNSET && defaultPositionUs >= periodDurationUs) {
            defaultPositionUs = Math.max(0, periodDurationUs - 1);
        }
        mediaPeriod.setInitialSeekUs(defaultPositionUs);
    }
}
