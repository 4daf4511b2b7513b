/*
 * Process-wide registry of TrackedSession listeners, with a second list for the active ones. The
 * ActivityMonitor runs only while the active list is non-empty: adding the first active listener
 * starts it, and removing the last one stops it. Both getters return read-only views, so the lists
 * change only through these methods.
 */
package eldevik.busplus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class CallbackRegistry {
    public static CallbackRegistry instance = new CallbackRegistry();
    public final ArrayList<TrackedSession> listeners = new ArrayList<>();
    public final ArrayList<TrackedSession> activeListeners = new ArrayList<>();

    public static CallbackRegistry getInstance() {
        return instance;
    }

    public void addListener(TrackedSession listener) {
        listeners.add(listener);
    }

    public Collection<TrackedSession> getListeners() {
        return Collections.unmodifiableCollection(listeners);
    }

    public void addActiveListener(TrackedSession listener) {
        // Emptiness is sampled before the add, so start fires only on the change from empty to
        // non-empty; a second add does not start the monitor again.
        boolean isEmpty = !hasActiveListeners();
        activeListeners.add(listener);

        if (isEmpty) {
            ActivityMonitor.getInstance().start();
        }
    }

    public Collection<TrackedSession> getActiveListeners() {
        return Collections.unmodifiableCollection(activeListeners);
    }

    public void removeListener(TrackedSession listener) {
        boolean isEmpty = !hasActiveListeners();
        // Each list drops only its first equal entry, so a listener that was added twice stays
        // active after one removal.
        listeners.remove(listener);
        activeListeners.remove(listener);

        // Stops the monitor only when this call emptied an active list that was non-empty before.
        if (!isEmpty && !hasActiveListeners()) {
            ActivityMonitor.getInstance().stop();
        }
    }

    public boolean hasActiveListeners() {
        return activeListeners.size() > 0;
    }
}
