/*
 * Walks a HybridMap's entries in two phases: first the indexed entry list, then the overflow map's
 * entry set through an iterator created on first use. next pre-increments index from -1, so an
 * index at or past the list size means the overflow phase. remove deletes from whichever source
 * the last next used, after checking that the owner is mutable.
 */
package eldevik.busplus;

import java.util.Iterator;
import java.util.Map;

public final class CombinedEntryIterator
        implements Iterator
{
    public final HybridMap owner;
    public int index;
    public Iterator<Map.Entry> entryIterator;
    public boolean canRemove;

    public final Iterator<Map.Entry> getEntryIterator()
    {
        if (entryIterator == null)
            entryIterator = HybridMap.getOverflowEntries(owner).entrySet().iterator();
        return entryIterator;
    }

    @Override
    public final boolean hasNext()
    {
        return index + 1 < HybridMap.getEntryList(owner).size() || !HybridMap.getOverflowEntries(owner).isEmpty() && getEntryIterator().hasNext();
    }

    @Override
    public final Object next()
    {
        canRemove = true;
        return ++index < HybridMap.getEntryList(owner).size() ? (Map.Entry) HybridMap.getEntryList(owner).get(index) : (Map.Entry) getEntryIterator().next();
    }

    @Override
    public final void remove()
    {
        if (!canRemove)
            throw new IllegalStateException("remove() was called before next()");
        // Clearing the flag makes a second remove without an intervening next throw.
        canRemove = false;
        HybridMap.checkMutable(owner);
        if (index < HybridMap.getEntryList(owner).size())
            HybridMap.removeEntryAt(owner, index--);
        else
            getEntryIterator().remove();
    }


    public CombinedEntryIterator(HybridMap owner, eldevik.busplus.IteratorState iteratorState)
    {
        this.owner = owner;
        index = -1;
    }
}
