/*
 * Base for handlers that run a request over sources and a group and receive its result. It holds
 * one optional callback, and notifyCallback tells that callback about changes; with no callback
 * set, notifying does nothing.
 */
package eldevik.busplus;

import com.google.android.gms.internal.ads.zzamy;

public abstract class RequestHandler {
    public RequestCallback callback;

    public abstract RequestResult execute(RequestSource[] sources, RequestGroup group) throws zzamy;

    public abstract void onResult(Object info);

    public final void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public final void notifyCallback() {
        RequestCallback callback = this.callback;
        if (callback != null) {
            callback.onRequestChanged();
        }
    }
}
