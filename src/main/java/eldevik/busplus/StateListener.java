/*
 * Callback that receives a started flag and the remaining time in milliseconds whenever the state
 * changes.
 */
package eldevik.busplus;

public interface StateListener {
    void onStateChanged(boolean started, long timeRemainingMillis);
}
