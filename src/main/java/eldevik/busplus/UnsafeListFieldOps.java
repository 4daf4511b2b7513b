/*
 * Works on list fields of message objects by raw offset through UnsafeAccess: it freezes a list,
 * merges a source list into a target, and hands out a list that can be changed in place.
 * mergeLists and getMutableList call zze to copy a list whenever zza returns false, and store the
 * result back at the same offset.
 */
package eldevik.busplus;

import java.util.List;

public final class UnsafeListFieldOps extends ListFieldHandler {
    public UnsafeListFieldOps(ListFieldHandlerKey key) {
        super(null);
    }

    @Override
    public final void makeImmutable(Object target, long offset) {
        ((ProtoList<?>) UnsafeAccess.getObject(target, offset)).zzb();
    }

    @Override
    public final <E> void mergeLists(Object target, Object source, long offset) {
        ProtoList<E> targetList = (ProtoList<E>) UnsafeAccess.getObject(target, offset);
        ProtoList<E> sourceList = (ProtoList<E>) UnsafeAccess.getObject(source, offset);

        int targetSize = targetList.size();
        int sourceSize = sourceList.size();
        // Only when both lists are non-empty is the target copied (if needed) to the combined size
        // and the source appended to it.
        if (targetSize > 0 && sourceSize > 0) {
            if (!targetList.zza()) {
                targetList = targetList.zze(targetSize + sourceSize);
            }
            targetList.addAll(sourceList);
        }
        // An empty target stores the source list object itself; otherwise the target, possibly a
        // new copy, is stored. Example: an empty target and 3 source items leave the source
        // instance at the offset.
        if (targetSize > 0) {
            sourceList = targetList;
        }
        UnsafeAccess.putObject(target, offset, sourceList);
    }

    @Override
    public final <L> List<L> getMutableList(Object target, long offset) {
        ProtoList<L> list = (ProtoList<L>) UnsafeAccess.getObject(target, offset);
        if (!list.zza()) {
            int size = list.size();
            // An empty list gets capacity 10; otherwise the capacity doubles, so size 4 gives 8.
            ProtoList<L> mutableList = list.zze(size == 0 ? 10 : size + size);
            UnsafeAccess.putObject(target, offset, mutableList);
            list = mutableList;
        }
        return list;
    }
}
