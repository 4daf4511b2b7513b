/*
 * Fetches the current FCM token on request and registers it. onHandleIntent promotes the service
 * to the foreground on O and later. If Google Play services are available, it asks
 * FirebaseMessaging for the token asynchronously; otherwise it stops immediately. When the task
 * completes, saveRegistrationToken sends the token with the app version to TrainApi and the
 * Facebook events logger, and stops the service.
 */
package eldevik.busplus.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import eldevik.busplus.TrainApi;
import eldevik.busplus.AppUtils;

public class FirebaseRegistrationService extends IntentService {
    public FirebaseRegistrationService() {
        super("FirebaseRegistrationService");
    }

    /**
     * Completion callback for the token request. A failed task or a null or empty token returns
     * early. Any exception is swallowed, and the finally block still calls stopSelf. If the
     * package lookup fails, the version is reported as "Unknown Version".
     */
    private void saveRegistrationToken(Task<String> result) {
        try {
            synchronized (this) {
                if (!result.isSuccessful() || result.getResult() == null) {
                    return;
                }
                String token = (String) result.getResult();
                if (TextUtils.isEmpty(token)) {
                    return;
                }

                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    final String versionName = packageInfo.versionName;

                    TrainApi.registerPushToken(FirebaseRegistrationService.this, token, versionName, null);
                } catch (PackageManager.NameNotFoundException e) {
                    TrainApi.registerPushToken(FirebaseRegistrationService.this, token, "Unknown Version", null);
                }
                AppEventsLogger.setPushNotificationsRegistrationId(token);
            }
        } catch (Exception e) {
            // ignored
        } finally {
            stopSelf();
        }
    }

    public final void requestFcmToken() {
        // The call returns before the token arrives. saveRegistrationToken performs stopSelf when
        // the task completes.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::saveRegistrationToken);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            AppUtils.createNotificationChannels(this);

            Notification foregroundNotification = new Notification
                    .Builder(FirebaseRegistrationService.this, "Low priority")
                    .build();
            startForeground(1, foregroundNotification);
        }

        // Without Play services no token can be fetched, so the service stops here instead of in
        // the callback.
        if (AppUtils.isGooglePlayServicesAvailable(this)) {
            requestFcmToken();
        } else {
            stopSelf();
        }
    }
}
