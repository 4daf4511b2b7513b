package eldevik.busplus;

import java.util.Comparator;

/**
 * Sorts items by ascending priority, breaking ties by ascending sequence.
 */
public final class SortableItemComparator implements Comparator<SortableItem> {
    public SortableItemComparator(ComparatorSettings settings) {
    }

    @Override
    public final int compare(SortableItem first, SortableItem second) {
        int order = first.priority - second.priority;
        // For equal priorities, the sequence difference is narrowed to int; for example, sequences
        // 7 and 4 give 3, so first sorts after second.
        return order == 0 ? (int) (first.sequence - second.sequence) : order;
    }
}
