/*
 * Checks that Geocoder.geocodeCoordinates resolves a point to an answer type and an area id
 * through the backend, and what it answers when the server is down.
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
public class GeocoderTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Records each callback as "type:areaId" and waits with BackendRule.await until the first one
     * arrives, because the answer comes back asynchronously.
     */
    private String areaOf(double lat, double lng) throws Exception {
        final List<String> answers = new ArrayList<>();
        Geocoder.geocodeCoordinates(context, lat, lng, (type, areaId) -> answers.add(type + ":" + areaId));
        BackendRule.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void theLandOfficeAnswerGivesTheArea() throws Exception {
        assertEquals("4:4", areaOf(24.1620, 120.6470));
        assertEquals("4:6", areaOf(22.6310, 120.3010));
    }

    @Test
    public void withNoServerTheChainEndsOnTheDevice() throws Exception {
        // With the backend unreachable the answer is type 3 with an empty area id, so "3:" is
        // expected.
        backend.serverDown();
        assertEquals("3:", areaOf(24.1620, 120.6470));
    }
}
