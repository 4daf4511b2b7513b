package eldevik.busplus;

import java.util.List;

/**
 * The next trains at a metro station, soonest first in each direction.
 */
public abstract class MetroArrivalCallback {
    /**
     * Both methods do nothing unless overridden.
     */
    public void onSuccess(List<TimetableEntry> success) {
    }

    public void onFailure() {
    }
}
