/*
 * Decides, for an ExoPlayer, when media loading goes on and when playback may start. It uses
 * buffered-duration limits in microseconds and a byte target taken from the selected tracks.
 * onTracksSelected sets targetBufferSize, and shouldContinueLoading compares the allocator's
 * allocated bytes against it. isBuffering carries each loading decision into the next call. The
 * lifecycle callbacks clear that state, and allocator memory is reset only on stop and release.
 */
package eldevik.busplus;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

public final class BufferedLoadControl
  implements LoadControl
{
  /**
   * Result of the previous shouldContinueLoading call; between the min and max limits, loading
   * goes on only while this is already true.
   */
  public boolean isBuffering;
  public final DefaultAllocator allocator;
  public long bufferForPlaybackAfterRebufferUs;
  public long bufferForPlaybackUs;
  public long maxBufferUs;
  public long minBufferUs;
  public int targetBufferSize;
  
  public BufferedLoadControl()
  {
    // The true argument makes the allocator trim its pooled memory when reset; each allocation is
    // 65536 bytes.
    DefaultAllocator defaultAllocator = new DefaultAllocator(true, 65536);
    allocator = defaultAllocator;
    minBufferUs = 15000000L;
    maxBufferUs = 30000000L;
    bufferForPlaybackUs = 2500000L;
    bufferForPlaybackAfterRebufferUs = 5000000L;
  }
  
  public final void resetTargetBufferSize(boolean resetAllocator)
  {
    targetBufferSize = 0;
    isBuffering = false;
    if (resetAllocator) {
      allocator.reset();
    }
  }
  
  @Override
  public final boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetOffsetUs)
  {
    long minBufferedUs;
    if (rebuffering) {
      minBufferedUs = bufferForPlaybackAfterRebufferUs;
    } else {
      minBufferedUs = bufferForPlaybackUs;
    }
    boolean canStart;
    // A zero or negative threshold lets playback start at once; otherwise, after a rebuffer with
    // the defaults, 4,000,000 us buffered is below 5,000,000 and playback waits.
    if ((minBufferedUs > 0L) && (bufferedDurationUs < minBufferedUs)) {
      canStart = false;
    } else {
      canStart = true;
    }
    return canStart;
  }
  
  @Override
  public final boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed)
  {
    long maxBuffer = maxBufferUs;
    // 0: above the maximum buffer, 1: between minimum and maximum, 2: below the minimum
    int bufferState;
    if (bufferedDurationUs > maxBuffer) {
      bufferState = 0;
    } else if (bufferedDurationUs < minBufferUs) {
      bufferState = 2;
    } else {
      bufferState = 1;
    }
    long allocated = allocator.getTotalBytesAllocated();
    int target = targetBufferSize;
    boolean continueLoading = false;
    // With the defaults, loading stops once allocation reaches targetBufferSize with 20 s
    // buffered, and it starts again only when the buffer drops under 15 s.
    if ((bufferState == 2) || ((bufferState == 1) && (isBuffering) && (allocated < target))) {
      continueLoading = true;
    }
    isBuffering = continueLoading;
    return continueLoading;
  }
  
  @Override
  public final void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] selections)
  {
    targetBufferSize = 0;
    // Only the first two renderers are counted; track type 1, ExoPlayer's audio type, adds
    // 13107200 bytes and any other type adds 131072000, so audio plus video gives 144179200.
    for (int i = 0; i < 2; i++) {
      if (selections[i] != null) {
        targetBufferSize += (renderers[i].getTrackType() != 1 ? 131072000 : 13107200);
      }
    }
    allocator.setTargetBufferSize(targetBufferSize);
  }
  
  public final synchronized void setBufferForPlaybackAfterRebufferMs(int bufferMs)
  {
    // Multiplying by a long keeps the int input from overflowing: 2500 ms becomes 2,500,000 us.
    bufferForPlaybackAfterRebufferUs = (bufferMs * 1000L);
  }
  
  public final synchronized void setBufferForPlaybackMs(int bufferMs)
  {
    bufferForPlaybackUs = (bufferMs * 1000L);
  }
  
  public final synchronized void setMaxBufferMs(int bufferMs)
  {
    maxBufferUs = (bufferMs * 1000L);
  }
  
  public final synchronized void setMinBufferMs(int bufferMs)
  {
    minBufferUs = (bufferMs * 1000L);
  }
  
  @Override
  public final DefaultAllocator getAllocator()
  {
    return allocator;
  }
  
  @Override
  public final void onPrepared()
  {
    resetTargetBufferSize(false);
  }
  
  @Override
  public final void onStopped()
  {
    resetTargetBufferSize(true);
  }
  
  @Override
  public final void onReleased()
  {
    resetTargetBufferSize(true);
  }
  
  @Override
  public final long getBackBufferDurationUs()
  {
    return 0L;
  }
  
  @Override
  public final boolean retainBackBufferFromKeyframe()
  {
    return false;
  }
}
