// Stand-in for Firebase Cloud Messaging's entry (com.google.firebase:firebase-messaging), which is not
// served. No messaging server is reached: the device's push token is made here on first use (a random
// id, the same for the rest of the process) and handed out by getToken().
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    public static FirebaseMessaging instance;

    public String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // Unlike FCM, no onNewToken call follows when a token is first made.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(token);
    }
}
