package eldevik.busplus;

import java.io.IOException;
import java.util.Objects;

public final class MaskingMediaPeriod
  implements PlaybackPeriod, PlaybackPeriodCallback
{
  public PlaybackPeriodCallback callback;
  public PlaybackSource mediaSource;
  public PlaybackPeriod e;
  public final BufferAllocator allocator;
  // -9223372036854775807L marks an unset position
  public long g;
  public final long preparePositionUs;
  public final PeriodId id;
  
  public MaskingMediaPeriod(PeriodId periodId, BufferAllocator bufferAllocator, long positionUs, byte[] extra)
  {
    id = periodId;
    this.allocator = bufferAllocator;
    this.preparePositionUs = positionUs;
    this.g = -9223372036854775807L;
  }
  
  public final long p(long positionUs)
  {
    long overrideUs = g;
    if (overrideUs != -9223372036854775807L) {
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
    PlaybackPeriod localPeriod = e;
    boolean loading;
    if ((localPeriod != null) && (localPeriod.continueLoading(positionUs))) {
      loading = true;
    } else {
      loading = false;
    }
    return loading;
  }
  
  @Override
  public final void onPrepared(PlaybackPeriod source)
  {
    callback.onPrepared(this);
  }
  
  public final void createPeriod(PeriodId periodId)
  {
    long positionUs = p(preparePositionUs);
    PlaybackSource localSource = mediaSource;
    Objects.requireNonNull(localSource);
    PlaybackPeriod createdPeriod = e = localSource.createPeriod(periodId, allocator, positionUs);
    if (callback != null) {
      createdPeriod.prepare(this, positionUs);
    }
  }
  
  @Override
  public final void onContinueLoadingRequested(ContinuousLoader source)
  {
    callback.onContinueLoadingRequested(this);
  }
  
  @Override
  public final long selectTracks(SelectedTrack[] selections, boolean[] mayRetainStreamFlags, SampleSource[] streams, boolean[] streamResetFlags, long positionUs)
  {
    long overrideUs = g;
    if ((overrideUs != -9223372036854775807L) && (positionUs == preparePositionUs))
    {
      g = -9223372036854775807L;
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
  public final void prepare(PlaybackPeriodCallback periodCallback, long positionUs)
  {
    callback = periodCallback;
    PlaybackPeriod localPeriod = e;
    if (localPeriod != null)
    {
      positionUs = p(preparePositionUs);
      localPeriod.prepare(this, positionUs);
    }
  }
  
  @Override
  public final long getAdjustedSeekPositionUs(long positionUs, SeekOptions seekOptions)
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
    PlaybackPeriod localPeriod = e;
    if (localPeriod != null)
    {
      PlaybackSource localSource = mediaSource;
      Objects.requireNonNull(localSource);
      localSource.releasePeriod(localPeriod);
    }
  }
  
  public final void g(long positionUs)
  {
    g = positionUs;
  }
  
  public final void setMediaSource(PlaybackSource source)
  {
    boolean unset;
    if (mediaSource == null) {
      unset = true;
    } else {
      unset = false;
    }
    Checks.checkState(unset);
    mediaSource = source;
  }
  
  @Override
  public final void maybeThrowPrepareError() throws IOException
  {
    try
    {
      PlaybackPeriod localPeriod = e;
      if (localPeriod != null)
      {
        localPeriod.maybeThrowPrepareError();
        return;
      }
      PlaybackSource localSource = mediaSource;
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
  public final TrackGroupList getTrackGroups()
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
    PlaybackPeriod localPeriod = e;
    boolean loading;
    if ((localPeriod != null) && (localPeriod.isLoading())) {
      loading = true;
    } else {
      loading = false;
    }
    return loading;
  }
}
