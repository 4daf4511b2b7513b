/*
 * Downloads on a background thread. doInBackground opens a stream through the subclass's
 * openStream, copies it into a temp file in the callback's cache directory, then reopens that file
 * and hands it with params[0] to callback.store. The task returns true only when store does, and
 * the temp file is deleted on every path. fetchAd is a separate synchronous Retrofit request for
 * subclasses to use.
 */
package pelvarix;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

public abstract class AbstractVponDownloadTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * Held weakly so a running task does not keep the context alive; fetchAd passes
     * contextRef.get(), which is null once the context is collected.
     */
    public final WeakReference<Context> contextRef;
    public final DownloadCallback callback;

    public AbstractVponDownloadTask(final Context context, final DownloadCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    public abstract InputStream openStream(Object... params) throws
            IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException;

    // Hands the downloaded file to the callback for storing
    public final boolean notifyListener(final String result, final File file) throws FileNotFoundException {
        if (null == callback) {
            return false;
        }
        BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
        boolean b = callback.store(result, stream);
        IoUtils.closeQuietly(stream);
        return b;
    }

    @Override
    public Boolean doInBackground(final Object... params) {
        InputStream is = null;
        boolean result = false;
        File tempFile = null;
        try {
            is = openStream(params);
            tempFile = copyToTempFile(is);
            // params[0] must be a String; any other type throws ClassCastException, which the
            // catch turns into a false result.
            result = notifyListener((String) params[0], tempFile);

        } catch (Exception e) {
            AdLogger.error("AbstractVponDownloadTas", e.getMessage(), e);
        } finally {
            if (tempFile != null) {
                // The temp file is deleted as soon as store returns, even on success, so the
                // callback must finish reading or copying the data within store.
                tempFile.delete();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    public final ResponseBody fetchAd(final String result) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // execute() blocks, so this must run off the main thread; Retrofit's body() is null for
        // non-2xx responses.
        return (ResponseBody) RetrofitClient
                .getInstance(ConfigHelper.getBaseUrl(contextRef.get()))
                .getResponse2(result)
                .execute().body();
    }

    public final File copyToTempFile(InputStream originalInputStream) throws IOException {
        File tempFile = File.createTempFile("pelvarix-video-tmp", null,
                this.callback.getCacheDir());
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                new FileOutputStream(tempFile));
        try {
            IoUtils.copy(originalInputStream, bufferedOutputStream, 70000000L);
        } catch (IOException e) {
            // The partial file is removed before rethrowing, so doInBackground's tempFile stays
            // null and has nothing to clean up.
            tempFile.delete();
            AdLogger.error("AbstractVponDownloadTas", "(for cache) copyInputStreamToTempFile throw " +
                    "IOException:", e);
            throw e;
        } finally {
            IoUtils.closeQuietly(originalInputStream);
            IoUtils.closeQuietly(bufferedOutputStream);
        }
        return tempFile;
    }
}
