/*
 * Receives FCM push messages and turns them into local notifications. Messages with a notification
 * payload go to handleNotificationMessage, which drops expired messages. It then dispatches on the
 * "type" data key to bus-ETA, arrival-notice or upgrade notifications, and otherwise falls back to
 * link or plain notifications. Data-only messages carrying "fb_push_payload" go to
 * handleDataMessage. Bus and arrival notifications derive one numeric id from area and stop, which
 * serves as both the notification id and the PendingIntent request code for a tap intent and a
 * delete intent. New tokens are registered through storeFcmToken.
 */
package eldevik.busplus.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eldevik.busplus.R;
import eldevik.busplus.base.BusApplication;
import eldevik.busplus.TrainApi;
import eldevik.busplus.NotificationHelper;
import eldevik.busplus.HtmlUtils;
import eldevik.busplus.AppUtils;
import eldevik.busplus.ContextUtils;

import java.util.Locale;
import java.util.Map;

public class FirebaseNotificationService extends FirebaseMessagingService {
    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context in the application locale, so the getString calls below resolve
        // strings in that locale.
        super.attachBaseContext(ContextUtils.wrapLocale(base, BusApplication.getLocale()));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with neither a notification payload nor an "fb_push_payload" data key is
        // silently ignored.
        boolean hasNotification = remoteMessage.getNotification() != null;
        if (hasNotification) {
            handleNotificationMessage(remoteMessage);
        } else if (remoteMessage.getData().containsKey("fb_push_payload")) {
            handleDataMessage(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        storeFcmToken(newToken);
    }

    /**
     * Builds a notification from a data-only message. Title and body come from the data map. If a
     * "link" key is present, a link notification is shown with the message extras; otherwise a
     * payload notification carries the "fb_push_payload" value.
     */
    public final void handleDataMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        String title = data.get("title");
        String content = data.get("body");
        // Becomes an empty string when the key is absent. That only happens if this public method
        // is called from somewhere other than onMessageReceived.
        String boltsPayload = data.containsKey("fb_push_payload") ? data.get(
                "fb_push_payload") : "";
        String ringtoneStr;
        boolean canPlaySound = true;
        // Sound stays on when there is no "sound" key. With the key it stays on only for "true" in
        // any case. For example, "TRUE" keeps sound, while "1" or "" turn it off.
        if (data.containsKey("sound")) {
            ringtoneStr = data.get("sound");
            if (TextUtils.isEmpty(ringtoneStr) || !ringtoneStr.equalsIgnoreCase("true")) {
                canPlaySound = false;
            }
        }
        if (data.containsKey("link")) {
            String link = data.get("link");
            NotificationHelper.showLinkNotification(this, title, content, null, canPlaySound, link, remoteMessage.toIntent().getExtras());
        } else {
            NotificationHelper.showPayloadNotification(this, title, content, canPlaySound, boltsPayload, null);
        }
    }

    /**
     * Shows an arrival notice. estimateTime is compared against 180, and when above it is divided
     * by 60 and rounded, so it is treated as seconds. A missing value becomes 0, but a non-numeric
     * value throws NumberFormatException here, because this parse is not guarded.
     */
    public final void showArrivalNotice(Map<String, String> data) {
        String notificationId = data.get("id");
        String routeId = data.get("routeId");
        String stopId = data.get("stopId");
        String stopName = data.get("stopName");
        String area = data.get("area");
        String goBack = data.get("direction");
        String estimateTimeStr = data.get("estimateTime");
        int estimateTime = TextUtils.isEmpty(estimateTimeStr) ? 0 : Integer.parseInt(estimateTimeStr);

        Spanned title = HtmlUtils.fromHtml(getString(R.string.arrival_notice_notification_title));
        Spanned content;
        // Example: 200 gives 3.33 and rounds to 3 minutes; 270 gives 4.5 and rounds to 5. Values
        // of 180 or less, including 0, use the "arriving" text instead.
        if (estimateTime > 180) {
            // more than 3 minutes away
            int etaInMins = (int) Math.round(((float) estimateTime / 60));
            content = HtmlUtils.fromHtml(getString(R.string
                    .arrival_notice_notification_content, etaInMins, stopName, "\uD83D\uDE8F"));
        } else {
            content = HtmlUtils.fromHtml(getString(R.string
                    .arrival_notice_notification_arriving_content, stopName, "\uD83D\uDE8F"));
        }

        int id;
        try {
            // The id is the digit string from area concatenated with stopId, times 10. For
            // example, a key of "12305" gives 123050. An empty key, or one that Integer.parseInt
            // rejects (such as one longer than int allows), yields 0.
            String key = AppUtils.extractDigits(area + stopId);
            id = TextUtils.isEmpty(key) ? 0 : Integer.parseInt(key) * 10;
        } catch (NumberFormatException e) {
            id = 0;
        }

        // These extra keys are the ones TimelineService.onHandleIntent reads. The "direction"
        // value becomes "goBack", which TimelineService later parses with Integer.parseInt.
        Intent appIntent = new Intent(this, TimelineService.class);
        appIntent.putExtra("routeID", routeId);
        appIntent.putExtra("stopID", stopId);
        appIntent.putExtra("area", area);
        appIntent.putExtra("goBack", goBack);
        appIntent.putExtra("isScienceBusRoute", false);
        PendingIntent appPendingIntent;
        // On O and later the target service calls startForeground, so it is launched as a
        // foreground service; earlier versions use a plain service start.
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            appPendingIntent = PendingIntent.getForegroundService(this, id, appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            appPendingIntent = PendingIntent.getService(this, id, appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The delete intent uses the same request code as the tap intent but targets a different
        // component, so the two PendingIntents stay distinct. FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing PendingIntent with the same id and component.
        Intent cancelIntent = new Intent(this, CancelArrivalNoticeService.class);
        cancelIntent.putExtra("id", id);
        cancelIntent.putExtra("notificationId", notificationId);
        PendingIntent deletePendingIntent;
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            deletePendingIntent = PendingIntent.getForegroundService(this, id, cancelIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            deletePendingIntent = PendingIntent.getService(this, id, cancelIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationHelper.showArrivalNotice(this, id, title, content, appPendingIntent, deletePendingIntent);
    }

    /**
     * Shows a bus ETA notification. Here estimateTime is checked against 0 and 2 and passed
     * straight to the ETA string. A missing value reads as 0, and a non-numeric one throws.
     */
    public final void showBusNotification(Map<String, String> data) {
        String notificationId = data.get("id");
        String routeId = data.get("routeId");
        String routeName = data.get("routeName");
        String stopId = data.get("stopId");
        String stopName = data.get("stopName");
        String area = data.get("area");
        String goBack = data.get("direction");
        String estimateTimeStr = data.get("estimateTime");
        int estimateTime = TextUtils.isEmpty(estimateTimeStr) ? 0 : Integer.parseInt(estimateTimeStr);

        String title = String.format(Locale.getDefault(), "%s (%s)", routeName, stopName);
        Spanned content;
        // 0 shows "arriving" and 1 or 2 show "soon arriving". Any value of 2 or less, negatives
        // included, takes one of these two branches; 3 and above show the ETA text.
        if (estimateTime == 0) {
            content = HtmlUtils.fromHtml(getString(R.string.arriving) + " \uD83D\uDE8C");
        } else if (estimateTime <= 2) {
            content = HtmlUtils.fromHtml(getString(R.string.soon_arriving) + " \uD83D\uDE8C");
        } else {
            content = HtmlUtils.fromHtml(getString(R.string.notification_eta, estimateTime, "\uD83D\uDE8C"));
        }

        // The id follows the same rule as in showArrivalNotice and stays 0 when the key cannot be
        // parsed.
        int id = 0;
        try {
            String key = AppUtils.extractDigits(area + stopId);
            id = TextUtils.isEmpty(key) ? 0 : Integer.parseInt(key) * 10;
        } catch (NumberFormatException e) {
            // ignored
        }

        Intent appIntent = new Intent(this, TimelineService.class);
        appIntent.putExtra("routeID", routeId);
        appIntent.putExtra("stopID", stopId);
        appIntent.putExtra("area", area);
        appIntent.putExtra("goBack", goBack);
        appIntent.putExtra("isScienceBusRoute", false);
        PendingIntent appPendingIntent;
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            appPendingIntent = PendingIntent.getForegroundService(this, id, appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            appPendingIntent = PendingIntent.getService(this, id, appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Dismissing routes to CancelNotificationService, which removes the notification by this
        // id and cancels it through TrainApi.cancelBusNotification.
        Intent cancelIntent = new Intent(this, CancelNotificationService.class);
        cancelIntent.putExtra("id", id);
        cancelIntent.putExtra("notificationId", notificationId);
        PendingIntent deletePendingIntent;
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            deletePendingIntent = PendingIntent.getForegroundService(this, id, cancelIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            deletePendingIntent = PendingIntent.getService(this, id, cancelIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationHelper.showBusNotification(this, id, title, content, appPendingIntent, deletePendingIntent);
    }

    /**
     * The null check repeats the caller's guard, since this method is public.
     */
    public final void handleNotificationMessage(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() == null) {
            return;
        }
        // Ignore when ttl exceeded
        if (System.currentTimeMillis() > remoteMessage.getSentTime() + remoteMessage.getTtl() * 1000L) {
            return;
        }

        Intent intent = remoteMessage.toIntent();
        Map<String, String> data = remoteMessage.getData();
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();
        // With no image URL, an empty string is passed on instead of null.
        String uri = remoteMessage.getNotification().getImageUrl() == null ? ""
                : remoteMessage.getNotification().getImageUrl().toString();

        // This applies the same sound rule as handleDataMessage.
        String ringtoneStr;
        boolean canPlaySound = true;
        if (data.containsKey("sound")) {
            ringtoneStr = data.get("sound");
            if (!TextUtils.isEmpty(ringtoneStr) && ringtoneStr.equalsIgnoreCase("true")) {
                canPlaySound = true;
            } else {
                canPlaySound = false;
            }
        }

        String type = null;
        if (data.containsKey("type")) {
            type = data.get("type");
        }

        // Bus and arrival types build their notifications only from the data map and ignore the
        // payload's title, body and image.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "bus_notification":
                    showBusNotification(data);
                    return;
                case "arrival_notice":
                    showArrivalNotice(data);
                    return;
                case "upgrade":
                    // Opens this app's own store listing. Request code 0 means repeated upgrade
                    // notices share one PendingIntent, whose extras FLAG_UPDATE_CURRENT refreshes.
                    String url = "market://details?id=" + getPackageName();
                    Uri uriObj = Uri.parse(url);
                    Intent notificationIntent = new Intent(Intent.ACTION_VIEW, uriObj);
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationHelper.showUpgradeNotification(this, title, body, uri, canPlaySound, pendingIntent,
                            intent.getExtras());
                    return;
                default:
                    break;
            }
        }

        // A missing, empty or unrecognised type ends up here.
        if (data.containsKey("link")) {
            String link = data.get("link");
            NotificationHelper.showLinkNotification(this, title, body, uri, canPlaySound, link, intent.getExtras());
        } else {
            NotificationHelper.showNotification(this, title, body, uri, canPlaySound, intent.getExtras());
        }
    }

    /**
     * Registers a refreshed FCM token. Empty tokens are skipped. Registration with TrainApi is
     * synchronized on the application context and sends the app's versionName, or "Unknown
     * Version" if the package lookup fails. The token is then handed to the Facebook events
     * logger.
     */
    public final void storeFcmToken(String newToken) {
        if (TextUtils.isEmpty(newToken)) {
            return;
        }
        try {
            synchronized (getApplicationContext()) {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                final String versionName = packageInfo.versionName;

                TrainApi.registerPushToken(getApplicationContext(), newToken, versionName, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            TrainApi.registerPushToken(getApplicationContext(), newToken, "Unknown Version", null);
        }
        AppEventsLogger.setPushNotificationsRegistrationId(newToken);
    }
}
