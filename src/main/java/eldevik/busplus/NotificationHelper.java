/*
 * Posts every notification through notify, with the look set in builder(). Bus and arrival notices
 * are posted under the caller's id and with the caller's intents. The link, payload, plain and
 * upgrade variants all go through showMessage. showMessage makes a fresh id from the clock and
 * builds the tap and dismissal PendingIntents with serviceIntent, using that id as their request
 * code. loadImage waits on Glide for the picture, so showMessage returns only after the image has
 * loaded or failed.
 */
package eldevik.busplus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import eldevik.busplus.service.DeleteNotificationService;
import eldevik.busplus.service.OpenNotificationService;

/**
 * Posts the app's notifications on the "Bus+" channel: bus reminders and arrival notices (under the
 * id their service gives, so a newer one for the same stop replaces the older), and pushed messages
 * whose tap and dismissal go through OpenNotificationService and DeleteNotificationService.
 */
public class NotificationHelper {

    public static void showBusNotification(Context context, int id, CharSequence title, CharSequence content,
                                           PendingIntent contentIntent, PendingIntent deleteIntent) {
        // Bus notices always build with sound on. Because the caller supplies the id, posting
        // again with the same id replaces the earlier notice instead of adding a second one.
        notify(context, id, builder(context, title, content, true)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent));
    }

    public static void showArrivalNotice(Context context, int id, CharSequence title, CharSequence content,
                                         PendingIntent contentIntent, PendingIntent deleteIntent) {
        // Arrival notices use exactly the same builder and flags as bus notifications; only the id
        // and intents the caller passes differ.
        showBusNotification(context, id, title, content, contentIntent, deleteIntent);
    }

    public static void showLinkNotification(Context context, String title, String body, String imageUrl,
                                            boolean sound, String link, Bundle extras) {
        // Copying the extras leaves the caller's Bundle untouched, and a null extras still yields
        // a Bundle to carry the link. The link written next overrides any "link" key the extras
        // already held.
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putString("link", link);
        showMessage(context, title, body, imageUrl, sound, null, args);
    }

    public static void showPayloadNotification(Context context, String title, String body, boolean sound,
                                               String payload, Bundle extras) {
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        // Same copy-then-override pattern as the link variant, but for the payload key. No image
        // URL is passed, so the message always shows as plain big text.
        args.putString("fb_push_payload", payload);
        showMessage(context, title, body, null, sound, null, args);
    }

    public static void showNotification(Context context, String title, String body, String imageUrl,
                                        boolean sound, Bundle extras) {
        showMessage(context, title, body, imageUrl, sound, null, extras);
    }

    /**
     * The tap opens the store page (contentIntent); the dismissal is logged.
     */
    public static void showUpgradeNotification(Context context, String title, String body, String imageUrl,
                                               boolean sound, PendingIntent contentIntent, Bundle extras) {
        showMessage(context, title, body, imageUrl, sound, contentIntent, extras);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /**
     * A pushed message under a new id. Without a content intent the tap goes to
     * OpenNotificationService with the message's title, body and extras (its "link" among them).
     */
    public static void showMessage(Context context, String title, String body, String imageUrl, boolean sound,
                                   PendingIntent contentIntent, Bundle extras) {
        // The remainder is always below Integer.MAX_VALUE, so the int cast cannot turn negative.
        // For example, 2,147,483,650 ms gives id 3. Two messages posted in the same millisecond
        // get the same id, and the later one replaces the earlier.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

        Intent openIntent = new Intent(context, OpenNotificationService.class);
        if (extras != null) {
            openIntent.putExtras(extras);
        }
        // Title and body are written after the extras, so they override any "title" or "body" keys
        // the extras carried.
        openIntent.putExtra("title", title);
        openIntent.putExtra("body", body);
        // The dismissal intent carries only the extras; it never gets the title or body.
        Intent deleteIntent = new Intent(context, DeleteNotificationService.class);
        if (extras != null) {
            deleteIntent.putExtras(extras);
        }

        // The message's own id is the request code for both PendingIntents. With
        // FLAG_UPDATE_CURRENT, a shared code would let a newer message overwrite an older one's
        // extras. The open and delete intents target different services, so they stay distinct
        // even though they share the code.
        NotificationCompat.Builder builder = builder(context, title, body, sound)
                .setContentIntent(contentIntent != null ? contentIntent : serviceIntent(context, id, openIntent))
                .setDeleteIntent(serviceIntent(context, id, deleteIntent));
        // When there is no image, the BigTextStyle set in builder() stays. With an image, the
        // BigPictureStyle replaces it and the picture also becomes the large icon.
        Bitmap image = loadImage(context, imageUrl);
        if (image != null) {
            builder.setLargeIcon(image)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
        }
        notify(context, id, builder);
    }

    public static NotificationCompat.Builder builder(Context context, CharSequence title, CharSequence content,
                                                     boolean sound) {
        // Channel creation runs before every builder is made, so the "Bus+" channel named below is
        // set up before anything is posted on it.
        AppUtils.createNotificationChannels(context);
        return new NotificationCompat.Builder(context, "Bus+")
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(ContextCompat.getColor(context, R.color.busPlus_accent))
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(sound ? NotificationCompat.DEFAULT_ALL : 0)
                .setSilent(!sound)
                .setAutoCancel(true);
    }

    /**
     * The services call startForeground, so from Android O on they are started as foreground
     * services.
     */
    public static PendingIntent serviceIntent(Context context, int requestCode, Intent intent) {
        // From Android O on, the PendingIntent is marked immutable, so the extras it was built
        // with cannot be changed by whoever fires it.
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            return PendingIntent.getForegroundService(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Below O, only FLAG_UPDATE_CURRENT is passed.
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The message's picture, fetched on the messaging service's worker thread; none when there is no
     * URL or it can't be had.
     */
    public static Bitmap loadImage(Context context, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        try {
            // get() blocks the calling thread until Glide finishes. Any exception, such as a
            // failed load or an interruption, yields null, so the message is still posted, just
            // without a picture.
            return Glide.with(context.getApplicationContext()).asBitmap().load(ServerUrl.of(imageUrl)).submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    public static void notify(Context context, int id, NotificationCompat.Builder builder) {
        // Both cancel and notify do nothing when the system returns no NotificationManager.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }
}
