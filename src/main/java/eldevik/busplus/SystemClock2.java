/*
 * Gives TimeSource callers the current wall-clock time as milliseconds since the Unix epoch.
 */
package eldevik.busplus;

public class SystemClock2 implements TimeSource {
    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
