// Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging), which is not
// served. A message is read from the extras of the intent the platform delivers to the app's
// FirebaseMessagingService: its data pairs, and the stand-in's own keys "fcm.sent_time" (ms),
// "fcm.ttl" (s), numbers or their text, and "fcm.notification.title/body/image" for the notification part.
package com.google.firebase.messaging;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.startsWith("fcm.") && bundle.get(key) instanceof String) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }

    public Notification getNotification() {
        if (!bundle.containsKey("fcm.notification.title") && !bundle.containsKey("fcm.notification.body")) {
            return null;
        }
        return new Notification(bundle.getString("fcm.notification.title"), bundle.getString("fcm.notification.body"),
                bundle.getString("fcm.notification.image"));
    }

    public long getSentTime() {
        // Without the key this throws NumberFormatException; FCM's getSentTime gives 0 instead.
        return Long.parseLong(String.valueOf(bundle.get("fcm.sent_time")));
    }

    public int getTtl() {
        // Without the key this throws NumberFormatException; FCM's getTtl gives 0 instead.
        return Integer.parseInt(String.valueOf(bundle.get("fcm.ttl")));
    }

    public Intent toIntent() {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    public static class Notification {
        public final String title;
        public final String body;
        public final String imageUrl;

        public Notification(String title, String body, String imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl == null ? null : Uri.parse(imageUrl);
        }
    }
}
