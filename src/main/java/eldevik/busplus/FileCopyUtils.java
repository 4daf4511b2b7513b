/*
 * Copies everything readable from a channel into a file channel, forces the written data to
 * storage, and closes both channels whether or not the copy succeeds.
 */
package eldevik.busplus;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class FileCopyUtils {

    @SuppressLint("LambdaLast")
    public static void copyChannel(final ReadableByteChannel source,
            final FileChannel dest) throws IOException {
        try {
            // On API 23 and below, bytes go through stream wrappers in 4096-byte chunks; newer
            // releases use FileChannel.transferFrom instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                final InputStream is = Channels.newInputStream(source);
                final OutputStream os = Channels.newOutputStream(dest);
                final byte[] buffer = new byte[4096];
                int length;
                // The loop ends as soon as read returns 0 or -1.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } else {
                // Writing starts at file position 0, and Long.MAX_VALUE as the count puts no limit
                // on the number of bytes.
                dest.transferFrom(source, 0, Long.MAX_VALUE);
            }
            // force(false) flushes file content to storage without also requiring metadata
            // updates.
            dest.force(false);
        } finally {
            source.close();
            dest.close();
        }
    }
}
