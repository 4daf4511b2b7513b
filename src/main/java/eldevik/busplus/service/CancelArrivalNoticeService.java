/*
 * Cancels an arrival notice after the user dismisses its notification. On Android O and later the
 * service first promotes itself to the foreground. It then reads the local notification id and the
 * server notice id from the extras, removes the shown notification and asks TrainApi to cancel the
 * notice. It stops itself on every path.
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

public class CancelArrivalNoticeService extends IntentService {
    public CancelArrivalNoticeService() {
        super("CancelArrivalNoticeService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // FirebaseNotificationService starts this service with PendingIntent.getForegroundService
        // on O and later, so it must call startForeground promptly. Channels are created first
        // because the builder names the "Low priority" channel id.
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            AppUtils.createNotificationChannels(this);

            Notification foregroundNotification = new Notification
                    .Builder(CancelArrivalNoticeService.this, "Low priority")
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
        // A missing "id" extra reads as 0.
        int id = args.getInt("id");
        String notificationId = args.getString("notificationId");
        NotificationHelper.cancelNotification(CancelArrivalNoticeService.this, id);
        TrainApi.cancelArrivalNotice(this, notificationId, null);
        stopSelf();
    }
}
