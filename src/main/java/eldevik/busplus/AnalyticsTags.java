package eldevik.busplus;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The keys that describe what the user is looking at (area, route, stop), kept for error reports.
 */
public class AnalyticsTags {
    public static final AnalyticsTags INSTANCE = new AnalyticsTags();

    /**
     * Keys stay in first-put order. Putting a key again replaces its value but keeps its place.
     */
    public final Map<String, Object> tags = new LinkedHashMap<>();

    public static AnalyticsTags getInstance() {
        return INSTANCE;
    }

    public void put(String key, String value) {
        tags.put(key, value);
        Log.d("AnalyticsTags", key + "=" + value);
    }

    public void put(String key, boolean value) {
        tags.put(key, value);
        Log.d("AnalyticsTags", key + "=" + value);
    }
}
