/*
 * Thin static wrappers over the default SharedPreferences, one getter and setter per value type.
 * Objects are stored as their Gson JSON string under the key, so getObject and getString see the
 * same stored text. Every write goes through apply: the in-memory value changes at once and the
 * disk write happens in the background. A getter for a key stored with another type throws a
 * ClassCastException, as SharedPreferences does.
 */
package eldevik.busplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * The app's settings, kept in the default shared preferences. Objects are stored as Gson JSON.
 */
public class PrefUtil {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply returns before the value reaches disk, but a read right after this already sees
        // the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getPrefs(context).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        getPrefs(context).edit().putFloat(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static <T> T getObject(Context context, String key, Class<T> type) {
        String json = getString(context, key, null);
        // A missing key gives null without calling Gson. A stored string that is not valid JSON
        // for the type makes Gson throw.
        return json == null ? null : new Gson().fromJson(json, type);
    }

    /**
     * A null object removes the key.
     */
    public static void putObject(Context context, String key, Object value) {
        // Removing the key means a later getObject returns null, rather than parsing the stored
        // text "null".
        if (value == null) {
            remove(context, key);
        } else {
            // A new Gson is made on each call, so there is no shared serializer configuration to
            // keep in step with getObject.
            putString(context, key, new Gson().toJson(value));
        }
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }
}
