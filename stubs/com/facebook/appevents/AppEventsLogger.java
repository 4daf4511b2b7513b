// Stand-in for the Facebook SDK's app-event logger (com.facebook.android:facebook-core), which is not
// served: a plain log, nothing is sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    public static final String TAG = "AppEventsLogger";

    public static String userId;

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        Log.d(TAG, "push registration id: " + registrationId);
    }

    public void logPushNotificationOpen(Bundle payload) {
        Log.d(TAG, "push notification open: " + payload);
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void clearUserID() {
        userId = null;
    }

    public void flush() {
        Log.d(TAG, "flush");
    }

    /**
     * Events only go to Logcat here; the Facebook SDK queues them and sends them to its servers.
     */
    public void logEvent(String name) {
        Log.d(TAG, name);
    }

    public void logEvent(String name, Bundle parameters) {
        Log.d(TAG, name + " " + parameters);
    }
}
