/*
 * Tests bus-stop reminders end to end. A reminder is made from a stop's sheet on route 10912's
 * timeline and checked on the running BackendServer's push endpoint under this test's messaging
 * token. The first test then lists the reminder on the settings screen, opens the stop from it,
 * edits and deletes it, and steps through the empty page's intro. The second test sets a window on
 * the advanced screen and hands its result back to the timeline. It then checks that registering
 * the same stop again is reported as a duplicate, and removes everything from the menu. The
 * Choreographer is paused before each test, so animations advance only through TimelineTest.frames
 * and await.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import eldevik.busplus.activity.AdvancedNotificationActivity;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.NotificationIntroActivity;
import eldevik.busplus.activity.NotificationSettingsActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.backend.BackendServer;
import eldevik.busplus.backend.PushEndpoint;
import eldevik.busplus.models.BusRouteModel;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A reminder made from a stop's sheet, then listed, edited and deleted on the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ReminderTest {
    /**
     * JUnit applies this rule around every test method.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Set before each test and used as the key when reminders are listed on the push endpoint.
     */
    public String token;

    @Before
    public void newDevice() {
        // Clearing the static instance makes getInstance build a new one for this test, and its
        // token keys all reminder lookups below.
        FirebaseMessaging.instance = null;
        token = FirebaseMessaging.getInstance().getToken().getResult();
        // the timeline's loading bar never stops: frames run only as the clock moves (TimelineTest.await)
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Opens route 10912's timeline and, from its first stop's sheet, the reminder sheet.
     */
    public static TimelineActivity openReminderSheet() throws Exception {
        // The route is saved with departure and destination names set, because the settings row
        // later shows the destination name.
        BusRouteModel route = TimelineTest.route(1, "10912", "忠孝幹線", 1);
        route.setZDEPARTURE_NAME_ZH("昆陽");
        route.setZDESTINATION_NAME_ZH("臺北車站");
        route.save();
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, TimelineActivity.createIntent(
                RuntimeEnvironment.getApplication(), route, 0, null, 0, 0, 0, 0, false)).setup().get();
        // The first fragment must exist and report dataLoaded before a stop sheet can be opened
        // from its data.
        TimelineTest.await(() -> TimelineTest.fragment(timeline, 0) != null && TimelineTest.fragment(timeline, 0).dataLoaded);
        TimelineTest.fragment(timeline, 0).showStopBottomSheet(0);
        TimelineTest.fragment(timeline, 0).stopBottomSheet.findViewById(R.id.view_notification).performClick();
        // The Choreographer is paused, so the reminder sheet's animation needs these frames to
        // settle before the test touches ActivityResultHandler.dialog.
        TimelineTest.frames(30);
        return timeline;
    }

    public List<PushEndpoint.Reminder> reminders(String type) {
        // Lists the reminders that the running server's push endpoint holds for this token with
        // the given status, such as "available".
        return BackendServer.running.push.list(token, type);
    }

    public static RecyclerView list(NotificationSettingsActivity activity) {
        return activity.getCurrentPage().binding.recyclerView;
    }

    public static String row(RecyclerView list, int id) {
        // Reads only the first child row, so it fits cases where exactly one reminder is shown; id
        // picks which text view to read.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void fiveMinuteReminderFromAStopIsListedEditedAndDeleted() throws Exception {
        TimelineActivity timeline = openReminderSheet();
        StartApp.save(ActivityResultHandler.dialog.getWindow().getDecorView(), "target/screens/reminder-1-sheet.png");
        // Picks the 5-minute option; done then sends the reminder to the backend asynchronously.
        ActivityResultHandler.dialog.findViewById(R.id.view_lower_limit_5).performClick();
        ActivityResultHandler.dialog.findViewById(R.id.button_done).performClick();
        // Waits for exactly one reminder to appear under this token before its fields are checked.
        TimelineTest.await(() -> reminders("available").size() == 1);
        assertEquals(5, reminders("available").get(0).notifyInterval);
        assertEquals("10912001", reminders("available").get(0).stopId);
        // A toast with the success string confirms the add to the user.
        assertEquals(timeline.getString(R.string.notification_add_success), ShadowToast.getTextOfLatestToast());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's notification entry starts the settings screen through an intent, which is
        // built from the recorded start below.
        main.drawerBinding.notification.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationSettingsActivity.class.getName(), started.getComponent().getClassName());
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class, started).setup().get();
        TimelineTest.frames(10);
        // Waits for exactly one row, then for the route text to end with the destination name,
        // because the row's text fills in after the row itself appears.
        TimelineTest.await(() -> list(settings).getChildCount() == 1);
        TimelineTest.await(() -> row(list(settings), R.id.textView_route).endsWith("臺北車站"));
        assertEquals("Kunyang", row(list(settings), R.id.textView_stop));
        assertEquals(settings.getString(R.string.notification_route_description, "忠孝幹線", "臺北車站"),
                row(list(settings), R.id.textView_route));
        // The row's route and interval texts must match the string resources formatted with the
        // route name, the destination and 5 minutes.
        assertEquals(settings.getString(R.string.notification_interval, 5), row(list(settings), R.id.textView_interval));
        StartApp.save(settings, "target/screens/reminder-2-settings.png");

        // a tap opens the route's timeline at the stop
        shadowOf(settings).clearNextStartedActivities();
        list(settings).getChildAt(0).performClick();
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda keep the intent once found, since a lambda cannot
        // assign a local. The "sid" extra carries the stop's ID.
        TimelineTest.await(() -> opened[0] != null || (opened[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(TimelineActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("10912001", opened[0].getStringExtra("sid"));

        // edit: long press, "edit", 10 minutes, done
        list(settings).getChildAt(0).performLongClick();
        settings.getCurrentPage().settingsSheet.findViewById(R.id.view_edit).performClick();
        settings.getCurrentPage().intervalSheet.findViewById(R.id.view_lower_limit_10).performClick();
        settings.getCurrentPage().intervalSheet.findViewById(R.id.button_done).performClick();
        // Waits until both the backend and the shown row reflect 10 minutes, because the two
        // update at different times.
        TimelineTest.await(() -> reminders("available").get(0).notifyInterval == 10
                && list(settings).getChildCount() == 1
                && row(list(settings), R.id.textView_interval).equals(settings.getString(R.string.notification_interval, 10)));
        assertEquals(10, reminders("available").get(0).notifyInterval);
        assertEquals(settings.getString(R.string.notification_interval, 10), row(list(settings), R.id.textView_interval));

        // delete: long press, "delete"
        list(settings).getChildAt(0).performLongClick();
        // After "delete", the backend list must be empty and the empty view shown.
        settings.getCurrentPage().settingsSheet.findViewById(R.id.view_remove).performClick();
        TimelineTest.await(() -> reminders("available").isEmpty()
                && settings.getCurrentPage().binding.viewEmpty.isShown());
        assertTrue(reminders("available").isEmpty());
        assertTrue(settings.getCurrentPage().binding.viewEmpty.isShown());

        // the empty page's how-to: three steps, then closed
        settings.getCurrentPage().binding.buttonTeaching.performClick();
        // The how-to button starts the intro, which is built from that recorded intent.
        NotificationIntroActivity intro = Robolectric.buildActivity(NotificationIntroActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TimelineTest.frames(10);
        StartApp.save(intro, "target/screens/reminder-4-intro.png");
        // Two clicks move the pager to pages 1 and 2, with frames letting each page scroll finish.
        // The third click on the last page finishes the activity.
        for (int step = 1; step < 3; step++) {
            intro.binding.button.performClick();
            TimelineTest.frames(30);
            assertEquals(step, intro.binding.viewPager.getCurrentItem());
        }
        assertEquals(intro.getString(R.string.notification_intro_content3), intro.binding.textView.getText().toString());
        intro.binding.button.performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void advancedScreenGivesTheReminderItsWindowAndAnAddedTwinIsADuplicate() throws Exception {
        TimelineActivity timeline = openReminderSheet();
        // The advanced button starts the advanced screen with the sheet's current interval of 3,
        // since no option was picked, and the route's area of 1.
        ActivityResultHandler.dialog.findViewById(R.id.button_advanced).performClick();
        Intent started = shadowOf(timeline).getNextStartedActivity();
        assertEquals(AdvancedNotificationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("notifyInterval", 0));
        assertEquals(1, started.getIntExtra("area", 0));

        AdvancedNotificationActivity advanced = Robolectric.buildActivity(AdvancedNotificationActivity.class, started).setup().get();
        TimelineTest.frames(10);
        StartApp.save(advanced, "target/screens/reminder-3-advanced.png");
        // Setting 7 and pressing done makes the screen finish with RESULT_OK and a result intent
        // that carries the window.
        advanced.numberPicker.setValue(7);
        advanced.findViewById(R.id.button_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(advanced).getResultCode());
        Intent result = shadowOf(advanced).getResultIntent();

        // Hands that result back to the timeline as if the advanced screen had returned, which
        // registers the reminder.
        shadowOf(timeline).receiveResult(started, Activity.RESULT_OK, result);
        TimelineTest.await(() -> reminders("available").size() == 1);
        PushEndpoint.Reminder reminder = reminders("available").get(0);
        assertEquals(7, reminder.notifyInterval);
        // The end date comes back from the result unchanged, and the begin date must be a
        // parseable date.
        assertEquals(result.getStringExtra("endDate"), reminder.endDate);
        assertNotNull(DateUtils.parseCalendar(reminder.beginDate));

        boolean[] duplicate = new boolean[1];
        // Registers the same stop and route again with interval 3. Only onDuplicate is overridden,
        // and the flag array lets the callback report back.
        ActivityResultHandler.registerNotification(timeline, 1, "10912001", "10912", "忠孝幹線", "昆陽", 3, 0, null, null,
                new ActionListener() {
                    @Override
                    public void onDuplicate() {
                        duplicate[0] = true;
                    }
                });
        TimelineTest.await(() -> duplicate[0]);
        assertTrue(duplicate[0]);
        // The duplicate is not added, so the backend still holds one reminder.
        assertEquals(1, reminders("available").size());

        // the settings menu deletes them all
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        TimelineTest.frames(10);
        TimelineTest.await(() -> list(settings).getChildCount() == 1);
        shadowOf(settings).clickMenuItem(R.id.action_remove_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimelineTest.await(() -> reminders("available").isEmpty() && settings.getCurrentPage().binding.viewEmpty.isShown());
        assertTrue(reminders("available").isEmpty());
    }
}
