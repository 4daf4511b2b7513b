/*
 * Immutable random ordering of the indices 0 to size-1, with an inverse table so the neighbours of
 * any index can be found in constant time. insert, remove and shuffle never modify an instance;
 * each returns a new list whose generator is seeded from this one's, so a seeded list gives
 * reproducible results.
 */
package eldevik.busplus;

import java.util.Arrays;
import java.util.Random;

public final class ShuffledIndexList {
    public ShuffledIndexList(int size) {
        this(size, new Random());
    }

    public ShuffledIndexList(int size, Random random) {
        this(createShuffledList(size, random), random);
    }

    /**
     * Inside-out Fisher-Yates: each new value i goes to a random slot j in 0..i, and the old
     * occupant of j moves to i. For size 2, a draw of nextInt(2)=0 gives {1,0}.
     */
    private static int[] createShuffledList(int size, Random random) {
        int[] shuffled = new int[size];
        for (int i = 0; i < size; i++) {
            int swapIndex = random.nextInt(i + 1);
            shuffled[i] = shuffled[swapIndex];
            shuffled[swapIndex] = i;
        }
        return shuffled;
    }

    /**
     * indices must be a permutation of 0..length-1; reverseIndices[v] then gives the position of
     * v, so {2,0,1} yields {1,2,0}.
     */
    public ShuffledIndexList(int[] indices, Random random) {
        this.indices = indices;
        this.random = random;
        this.reverseIndices = new int[indices.length];

        for (int i = 0; i < indices.length; i++) {
            this.reverseIndices[indices[i]] = i;
        }

    }

    public final int size() {
        return this.indices.length;
    }

    /**
     * Takes an index value, not a position: it finds that value's position and returns the value
     * after it, or -1 at the end. With {2,0,1}, next(0) is 1 and next(1) is -1.
     */
    public final int next(int index) {
        int nextOrdered = this.reverseIndices[index] + 1;
        return nextOrdered < this.indices.length ? this.indices[nextOrdered] : -1;
    }

    public final int previous(int index) {
        int previousOrdered = this.reverseIndices[index] - 1;
        return previousOrdered >= 0 ? this.indices[previousOrdered] : -1;
    }

    public final int last() {
        return this.indices.length > 0 ? this.indices[this.indices.length - 1] : -1;
    }

    public final int first() {
        return this.indices.length > 0 ? this.indices[0] : -1;
    }

    /**
     * Returns a new list in which insertionCount new items take indices insertionPoint to
     * insertionPoint+count-1 at random positions, and old indices from insertionPoint up shift up
     * by count. Inserting 1 at 0 into {1,0} can give {2,0,1}.
     */
    public final ShuffledIndexList insert(int insertionPoint, int insertionCount) {
        int[] insertionPoints = new int[insertionCount];
        int[] insertionIndices = new int[insertionCount];

        // Builds a random permutation of insertionPoint to insertionPoint+count-1 in one pass with an inside-out Fisher-Yates
        // shuffle, while drawing one random slot per new item.
        for (int j = 0; j < insertionCount; j++) {
            insertionPoints[j] = this.random.nextInt(this.indices.length + 1);
            int randomTarget = this.random.nextInt(j + 1);
            insertionIndices[j] = insertionIndices[randomTarget];
            insertionIndices[randomTarget] = j + insertionPoint;
        }

        // Sorting the slots lets one merge pass place the new items: a new item is written when
        // the next slot equals the number of old items copied so far. Equal slots put new items
        // side by side, and a slot equal to the length puts them at the end.
        Arrays.sort(insertionPoints);
        int[] shuffledIndices = new int[this.indices.length + insertionCount];
        int indicesPos = 0;
        int insertionPos = 0;

        for (int i = 0; i < this.indices.length + insertionCount; i++) {
            if (insertionPos < insertionCount && indicesPos == insertionPoints[insertionPos]) {
                shuffledIndices[i] = insertionIndices[insertionPos++];
            } else {
                shuffledIndices[i] = this.indices[indicesPos++];
                if (shuffledIndices[i] >= insertionPoint) {
                    shuffledIndices[i] += insertionCount;
                }
            }
        }

        return new ShuffledIndexList(shuffledIndices, new Random(this.random.nextLong()));
    }

    /**
     * Drops the values from position to position+count-1 and shifts larger values down by count,
     * keeping the order of the rest; {2,0,3,1}.remove(1,2) gives {0,1}. Every removed value must
     * be present, because the new array is exactly count shorter.
     */
    public final ShuffledIndexList remove(int position, int count) {
        int[] shuffledIndices = new int[this.indices.length - count];
        int removedItemsCount = 0;

        for (int i = 0; i < this.indices.length; i++) {
            if (this.indices[i] < position || this.indices[i] >= position + count) {
                shuffledIndices[i - removedItemsCount] = this.indices[i] >= position ? this.indices[i] - count : this.indices[i];
            } else {
                ++removedItemsCount;
            }
        }

        return new ShuffledIndexList(shuffledIndices, new Random(this.random.nextLong()));
    }

    /**
     * Makes a fresh permutation of the same size, unrelated to the current order.
     */
    public final ShuffledIndexList shuffle() {
        return new ShuffledIndexList(this.indices.length, new Random(this.random.nextLong()));
    }

    public final int[] indices;
    public final Random random;
    public final int[] reverseIndices;
}
