/*
 * Stands in for a media period that may be created later, so a player can prepare it before the
 * real period exists. A MediaSource is set once, createPeriod builds the inner period e from it,
 * and prepare stores the callback. Whichever of createPeriod and prepare runs second prepares e.
 * Callbacks from e are forwarded with this object as their source, and g holds an optional start
 * position that replaces preparePositionUs. Methods that call e directly need createPeriod to have
 * run first.
 */
package eldevik.busplus;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.Objects;

public final class MaskingMediaPeriod
  implements MediaPeriod, MediaPeriod.Callback
{
  public MediaPeriod.Callback callback;
  public MediaSource mediaSource;
  public MediaPeriod e;
  public final Allocator allocator;
  // C.TIME_UNSET marks an unset position
  public long g;
  public final long preparePositionUs;
  public final MediaPeriodId id;
  
  public MaskingMediaPeriod(MediaPeriodId periodId, Allocator bufferAllocator, long positionUs, byte[] extra)
  {
    id = periodId;
    this.allocator = bufferAllocator;
    this.preparePositionUs = positionUs;
    this.g = C.TIME_UNSET;
  }
  
  /**
   * Returns the override g when it is set, else the given position: with g at 3,000,000 and
   * preparePositionUs 0, this yields 3,000,000.
   */
  public final long p(long positionUs)
  {
    long overrideUs = g;
    if (overrideUs != C.TIME_UNSET) {
      positionUs = overrideUs;
    }
    return positionUs;
  }
  
  @Override
  public final void reevaluateBuffer(long positionUs)
  {
    e.reevaluateBuffer(positionUs);
  }
  
  @Override
  public final boolean continueLoading(long positionUs)
  {
    MediaPeriod localPeriod = e;
    boolean loading;
    // Reports false instead of failing while the inner period does not exist yet.
    if ((localPeriod != null) && (localPeriod.continueLoading(positionUs))) {
      loading = true;
    } else {
      loading = false;
    }
    return loading;
  }
  
  @Override
  public final void onPrepared(MediaPeriod source)
  {
    callback.onPrepared(this);
  }
  
  public final void createPeriod(MediaPeriodId periodId)
  {
    long positionUs = p(preparePositionUs);
    MediaSource localSource = mediaSource;
    Objects.requireNonNull(localSource);
    // Requires setMediaSource to have run; the new period is stored in e before it is prepared, so
    // later calls reach it.
    MediaPeriod createdPeriod = e = localSource.createPeriod(periodId, allocator, positionUs);
    // A null callback means prepare has not run yet, and prepare will then start the inner period
    // itself.
    if (callback != null) {
      createdPeriod.prepare(this, positionUs);
    }
  }
  
  @Override
  public final void onContinueLoadingRequested(MediaPeriod source)
  {
    callback.onContinueLoadingRequested(this);
  }
  
  @Override
  public final long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs)
  {
    long overrideUs = g;
    // The override is used only once, and only when the player asks for the original prepare
    // position: with preparePositionUs 0 and g 3,000,000, a call at 0 passes 3,000,000 on and
    // clears g.
    if ((overrideUs != C.TIME_UNSET) && (positionUs == preparePositionUs))
    {
      g = C.TIME_UNSET;
      positionUs = overrideUs;
    }
    return e.selectTracks(selections, mayRetainStreamFlags, streams, streamResetFlags, positionUs);
  }
  
  public final long k()
  {
    return g;
  }
  
  public final long getPreparePositionUs()
  {
    return preparePositionUs;
  }
  
  @Override
  public final void prepare(MediaPeriod.Callback periodCallback, long positionUs)
  {
    callback = periodCallback;
    MediaPeriod localPeriod = e;
    if (localPeriod != null)
    {
      // The caller's position is replaced, so both preparation paths start from the same position.
      positionUs = p(preparePositionUs);
      localPeriod.prepare(this, positionUs);
    }
  }
  
  @Override
  public final long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekOptions)
  {
    return e.getAdjustedSeekPositionUs(positionUs, seekOptions);
  }
  
  @Override
  public final long seekToUs(long positionUs)
  {
    return e.seekToUs(positionUs);
  }
  
  @Override
  public final void discardBuffer(long positionUs, boolean toKeyframe)
  {
    e.discardBuffer(positionUs, false);
  }
  
  public final void releasePeriod()
  {
    MediaPeriod localPeriod = e;
    if (localPeriod != null)
    {
      MediaSource localSource = mediaSource;
      Objects.requireNonNull(localSource);
      localSource.releasePeriod(localPeriod);
    }
  }
  
  public final void g(long positionUs)
  {
    g = positionUs;
  }
  
  public final void setMediaSource(MediaSource source)
  {
    boolean unset;
    // setMediaSource may be called only once; a second call fails the state check.
    if (mediaSource == null) {
      unset = true;
    } else {
      unset = false;
    }
    Assertions.checkState(unset);
    mediaSource = source;
  }
  
  @Override
  public final void maybeThrowPrepareError() throws IOException
  {
    try
    {
      MediaPeriod localPeriod = e;
      // Once the period exists, its own prepare error is reported; until then, any error from the
      // source's info refresh is reported.
      if (localPeriod != null)
      {
        localPeriod.maybeThrowPrepareError();
        return;
      }
      MediaSource localSource = mediaSource;
      if (localSource != null) {
        localSource.maybeThrowSourceInfoRefreshError();
      }
      return;
    }
    catch (IOException error)
    {
      throw error;
    }
  }
  
  @Override
  public final TrackGroupArray getTrackGroups()
  {
    return e.getTrackGroups();
  }
  
  @Override
  public final long getBufferedPositionUs()
  {
    return e.getBufferedPositionUs();
  }
  
  @Override
  public final long getNextLoadPositionUs()
  {
    return e.getNextLoadPositionUs();
  }
  
  @Override
  public final long readDiscontinuity()
  {
    return e.readDiscontinuity();
  }
  
  @Override
  public final boolean isLoading()
  {
    MediaPeriod localPeriod = e;
    boolean loading;
    if ((localPeriod != null) && (localPeriod.isLoading())) {
      loading = true;
    } else {
      loading = false;
    }
    return loading;
  }
}
