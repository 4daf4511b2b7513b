/*
 * Rewrites a list of adapter update ops so that each move op ends up after the non-move ops that
 * followed it, adjusting positions so the list still describes the same change. Ops are told apart
 * by cmd: 1 add, 2 remove, 4 update, 8 move. For a move, positionStart is the source index and
 * itemCount the destination, as the comparisons below use them. reorderOps repeatedly finds a move
 * followed by a non-move and swaps the pair through applyOp, which dispatches on the follower's
 * cmd.
 */
package eldevik.busplus;

import java.util.List;

public class UpdateOpMerger {

    /**
     * Supplies the ops created when an op is split and takes back some of the ops that drop out of
     * the list.
     */
    public final UpdateOpCallback callback;

    public interface UpdateOpCallback {
        AdapterHelper.UpdateOp obtainUpdateOp(int cmd, int positionStart, int itemCount, Object payload);

        void recycleUpdateOp(AdapterHelper.UpdateOp updateOp);
    }

    public UpdateOpMerger(UpdateOpCallback updateOpCallback) {
        this.callback = updateOpCallback;
    }

    // Moves every move op (cmd 8) behind the non-move ops that follow it
    public void reorderOps(List<AdapterHelper.UpdateOp> list) {
        while (true) {
            // Each pass swaps that move with the op right after it; for example [move, add,
            // remove] becomes [add, move, remove] and then [add, remove, move], plus any ops split
            // off along the way.
            int moveIndex = findRemovableMoveIndex(list);
            if (moveIndex == -1) {
                return;
            }
            applyOp(list, moveIndex, moveIndex + 1);
        }
    }

    // Last move op that is followed by a non-move op, or -1
    public final int findRemovableMoveIndex(List<AdapterHelper.UpdateOp> list) {
        // Scanning from the end, the first move found after any non-move is the last move with a
        // non-move behind it, and the op just after it is always a non-move. [add, move] gives -1,
        // and [move, add, move] gives 0.
        int index = list.size() - 1;
        boolean foundNonMove = false;
        while (index >= 0) {
            if (list.get(index).cmd != 8) {
                foundNonMove = true;
            } else if (foundNonMove) {
                return index;
            }
            index--;
        }
        return -1;
    }

    /**
     * nextIndex must be moveIndex + 1; the helpers write the reordered pair back into these two
     * slots and insert any extra ops at moveIndex.
     */
    public final void applyOp(List<AdapterHelper.UpdateOp> list, int moveIndex, int nextIndex) {
        AdapterHelper.UpdateOp moveOp = list.get(moveIndex);
        AdapterHelper.UpdateOp nextOp = list.get(nextIndex);
        switch (nextOp.cmd) {
            case 1:
                applyAddOp(list, moveIndex, moveOp, nextIndex, nextOp);
                return;
            case 2:
                applyRemoveOp(list, moveIndex, moveOp, nextIndex, nextOp);
                return;
            case 4:
                applyUpdateOp(list, moveIndex, moveOp, nextIndex, nextOp);
                return;
            default:
                return;
        }
    }

    /**
     * Example: move 5 to 2, then add 2 at 3, becomes add 2 at 2, then move 7 to 2, because the add
     * now comes first and lies before the source.
     */
    public final void applyAddOp(List<AdapterHelper.UpdateOp> list, int moveIndex, AdapterHelper.UpdateOp moveOp,
            int addIndex, AdapterHelper.UpdateOp addOp) {
        // Shifts the add's start once it runs before the move: -1 when the destination lies before
        // it, +1 when the source does, so the two cancel when both hold.
        int offset = 0;
        if (moveOp.itemCount < addOp.positionStart) {
            offset = -1;
        }
        if (moveOp.positionStart < addOp.positionStart) {
            offset++;
        }
        if (addOp.positionStart <= moveOp.positionStart) {
            moveOp.positionStart += addOp.itemCount;
        }
        if (addOp.positionStart <= moveOp.itemCount) {
            moveOp.itemCount += addOp.itemCount;
        }
        addOp.positionStart += offset;
        list.set(moveIndex, addOp);
        list.set(addIndex, moveOp);
    }

    /**
     * Example: move 5 to 1, then remove 4 at 3, becomes [remove 1 at 6, remove 3 at 2, move 2 to
     * 1]. The start drops to 2 because the destination lies before it, the part from the source on
     * splits off, and the source drops by the 3 removed below it.
     */
    public void applyRemoveOp(List<AdapterHelper.UpdateOp> list, int moveIndex, AdapterHelper.UpdateOp moveOp,
            int removeIndex, AdapterHelper.UpdateOp removeOp) {
        boolean moveIsBackwards;
        boolean revertedMove = false;
        // Marks a removal that leaves the moved item back at its source index, for example move 2
        // to 5 then remove 3 at 2; the result is a single remove of 3 at 3, and the move is
        // recycled.
        if (moveOp.positionStart < moveOp.itemCount) {
            moveIsBackwards = false;
            if (removeOp.positionStart == moveOp.positionStart
                    && removeOp.itemCount == moveOp.itemCount - moveOp.positionStart) {
                revertedMove = true;
            }
        } else {
            moveIsBackwards = true;
            if (removeOp.positionStart == moveOp.itemCount + 1
                    && removeOp.itemCount == moveOp.positionStart - moveOp.itemCount) {
                revertedMove = true;
            }
        }
        // With the destination before the range, the moved item sat in front of it, so without the
        // move the range starts one lower.
        if (moveOp.itemCount < removeOp.positionStart) {
            removeOp.positionStart--;
        } else if (moveOp.itemCount < removeOp.positionStart + removeOp.itemCount) {
            // The moved item itself is removed: turn the move into a single remove
            removeOp.itemCount--;
            moveOp.cmd = 2;
            moveOp.itemCount = 1;
            if (removeOp.itemCount == 0) {
                list.remove(removeIndex);
                callback.recycleUpdateOp(removeOp);
            }
            return;
        }
        AdapterHelper.UpdateOp extraRemoveOp = null;
        if (moveOp.positionStart <= removeOp.positionStart) {
            removeOp.positionStart++;
        } else if (moveOp.positionStart < removeOp.positionStart + removeOp.itemCount) {
            // The removal spans the source, so the part after the source becomes a new remove
            // starting just past it, and removeOp keeps the part before it.
            int remaining = removeOp.positionStart + removeOp.itemCount - moveOp.positionStart;
            extraRemoveOp = callback.obtainUpdateOp(2, moveOp.positionStart + 1, remaining, null);
            removeOp.itemCount = moveOp.positionStart - removeOp.positionStart;
        }
        if (revertedMove) {
            list.set(moveIndex, removeOp);
            list.remove(removeIndex);
            callback.recycleUpdateOp(moveOp);
            return;
        }
        if (moveIsBackwards) {
            if (extraRemoveOp != null) {
                if (moveOp.positionStart > extraRemoveOp.positionStart) {
                    moveOp.positionStart -= extraRemoveOp.itemCount;
                }
                if (moveOp.itemCount > extraRemoveOp.positionStart) {
                    moveOp.itemCount -= extraRemoveOp.itemCount;
                }
            }
            if (moveOp.positionStart > removeOp.positionStart) {
                moveOp.positionStart -= removeOp.itemCount;
            }
            if (moveOp.itemCount > removeOp.positionStart) {
                moveOp.itemCount -= removeOp.itemCount;
            }
        } else {
            if (extraRemoveOp != null) {
                if (moveOp.positionStart >= extraRemoveOp.positionStart) {
                    moveOp.positionStart -= extraRemoveOp.itemCount;
                }
                if (moveOp.itemCount >= extraRemoveOp.positionStart) {
                    moveOp.itemCount -= extraRemoveOp.itemCount;
                }
            }
            if (moveOp.positionStart >= removeOp.positionStart) {
                moveOp.positionStart -= removeOp.itemCount;
            }
            if (moveOp.itemCount >= removeOp.positionStart) {
                moveOp.itemCount -= removeOp.itemCount;
            }
        }
        list.set(moveIndex, removeOp);
        // A move whose source equals its destination after the shifts does nothing, so it is
        // dropped from the list.
        if (moveOp.positionStart != moveOp.itemCount) {
            list.set(removeIndex, moveOp);
        } else {
            list.remove(removeIndex);
        }
        // Inserted at moveIndex so that this higher-positioned removal runs before removeOp and
        // leaves its indexes unchanged.
        if (extraRemoveOp != null) {
            list.add(moveIndex, extraRemoveOp);
        }
    }

    /**
     * Example: move 1 to 4, then update 3 at 3, becomes [update 1 at 1, update 2 at 4, move 1 to
     * 4]. The destination falls inside the range, so the moved item gets its own update at its
     * source, and the rest lifts to 4.
     */
    public void applyUpdateOp(List<AdapterHelper.UpdateOp> list, int moveIndex, AdapterHelper.UpdateOp moveOp,
            int updateIndex, AdapterHelper.UpdateOp updateOp) {
        AdapterHelper.UpdateOp movedItemUpdate;
        AdapterHelper.UpdateOp splitUpdate = null;
        if (moveOp.itemCount < updateOp.positionStart) {
            updateOp.positionStart--;
            movedItemUpdate = null;
        } else if (moveOp.itemCount < updateOp.positionStart + updateOp.itemCount) {
            updateOp.itemCount--;
            movedItemUpdate = callback.obtainUpdateOp(4, moveOp.positionStart, 1, updateOp.payload);
        } else {
            movedItemUpdate = null;
        }
        if (moveOp.positionStart <= updateOp.positionStart) {
            updateOp.positionStart++;
        } else if (moveOp.positionStart < updateOp.positionStart + updateOp.itemCount) {
            int remaining = updateOp.positionStart + updateOp.itemCount - moveOp.positionStart;
            splitUpdate = callback.obtainUpdateOp(4, moveOp.positionStart + 1, remaining, updateOp.payload);
            updateOp.itemCount -= remaining;
        }
        list.set(updateIndex, moveOp);
        // An update left with no items is removed and recycled, which slides the move down into
        // moveIndex.
        if (updateOp.itemCount > 0) {
            list.set(moveIndex, updateOp);
        } else {
            list.remove(moveIndex);
            callback.recycleUpdateOp(updateOp);
        }
        if (movedItemUpdate != null) {
            list.add(moveIndex, movedItemUpdate);
        }
        if (splitUpdate != null) {
            list.add(moveIndex, splitUpdate);
        }
    }
}
