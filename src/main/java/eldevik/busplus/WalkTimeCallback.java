package eldevik.busplus;

import java.util.List;

/**
 * The walking times between two points, shortest first, as display texts ("6 min").
 */
public abstract class WalkTimeCallback {
    public void onSuccess(List<String> times) {
    }

    /**
     * Empty by default, so a caller that ignores failures need not override it.
     */
    public void onFailure() {
    }
}
