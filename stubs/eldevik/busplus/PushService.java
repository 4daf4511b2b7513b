// Stand-in for the push-analytics SDK behind Analytics (not served): events and user properties
// are written to the log, nothing is sent.
package eldevik.busplus;

import android.util.Log;

import org.json.JSONObject;

public class PushService {
    public static final PushService INSTANCE = new PushService();

    public static PushService getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String name, JSONObject properties) {
        Log.d("PushService", "event " + name + " " + properties);
    }

    public void sendProperties(PropertyBuilder properties) {
        Log.d("PushService", "properties " + properties.values);
    }
}
