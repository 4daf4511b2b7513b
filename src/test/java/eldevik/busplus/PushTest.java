/*
 * Tests push handling end to end against the BackendServer's push and arrival endpoints: token
 * registration, reminder scheduling and delivery, time-to-live expiry, taps and swipes routed
 * through services, and arrival notices. message builds intents shaped like the platform's
 * deliveries, deliver runs FirebaseNotificationService on one and reads what NotificationManager
 * then shows, and run executes the service a pending intent names and waits for it to stop itself.
 * newDevice clears the FirebaseMessaging singleton before each test, so each test reads a fresh
 * token. Backend waits use BackendRule.await because registration and cancellation reach the
 * server asynchronously.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.SplashActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.backend.ArrivalEndpoint;
import eldevik.busplus.backend.BackendServer;
import eldevik.busplus.service.CancelArrivalNoticeService;
import eldevik.busplus.service.CancelNotificationService;
import eldevik.busplus.service.DeleteNotificationService;
import eldevik.busplus.service.FirebaseNotificationService;
import eldevik.busplus.service.FirebaseRegistrationService;
import eldevik.busplus.service.OpenNotificationService;
import eldevik.busplus.service.TimelineService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;

/**
 * The push token, and messages as the messaging platform delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public BackendRule backend = new BackendRule();

    public Application app;
    public NotificationManager notifications;
    public String token;

    /**
     * A message as the platform hands it to the app's messaging service: the data pairs, a
     * notification part (unless notification is false), sent age seconds ago, to live ttl seconds.
     */
    public static Intent message(Map<String, String> data, boolean notification, long age, int ttl) {
        Intent intent = message(data);
        // The sent time is in milliseconds and set age seconds in the past, while the TTL stays in
        // seconds. With age 61 and ttl 60 the message has already expired when it is delivered.
        intent.putExtra("fcm.sent_time", System.currentTimeMillis() - age * 1000);
        intent.putExtra("fcm.ttl", ttl);
        if (notification) {
            intent.putExtra("fcm.notification.title", "Bus+ news");
            intent.putExtra("fcm.notification.body", "A new timetable");
        }
        return intent;
    }

    /**
     * A message whose pairs are all that the platform hands on.
     */
    public static Intent message(Map<String, String> pairs) {
        // Each pair becomes a string extra on a MESSAGING_EVENT intent, the action
        // FirebaseMessagingService handles.
        Intent intent = new Intent(FirebaseMessagingService.MESSAGING_EVENT);
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            intent.putExtra(pair.getKey(), pair.getValue());
        }
        return intent;
    }

    public static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Reads the arguments two at a time; a trailing key with no value is skipped by the i + 1
        // test, and a repeated key keeps its last value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /**
     * Delivers the message and returns the one notification it shows (null for none).
     */
    public Notification deliver(Intent message) {
        // Clearing first makes sure the notification returned belongs to this message; only the
        // first one shown is returned.
        notifications.cancelAll();
        Robolectric.buildService(FirebaseNotificationService.class, message).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    /**
     * Starts the service the pending intent names with its intent and waits until it has handled it.
     */
    public static <T extends Service> void run(Class<T> type, Intent intent) throws Exception {
        // Checks the pending intent targets the expected service before running it, so a wrong
        // target fails here rather than later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // The service works asynchronously and calls stopSelf when it is done, so stopping is the
        // sign that it has finished.
        BackendRule.await(() -> shadowOf(service).isStoppedBySelf());
    }

    @Before
    public void newDevice() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the static instance forces getInstance to build a new one; getResult reads the
        // token without waiting.
        FirebaseMessaging.instance = null;
        token = FirebaseMessaging.getInstance().getToken().getResult();
    }

    @Test
    public void startRegistersThePushTokenWhenPlayServicesAreThere() throws Exception {
        FirebaseRegistrationService service = Robolectric.buildService(FirebaseRegistrationService.class, new Intent())
                .create().startCommand(0, 1).get();
        BackendRule.await(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Without the Play services package installed, the service stops without sending the token
        // to the backend.
        assertFalse("no Play services, no token", BackendServer.running.push.tokens.containsKey(token));

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing a package under the Play services name is enough for the next start to
        // register the token.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        Robolectric.buildService(FirebaseRegistrationService.class, new Intent()).create().startCommand(0, 1);
        BackendRule.await(() -> BackendServer.running.push.tokens.containsKey(token));
        assertTrue(BackendServer.running.push.tokens.containsKey(token));
    }

    /**
     * Robolectric records no activities started through a task stack on this SDK: here they are
     * started one by one, as the stack lists them.
     */
    @Implements(TaskStackBuilder.class)
    public static class ShadowTaskStackBuilder {
        @RealObject
        public TaskStackBuilder real;

        @Implementation
        protected void startActivities(Bundle options) {
            // Starts each intent of the stack in the order getIntents returns them, so the last
            // one ends up on top.
            for (Intent intent : real.getIntents()) {
                RuntimeEnvironment.getApplication().startActivity(intent);
            }
        }
    }

    @Test
    @Config(shadows = ShadowTaskStackBuilder.class)
    public void dueReminderPushShowsUnderTheStopsIdTapGoesToTheTimelineSwipeCancelsIt() throws Exception {
        // Fixes the backend clock, so the reminder is due and its estimate is known.
        backend.at("2024-05-06T07:57:00");
        ActivityResultHandler.registerNotification(app, 1, "10912001", "10912", "忠孝幹線", "昆陽", 5, 0, null, null,
                new ActionListener() {
                });
        // The reminder counts as registered once the backend lists one entry under "available" for
        // this token.
        BackendRule.await(() -> BackendServer.running.push.list(token, "available").size() == 1);
        List<Map<String, String>> due = BackendServer.running.push.dueMessages(token);
        assertEquals(1, due.size());
        assertEquals("3", due.get(0).get("estimateTime"));

        Notification notification = deliver(message(due.get(0)));
        assertNotNull(notification);
        // The notification id is "1" joined to the stop id, times 10: 110912001 × 10 = 1109120010,
        // which still fits in an int.
        assertEquals(notification, shadowOf(notifications).getNotification(Integer.parseInt("1" + "10912001") * 10));
        assertEquals("忠孝幹線 (昆陽)", shadowOf(notification).getContentTitle().toString());
        // The text formats the estimate of 3 with a bus emoji through notification_eta.
        assertEquals(app.getString(R.string.notification_eta, 3, "\uD83D\uDE8C"), shadowOf(notification).getContentText().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TimelineService.class.getName(), tap.getComponent().getClassName());
        assertEquals("10912", tap.getStringExtra("routeID"));
        assertEquals("10912001", tap.getStringExtra("stopID"));
        assertEquals("0", tap.getStringExtra("goBack"));
        // The timeline service looks the route up in the local database, so a matching row is
        // saved before it runs.
        TimelineTest.route(1, "10912", "忠孝幹線", 1).save();
        run(TimelineService.class, tap);
        List<String> started = new ArrayList<>();
        // Every started activity recorded so far is drained, and the wait ends once two have come
        // through.
        BackendRule.await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            return started.size() == 2;
        });
        // the last started comes first: the timeline, over the main screen
        assertEquals(Arrays.asList(TimelineActivity.class.getName(), MainActivity.class.getName()), started);

        // The swipe's delete intent runs CancelNotificationService, which makes the backend mark
        // the reminder "ended" and stop pushing it.
        run(CancelNotificationService.class, shadowOf(notification.deleteIntent).getSavedIntent());
        BackendRule.await(() -> BackendServer.running.push.list(token, "ended").size() == 1);
        assertEquals(1, BackendServer.running.push.list(token, "ended").size());
        assertTrue("a dismissed reminder is pushed no more", BackendServer.running.push.dueMessages(token).isEmpty());
    }

    @Test
    public void messagePastItsTimeToLiveIsDroppedAndTheIdComesFromAreaAndStop() {
        Map<String, String> reminder = data("type", "bus_notification", "id", "7", "routeId", "4300", "routeName", "300",
                "stopId", "4300012", "stopName", "Taichung Station", "area", "4", "direction", "1", "estimateTime", "0");
        // Sent 61 s ago with a 60 s TTL, the message is dropped and nothing is shown; at 59 s it
        // still shows.
        assertNull(deliver(message(reminder, true, 61, 60)));

        Notification notification = deliver(message(reminder, true, 59, 60));
        // Here the id comes from area 4 and stop 4300012: 44300012 × 10 = 443000120.
        assertEquals(notification, shadowOf(notifications).getNotification(443000120));
        // An estimate of 0 shows the arriving text followed by the bus emoji.
        assertEquals(app.getString(R.string.arriving) + " \uD83D\uDE8C", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void messagesOpenTheirLinkOrTheSplashScreenAndTheirDismissalIsLogged() throws Exception {
        // A message with a link opens it with ACTION_VIEW when tapped.
        Notification link = deliver(message(data("link", "https://transit-app.example/news"), true, 0, 60));
        run(OpenNotificationService.class, shadowOf(link.contentIntent).getSavedIntent());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://transit-app.example/news"), opened.getData());

        // Without a link, a tap opens SplashActivity and passes along the notification part's
        // title and body.
        Notification plain = deliver(message(data(), true, 0, 60));
        run(OpenNotificationService.class, shadowOf(plain.contentIntent).getSavedIntent());
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Bus+ news", opened.getStringExtra("notification_title"));
        assertEquals("A new timetable", opened.getStringExtra("notification_content"));

        run(DeleteNotificationService.class, shadowOf(plain.deleteIntent).getSavedIntent());
        // Swiping the message away is expected to be logged under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("notification / delete")));

        // An "upgrade" message links to the store page of the app's own package.
        Notification upgrade = deliver(message(data("type", "upgrade"), true, 0, 60));
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
                shadowOf(upgrade.contentIntent).getSavedIntent().getData());

        // With no notification part, the title and body come from the data pairs; the
        // fb_push_payload key makes a tap log an open under AppEventsLogger.
        Notification campaign = deliver(message(data("title", "Spring", "body", "Ride more", "fb_push_payload", "{}"), false, 0, 60));
        run(OpenNotificationService.class, shadowOf(campaign.contentIntent).getSavedIntent());
        assertEquals("Spring", shadowOf(app).getNextStartedActivity().getStringExtra("notification_title"));
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(log -> log.msg.startsWith("push notification open")));
    }

    @Test
    public void arrivalNoticeShowsItsMinutesAndItsSwipeCancelsTheNotice() throws Exception {
        ArrivalEndpoint.Notice held = new ArrivalEndpoint.Notice();
        held.id = "n-42";
        // The backend holds a notice under the same id the message carries, so the cancel can be
        // seen as its removal.
        BackendServer.running.arrival.notices.put(held.id, held);
        Notification notice = deliver(message(data("type", "arrival_notice", "id", "n-42", "routeId", "10912",
                "stopId", "10912005", "stopName", "市政府", "area", "1", "direction", "0", "estimateTime", "400"), true, 0, 60));
        // An estimate of 400 shows as 7 min: 400 / 60 is about 6.67, shown as 7.
        assertTrue(shadowOf(notice).getContentText().toString().startsWith("7 min"));

        run(CancelArrivalNoticeService.class, shadowOf(notice.deleteIntent).getSavedIntent());
        BackendRule.await(() -> BackendServer.running.arrival.notices.isEmpty());
        assertTrue(BackendServer.running.arrival.notices.isEmpty());
    }

    @Test
    public void newTokenFromThePlatformIsRegistered() throws Exception {
        // A NEW_TOKEN intent hands the token in the "token" extra, and the service registers that
        // token with the backend.
        Intent newToken = new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "token-new");
        Robolectric.buildService(FirebaseNotificationService.class, newToken).create().startCommand(0, 1);
        BackendRule.await(() -> BackendServer.running.push.tokens.containsKey("token-new"));
        assertTrue(BackendServer.running.push.tokens.containsKey("token-new"));
    }
}
