/*
 * Hooks for a timeline load's stops or its failure; both default to no-ops.
 */
package eldevik.busplus;

import java.util.List;

public abstract class TimelineLoadCallback {
    public void onLoaded(List<TimelineStop> stops) {
    }

    public void onError() {
    }
}
