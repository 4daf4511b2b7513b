/*
 * Robolectric UI tests of HomeFragment inside MainActivity: route suggestions from the bundled
 * database, the search history, the area mask dialog, ordering by the located area with stops
 * nearby, and the weather card. Before each test the XML asset is loaded into LitePal and
 * pref_intro is set, so MainActivity opens straight onto the home screen. Each test prepares its
 * prefs, clock or location first and only then calls openHome, because the fragment reads them
 * when the activity is set up.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.NearestStopModel;
import eldevik.busplus.models.SuggestionModel;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public BackendRule backend = new BackendRule();

    public MainActivity main;
    public HomeFragment home;

    @Before
    public void bundledDatabase() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
        assertTrue(XmlAssetLoader.load(RuntimeEnvironment.getApplication()));
        // Marks the intro as seen; IntroTest shows that a first start otherwise launches
        // IntroActivity.
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), "pref_intro", true);
    }

    public void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The current fragment is expected to be the home fragment once setup() has run.
        home = (HomeFragment) main.getCurrentFragment();
    }

    /**
     * Typing starts an asynchronous search; the wait ends when the adapter has taken this exact
     * query and the progress bar is no longer VISIBLE (0). The titles come back in adapter order.
     */
    public List<String> suggestionsFor(String query) throws InterruptedException {
        home.searchBinding.searchEditText.setText(query);
        BackendRule.await(() -> query.equals(home.suggestionAdapter.query) && home.searchBinding.progressBar.getVisibility() != 0);
        List<String> titles = new ArrayList<>();
        for (SuggestionModel suggestion : home.suggestionAdapter.suggestions) {
            titles.add(suggestion.title);
        }
        return titles;
    }

    @Test
    public void typedRouteNameGivesSuggestionsFromTheBundledDatabaseAndATapOpensTheTimeline() throws Exception {
        openHome();
        // Action 0 is ACTION_DOWN at (1, 1); touching the field opens the suggestion panel, whose
        // visibility 0 is VISIBLE.
        home.searchBinding.searchEditText.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0));
        assertEquals(0, home.routeBinding.suggestionPanel.getVisibility());

        assertEquals(List.of("忠孝幹線", "信義幹線", "敦化幹線"), suggestionsFor("幹線"));

        // The RecyclerView gets no layout pass in the test, so it is measured and laid out at 320
        // by 800 by hand to create view holders. Without this, findViewHolderForAdapterPosition
        // returns null.
        home.routeBinding.recyclerView.measure(0, 0);
        home.routeBinding.recyclerView.layout(0, 0, 320, 800);
        // When the adapter holds an ad, the ad takes position 0, so the first route is at position
        // 1.
        int row = home.suggestionAdapter.hasAd() ? 1 : 0;
        home.routeBinding.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The click opens the timeline asynchronously, so the test waits for a started activity to
        // be recorded.
        BackendRule.await(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent timeline = shadowOf(main).getNextStartedActivity();
        assertEquals("eldevik.busplus.activity.TimelineActivity", timeline.getComponent().getClassName());
        // The route travels as JSON of a BusRouteModel, and the tap also saves it to the front of
        // the history.
        assertEquals("10912", new Gson().fromJson(timeline.getStringExtra("route"), BusRouteModel.class).getZROUTE_ID());
        assertEquals("10912", SuggestionStore.getAll(main).get(0).routeId);
        // 8 is View.GONE: the panel closes once a route is chosen.
        assertEquals(8, home.routeBinding.suggestionPanel.getVisibility());
    }

    @Test
    public void searchHistoryKeepsTheSevenLatestRoutesNewestFirst() throws Exception {
        openHome();
        List<BusRouteModel> routes = LitePal.where("ZIS_V2 != 0").find(BusRouteModel.class);
        assertTrue(routes.size() >= 9);
        // Nine saves into a history capped at seven drop routes 0 and 1, which leaves 8, 7, 6, 5,
        // 4, 3, 2 from newest to oldest.
        for (int i = 0; i < 9; i++) {
            SuggestionModel model = new SuggestionModel();
            model.clone(main, "Taipei", routes.get(i));
            home.saveSuggestion(model);
        }
        // the oldest kept one is used again: it moves to the front, and is not doubled
        SuggestionModel again = new SuggestionModel();
        again.clone(main, "Taipei", routes.get(2));
        home.saveSuggestion(again);

        List<SuggestionModel> history = SuggestionStore.getAll(main);
        assertEquals(7, history.size());
        // After route 2 is saved again the order is 2, 8, 7, 6, 5, 4, 3, so index 1 holds route 8
        // and index 6 holds route 3.
        assertEquals(routes.get(2).getZROUTE_ID(), history.get(0).routeId);
        assertEquals(routes.get(8).getZROUTE_ID(), history.get(1).routeId);
        assertEquals(routes.get(3).getZROUTE_ID(), history.get(6).routeId);

        // an empty search field shows the history
        home.searchRoutes(null);
        assertEquals(7, home.suggestionAdapter.suggestions.size());
        assertEquals(routes.get(2).getZROUTE_ID(), home.suggestionAdapter.suggestions.get(0).routeId);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void areaMaskKeepsSuggestionsToTheChosenAreasAndAnEmptyMaskIsRefused() throws Exception {
        openHome();
        // Taipei and New Taipei are one entry of the mask ("1,2")
        assertTrue(suggestionsFor("0").containsAll(List.of("307", "0東", "103", "300")));

        home.showAreaMaskDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Every row starts checked, so clicking each one once unchecks them all; confirming with
        // none checked leaves pref_search_filter empty.
        for (int i = 0; i < list.getCount(); i++) {
            list.performItemClick(null, i, i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("every area unchecked: nothing saved", "", PrefUtil.getString(main, "pref_search_filter", ""));

        home.showAreaMaskDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        list = dialog.getListView();
        // The first two rows stay checked and the rest are unchecked, so the saved mask is a JSON
        // array with only those two entries, and route "300" drops out of the results.
        for (int i = 2; i < list.getCount(); i++) {
            list.performItemClick(null, i, i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[\"7\",\"1,2\"]", PrefUtil.getString(main, "pref_search_filter", ""));
        // Clearing the field first means the following "0" is a real change; otherwise the await
        // in suggestionsFor could pass at once on the old query and old results.
        home.searchBinding.searchEditText.setText(null);
        List<String> found = suggestionsFor("0");
        assertTrue(found.containsAll(List.of("307", "0東", "103")));
        assertFalse(found.contains("300"));
    }

    @Test
    public void theLocatedAreaIsSearchedFirstAndTheFirstPageListsTheStopsAround() throws Exception {
        // at Kaohsiung Main Station
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow location manager is enabled and fed a GPS fix before openHome, so the
        // fragment finds a location on its first request.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.6394);
        here.setLongitude(120.3022);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
        openHome();

        // The area comes from the backend geocoder; GeocoderTest expects a nearby point to resolve
        // to area 6.
        BackendRule.await(() -> "6".equals(home.areaId));
        // The located area's routes lead the results, so the first three titles for "0" come from
        // it.
        assertEquals(List.of("0南", "60", "103"), suggestionsFor("0").subList(0, 3));

        // The first child fragment is the nearby list, whose items mix a stop-name header string
        // with NearestStopModel.stop rows.
        NearbyFragment nearby = (NearbyFragment) home.getChildFragmentManager().getFragments().get(0);
        BackendRule.await(() -> !nearby.items.isEmpty());
        assertEquals("高雄車站", nearby.items.get(0));
        assertEquals("0南", ((NearestStopModel.stop) nearby.items.get(1)).routeName);
    }

    @Test
    public void weatherCardShowsTheForecastOfTheChosenArea() throws Exception {
        // January at 14:00, the day's warmest hour: the temperature now is the day's highest
        backend.at("2024-01-15T14:00:00");
        openHome();
        // The card fills in asynchronously; an empty range text means the forecast has not arrived
        // yet.
        BackendRule.await(() -> !home.binding.temperatureRangeTextView.getText().toString().isEmpty());
        assertEquals("Taipei", home.binding.weatherAreaTextView.getText().toString());
        int max = highest(home);
        assertTrue("Taipei in January: " + max, max >= 17 && max <= 21);
        // With the clock at the day's warmest hour, the current temperature equals the day's high
        // plus a degree sign.
        assertEquals(max + "°", home.binding.temperatureTextView.getText().toString());
        assertFalse(home.getString(R.string.weather_default).equals(home.binding.weatherTextView.getText().toString()));
        assertTrue(home.binding.weatherDescriptionTextView.getText().toString().startsWith(home.binding.weatherTextView.getText().toString()));

        home.binding.weatherAreaTextView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking row 14 switches the area; the wait needs both the new name and a warmer high,
        // since the name can change before the new forecast is shown.
        dialog.getListView().performItemClick(null, 14, 14);
        BackendRule.await(() -> home.binding.weatherAreaTextView.getText().toString().equals("Kaohsiung") && highest(home) >= 22);
        assertEquals("64", PrefUtil.getString(main, "pref_weather_area", null));
        assertTrue("Kaohsiung in January: " + highest(home), highest(home) >= 22 && highest(home) <= 26);
    }

    /**
     * Reads the number in front of the first degree sign of the range text: a text that starts
     * "19°" gives 19. An empty text gives 0, so waits on highest stay false until the card is
     * filled.
     */
    public static int highest(HomeFragment home) {
        String range = home.binding.temperatureRangeTextView.getText().toString();
        return range.isEmpty() ? 0 : Integer.parseInt(range.substring(0, range.indexOf('°')));
    }
}
