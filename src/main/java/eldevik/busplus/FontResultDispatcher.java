/*
 * Relays a font fetch result to a callback on the Handler's thread: onResult sends a success to
 * onTypefaceRetrieved and a failure to onFailed with the result's status code.
 */
package eldevik.busplus;

import android.graphics.Typeface;
import android.os.Handler;

public class FontResultDispatcher {
    public final FontLoader.FontFetchCallback callback;
    public final Handler handler;

    public FontResultDispatcher(FontLoader.FontFetchCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public void onResult(FontRequestRunner.FontResult result) {
        if (result.isSuccess()) {
            postTypeface(result.typeface);
        } else {
            postError(result.status);
        }
    }

    public final void postError(final int err) {
        // The Runnable captures this reference, and the callback runs later, when the Handler's
        // looper processes the posted message, not during this call.
        final FontLoader.FontFetchCallback callback = this.callback;
        this.handler.post(new Runnable() {
            public void run() {
                callback.onFailed(err);
            }
        });
    }

    public final void postTypeface(final Typeface typeface) {
        final FontLoader.FontFetchCallback callback = this.callback;
        this.handler.post(new Runnable() {
            public void run() {
                callback.onTypefaceRetrieved(typeface);
            }
        });
    }
}
