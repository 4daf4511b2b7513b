/*
 * Runs TrainApi.fetchStops against the backend that BackendRule serves. It checks two outcomes: a
 * known route at a fixed clock time gives a full timeline, and an unknown route ends in the error
 * callback. Each fetch is asynchronous, so the callbacks fill local holders and the test blocks in
 * BackendRule.await until one of them has fired.
 */
package eldevik.busplus;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrainApiTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fetchStopsGivesTheTimelineAtTheCurrentTime() throws Exception {
        // Route 10912 leaves every 6 minutes from 05:30, so at 08:00 a bus stands at the first stop.
        backend.at("2024-05-06T08:00:00");
        final List<TimelineStop> loaded = new ArrayList<>();
        // A one-element array lets the anonymous callback set a flag, because it can only capture
        // effectively final locals.
        final boolean[] failed = new boolean[1];
        TrainApi.fetchStops(context, 1, "10912", 0, true, false, new TimelineLoadCallback() {
            @Override
            public void onLoaded(List<TimelineStop> stops) {
                loaded.addAll(stops);
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        // The wait ends on either outcome, so an error stops the wait too, and the size assertion
        // below then reports it.
        BackendRule.await(() -> !loaded.isEmpty() || failed[0]);

        assertEquals(10, loaded.size());
        TimelineStop first = loaded.get(0);
        assertEquals("昆陽", first.name);
        assertEquals(0, first.estimate);
        assertEquals("進站中", first.statusText);
        assertEquals(1, first.cars.size());
        for (TimelineStop stop : loaded) {
            // With buses every 6 minutes, no stop should be more than 6 minutes from a bus.
            assertTrue(stop.name + " " + stop.estimate, stop.estimate >= 0 && stop.estimate <= 6);
        }
    }

    @Test
    public void fetchStopsOfAnUnknownRouteGoesToTheErrorPath() throws Exception {
        final boolean[] failed = new boolean[1];
        // Only onError is overridden, since an unknown route must never reach onLoaded.
        TrainApi.fetchStops(context, 1, "no-such-route", 0, true, false, new TimelineLoadCallback() {
            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        BackendRule.await(() -> failed[0]);
        assertTrue(failed[0]);
    }
}
