package eldevik.busplus;

import static eldevik.busplus.TimelineTest.await;
import static eldevik.busplus.TimelineTest.fragment;
import static eldevik.busplus.TimelineTest.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.StopRoutesActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.backend.BackendServer;
import eldevik.busplus.backend.BusData;
import eldevik.busplus.backend.BusEndpoint;
import eldevik.busplus.models.BusCollectionModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.NearestStopModel;
import eldevik.busplus.widget.BusWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics and a fixed 360x740 dp screen give a stable layout for the screenshots that
 * StartApp.save writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class CollectionTest {

    @Rule
    public BackendRule backend = new BackendRule().at("2024-05-06T08:00:00");

    /**
     * The Robolectric application supplies strings, preferences and the broadcast log checked in
     * the home test.
     */
    public final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // With the choreographer paused, frames only run when a test steps them, so list children
        // exist only after frames or await.
        ShadowChoreographer.setPaused(true);
    }

    public static List<BusStopCollectionModel> saved(String collectionId) {
        // Returns an empty list, not null, when the collection has no rows; tests use its size as
        // the count of saved copies.
        return LitePal.where("collectionId = ?", collectionId).find(BusStopCollectionModel.class);
    }

    /**
     * The focused stop's row of the timeline, whose quick-collect button shows.
     */
    public static TimelineFragment.TimelineAdapter.StopViewHolder focusedRow(TimelineFragment fragment) {
        RecyclerView list = fragment.binding.recyclerView;
        // Only attached children are scanned, so a focused row scrolled out of view ends in the
        // AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // isShown is true only if the star and all its ancestors are visible, which marks the
            // focused row.
            if (holder instanceof TimelineFragment.TimelineAdapter.StopViewHolder
                    && ((TimelineFragment.TimelineAdapter.StopViewHolder) holder).binding.collectButton.isShown()) {
                return (TimelineFragment.TimelineAdapter.StopViewHolder) holder;
            }
        }
        throw new AssertionError("no focused stop");
    }

    public static int stopIndex(TimelineFragment fragment, String stopId) {
        // A linear search in timeline order; the index found is also used to pick the same stop's
        // marker and sheet.
        for (int i = 0; i < fragment.stops.size(); i++) {
            if (fragment.stops.get(i).stopId.equals(stopId)) {
                return i;
            }
        }
        throw new AssertionError(stopId);
    }

    /**
     * On a timeline the focused stop's star saves it into "all"; a long press opens the
     * collection picker, whose add row makes a new collection and saves the stop there; a second
     * collect of the same stop into the same collection adds nothing.
     */
    @Test
    public void timelineCollectsIntoAllAndIntoANewCollectionAndNoDuplicates() throws Exception {
        // The "all" collection is seeded here before the timeline opens, so the star has a
        // collection to save into.
        BusCollectionModel all = new BusCollectionModel();
        all.CollectionId = "all";
        all.Name = app.getString(R.string.collection_all);
        all.save();
        TimelineActivity activity = new TimelineTest().open(TimelineActivity.createIntent(app,
                route(1, "10912", "忠孝幹線", 1), 0, "10912004", 0, 0, 0, 0, false));
        TimelineFragment fragment = fragment(activity, 0);

        // a stop's marker focuses its row, which shows the star
        int index = stopIndex(fragment, "10912004");
        // Clicking the marker at the stop's index stands in for a tap on the map; focus is applied
        // asynchronously, hence the await.
        activity.map.onMarkerClickListener.onMarkerClick(activity.markers.get(0).get(index));
        await(() -> fragment.lastClickedIndex == index);
        focusedRow(fragment).binding.collectButton.performClick();
        // Saving happens off the click, so the test polls the database until the single row
        // appears.
        await(() -> saved("all").size() == 1);
        BusStopCollectionModel stop = saved("all").get(0);
        assertEquals("10912004", stop.stopID);
        assertEquals("10912", stop.routeID);
        // The area is stored as the string "1", taken from the route built with area 1.
        assertEquals("1", stop.area);
        assertEquals("Saved to All", ShadowToast.getTextOfLatestToast());

        assertTrue(fragment.highlighted);

        // the stop's sheet opens the picker; its last row adds a collection named "Work"
        fragment.showStopBottomSheet(index);
        // view_precious opens the collection picker dialog, whose list needs frames before its
        // children can be read.
        fragment.stopBottomSheet.findViewById(R.id.view_precious).performClick();
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        TimelineTest.frames(10);
        // The picker's last child is its add row; it opens the name dialog read next.
        picker.getChildAt(picker.getChildCount() - 1).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editText)).setText("Work");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new collection's id is generated, so it is looked up by the name just typed.
        BusCollectionModel work = LitePal.where("Name = ?", "Work").findFirst(BusCollectionModel.class);
        await(() -> saved(work.CollectionId).size() == 1);
        assertEquals("10912004", saved(work.CollectionId).get(0).stopID);

        // collected again into "all" (the picker's first row): a toast and nothing more
        fragment.showStopBottomSheet(index);
        fragment.stopBottomSheet.findViewById(R.id.view_precious).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the toast changes; the next two checks prove no row was written: one in "all" plus
        // one in "Work" makes two in total.
        await(() -> "Already in All".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, saved("all").size());
        assertEquals(2, LitePal.count(BusStopCollectionModel.class));
    }

    /**
     * Writes a collection row straight to the database, bypassing the UI, with fixed route fields
     * and the given stop and direction. The saved model is returned so callers can read its
     * baseObjId.
     */
    public static BusStopCollectionModel stop(String collectionId, TimelineStop at, int direction) {
        BusStopCollectionModel stop = new BusStopCollectionModel();
        stop.collectionId = collectionId;
        stop.area = "1";
        stop.routeID = "10912";
        stop.routeName = "忠孝幹線";
        stop.destination = "臺北車站";
        stop.stopID = at.stopId;
        stop.stopName = at.name;
        stop.goBack = direction;
        stop.isV2 = true;
        stop.save();
        return stop;
    }

    /**
     * Estimate strings in the page's display order, which may differ from the saved order once
     * auto-sort is on.
     */
    public static List<String> times(StopCollectionFragment page) {
        List<String> times = new ArrayList<>();
        for (BusStopCollectionModel stop : page.displayStops) {
            times.add(stop.time);
        }
        return times;
    }

    /**
     * Null while the pager has not yet created that page, which is why callers await a non-null
     * result first.
     */
    public static StopCollectionFragment page(HomeFragment home, String collectionId) {
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (fragment instanceof StopCollectionFragment
                    && ((StopCollectionFragment) fragment).getCollectionId().equals(collectionId)) {
                return (StopCollectionFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The long-press sheet of the page's row for a stop.
     */
    public static Dialog sheet(StopCollectionFragment page, String stopId) {
        // Stop rows have item view type 1; any other type is skipped.
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // The holder's adapter position is mapped to a displayStops index, taking one off only
            // when the position exceeds the list size.
            if (holder.getItemViewType() == 1 && page.displayStops.get(holder.getBindingAdapterPosition()
                    - (holder.getBindingAdapterPosition() > page.displayStops.size() ? 1 : 0)).stopID.equals(stopId)) {
                // A long press opens the row's sheet, which is then the latest dialog.
                holder.itemView.performLongClick();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError(stopId);
    }

    /**
     * The home pager shows each collection as a page; its saved stops show the stand-in's
     * estimates and refresh; a stop moves to another collection; a removed stop comes back with
     * the snackbar's undo; auto-sort orders the stops soonest first; the collection is renamed.
     */
    @Test
    public void homePagesShowLiveEstimatesAndMoveRemoveUndoAutoSortAndRename() throws Exception {
        // Both flags are written before MainActivity is built, so they are already set when it
        // starts up.
        PrefUtil.putBoolean(app, "pref_intro", true);
        PrefUtil.putBoolean(app, "pref_stop_collection_showcase", true);
        BusData.Route route = BackendServer.running.bus.route("1", "10912");
        List<TimelineStop> timeline = BusEndpoint.timeline(route, 0);
        // the last stop first, so that the soonest-first order differs from the saved one
        for (TimelineStop at : List.of(timeline.get(timeline.size() - 1), timeline.get(1), timeline.get(4))) {
            stop("all", at, 0);
        }
        // setup drives the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getCurrentFragment();
        assertEquals(4, home.pagerAdapter.getCount());
        // Page 1 shows "all"; pages sit one past their index in home.collections, as the rename
        // check at the end also relies on.
        home.binding.viewPager.setCurrentItem(1);
        await(() -> page(home, "all") != null);
        StopCollectionFragment all = page(home, "all");
        List<String> expected = new ArrayList<>();
        // Expected times follow the saved row order, each formatted from the matching timeline
        // stop's statusText, e.g. three rows give three strings.
        for (BusStopCollectionModel stop : saved("all")) {
            for (TimelineStop at : timeline) {
                if (at.stopId.equals(stop.stopID)) {
                    expected.add(BusDataHelper.formatArrivalTime(app, at.statusText));
                }
            }
        }
        // Estimates load asynchronously, so the page is polled until its times equal the list
        // built above.
        await(() -> expected.equals(times(all)));
        StartApp.save(main, "target/screens/StopCollectionFragment.png");

        // moved into "Commute": gone here, there in the database and on its page
        String commute = home.collections.get(1).CollectionId;
        sheet(all, timeline.get(1).stopId).findViewById(R.id.view_move).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two frames let the page drop the moved row before the counts are checked.
        TimelineTest.frames(2);
        assertEquals(2, all.displayStops.size());
        assertEquals(timeline.get(1).stopId, saved(commute).get(0).stopID);
        await(() -> page(home, commute).displayStops.size() == 1);

        // removed, and back with the snackbar's undo
        shadowOf(app).clearBroadcastIntents();
        sheet(all, timeline.get(4).stopId).findViewById(R.id.view_remove).performClick();
        // Removal is immediate: one row remains on the page and in the database before the
        // snackbar appears.
        assertEquals(1, all.displayStops.size());
        assertEquals(1, saved("all").size());
        // its last copy: the bus widgets redraw without it
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> sent.getComponent() != null
                && sent.getComponent().getClassName().equals(BusWidgetProvider.class.getName())));
        // The snackbar's action view is found by Material's id once it has been laid out.
        await(() -> home.binding.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        home.binding.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        await(() -> all.displayStops.size() == 2);
        assertEquals(2, saved("all").size());

        // auto-sort: soonest first
        all.setSortMode(true);
        await(() -> timeline.get(4).stopId.equals(all.displayStops.get(0).stopID));
        // The first two shown stops are compared by StopSortUtil's time rank to confirm the
        // soonest-first order.
        assertTrue(StopSortUtil.getTimeRank(app, all.displayStops.get(0).time, false, Calendar.getInstance())
                >= StopSortUtil.getTimeRank(app, all.displayStops.get(1).time, false, Calendar.getInstance()));
        assertEquals(timeline.get(timeline.size() - 1).stopId, all.stops.get(0).stopID);

        // renamed from the collections' sort dialog
        home.showSortCollectionDialog();
        RecyclerView collections = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        TimelineTest.frames(10);
        // Row 1 of the collections dialog is the "Commute" collection, matching index 1 in
        // home.collections.
        collections.getChildAt(1).findViewById(R.id.renameImageView).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Work");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name shows both as the pager's title and in the stored collection row.
        assertEquals("Work", home.pagerAdapter.getPageTitle(2).toString());
        assertEquals("Work", LitePal.where("CollectionId = ?", commute).findFirst(BusCollectionModel.class).Name);
    }

    /**
     * Sorts ids in natural order so lists can be compared regardless of display order.
     */
    public static List<String> stopIds(List<BusStopCollectionModel> stops) {
        List<String> ids = new ArrayList<>();
        for (BusStopCollectionModel stop : stops) {
            ids.add(stop.stopID);
        }
        // A null comparator sorts by the strings' natural order.
        ids.sort(null);
        return ids;
    }

    /**
     * After a sort of the stops is saved, a removed stop leaves the database, its undo brings
     * back one copy, and a second remove leaves it again: the page and the rows agree throughout.
     */
    @Test
    public void afterASortRemoveAndUndoKeepThePageAndTheRowsAlike() throws Exception {
        PrefUtil.putBoolean(app, "pref_intro", true);
        PrefUtil.putBoolean(app, "pref_stop_collection_showcase", true);
        List<TimelineStop> timeline = BusEndpoint.timeline(BackendServer.running.bus.route("1", "10912"), 0);
        List<Long> before = new ArrayList<>();
        for (TimelineStop at : List.of(timeline.get(1), timeline.get(4), timeline.get(6))) {
            // baseObjId is recorded per seeded row so the test can see that confirming the sort
            // rewrites every row.
            before.add(stop("all", at, 0).baseObjId);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getCurrentFragment();
        home.binding.viewPager.setCurrentItem(1);
        await(() -> page(home, "all") != null && page(home, "all").displayStops.size() == 3);
        StopCollectionFragment all = page(home, "all");

        // the manual order confirmed: the rows are written anew, the page's stops saved with them
        all.showSortDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the sort is confirmed, no old database id survives, three rows remain, and each
        // in-memory stop is saved again.
        await(() -> saved("all").size() == 3 && saved("all").stream().noneMatch(row -> before.contains(row.baseObjId))
                && all.stops.stream().allMatch(BusStopCollectionModel::isSaved));

        String removed = timeline.get(4).stopId;
        sheet(all, removed).findViewById(R.id.view_remove).performClick();
        // Right after removal, the page and the database hold the same stop ids.
        assertEquals(stopIds(all.displayStops), stopIds(saved("all")));
        await(() -> home.binding.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        home.binding.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Undo restores one copy; the page is polled until it has more than two stops.
        await(() -> all.displayStops.size() > 2);
        sheet(all, removed).findViewById(R.id.view_remove).performClick();
        // The second removal of the restored stop leaves two rows, neither of them the removed
        // stop, matching the page.
        assertEquals(2, saved("all").size());
        assertFalse(stopIds(saved("all")).contains(removed));
        assertEquals(stopIds(saved("all")), stopIds(all.displayStops));
    }

    /**
     * A timeline stop's sheet opens all routes at that stop: the stops of that name around it
     * from the stop database, a page each, the direction of the timeline first, each route with
     * its estimate from the stand-in.
     */
    @Test
    public void aTimelineStopOpensAllRoutesAtThatStopWithEstimates() throws Exception {
        // Both init tasks run synchronously on the test thread; each returns true on success. The
        // second installs the stop database from the endpoint's URL, with no-op progress
        // callbacks.
        assertTrue(new DbInitTask(app, result -> { }).doInBackground());
        assertTrue(new DbInitTask(app, BusEndpoint.STOP_DB_URL, new DbInitTask.InstallProgressListener() {
            @Override
            public void onResult(boolean result) {
            }

            @Override
            public void onProgress(int percent) {
            }
        }).doInBackground());
        // The timeline opens in direction 1 at this stop, so its fragment is the second page.
        TimelineActivity timeline = new TimelineTest().open(TimelineActivity.createIntent(app,
                route(1, "10912", "忠孝幹線", 1), 1, "10912107", 0, 0, 0, 0, false));
        TimelineFragment fragment = fragment(timeline, 1);
        fragment.showStopBottomSheet(stopIndex(fragment, "10912107"));
        fragment.stopBottomSheet.findViewById(R.id.view_all_routes).performClick();
        // The started intent is captured, not launched; it is then used to build the activity by
        // hand.
        Intent intent = shadowOf(timeline).getNextStartedActivity();
        assertEquals(StopRoutesActivity.class.getName(), intent.getComponent().getClassName());
        // The index extra is read with a default of 0, so a missing extra would fail this check.
        assertEquals(1, intent.getIntExtra("index", 0));

        StopRoutesActivity activity = Robolectric.buildActivity(StopRoutesActivity.class, intent).setup().visible().get();
        await(() -> activity.viewPager.getAdapter() != null);
        assertEquals(intent.getStringExtra("subtitle"), activity.getSupportActionBar().getSubtitle());
        // The shown page is the RouteListFragment whose index matches the activity's current page.
        RouteListFragment page = (RouteListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(shown -> ((RouteListFragment) shown).index == activity.getCurrentPage()).findFirst().get();
        // "－" marks a stop whose estimate has not arrived; the test waits until none remain.
        await(() -> page.nearestStop.stops.stream().noneMatch(stop -> stop.time.equals("－")));
        for (NearestStopModel.stop stop : page.nearestStop.stops) {
            // Each listed stop carries the queried name and the timeline's direction, 1.
            assertEquals(intent.getStringExtra("query"), stop.stopName);
            assertEquals(1, stop.goBack);
        }
        assertTrue(page.nearestStop.stops.stream().anyMatch(stop -> stop.routeID.equals("10912")));
        StartApp.save(activity, "target/screens/StopRoutesActivity.png");
    }
}
