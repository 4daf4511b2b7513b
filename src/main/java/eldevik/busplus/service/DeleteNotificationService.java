/*
 * Records that a notification was dismissed. On O and later the service first promotes itself to
 * the foreground. Without an intent or extras it stops at once. Otherwise it lets Firebase
 * Messaging log the dismissal when the intent qualifies. It also logs a "notification/delete"
 * event carrying the stringified extras, then stops.
 */
package eldevik.busplus.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.MessagingAnalytics;

import eldevik.busplus.AppUtils;
import eldevik.busplus.Analytics2;

public class DeleteNotificationService extends IntentService {
    public DeleteNotificationService() {
        super("DeleteNotificationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            AppUtils.createNotificationChannels(this);

            Notification foregroundNotification = new Notification
                    .Builder(DeleteNotificationService.this, "Low priority")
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
        // Firebase's own dismissal analytics are only recorded for intents that MessagingAnalytics
        // accepts. The Analytics2 event below is logged either way.
        if (MessagingAnalytics.shouldLogAnalytics(intent)) {
            MessagingAnalytics.logNotificationDismiss(intent);
        }

        Analytics2.logEvent(this, "notification", "delete", args.toString());
        stopSelf();
    }
}
