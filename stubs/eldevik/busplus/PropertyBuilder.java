// Stand-in for the push-analytics SDK's user-property builder (not served): keeps the values set
// and the keys removed, for PushService to log.
package eldevik.busplus;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyBuilder {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public PropertyBuilder putString(String key, String value) {
        values.put(key, value);
        return this;
    }

    public PropertyBuilder putBoolean(String key, boolean value) {
        values.put(key, value);
        return this;
    }

    public PropertyBuilder putInt(String key, int value) {
        values.put(key, value);
        return this;
    }

    public PropertyBuilder remove(String key) {
        values.put(key, null);
        return this;
    }
}
