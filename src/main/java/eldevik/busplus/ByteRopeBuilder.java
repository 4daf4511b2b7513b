/*
 * Joins byte strings into a rope while keeping it balanced against the length thresholds in
 * RopeString.minLengths. Pending subtrees sit on a stack in growing size from top to bottom, with
 * the newest bytes on top. Each balanced leaf is merged with the smaller pending subtrees before
 * it is pushed. concatenate feeds both inputs through appendLeaf and then folds the stack into one
 * rope.
 */
package eldevik.busplus;

import java.util.ArrayDeque;
import java.util.Arrays;

public final class ByteRopeBuilder {

    public final ArrayDeque<ByteString2> pendingRopes = new ArrayDeque<>();

    public ByteRopeBuilder(RopeAccessToken token) {}

    /**
     * Returns the index of the largest length threshold that is not above the given length.
     */
    public static final int findLeafIndex(int len) {
        // binarySearch returns -(insertion point)-1 for an absent length; insertion point 3 gives
        // -4, and -(-4+1)-1 = 2, the threshold just below; a length below every threshold yields
        // -1.
        int index = Arrays.binarySearch(RopeString.minLengths, len);
        return index < 0 ? (-(index + 1) - 1) : index;
    }

    /**
     * Pushes the given string onto the pending stack, merging it with smaller pending ropes.
     * Strings that are not balanced are split into their two halves first.
     *
     * @param l the bytestring to append as a leaf
     */
    public final void appendLeaf(ByteString2 l) {
        if (l.isBalanced()) {
            int leafIndex = findLeafIndex(l.size());
            // The next threshold up; a pending top at least this long is too large to merge with
            // this leaf.
            int maxLength = RopeString.minLength(leafIndex + 1);

            if (pendingRopes.isEmpty() ||
                    pendingRopes.peek().size() >= maxLength) {
                pendingRopes.push(l);
            } else {
                // Pending ropes shorter than this leaf's own threshold are first joined into left,
                // each older rope placed on the left to keep byte order.
                int newLen = RopeString.minLength(leafIndex);
                ByteString2 left = pendingRopes.pop();

                while (!pendingRopes.isEmpty() &&
                        pendingRopes.peek().size() < newLen) {
                    left = new RopeString(pendingRopes.pop(), left, null);
                }

                RopeString newRope = new RopeString(left, l, null);
                // Keeps absorbing the top while it is shorter than the threshold above the merged
                // rope's level, recomputed as the rope grows.
                while (!pendingRopes.isEmpty()) {
                    int rLeafIndex = findLeafIndex(newRope.size());
                    if (pendingRopes.peek().size() >= RopeString.minLength(rLeafIndex + 1)) {
                        break;
                    }
                    newRope = new RopeString(pendingRopes.pop(), newRope, null);
                }
                pendingRopes.push(newRope);
            }
        } else if (l instanceof RopeString) {
            // An unbalanced rope is split and its halves are appended left then right, recursing
            // until only balanced pieces are pushed.
            RopeString rope = (RopeString) l;
            appendLeaf(RopeString.leftOf(rope));
            appendLeaf(RopeString.rightOf(rope));
        } else {
            String valueOfResult = String.valueOf(l.getClass());
            throw new IllegalArgumentException(
                    (valueOfResult.length() != 0 ? "Has a new type of ByteString been created? Found "
                            : "Has a new type of ByteString been created? Found ")
                            .concat(valueOfResult));
        }
    }

    public static ByteString2 concatenate(ByteRopeBuilder builder,ByteString2 a, ByteString2 b) {
        builder.appendLeaf(a);
        builder.appendLeaf(b);
        // Popped entries go on the left because lower stack entries hold earlier bytes.
        ByteString2 result = builder.pendingRopes.pop();
        while (!builder.pendingRopes.isEmpty()) {
            result = new RopeString(builder.pendingRopes.pop(), result, null);
        }
        return result;
    }
}
