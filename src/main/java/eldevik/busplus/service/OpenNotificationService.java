/*
 * Handles a tap on a push notification. On O and later the service promotes itself to the
 * foreground, and it stops if there is no intent or no extras. Otherwise it logs the open to
 * Firebase Messaging when the intent qualifies and always to Analytics2. It also logs to the
 * Facebook events logger when an "fb_push_payload" extra is present. It then opens the "link"
 * extra as a URI, or SplashActivity with the title and body when there is no link.
 */
package eldevik.busplus.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.MessagingAnalytics;

import com.facebook.appevents.AppEventsLogger;

import eldevik.busplus.activity.SplashActivity;
import eldevik.busplus.AppUtils;
import eldevik.busplus.Analytics2;

public class OpenNotificationService extends IntentService {
    public OpenNotificationService() {
        super("OpenNotificationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            AppUtils.createNotificationChannels(this);

            Notification foregroundNotification = new Notification
                    .Builder(OpenNotificationService.this, "Low priority")
                    .build();
            startForeground(1, foregroundNotification);
        }

        if (intent == null) {
            stopSelf();
            return;
        }
        Bundle args = intent.getExtras();
        if (args == null) {
            stopSelf();
            return;
        }

        // These keys match the data keys FirebaseNotificationService reads from push messages;
        // "link" is treated here as a URI to view.
        String title = args.getString("title");
        String content = args.getString("body");
        String uri = args.getString("link");
        String deepLink = args.getString("fb_push_payload");

        if (MessagingAnalytics.shouldLogAnalytics(intent)) {
            MessagingAnalytics.logNotificationOpen(intent.getExtras());
        }

        Analytics2.logEvent(this, "notification", "open", args.toString());

        // The payload only decides whether the Facebook open event is logged; it is not used for
        // navigation.
        if (!TextUtils.isEmpty(deepLink)) {
            AppEventsLogger.newLogger(this).logPushNotificationOpen(args);
        }

        // An empty or missing link falls back to the splash screen. FLAG_ACTIVITY_NEW_TASK is
        // required because the activities are started from a service context.
        if (TextUtils.isEmpty(uri)) {
            Intent intent1 = new Intent(this, SplashActivity.class);
            intent1.putExtra("notification_title", title);
            intent1.putExtra("notification_content", content);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        } else {
            Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            uriIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(uriIntent);
        }
        stopSelf();
    }
}
