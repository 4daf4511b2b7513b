/*
 * Contract for a media sample source: callers check readiness, read samples into decoder buffers,
 * skip to a position and surface pending errors.
 */
package eldevik.busplus;

import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

import java.io.IOException;

public interface SampleStream {
  boolean isReady();

  void maybeThrowError() throws IOException;

  int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, boolean formatRequired);

  void skipData(long positionUs);
}
