// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): keeps the current
// initialization status of the mediation adapters and which of them are ready.
package eldevik.busplus;

import java.util.HashMap;
import java.util.Map;

public class AdapterStatusTracker {
    public AdapterStatus currentStatus;
    public final HashMap<String, Boolean> readyFlags = new HashMap<>();

    public static AdapterStatus getCurrentStatus(AdapterStatusTracker tracker) {
        return tracker.currentStatus;
    }

    public static Map<String, Boolean> getReadyFlags(AdapterStatusTracker tracker) {
        return tracker.readyFlags;
    }

    public synchronized void updateStatus(String name, int version, String description, boolean ready) {
        currentStatus = new AdapterStatus(name, version, description, ready);
    }

    public static final class AdapterStatus {
        public final String name;
        public final int version;
        public final String description;
        public final boolean ready;

        public AdapterStatus(String name, int version, String description, boolean ready) {
            this.name = name;
            this.version = version;
            this.description = description;
            this.ready = ready;
        }

        public String getName() {
            return name;
        }

        public int getVersion() {
            return version;
        }

        public String getDescription() {
            return description;
        }
    }
}
