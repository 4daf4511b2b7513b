package eldevik.busplus;

/**
 * Reads the elements of the given {@link IndexedList} by index, starting at the given position.
 */
public final class IndexedListView<E> extends AbstractIndexedList<E> {
    public final IndexedList<E> list;

    public IndexedListView(IndexedList<E> list, int offset) {
        // The size is passed once, as a plain int, at construction.
        super(list.size(), offset);
        this.list = list;
    }

    @Override
    public final E get(int index) {
        // The index goes straight to the backing list; the offset is not added.
        return this.list.get(index);
    }
}
