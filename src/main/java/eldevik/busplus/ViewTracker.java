/*
 * Splits the markers of one MapController into groups and sends the controller's per-marker
 * callbacks to the group that created each marker. A group adds markers through the controller and
 * records each one in its own set and in the shared groupsByHandle map. Removal keeps the two in
 * step and also removes the marker from the map. Each callback looks up the owning group and
 * delegates to its listener. When the marker is unknown or that listener is unset, the callback
 * returns null or false, or does nothing.
 */
package eldevik.busplus;

import android.view.View;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewTracker implements MapController.MarkerRemovedListener, MapController.MarkerKeepListener,
        MapController.MarkerViewAdapter {
    public final Map<String, TrackedGroup> viewsByTag = new HashMap<>();
    /**
     * This shared index is what lets a controller-level callback find the owning group; it is
     * filled and emptied only through TrackedGroup methods.
     */
    public final Map<MapMarker, TrackedGroup> groupsByHandle = new HashMap<>();
    public final MapController adManager;

    public ViewTracker(MapController mapController) {
        adManager = mapController;
    }

    @Override
    public View createView(MapMarker anchorHandle) {
        TrackedGroup group = groupsByHandle.get(anchorHandle);
        if (group != null && group.displayListener != null) {
            return group.displayListener.createView(anchorHandle);
        }

        return null;
    }

    @Override
    public View createPlaceholderView(MapMarker anchorHandle) {
        TrackedGroup group = groupsByHandle.get(anchorHandle);
        if (group != null && group.displayListener != null) {
            return group.displayListener.createPlaceholderView(anchorHandle);
        }

        return null;
    }

    @Override
    public boolean shouldKeep(MapMarker anchorHandle) {
        TrackedGroup group = groupsByHandle.get(anchorHandle);
        if (group != null && group.stateListener != null) {
            return group.stateListener.shouldKeep(anchorHandle);
        }

        return false;
    }

    @Override
    public void onViewRemoved(MapMarker anchorHandle) {
        TrackedGroup group = groupsByHandle.get(anchorHandle);
        if (group != null && group.dataListener != null) {
            group.dataListener.onViewRemoved(anchorHandle);
        }
    }

    // Removes the handle from the group that owns it.
    public boolean isTracked(MapMarker anchorHandle) {
        TrackedGroup group = groupsByHandle.get(anchorHandle);
        // Returns true only when the marker belonged to a group and was removed by this call, so a
        // second call for the same marker returns false.
        return group != null && group.removeHandle(anchorHandle);
    }

    public TrackedGroup createGroup() {
        // Groups are inner instances, so every group shares this tracker's controller and
        // groupsByHandle.
        return new TrackedGroup();
    }

    public class TrackedGroup {
        public final Set<MapMarker> handles = new HashSet<>();
        public MapController.MarkerRemovedListener dataListener;
        public MapController.MarkerViewAdapter displayListener;
        public MapController.MarkerKeepListener stateListener;

        public MapMarker createHandle(MarkerOptionsBuilder options) {
            MapMarker anchorHandle = adManager.addMarker(options);
            // Both the group's set and the shared map must be updated, or callbacks for this
            // marker would not reach this group.
            handles.add(anchorHandle);
            groupsByHandle.put(anchorHandle, this);
            return anchorHandle;
        }

        public Collection<MapMarker> getHandles() {
            // This is a read-only view backed by the live set, so it reflects later additions and
            // removals.
            return Collections.unmodifiableCollection(handles);
        }

        public boolean removeHandle(MapMarker anchorHandle) {
            // Only a marker this group holds is dropped; a marker from another group is left alone
            // and false is returned.
            if (handles.remove(anchorHandle)) {
                groupsByHandle.remove(anchorHandle);
                anchorHandle.remove();
                return true;
            }

            return false;
        }

        public void releaseAll() {
            // The loop only reads the set while removing each marker and its map entry, and the
            // set is cleared afterwards, since removing from it during iteration would break the
            // loop.
            for (MapMarker handle : handles) {
                handle.remove();
                groupsByHandle.remove(handle);
            }
            handles.clear();
        }

        public void setDataListener(MapController.MarkerRemovedListener listener) {
            dataListener = listener;
        }

        public void setStateListener(MapController.MarkerKeepListener listener) {
            stateListener = listener;
        }
    }
}
