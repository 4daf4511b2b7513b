/*
 * A LitePal Generator subclass whose static fixedUpgrade runs the inherited upgrade on the given
 * database. On a FixedGenerator instance, addOrUpdateAssociation and createOrUpgradeTable do
 * nothing because their bodies are empty. execute and both model getters just delegate to
 * Generator.
 */
package org.litepal.tablemanager;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.List;

import org.litepal.tablemanager.model.AssociationsModel;
import org.litepal.tablemanager.model.TableModel;

public class FixedGenerator extends Generator {
    public static void fixedUpgrade(final SQLiteDatabase db) {
        upgrade(db);
    }

    @Override
    public void addOrUpdateAssociation(final SQLiteDatabase db, final boolean force) {
    }

    @Override
    public void createOrUpgradeTable(final SQLiteDatabase db, final boolean force) {
    }

    @Override
    public void execute(final List<String> createTableStatements, final SQLiteDatabase db) {
        super.execute(createTableStatements, db);
    }

    @Override
    public Collection<AssociationsModel> getAllAssociations() {
        return super.getAllAssociations();
    }

    @Override
    public Collection<TableModel> getAllTableModels() {
        return super.getAllTableModels();
    }
}
