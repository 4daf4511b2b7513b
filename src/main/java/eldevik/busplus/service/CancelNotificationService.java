/*
 * Cancels a bus notification after the user dismisses it. On Android O and later the service
 * promotes itself to the foreground. It then reads the local notification id and the server
 * notification id from the extras, removes the shown notification and asks
 * TrainApi.cancelBusNotification to drop it server-side. It stops itself on every path.
 */
package eldevik.busplus.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import eldevik.busplus.TrainApi;
import eldevik.busplus.NotificationHelper;
import eldevik.busplus.AppUtils;

public class CancelNotificationService extends IntentService {
    public CancelNotificationService() {
        super("CancelNotificationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // This service is launched through getForegroundService on O and later, so startForeground
        // must run before anything else. Channel creation comes first because the builder uses the
        // "Low priority" channel id.
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            AppUtils.createNotificationChannels(this);

            Notification foregroundNotification = new Notification
                    .Builder(CancelNotificationService.this, "Low priority")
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
        // A missing "id" extra reads as 0, which matches the fallback id
        // FirebaseNotificationService uses.
        int id = args.getInt("id");
        String notificationId = args.getString("notificationId");
        NotificationHelper.cancelNotification(CancelNotificationService.this, id);
        TrainApi.cancelBusNotification(this, notificationId, null);
        stopSelf();
    }
}
