package eldevik.busplus;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the bundled assets and the app's own files as UTF-8 text.
 */
public class AssetUtils {

    /**
     * Returns null when the asset cannot be read.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return read(in);
        } catch (IOException e) {
            // A missing asset and a failed read both end here.
            return null;
        }
    }

    /**
     * Leaves closing the stream to the caller. The bytes are gathered first and decoded once, so a
     * UTF-8 character split across two 8192-byte reads stays whole.
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    /**
     * Reads a file of the app's files directory; null when it cannot be read (e.g. not written yet).
     */
    public static String readFile(Context context, String name) {
        try (InputStream in = context.openFileInput(name)) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the text to the app's files directory; null writes an empty file.
     */
    public static void writeFile(Context context, String name, String content) {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            // Writing replaces the whole file; MODE_PRIVATE does not append.
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The cache is written again on the next update
        }
    }
}
