/*
 * Provides time and handlers from the platform: both clock reads delegate to SystemClock, and
 * createHandler wraps an Android Handler bound to the given looper and callback.
 */
package eldevik.busplus;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class DefaultClock implements TimeSource {
    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    /**
     * There is no state to reset.
     */
    @Override
    public void reset() {
    }

    @Override
    public LooperHandler createHandler(Looper looper, Handler.Callback callback) {
        return new PlatformLooperHandler(new Handler(looper, callback));
    }
}
