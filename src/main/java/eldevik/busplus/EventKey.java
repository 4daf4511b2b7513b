/*
 * Immutable pair of an int kind and a long time; isFinalState treats kinds 0 and 1 as final and
 * any other kind as not final.
 */
package eldevik.busplus;

public final class EventKey {
  public final int kind;
  public final long timeMillis;

  public EventKey(int kind, long time, AccessMarker marker) {
    this.kind = kind;
    this.timeMillis = time;
  }

  public static int getKind(EventKey key) {
    return key.kind;
  }

  public static long getTimeMillis(EventKey key) {
    return key.timeMillis;
  }

  public final boolean isFinalState() {
    int kind = this.kind;
    return kind == 0 || kind == 1;
  }
}
