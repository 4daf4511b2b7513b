/*
 * Gson maps timetable JSON onto TrainModel, and this checks that the "isBookable" key reaches
 * isBookable(), along with the wheelchair, overnight and price fields.
 */
package eldevik.busplus;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import eldevik.busplus.models.TrainModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainModelTest {

    @Test
    public void trainFromTimetableJsonKeepsItsBookingAndServiceFlags() {
        String json = "{\"trainId\":\"123\",\"departureTime\":\"08:10\",\"destinationTime\":\"09:02\","
                + "\"isBookable\":true,\"wheelChairAvailable\":true,\"overnight\":false,\"price\":180}";
        // A plain Gson instance is used, so the mapping rests on TrainModel's own fields and
        // annotations.
        TrainModel train = new Gson().fromJson(json, TrainModel.class);
        assertTrue(train.isBookable());
        assertTrue(train.isWheelChairAvailable());
        assertFalse(train.isOvernight());
        assertEquals(180, train.getPrice());
    }
}
