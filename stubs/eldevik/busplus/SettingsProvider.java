// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the holder of the
// flag values. Nothing sets a value here, so a flag reads as its default.
package eldevik.busplus;

import java.util.HashMap;
import java.util.Map;

public final class SettingsProvider {
    public static final SettingsProvider INSTANCE = new SettingsProvider();
    public final Map<String, Object> values = new HashMap<>();

    public static SettingsProvider getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public final <T> T get(Flag<T> flag) {
        Object value = values.get(flag.name);
        return value != null ? (T) value : flag.defaultValue;
    }
}
