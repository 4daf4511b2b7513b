/*
 * Defers one call: when run, it passes the stored timestamp to TimestampTracker.onTimestamp for
 * the given owner.
 */
package eldevik.busplus;

public final class TimestampRunnable implements Runnable {
    public final TimestampTracker owner;
    public final long timestamp;

    public TimestampRunnable(TimestampTracker owner, long timestamp) {
        this.owner = owner;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        TimestampTracker.onTimestamp(this.owner, this.timestamp);
    }
}
