// Stand-in for the IAB Open Measurement SDK (not served), as the ad SDK (com.dalvovel.net) and Mobile Ads carry it:
// an ad session: its id, its ad view, the views tracked with it, whether it is running, and the
// events recorded on it. start() puts it in AdSessionRegistry, finish() takes it out.
package eldevik.busplus;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AdSession {
    public final String adSessionId = UUID.randomUUID().toString();
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public final List<String> events = new ArrayList<>();
    public TrackedView adView;
    public boolean active;

    public AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        adView = view == null ? null : new TrackedView(view);
    }

    public void start() {
        if (!active) {
            active = true;
            events.add("start");
            AdSessionRegistry.getInstance().activeSessions.add(this);
        }
    }

    public void finish() {
        if (active) {
            active = false;
            events.add("finish");
            AdSessionRegistry.getInstance().activeSessions.remove(this);
        }
    }

    public String getAdSessionId() {
        return adSessionId;
    }

    public View getAdView() {
        return adView == null ? null : adView.getViewReference().get();
    }

    public Collection<TrackedView> getTrackedViews() {
        return adView == null ? Collections.emptyList() : Collections.singletonList(adView);
    }

    public boolean isActive() {
        return active;
    }
}
