/*
 * Callback contract for a Loadable's completed, canceled and failed loads, with elapsed realtime
 * and load duration in milliseconds; an error returns an int to the caller.
 */
package eldevik.busplus;

import com.google.android.exoplayer2.upstream.Loader.Loadable;

import java.io.IOException;

public interface LoadCallback<T extends Loadable> {

    void onLoadCompleted(T loadable, long elapsedRealtimeMs, long loadDurationMs);

    void onLoadCanceled(
            T loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released);

    int onLoadError(
            T loadable,
            long elapsedRealtimeMs,
            long loadDurationMs,
            IOException error);
}
