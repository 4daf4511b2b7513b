/*
 * Adapts the owner's handleCursor to the CursorMapper interface: apply casts its argument to
 * Cursor, hands it on and always returns null.
 */
package eldevik.busplus;

import android.database.Cursor;

public final class CursorMapperAdapter
        implements DatabaseHelper.CursorMapper
{
    public final DatabaseHelper owner;

    public CursorMapperAdapter(DatabaseHelper owner)
    {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object obj)
    {
        owner.handleCursor((Cursor) obj);
        return null;
    }
}
