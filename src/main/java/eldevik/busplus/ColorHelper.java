package eldevik.busplus;

import android.content.Context;
import android.content.res.Configuration;

import org.json.JSONObject;

import java.util.Locale;

public class ColorHelper {

    /**
     * A string resource in the given locale, whatever the context's own locale is.
     */
    public static String getLocalizedText(Context context, Locale locale, int resId) {
        // Copies the configuration so that setting the locale leaves the context's own
        // configuration untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /**
     * A string resource with a count (e.g. "%d min") in the given locale.
     */
    public static String getQuantityString(Context context, Locale locale, int resId, int quantity) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The count fills the string's format argument: "%d min" with 5 gives "5 min". Plural
        // forms of the resource are not chosen here.
        return context.createConfigurationContext(configuration).getString(resId, quantity);
    }

    /**
     * A string array resource in the given locale, whatever the context's own locale is.
     */
    public static String[] getLocalizedStringArray(Context context, Locale locale, int resId) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getStringArray(resId);
    }

    /**
     * True when the object lacks the key or holds null under it.
     */
    public static boolean isNullOrMissing(JSONObject object, String key) {
        return !object.has(key) || object.isNull(key);
    }

    /**
     * A stable number for an id: a numeric id keeps its value, any other id its string hash.
     */
    public static long hashToLong(String id) {
        // A null id maps to 0.
        if (id == null) {
            return 0;
        }
        try {
            // "12345" gives 12345. "R12", or a number beyond the long range, gives its string
            // hash, which can equal some numeric id.
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return id.hashCode();
        }
    }
}
