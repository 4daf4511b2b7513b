package eldevik.busplus;

import java.util.List;

/**
 * The stops a car has still to come to: destination names (String) each followed by its stops
 * (ArrivalNoticeModel); onEmpty when there are none or the car is unknown.
 */
public class ArrivalListCallback {
    /**
     * Elements are mixed: a String heading comes first, then that destination's ArrivalNoticeModel
     * stops. Check each element's type before casting.
     */
    public void onLoaded(List<Object> arrivals) {
    }

    public void onEmpty() {
    }
}
