/*
 * Stand-in for LitePal's LitePalSupport (org.litepal.crud), the base class of the stored models:
 * save inserts a new row (or updates the row the model was read from or saved to), delete
 * removes that row.
 */
package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.tablemanager.model.TableModel;

public class LitePalSupport {

    /**
     * The id of the row this model stands for; 0 while it is not saved.
     */
    public long baseObjId;

    public void assignBaseObjId(long baseObjId) {
        this.baseObjId = baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Makes the model unsaved, so that the next save inserts it as a new row.
     */
    public void clearSavedState() {
        baseObjId = 0;
    }

    public boolean save() {
        TableModel table = TableModel.of(getClass());
        SQLiteDatabase db = LitePal.getDatabase();
        if (isSaved()) {
            db.update(table.tableName, table.toValues(this), "id = ?", new String[]{Long.toString(baseObjId)});
            return true;
        }
        long id = db.insert(table.tableName, null, table.toValues(this));
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }

    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = LitePal.getDatabase().delete(TableModel.of(getClass()).tableName, "id = ?",
                new String[]{Long.toString(baseObjId)});
        clearSavedState();
        return rows;
    }
}
