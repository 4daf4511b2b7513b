// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served.
// Nothing is fetched from a server: fetch() succeeds with the values a test has set (setFetchedValuesForTest),
// activate() makes them current, and every key without a value reads as Remote Config's static default
// (false, 0, "").
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    public static FirebaseRemoteConfig instance;

    public final Map<String, String> fetched = new HashMap<>();
    public final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Test-only: the values the next fetch brings; a null map forgets all values.
     */
    public static synchronized void setFetchedValuesForTest(Map<String, String> values) {
        getInstance().fetched.clear();
        getInstance().active.clear();
        if (values != null) {
            getInstance().fetched.putAll(values);
        }
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        synchronized (FirebaseRemoteConfig.class) {
            boolean changed = !active.equals(fetched);
            active.clear();
            active.putAll(fetched);
            return Tasks.forResult(changed);
        }
    }

    public boolean getBoolean(String key) {
        // Only "true" in any case reads as true here; Remote Config also takes 1, t, yes, y and
        // on.
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getString(String key) {
        synchronized (FirebaseRemoteConfig.class) {
            String value = active.get(key);
            return value == null ? "" : value;
        }
    }
}
