// Stand-in for the IAB Open Measurement SDK (not served), as Mobile Ads and the ad SDK (com.dalvovel.net) carry it: the registry
// of the ad sessions that have started and not finished.
package eldevik.busplus;

import java.util.ArrayList;
import java.util.Collection;

public final class AdSessionRegistry {
    public static final AdSessionRegistry INSTANCE = new AdSessionRegistry();
    public final ArrayList<AdSession> activeSessions = new ArrayList<>();

    public static AdSessionRegistry getInstance() {
        return INSTANCE;
    }

    public Collection<AdSession> getActiveSessions() {
        return activeSessions;
    }
}
