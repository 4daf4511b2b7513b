/*
 * Stores images fetched over HTTP as files in a named subfolder of the app's cache directory.
 * getFile derives the path, contains checks for it, and download fetches through the shared
 * TrainApi client on a new thread. The body is written to a sibling .part file, which is renamed
 * onto the final name only once fully read. download does not consult contains, so calling it
 * again fetches again.
 */
package eldevik.busplus;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Images downloaded once into a folder of the app's cache, one file an URL.
 */
public class ImageCache {

    public static File getFile(Context context, String folder, String url) {
        File dir = new File(context.getCacheDir(), folder);
        // The name is the URL's hash code in hex: a hash of -1 gives ffffffff.img, and a hash of
        // 255 gives ff.img.
        return new File(dir, Integer.toHexString(url.hashCode()) + ".img");
    }

    public static boolean contains(Context context, String folder, String url) {
        return getFile(context, folder, url).isFile();
    }

    /**
     * Fetches the URL on a background thread; the callback hears on that
     * thread whether the file is now in the cache.
     */
    public static void download(final Context context, final String folder, final String url, final RequestCallback callback) {
        new Thread(() -> {
            File file = getFile(context, folder, url);
            // Writing to the .part sibling keeps a half-written download from ever passing
            // contains.
            File part = new File(file.getPath() + ".part");
            Request request = new Request.Builder().url(url).build();
            try (Response response = TrainApi.getClient().newCall(request).execute()) {
                // A non-2xx status or a missing body becomes an IOException, so it takes the same
                // failure path as a network error.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code());
                }
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot store " + file);
                }
            } catch (IOException e) {
                // On any IOException the partial file is removed and onFailure runs on this worker
                // thread; the return keeps onSuccess from also firing.
                part.delete();
                callback.onFailure();
                return;
            }
            callback.onSuccess();
        }).start();
    }
}
