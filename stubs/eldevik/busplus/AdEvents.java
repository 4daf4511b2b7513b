// Stand-in for the IAB Open Measurement SDK (not served), as the ad SDK (com.dalvovel.net) and Mobile Ads carry it:
// the events of one session (loaded, impression), recorded on the session while it runs.
package eldevik.busplus;

public class AdEvents {
    public final AdSession adSession;

    public AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    /**
     * Unlike OM SDK, this stub doesn't refuse a second AdEvents for the same session.
     */
    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }

    public void loaded() {
        record("loaded");
    }

    public void impressionOccurred() {
        record("impression");
    }

    private void record(String event) {
        if (!adSession.isActive()) {
            throw new IllegalStateException("AdSession is not started");
        }
        adSession.events.add(event);
    }
}
