/*
 * Callbacks for a download's completion with size, errors, failures, progress with timing,
 * cancellation and status changes.
 */
package eldevik.busplus;

public interface DownloadListener {

    void onFinished(boolean result, long size);

    void onError(String s, Exception ex);

    void onProgress(int value, int costTimeMillis);

    void onFailure(String s, Exception ex);

    void onCancelled();

    void onStatusChanged(int status);
}
