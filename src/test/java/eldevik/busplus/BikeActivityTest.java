package eldevik.busplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import eldevik.busplus.activity.BikeActivity;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.models.BikeCollectionModel;
import eldevik.busplus.models.BikeModel;
import eldevik.busplus.models.BusCollectionModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.algo.StaticCluster;

import org.litepal.LitePal;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BikeActivityTest {

    @Rule
    public BackendRule backend = new BackendRule().at("2024-05-06T08:00:00");

    public Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Grants fine location and switches on location with GPS, so the app can read the location
        // simulated below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // beside Taipei Main Station
        here.setLatitude(25.0468);
        here.setLongitude(121.5168);
        // The fix is stamped with the current wall-clock time before it is fed to the shadow
        // location manager.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
    }

    /**
     * Lets the main looper run, with its clock, until the condition holds (at most 10 s).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Unlike BackendRule.await, each pass moves the looper clock forward 50 ms, so delayed
        // posts also run. A final idle runs even after the 10 s limit, and the caller's assertions
        // report a timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public BikeActivity openFromDrawer() throws Exception {
        // Opening from the drawer checks that the drawer really starts BikeActivity, then builds
        // that activity from the captured intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.drawerBinding.bike.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BikeActivity.class.getName(), intent.getComponent().getClassName());
        BikeActivity activity = Robolectric.buildActivity(BikeActivity.class, intent).setup().visible().get();
        // Returns only once the list, the map and at least one marker are in.
        await(() -> !activity.bikeList.isEmpty() && activity.googleMap != null && !activity.googleMap.markers.isEmpty());
        return activity;
    }

    /**
     * Nearby: the map opens at the device's location with the stations around it, nearest
     * first, in the list and on the map.
     */
    @Test
    public void nearbyStationsWithBikesAndDocks() throws Exception {
        BikeActivity activity = openFromDrawer();
        BikeModel nearest = activity.bikeList.get(0);
        // The station expected to be nearest to the simulated location.
        assertEquals("500101001", nearest.getStationId());
        // Checks each pair of neighbours, so the whole list is in ascending distance order.
        for (int i = 1; i < activity.bikeList.size(); i++) {
            assertTrue(activity.bikeList.get(i - 1).getDistance() <= activity.bikeList.get(i).getDistance());
        }
        // Only the stations on screen are clustered.
        LatLngBounds bounds = activity.googleMap.getProjection().getVisibleRegion().latLngBounds;
        // Strictly fewer items are clustered than are listed, and each clustered station lies
        // inside the visible bounds.
        assertTrue(activity.clusterManager.getAlgorithm().getItems().size() < activity.bikeList.size());
        for (BikeModel bike : activity.clusterManager.getAlgorithm().getItems()) {
            assertTrue(bounds.contains(bike.getPosition()));
        }
        // A cluster's tap picks its nearest station.
        StaticCluster<BikeModel> cluster = new StaticCluster<>(new LatLng(25.04, 121.52));
        // Stations are added farthest first, so the nearest one is added last; the selection must
        // come from distance, not from the first item of the cluster.
        for (int i = activity.bikeList.size() - 1; i >= 0; i--) {
            cluster.add(activity.bikeList.get(i));
        }
        activity.onClusterClick(cluster);
        assertEquals(nearest, activity.selectedBike);
        // The folder for pictures is created before the first picture is saved.
        new File("target/screens").mkdirs();
        StartApp.save(activity, "target/screens/BikeActivity.png");
    }

    /**
     * A collection, widget or metro row opens the map at its station (area, stationId, lat, lng),
     * which is selected once the stations around it are in; its status follows bikes, docks and
     * service.
     */
    @Test
    public void openedAtAStationSelectsItWithItsStatus() throws Exception {
        // Area 6, a station id and its coordinates, as a collection, widget or metro row passes
        // them.
        Intent intent = new Intent(app, BikeActivity.class).putExtra("area", 6).putExtra("stationId", "5002")
                .putExtra("lat", 22.6315).putExtra("lng", 120.3016);
        BikeActivity activity = Robolectric.buildActivity(BikeActivity.class, intent).setup().visible().get();
        // Selection happens only after the stations around the point have loaded.
        await(() -> activity.selectedBike != null);
        assertEquals("5002", activity.selectedBike.getStationId());
        assertEquals("MRT Formosa Boulevard Station", activity.getDetailBinding.nameText.getText().toString());
        assertEquals(6, activity.selectedBike.getArea());

        BikeModel bike = activity.selectedBike;
        String[] expected = {"Available", "No bikes", "Full", "Out of service"};
        // Each row is bikes, docks, and active as 1 or 0. For example {0, 5, 1} means no bikes, 5
        // docks and in service, which should show "No bikes"; {3, 5, 0} has both but is out of
        // service.
        int[][] states = {{3, 5, 1}, {0, 5, 1}, {3, 0, 1}, {3, 5, 0}};
        for (int i = 0; i < states.length; i++) {
            bike.setAvailableBikes(states[i][0]);
            bike.setEmptySpaces(states[i][1]);
            bike.setActive(states[i][2] == 1);
            // The panel is redrawn after each change to the model, so the status text follows the
            // new values.
            activity.updateDetailPanel(false);
            assertEquals(expected[i], activity.getDetailBinding.statusText.getText().toString());
        }
    }

    /**
     * The timeline's "bikes nearby" opens the map at the stop, with the stations around it.
     */
    @Test
    public void timelineBikesNearbyOpensTheMapAtTheStop() throws Exception {
        // The timeline's loading bar never ends: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        TimelineActivity timeline = new TimelineTest().open(TimelineActivity.createIntent(app,
                TimelineTest.route(1, "10912", "忠孝幹線", 1), 0, null, 0, 0, 0, 0, false));
        TimelineFragment fragment = TimelineTest.fragment(timeline, 0);
        // Opens the sheet of the route's first stop; the intent's latitude below is compared with
        // that stop's latitude.
        fragment.showStopBottomSheet(0);
        fragment.stopBottomSheet.findViewById(R.id.view_bike_nearby).performClick();
        Intent intent = shadowOf(timeline).getNextStartedActivity();
        assertEquals(BikeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fragment.stops.get(0).lat, intent.getDoubleExtra("lat", 0), 1e-9);
        BikeActivity activity = Robolectric.buildActivity(BikeActivity.class, intent).setup().visible().get();
        await(() -> !activity.bikeList.isEmpty());
        // The station nearest to the stop comes first.
        assertEquals("MRT Kunyang Station (Exit 4)", activity.bikeList.get(0).getNameEn());
    }

    /**
     * A point in an area without public bikes asks for no stations.
     */
    @Test
    public void areaWithoutBikesShowsNone() throws Exception {
        // These coordinates lie in an area that has no public bikes.
        Intent intent = new Intent(app, BikeActivity.class).putExtra("lat", 25.1318).putExtra("lng", 121.7396);
        BikeActivity activity = Robolectric.buildActivity(BikeActivity.class, intent).setup().visible().get();
        await(() -> "There are no public bikes in this area".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("There are no public bikes in this area", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.bikeList.isEmpty());
        // The list stays empty and the busy flag is cleared after the toast.
        assertFalse(activity.isBusy);
    }

    /**
     * The first row of a list whose holder is of the type.
     */
    public static View row(RecyclerView list, Class<?> type) {
        // Only the children currently laid out are searched, so a row scrolled off screen is not
        // found and null comes back.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildViewHolder(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Walk: a station picked from the list opens its sheet with the walk from the device, and
     * the in-app route draws the walking line to it.
     */
    @Test
    public void walkingTimeAndRouteToAStation() throws Exception {
        BikeActivity activity = openFromDrawer();
        RecyclerView list = activity.listBinding.recyclerView;
        // Child 0 is the nearest station, the first entry of bikeList.
        list.getChildAt(0).performClick();
        await(() -> activity.getDetailBinding.walkTimeText.getVisibility() == View.VISIBLE);
        assertEquals(activity.bikeList.get(0), activity.selectedBike);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.detailSheet.getState());
        assertEquals("MRT Taipei Main Station (Exit M8)", activity.getDetailBinding.nameText.getText().toString());
        // The walk time shown is computed from the simulated location to this station.
        assertEquals("Walk 2 min", activity.getDetailBinding.walkTimeText.getText().toString());

        activity.binding.directionButton.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the first option of the direction dialog, the in-app route.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        await(() -> activity.route != null);
        // The route has three points, and its last point is at the station within 1e-5 degrees of
        // latitude.
        assertEquals(3, activity.route.getPoints().size());
        assertEquals(activity.selectedBike.getPosition().latitude, activity.route.getPoints().get(2).latitude, 1e-5);
        assertTrue(activity.googleMap.polylines.contains(activity.route));
        StartApp.save(activity, "target/screens/BikeActivity-route.png");
    }

    /**
     * Search and save: a station found by name is shown and selected, and the heart saves it to
     * the "all" collection once, telling the bike widget.
     */
    @Test
    public void searchAStationByNameAndSaveIt() throws Exception {
        BikeActivity activity = openFromDrawer();
        // A touch down on the search field opens the search overlay before any text is typed.
        activity.searchBinding.searchEditText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.searchBinding.searchEditText.setText("City Hall");
        // Waits for three results and for a bound result row, because the list also holds rows of
        // other holder types.
        await(() -> activity.suggestionAdapter.bikes.size() == 3 && row(activity.searchBinding.suggestionList,
                BikeSearchAdapter.ResultViewHolder.class) != null);
        assertEquals(View.VISIBLE, activity.binding.searchOverlay.getVisibility());
        assertEquals("500104002", activity.suggestionAdapter.bikes.get(0).getStationId());
        View found = row(activity.searchBinding.suggestionList, BikeSearchAdapter.ResultViewHolder.class);
        // The result row shows the station's distance from the simulated location.
        assertEquals("4 km", ((BikeSearchAdapter.ResultViewHolder) activity.searchBinding.suggestionList
                .getChildViewHolder(found)).binding.contentView.getText().toString());
        row(activity.searchBinding.suggestionList, BikeSearchAdapter.ResultViewHolder.class).performClick();
        await(() -> activity.selectedBike != null);
        assertEquals("500104002", activity.selectedBike.getStationId());
        assertEquals(View.GONE, activity.binding.searchOverlay.getVisibility());
        assertEquals("Taipei City Hall", activity.getDetailBinding.nameText.getText().toString());

        // Tapping twice still leaves one row in the "all" collection; the second tap only reports
        // that the station is already there.
        activity.getDetailBinding.favoriteButton.performClick();
        activity.getDetailBinding.favoriteButton.performClick();
        assertEquals(1, LitePal.where("collectionId = ? and stationId = ?", "all", "500104002").count(BikeCollectionModel.class));
        assertEquals("Already in All", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getDetailBinding.favoriteButton.isActivated());
        // The most recent broadcast must be the bike widget's update action sent to its provider.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("eldevik.busplus.bike.APPWIDGET_UPDATE_ACTION", update.getAction());
        assertEquals("eldevik.busplus.widget.BikeWidgetProvider", update.getComponent().getClassName());
        StartApp.save(activity, "target/screens/BikeActivity-station.png");

        // A long press chooses the collection (Home made the default ones at the start); a new one
        // is made from the chooser's last row and takes the station.
        activity.getDetailBinding.favoriteButton.performLongClick();
        RecyclerView chooser = activity.collectionList;
        // One row per collection plus a final row that makes a new collection.
        int rows = LitePal.count(BusCollectionModel.class) + 1;
        await(() -> chooser.getChildCount() == rows);
        // The last row opens the name dialog for the new collection.
        chooser.getChildAt(rows - 1).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) name.findViewById(R.id.editText)).setText("Weekend");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new collection is looked up by its name, and the station must be saved under that
        // collection's id.
        BusCollectionModel weekend = LitePal.where("Name = ?", "Weekend").findFirst(BusCollectionModel.class);
        assertNotNull(weekend);
        assertEquals(1, LitePal.where("collectionId = ? and stationId = ?", weekend.CollectionId, "500104002")
                .count(BikeCollectionModel.class));
        assertEquals("Saved to Weekend", ShadowToast.getTextOfLatestToast());
    }
}
