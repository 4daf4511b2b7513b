/*
 * Collects batch items in order while they fall in the same clock hour and stay under configured
 * size and count limits, keeping a running size total and a parallel list of caller timestamps.
 */
package eldevik.busplus;

import java.util.ArrayList;
import java.util.List;

public final class BatchLimiter {
  public final BatchSettings settings;
  public List<BatchItem> entries;
  public List<Long> timestamps;
  public long accumulatedTotal;
  public SessionState session;

  public static final long hourBucket(BatchItem item) {
    // Whole hours since the epoch, e.g. 7,200,000 ms gives 2.
    return (item.getTimestampMillis() / 1000L / 60 / 60);
  }

  public final boolean tryAdd(long timestamp, BatchItem item) {
    Checks.checkNotNull(item);
    if (entries == null) {
      entries = new ArrayList<>();
    }
    if (timestamps == null) {
      timestamps = new ArrayList<>();
    }
    if ((entries.size() > 0) && (hourBucket(entries.get(0)) != hourBucket(item))) {
      return false;
    }
    long newTotal = accumulatedTotal + item.getSize();
    settings.prepare();
    if (newTotal >= Math.max(0, ConfigFlags.MAX_BATCH_SIZE.get(null).intValue())) {
      return false;
    }
    accumulatedTotal = newTotal;
    entries.add(item);
    timestamps.add(timestamp);
    int size = entries.size();
    settings.prepare();
    // Checked after the add, so the item that reaches the count limit is stored yet false is
    // returned; with a limit of 3 the third add does this.
    if (size >= Math.max(1, ConfigFlags.MAX_BATCH_COUNT.get(null).intValue())) {
      return false;
    }
    return true;
  }

  public BatchLimiter(BatchSettings settings, BatchOptions options) {
    this.settings = settings;
  }
}
