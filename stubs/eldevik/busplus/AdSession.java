// Stand-in for the IAB Open Measurement SDK (not served), as Mobile Ads carries it: an ad session: its id, its ad view, the views tracked with it and whether it is running.
package eldevik.busplus;

import android.view.View;

import java.util.Collection;

public interface AdSession {
    String getAdSessionId();

    View getAdView();

    Collection<TrackedView> getTrackedViews();

    boolean isActive();
}
