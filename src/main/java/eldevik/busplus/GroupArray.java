/*
 * An array of TrackGroups with lookup by identity, array-based equality and a lazily cached hash.
 */
package eldevik.busplus;

import com.google.android.exoplayer2.source.TrackGroup;

import java.util.Arrays;

public final class GroupArray {
    public final int length;
    public final TrackGroup[] trackGroups;
    /**
     * 0 means not yet computed.
     */
    public int cachedHash;

    public final TrackGroup getGroup(int index) {
        return trackGroups[index];
    }

    public final int indexOf(TrackGroup search) {
        TrackGroup[] groups = trackGroups;
        int index = 0;
        // Every group is searched in order.
        while (index < groups.length) {
            // Matches by reference, not by equals, so an equal but distinct group returns -1.
            if (search == groups[index]) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        if (this == obj) {
            z = true;
        } else if (obj != null) {
            if (GroupArray.class == obj.getClass()) {
                // Element-wise comparison that uses TrackGroup.equals, unlike indexOf.
                if (Arrays.equals(trackGroups, ((GroupArray) obj).trackGroups)) {
                    z = true;
                }
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // Computed on first use; a hash that happens to be 0 is recomputed on each call. 527 is 17
        // × 31.
        if (this.cachedHash == 0) {
            this.cachedHash = Arrays.hashCode(this.trackGroups) + 527;
        }
        return this.cachedHash;
    }

    public GroupArray(TrackGroup... groups) {
        // The given array itself is stored, and length is fixed from it here.
        this.trackGroups = groups;
        this.length = groups.length;
    }
}
