// Stand-in for Firebase Cloud Messaging's analytics of notification opens and dismissals
// (com.google.firebase:firebase-messaging), which is not served: a plain log, nothing is sent.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class MessagingAnalytics {

    public static final String TAG = "MessagingAnalytics";

    /**
     * A notification that came with a message (it carries the message's sent time) is logged.
     */
    public static boolean shouldLogAnalytics(Intent intent) {
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("fcm.sent_time");
    }

    public static void logNotificationOpen(Bundle extras) {
        Log.d(TAG, "notification open: " + extras);
    }

    public static void logNotificationDismiss(Intent intent) {
        Log.d(TAG, "notification dismiss: " + intent.getExtras());
    }
}
