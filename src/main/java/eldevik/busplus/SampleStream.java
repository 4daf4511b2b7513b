package eldevik.busplus;

import java.io.IOException;

/**
 * Interface only; implementers define what the int from readData means.
 */
public interface SampleStream {
  boolean isReady();

  void maybeThrowError() throws IOException;

  int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, boolean formatRequired);

  void skipData(long positionUs);
}
