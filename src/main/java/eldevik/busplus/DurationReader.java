/*
 * Reads a media duration in milliseconds from an in-memory buffer of boxes and keeps it in a field
 * for later calls.
 */
package eldevik.busplus;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class DurationReader {

    public long duration;

    // Returns the cached duration in milliseconds, reading it from the buffer's boxes on first use; 0 on failure.
    public final long readDuration(ByteBuffer buf) {
        long d = duration;
        // Only a positive cached value short-circuits, so after a failure or a zero result the
        // buffer is parsed again on the next call.
        if (d > 0)
            return d;

        try {
            // The duplicate shares the bytes but has its own position and limit. Flipping it reads
            // from index 0 up to the caller's current position, and the caller's buffer is left
            // unchanged.
            ByteBuffer dup = buf.duplicate();
            ((Buffer) dup).flip();
            ByteBufferChannel b = new ByteBufferChannel(dup);
            Iterable<FileBox> children =
                    new BoxTree(b, BoxParserSettings.DEFAULT).getBoxes();
            ParentBox movie = null;
            for (FileBox box : children) {
                if (box instanceof MovieFileBox) {
                    movie = (MovieFileBox) box;
                    break;
                }
            }
            TrackTimingBox audio = null;
            // If no movie box was found, movie is null and this throws NullPointerException; the
            // catch below turns that into 0.
            for (FileBox box : movie.getBoxes()) {
                if (box instanceof TrackTimingBox) {
                    audio = (TrackTimingBox) box;
                    break;
                }
            }
            // Multiplies before dividing to keep precision: duration 441000 at timescale 44100
            // gives 441000000 / 44100 = 10000 ms. A zero timescale throws ArithmeticException,
            // which is caught.
            d = audio.getDuration() * 1000L / audio.getTimescale();
            duration = d;
        } catch (RuntimeException | IOException e) {
            // Failures are not cached, so duration stays unset.
            d = 0;
        }

        return d;
    }
}
