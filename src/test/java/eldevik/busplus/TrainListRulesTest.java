/*
 * Tests the train list in TrainActivity. They cover the search time the activity sends for
 * departures and arrivals, the tabs that filter by train type and wheelchair access, how a
 * departed train is shown and whether it can be booked, the bookable-only menu filter, and where
 * the ad row lands. Helpers open the activity with a Taipei to Hsinchu intent and wait for its
 * trains, ask TrainApi directly for the expected answer, and lay out a tab's RecyclerView so its
 * rows are bound and can be read.
 */
package eldevik.busplus;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;

import eldevik.busplus.activity.TrainActivity;
import eldevik.busplus.models.TrainModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrainListRulesTest {
    @Rule
    public final BackendRule backend = new BackendRule();
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the subscription preference before the activity is built, so the activity reads it on
     * start. The third test skips this and gets an ad row among the trains.
     */
    TrainActivity open(Calendar time, int timingType) throws Exception {
        PrefUtil.putString(app, "pref_subscribe", "[\"ads_free\"]");
        Intent intent = new Intent(app, TrainActivity.class)
                .putExtra("time", time.getTimeInMillis()).putExtra("timingType", timingType)
                .putExtra("dept", "臺北").putExtra("deptEn", "Taipei").putExtra("deptCode", "1008").putExtra("deptKey", "臺北/基隆地區")
                .putExtra("dest", "新竹").putExtra("destEn", "Hsinchu").putExtra("destCode", "1025").putExtra("destKey", "新竹地區");
        TrainActivity activity = Robolectric.buildActivity(TrainActivity.class, intent).setup().get();
        // setup() returns once the activity is created, but its trains load asynchronously, so the
        // helper waits until the list the activity holds is non-empty.
        BackendRule.await(() -> !activity.getTrains().isEmpty());
        return activity;
    }

    /**
     * Counts days from today and sets the hour and minute. Seconds and milliseconds keep their
     * current values, so at(1, 8, 20) is tomorrow at 08:20.
     */
    static Calendar at(int daysAhead, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, daysAhead);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time;
    }

    /**
     * Asks the API directly for the answer the activity should get. The day is formatted as
     * yyyy/MM/dd, with %1$ reusing the one argument, and time is HHmm. The wait ends only when an
     * id arrives, so each query used here must return trains.
     */
    List<String> answer(Calendar day, int timingType, String time) throws Exception {
        List<String> ids = new ArrayList<>();
        TrainApi.queryTrains(app, String.format(Locale.getDefault(), "%1$tY/%1$tm/%1$td", day), timingType, time, "1008", "1025",
                new TrainQueryCallback() {
                    @Override
                    public void onSuccess(List<TrainModel> list) {
                        for (TrainModel train : list) {
                            ids.add(train.getTrainId());
                        }
                    }
                });
        BackendRule.await(() -> !ids.isEmpty());
        return ids;
    }

    static List<String> ids(List<TrainModel> trains) {
        List<String> ids = new ArrayList<>();
        for (TrainModel train : trains) {
            ids.add(train.getTrainId());
        }
        return ids;
    }

    @Test
    public void departuresAreSearchedHalfAnHourEarlyWithinTheDayAndArrivalsByTheTime() throws Exception {
        // Departures are searched 30 minutes early: 08:20 becomes 0750.
        assertEquals(answer(at(1, 8, 20), 0, "0750"), ids(open(at(1, 8, 20), 0).getTrains()));
        // At 00:10, 30 minutes earlier would be 23:40 on the day before, so the search stays at
        // 0000 of the same day.
        assertEquals("10 past midnight searches from midnight of the same day",
                answer(at(1, 0, 10), 0, "0000"), ids(open(at(1, 0, 10), 0).getTrains()));
        // Arrivals (timing type 1) are searched at the exact time. Zero-padded "HH:mm" strings
        // compare in time order, so compareTo proves every train arrives by 09:00.
        List<TrainModel> arriving = open(at(1, 9, 0), 1).getTrains();
        assertEquals(answer(at(1, 9, 0), 1, "0900"), ids(arriving));
        for (TrainModel train : arriving) {
            assertTrue(train.getDestinationTime().compareTo("09:00") <= 0);
        }
    }

    @Test
    public void tabsFilterByTypeAndWheelchairAndPastTrainsAreDimmedAndNotBookable() throws Exception {
        // Today at midnight serves only to open the activity; its trains are replaced below.
        TrainActivity activity = open(at(0, 0, 0), 0);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -5);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 1);
        // The trains are swapped in the list the activity holds, and the fragments read that list
        // once refreshed. Train 1 left five minutes ago; the others leave in an hour.
        activity.getTrains().clear();
        activity.getTrains().add(train("1", 2, past, true, true));
        activity.getTrains().add(train("2", 3, later, false, false));
        activity.getTrains().add(train("3", 5, later, false, true));
        activity.getTrains().add(train("4", 1, later, true, false));
        activity.getTrains().add(train("5", 6, later, true, true));
        // Each fragment must be a TrainListFragment, and each is refreshed because the list
        // changed under it.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            ((TrainListFragment) fragment).refresh();
        }
        assertEquals("[1, 2, 3, 4, 5]", rows(activity, 0).toString());
        // Type codes 2 and 6 count as express and 3 and 5 as local; train 4's type 1 falls in
        // neither tab.
        assertEquals("express: Tze-Chiang, Taroko, Puyuma", "[1, 5]", rows(activity, 1).toString());
        assertEquals("local: local and fast local", "[2, 3]", rows(activity, 2).toString());
        // Tab 3 keeps the trains with wheelchair access: 1, 3 and 5.
        assertEquals("[1, 3, 5]", rows(activity, 3).toString());

        RecyclerView list = list(activity, 0);
        // Row 0 is train 1, which departed five minutes ago: its content is drawn at 0.4 alpha and
        // its booking button is off.
        View gone = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(0.4f, gone.findViewById(R.id.layout_content).getAlpha(), 0.01);
        assertFalse("a train that has left can't be booked", gone.findViewById(R.id.button_book).isEnabled());
        // Row 4 is train 5, whose type 6 gets a 7-minute delay from train(), shown as the status
        // text.
        View coming = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals(1f, coming.findViewById(R.id.layout_content).getAlpha(), 0.01);
        assertTrue(coming.findViewById(R.id.button_book).isEnabled());
        assertEquals("7 min late", ((TextView) coming.findViewById(R.id.textView_status)).getText().toString());

        // bookable only: the filter lives in the menu and hides the others
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.bookable);
        // The menu filter goes by the bookable flag alone, so departed train 1 stays listed even
        // though its button is disabled.
        assertEquals("[1, 4, 5]", rows(activity, 0).toString());
    }

    /** A free user's evening list shows an ad as its third row; "bookable only" leaves one train, listed above the ad. */
    @Test
    public void bookableOnlyLeavingOneTrainListsItAboveTheAd() throws Exception {
        // No subscription preference is written here, so the list carries an ad row.
        Intent intent = new Intent(app, TrainActivity.class)
                .putExtra("time", at(1, 8, 0).getTimeInMillis()).putExtra("timingType", 0)
                .putExtra("dept", "臺北").putExtra("deptEn", "Taipei").putExtra("deptCode", "1008").putExtra("deptKey", "臺北/基隆地區")
                .putExtra("dest", "新竹").putExtra("destEn", "Hsinchu").putExtra("destCode", "1025").putExtra("destKey", "新竹地區");
        TrainActivity activity = Robolectric.buildActivity(TrainActivity.class, intent).setup().get();
        BackendRule.await(() -> !activity.getTrains().isEmpty());

        // tomorrow, leaving from 20:30
        activity.findViewById(R.id.textView_time).performClick();
        // Tapping the time opens the picker sheet, which is the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((WheelView) sheet.findViewById(R.id.wheelView_date)).setCurrentItem(1);
        ((WheelView) sheet.findViewById(R.id.wheelView_hour)).setCurrentItem(20);
        ((WheelView) sheet.findViewById(R.id.wheelView_min)).setCurrentItem(30);
        // Confirming the sheet starts a new query for the picked day and time.
        sheet.findViewById(R.id.button).performClick();
        // Four trains plus one ad make five adapter items; the wait needs both, since the ad may
        // arrive apart from the trains.
        BackendRule.await(() -> activity.getTrains().size() == 4 && list(activity, 0).getAdapter().getItemCount() == 5);
        assertEquals("[1123, 1125, 515, 1127]", ids(activity.getTrains()).toString());
        assertNotNull("the ad is the third row", list(activity, 0).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.nativeAdView));

        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.bookable);
        RecyclerView list = list(activity, 0);
        // After filtering, one train remains and is followed by the ad, so the adapter has two
        // items.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView_train_title);
        // The title starts with the train id followed by a space, so the first token is the id.
        assertEquals("515", title.getText().toString().split(" ")[0]);
        RecyclerView.ViewHolder ad = list.findViewHolderForAdapterPosition(1);
        assertNotNull("the ad row follows the one train", ad);
        assertEquals("Test ad", ((TextView) ad.itemView.findViewById(R.id.textView_headline)).getText().toString());
    }

    /**
     * Builds a train that leaves and arrives at the same minute, on the date of departure. Only
     * type 6 gets a delay, 7 minutes, which the status text shows.
     */
    static TrainModel train(String id, int type, Calendar departure, boolean bookable, boolean wheelchair) {
        TrainModel train = new TrainModel();
        train.setTrainId(id);
        train.setCustomTrainTypeCode(type);
        train.setTravelRouteType("");
        train.setDate(String.format(Locale.getDefault(), "%1$tY/%1$tm/%1$td", departure));
        train.setDepartureTime(String.format(Locale.getDefault(), "%1$tH:%1$tM", departure));
        train.setDestinationTime(String.format(Locale.getDefault(), "%1$tH:%1$tM", departure));
        train.setBookable(bookable);
        train.setWheelChairAvailable(wheelchair);
        train.setDelayTime(type == 6 ? 7 : 0);
        return train;
    }

    /**
     * Finds the fragment whose "index" argument equals the tab and returns null if none does.
     * Robolectric does not lay out views on its own, so the list is measured and laid out 1080 px
     * wide and up to 20000 px tall. That way every row is bound and
     * findViewHolderForAdapterPosition finds it.
     */
    static RecyclerView list(TrainActivity activity, int tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("index") == tab) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1080, 20000);
                return list;
            }
        }
        return null;
    }

    /**
     * Reads each row's train title, so every row must carry one, as in the ad-free lists of the
     * second test.
     */
    static List<String> rows(TrainActivity activity, int tab) {
        RecyclerView list = list(activity, tab);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView_train_title);
            ids.add(title.getText().toString().trim());
        }
        return ids;
    }
}
