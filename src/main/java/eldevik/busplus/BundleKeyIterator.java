/*
 * Exposes the keys of a KeyBundle as a raw Iterator. hasNext and next pass straight to an iterator
 * over KeyBundle.keysOf, and remove always throws UnsupportedOperationException.
 */
package eldevik.busplus;

import java.util.Iterator;

public final class BundleKeyIterator implements Iterator {
    public final Iterator<String> keyIterator;
    public final KeyBundle owner;

    public BundleKeyIterator(KeyBundle bundle) {
        this.owner = bundle;
        this.keyIterator = KeyBundle.keysOf(bundle).iterator();
    }

    @Override
    public final boolean hasNext() {
        return keyIterator.hasNext();
    }

    @Override
    public final Object next() {
        return keyIterator.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
