// Stand-in for the Vpon ad SDK's internal stream helpers (not served here).
package pelvarix;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies the whole stream; more than maxBytes fails with an IOException.
     */
    public static long copy(InputStream in, OutputStream out, long maxBytes) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            total += read;
            if (total > maxBytes) {
                throw new IOException("download larger than " + maxBytes + " bytes");
            }
            out.write(buffer, 0, read);
        }
        out.flush();
        return total;
    }
}
