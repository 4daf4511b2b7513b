// Stand-in for the IAB Open Measurement SDK (not served), as Mobile Ads carries it: a view tracked with an ad session, held weakly.
package eldevik.busplus;

import android.view.View;

import java.lang.ref.WeakReference;

public final class TrackedView {
    public final WeakReference<View> viewReference;

    public TrackedView(View view) {
        this.viewReference = new WeakReference<>(view);
    }

    public WeakReference<View> getViewReference() {
        return viewReference;
    }
}
