/*
 * Set view of map entries backed directly by a CompactSortedMap. Every operation reads or writes
 * the map, so changes made through either side show in the other, and iteration walks the map's
 * entries.
 */
package eldevik.busplus;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class EntrySet extends AbstractSet {
    public final CompactSortedMap backingMap;

    public EntrySet(CompactSortedMap map, EntrySetAccess access) {
        this.backingMap = map;
    }

    @Override
    public boolean add(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        // Puts the entry only when the map lacks an equal value for this key; the key must be
        // Comparable because put takes one.
        if (!this.contains(entry)) {
            this.backingMap.put((Comparable) entry.getKey(), entry.getValue());
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        this.backingMap.clear();
    }

    @Override
    public boolean contains(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        Object v = this.backingMap.get(entry.getKey());
        Object v2 = entry.getValue();
        // The same reference, including both being null, counts as a match before equals is tried.
        if (v == v2) return true;
        if (v == null) return false;
        return v.equals(v2);
    }

    @Override
    public Iterator<Map.Entry> iterator() {
        return new SortedMapEntryIterator(this.backingMap, null);
    }

    @Override
    public boolean remove(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        // Removes the key only when its mapped value equals the entry's value.
        if (this.contains(entry)) {
            this.backingMap.remove(entry.getKey());
            return true;
        }
        return false;
    }

    @Override
    public int size() {
        return this.backingMap.size();
    }
}
