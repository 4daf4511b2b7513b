/*
 * Drives SearchResultActivity under Robolectric, with the route database loaded from the bundled
 * XML asset before each test. search() starts the activity with the query and the busMaskId array
 * as a JSON extra, then waits for results. routeNames collects the visible route rows and checks
 * that each carries the expected online flag, which tells server results apart from bundled ones.
 * The tests cover online results, the offline fallback, opening a timeline from a row, end-stop
 * matches and the not-found state.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import eldevik.busplus.activity.SearchResultActivity;
import eldevik.busplus.models.BusRouteModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    @Rule
    public BackendRule backend = new BackendRule();

    public final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bundledDatabase() {
        // LitePal must be initialized before XmlAssetLoader writes rows. load returns true only if
        // the asset was read in.
        LitePal.initialize(app);
        assertTrue(XmlAssetLoader.load(app));
    }

    public SearchResultActivity search(String query) throws InterruptedException {
        Intent intent = new Intent(app, SearchResultActivity.class)
                .putExtra("query", query)
                .putExtra("mask", new Gson().toJson(Arrays.asList(app.getResources().getStringArray(R.array.busMaskId))));
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        awaitResults(activity);
        return activity;
    }

    public static void awaitResults(SearchResultActivity activity) throws InterruptedException {
        // Both conditions are needed, because results can be set while the progress bar is still
        // showing.
        BackendRule.await(() -> activity.results != null && activity.binding.progressBar.getVisibility() == View.GONE);
    }

    public static List<String> routeNames(SearchResultActivity activity, boolean online) {
        List<String> names = new ArrayList<>();
        // The visible items mix header strings, such as the region name, with route rows. Only the
        // routes are collected.
        for (Object item : activity.getVisibleItems()) {
            if (item instanceof BusRouteModel) {
                // A single row whose online flag differs from the expected one fails the test, so
                // server and offline rows are never mixed.
                assertEquals(online, ((BusRouteModel) item).isZIS_ONLINE());
                names.add(((BusRouteModel) item).getZROUTE_NAME_ZH());
            }
        }
        return names;
    }

    @Test
    public void resultsComeFromTheServerOrOfflineWhenItIsDownAndARowOpensTheTimeline() throws Exception {
        SearchResultActivity activity = search("幹線");
        // Position 0 is the region header, so the routes start at position 1.
        assertEquals("Taipei", activity.getVisibleItems().get(0));
        assertEquals(List.of("忠孝幹線", "信義幹線", "敦化幹線"), routeNames(activity, true));
        assertEquals(1, activity.binding.layoutFilterTags.getChildCount());
        assertEquals("3 routes", activity.binding.textViewResultCount.getText().toString());

        // the server can't be reached: the same search runs on the bundled routes
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:9");
        activity.toolbarBinding.editTextSearch.setText("0");
        // The new query goes in through the toolbar field and is submitted, as a user would do it.
        activity.submitQuery();
        awaitResults(activity);
        // containsAll is used because the offline search for "0" may match more routes than these
        // five.
        assertTrue(routeNames(activity, false).containsAll(List.of("307", "0東", "103", "300", "60")));
        assertEquals(View.VISIBLE, activity.binding.layoutResultHeader.getVisibility());

        // The RecyclerView creates view holders only after measure and layout. Without them,
        // findViewHolderForAdapterPosition returns null.
        activity.binding.recyclerView.measure(0, 0);
        activity.binding.recyclerView.layout(0, 0, 320, 2000);
        BusRouteModel first = (BusRouteModel) activity.getVisibleItems().get(1);
        activity.binding.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent timeline = shadowOf(activity).getNextStartedActivity();
        assertEquals("eldevik.busplus.activity.TimelineActivity", timeline.getComponent().getClassName());
        // The route travels as a JSON extra. Clicking the row also stores a suggestion, and the
        // newest one is at index 0.
        assertEquals(first.getZROUTE_ID(), new Gson().fromJson(timeline.getStringExtra("route"), BusRouteModel.class).getZROUTE_ID());
        assertEquals(first.getZROUTE_ID(), SuggestionStore.getAll(app).get(0).routeId);
    }

    @Test
    public void anEndStopGivesTheRoutesThatEndThereAndAnUnknownNameTheNotFoundNote() throws Exception {
        SearchResultActivity activity = search("臺北車站");
        // A query that names an end stop shows the auto-found layout instead of the result header.
        assertEquals(View.VISIBLE, activity.binding.layoutAutoFound.getVisibility());
        assertEquals(View.GONE, activity.binding.layoutResultHeader.getVisibility());
        assertTrue(routeNames(activity, true).contains("忠孝幹線"));

        activity = search("沒有這條路線");
        assertEquals(View.VISIBLE, activity.binding.layoutNotFound.getVisibility());
        // With no match, the count is 0 and the not-found layout shows.
        assertEquals(0, activity.getResultCount());
    }
}
