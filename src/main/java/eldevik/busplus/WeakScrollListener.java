/*
 * Forwards scroll-change events from a ViewTreeObserver to a listener held only weakly, and
 * detaches itself once that listener has been collected.
 */
package eldevik.busplus;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public final class WeakScrollListener extends WeakViewTreeListener implements ViewTreeObserver.OnScrollChangedListener {

    public final WeakReference<ViewTreeObserver.OnScrollChangedListener> listenerRef;

    public WeakScrollListener(View view, ViewTreeObserver.OnScrollChangedListener listener) {
        super(view);
        // The observer holds this wrapper strongly rather than the delegate, so registration alone
        // does not keep the delegate alive.
        listenerRef = new WeakReference<>(listener);
    }


    @Override
    public final void addScrollListener(ViewTreeObserver vto) {
        // Registers and unregisters this wrapper, never the delegate itself.
        vto.addOnScrollChangedListener(this);
    }

    @Override
    public final void removeScrollListener(ViewTreeObserver vto) {
        vto.removeOnScrollChangedListener(this);
    }

    @Override
    public final void onScrollChanged() {

        ViewTreeObserver.OnScrollChangedListener listener = listenerRef.get();
        // If our delegate listener is still alive, proxy the event.
        if (listener != null) {
            listener.onScrollChanged();
            return;
        }

        // The delegate is gone so we should remove ourselves as well.
        detach();

    }
}
