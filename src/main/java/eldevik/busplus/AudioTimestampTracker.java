/*
 * Turns an AudioTrack's raw playback timestamps into a frame position that keeps growing past
 * counter wraparound. updateTimestamp must be called to refresh this state, and the two getters
 * then read the last successful sample.
 */
package eldevik.busplus;

import android.media.AudioTimestamp;
import android.media.AudioTrack;

public final class AudioTimestampTracker {
    public final AudioTrack audioTrack;
    public final AudioTimestamp audioTimestamp;
    /**
     * Counts the wraps seen so far; each wrap adds 2^32 frames to the extended position.
     */
    public long wrapCount;
    public long lastRawFramePosition;
    public long lastFramePosition;

    public AudioTimestampTracker(AudioTrack audioTrack) {
        this.audioTimestamp = new AudioTimestamp();
        this.audioTrack = audioTrack;
    }

    public final boolean updateTimestamp() {
        boolean timestamp = this.audioTrack.getTimestamp(this.audioTimestamp);
        if (timestamp) {
            long framePosition = this.audioTimestamp.framePosition;
            // A smaller raw position means the 32-bit frame counter wrapped around.
            if (this.lastRawFramePosition > framePosition) {
                this.wrapCount++;
            }
            this.lastRawFramePosition = framePosition;
            // Example: a last raw value of 4294967000 and a new raw value of 100 give wrapCount 1
            // and a position of 100 + 4294967296 = 4294967396.
            this.lastFramePosition = framePosition + (this.wrapCount << 32);
        }
        // When this is false, the stored frame positions keep their previous values.
        return timestamp;
    }

    public final long getTimestampSystemTimeUs() {
        // Integer division truncates, so 1234567 ns becomes 1234 µs.
        return this.audioTimestamp.nanoTime / 1000;
    }

    public final long getTimestampPositionFrames() {
        return this.lastFramePosition;
    }

}
