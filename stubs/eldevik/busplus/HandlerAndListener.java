// Stand-in for the listener/handler pair of ExoPlayer's MediaSourceEventListener.EventDispatcher (private
// in exoplayer-core): MediaEventDispatcher posts each event to the listener on its handler.
package eldevik.busplus;

import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSourceEventListener;

public final class HandlerAndListener {
    public final Handler handler;
    public final MediaSourceEventListener listener;

    public HandlerAndListener(Handler handler, MediaSourceEventListener listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
