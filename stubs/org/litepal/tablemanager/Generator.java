/*
 * Stand-in for LitePal's Generator (org.litepal.tablemanager): brings the database's tables in
 * line with the models listed in litepal.xml, creating missing tables and adding missing columns.
 */
package org.litepal.tablemanager;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.exceptions.LitePalSupportException;
import org.litepal.tablemanager.model.AssociationsModel;
import org.litepal.tablemanager.model.TableModel;

public class Generator {

    public static void upgrade(SQLiteDatabase db) {
        Generator generator = new Generator();
        generator.createOrUpgradeTable(db, false);
        generator.addOrUpdateAssociation(db, false);
    }

    /**
     * Columns of removed fields and tables of unmapped models stay here; LitePal's upgrade drops
     * them.
     */
    public void createOrUpgradeTable(SQLiteDatabase db, boolean force) {
        for (TableModel table : getAllTableModels()) {
            execute(table.getCreateOrUpgradeSQLs(db), db);
        }
    }

    /**
     * The models hold no associations, so there are no join tables or foreign keys to add.
     */
    public void addOrUpdateAssociation(SQLiteDatabase db, boolean force) {
    }

    public void execute(List<String> sqls, SQLiteDatabase db) {
        for (String sql : sqls) {
            db.execSQL(sql);
        }
    }

    public Collection<AssociationsModel> getAllAssociations() {
        return new ArrayList<>();
    }

    public Collection<TableModel> getAllTableModels() {
        List<TableModel> tables = new ArrayList<>();
        for (String className : LitePal.classNames) {
            try {
                tables.add(TableModel.of(Class.forName(className)));
            } catch (ClassNotFoundException e) {
                throw new LitePalSupportException("litepal.xml maps a missing class " + className, e);
            }
        }
        return tables;
    }
}
