// Stand-in for the Mobile Ads internal base (play-services-ads, not served) of listeners that watch a
// view's ViewTreeObserver through a weak reference: it registers itself on the view's observer when
// made and takes itself off again on detach().
package eldevik.busplus;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public abstract class WeakViewTreeListener {
    public final WeakReference<View> viewRef;

    public WeakViewTreeListener(View view) {
        viewRef = new WeakReference<>(view);
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            addScrollListener(observer);
        }
    }

    public abstract void addScrollListener(ViewTreeObserver vto);

    public abstract void removeScrollListener(ViewTreeObserver vto);

    public final void detach() {
        View view = viewRef.get();
        if (view != null && view.getViewTreeObserver().isAlive()) {
            removeScrollListener(view.getViewTreeObserver());
        }
    }
}
