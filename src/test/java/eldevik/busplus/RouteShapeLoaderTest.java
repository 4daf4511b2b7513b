/*
 * Checks RouteShapeLoader's two asynchronous fetches against the backend that BackendRule serves,
 * whose clock `at` sets. Each test passes a callback that adds to a list, then blocks in
 * BackendRule.await until the list is non-empty before asserting. The callbacks may therefore run
 * after the fetch call returns. arrivalTime folds both callback outcomes into one string, where
 * "failure" stands for onFailure.
 */
package eldevik.busplus;

import static org.junit.Assert.*;

import android.content.Context;

import eldevik.busplus.models.BusStopCollectionModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteShapeLoaderTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns only the first value a callback reports; any later callback is ignored.
     */
    private String arrivalTime(String routeId, String stopId, String stopName) throws Exception {
        final List<String> times = new ArrayList<>();
        RouteShapeLoader.fetchArrivalTime(context, "", routeId, stopId, stopName, 0, true, false, new BusStopCallback() {
            @Override
            public void onSuccess(BusStopCollectionModel stop) {
                times.add(stop.time);
            }

            @Override
            public void onFailure() {
                times.add("failure");
            }
        });
        // Without this wait, get(0) would throw on the still-empty list.
        BackendRule.await(() -> !times.isEmpty());
        return times.get(0);
    }

    @Test
    public void stopListPlacesTheBusesAndReadsTheArrivalTexts() throws Exception {
        // Route 4300 leaves every 5 minutes from 05:30: at 08:00 a bus stands at its first stop.
        backend.at("2024-05-06T08:00:00");
        final List<TimelineStop> loaded = new ArrayList<>();
        RouteShapeLoader.fetchStopList(context, 4, "4300", 0, true, false, null, new TimelineLoadCallback() {
            @Override
            public void onLoaded(List<TimelineStop> stops) {
                loaded.addAll(stops);
            }
        });
        BackendRule.await(() -> !loaded.isEmpty());
        assertEquals(10, loaded.size());
        assertEquals("臺中車站", loaded.get(0).name);
        assertEquals(0, loaded.get(0).estimate);
        assertEquals(1, loaded.get(0).cars.size());
        int buses = 0;
        for (TimelineStop stop : loaded) {
            // Counts buses standing at a stop and buses passing between stops. With 5-minute
            // headways from 05:30, several buses are out by 08:00, so more than one must be
            // placed.
            buses += stop.cars.size() + stop.passingCars.size();
            // The stop's status text is the failure message, so a bad estimate shows what was
            // displayed.
            assertTrue(stop.statusText, stop.estimate >= 0 && stop.estimate <= 5);
        }
        assertTrue(buses > 1);
    }

    @Test
    public void arrivalTimeMatchesByIdThenByNameAndReadsStatuses() throws Exception {
        // Kinmen route 21041 runs hourly 07:00-19:00.
        backend.at("2024-05-06T06:50:00");
        // At 06:50 the next hourly departure is 07:00. The stop is found by its id while the name
        // is empty.
        assertEquals("07:00", arrivalTime("21041", "21041001", ""));
        backend.at("2024-05-06T19:30:00");
        // The id matches nothing, so the stop is found by name. At 19:30, after the 19:00 bus, the
        // result is a status text rather than a clock time.
        assertEquals("末班已過", arrivalTime("21041", "no-such-id", "金門機場"));
    }

    @Test
    public void aBodyThatIsNotJsonFallsBackToTheBackendAndFails() throws Exception {
        // An HTML body cannot parse as JSON, so the call ends in onFailure.
        backend.serverAnswering("<html>busy</html>");
        assertEquals("failure", arrivalTime("4300", "4300002", "仁愛醫院"));
    }
}
