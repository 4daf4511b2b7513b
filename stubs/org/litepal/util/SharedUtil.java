/*
 * Stand-in for LitePal's SharedUtil (org.litepal.util): the last database version the app
 * recorded, kept in shared preferences (per extra key name; null is the default database).
 */
package org.litepal.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.litepal.LitePal;

public class SharedUtil {

    public static SharedPreferences getPrefs() {
        return LitePal.getContext().getSharedPreferences("litepal_prefs", Context.MODE_PRIVATE);
    }

    public static void updateVersion(String extraKeyName, int newVersion) {
        getPrefs().edit().putInt("litepal_version" + (extraKeyName == null ? "" : extraKeyName), newVersion).apply();
    }

    public static int getLastVersion(String extraKeyName) {
        return getPrefs().getInt("litepal_version" + (extraKeyName == null ? "" : extraKeyName), 0);
    }
}
