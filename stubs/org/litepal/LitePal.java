/*
 * Stand-in for LitePal (org.litepal), the ORM the app stores its data with; the library is not
 * served. A small working replacement over Android's SQLite with only the members the app calls.
 * Its database name, version and model classes come from the litepal.xml asset:
 * <litepal><dbname value="BusData"/><version value="68"/><list><mapping class="..."/></list></litepal>
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.litepal.crud.LitePalSupport;
import org.litepal.exceptions.LitePalSupportException;
import org.litepal.tablemanager.Generator;
import org.litepal.tablemanager.model.TableModel;
import org.xmlpull.v1.XmlPullParser;

public class LitePal {

    public static Context context;
    public static SQLiteDatabase database;
    public static String dbName;
    public static int version;
    /**
     * Class names of the mapped models, as listed in litepal.xml.
     */
    public static final List<String> classNames = new ArrayList<>();

    /**
     * Called once from the Application. A new context drops the open database and the parsed
     * configuration.
     */
    public static synchronized void initialize(Context context) {
        useDefault();
        LitePal.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        dbName = null;
    }

    public static Context getContext() {
        if (context == null) {
            throw new LitePalSupportException("LitePal.initialize(Context) has not been called");
        }
        return context;
    }

    /**
     * Opens the database named in litepal.xml. A database whose version differs from the one in
     * litepal.xml (a new file has version 0) gets its tables created or upgraded first.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (dbName == null) {
                readConfig();
            }
            database = getContext().openOrCreateDatabase(dbName + ".db", Context.MODE_PRIVATE, null);
            if (database.getVersion() != version) {
                Generator.upgrade(database);
                database.setVersion(version);
            }
        }
        return database;
    }

    /**
     * Goes back to the default database of litepal.xml: the open connection is closed, so the next
     * call opens the file afresh (it may have been replaced meanwhile).
     */
    public static synchronized void useDefault() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public static void readConfig() {
        try (InputStream in = getContext().getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            classNames.clear();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                if ("dbname".equals(parser.getName())) {
                    dbName = value.endsWith(".db") ? value.substring(0, value.length() - 3) : value;
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(value);
                } else if ("mapping".equals(parser.getName())) {
                    classNames.add(parser.getAttributeValue(null, "class"));
                }
            }
        } catch (Exception e) {
            throw new LitePalSupportException("litepal.xml could not be read", e);
        }
    }

    public static FluentQuery where(String... conditions) {
        FluentQuery query = new FluentQuery();
        query.conditions = conditions;
        return query;
    }

    public static FluentQuery limit(int value) {
        FluentQuery query = new FluentQuery();
        query.limit = Integer.toString(value);
        return query;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, new String[0], null);
    }

    public static int count(Class<?> modelClass) {
        return count(modelClass, new String[0]);
    }

    /**
     * Deletes the rows that match the conditions (all rows without any) and returns how many.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        try {
            return getDatabase().delete(TableModel.of(modelClass).tableName, clause(conditions), args(conditions));
        } catch (SQLiteException e) {
            throw new LitePalSupportException(e.getMessage(), e);
        }
    }

    /**
     * Saves every model in one transaction.
     */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> models) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        // An exception from a save leaves here after the rollback, where LitePal's saveAll catches
        // it and returns false.
        try {
            for (T model : models) {
                model.save();
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public static <T> List<T> query(Class<T> modelClass, String[] conditions, String limit) {
        TableModel table = TableModel.of(modelClass);
        List<T> models = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(table.tableName, table.getColumnNames(),
                clause(conditions), args(conditions), null, null, null, limit)) {
            while (cursor.moveToNext()) {
                models.add(table.fromCursor(cursor));
            }
        } catch (SQLiteException e) {
            throw new LitePalSupportException(e.getMessage(), e);
        }
        return models;
    }

    public static int count(Class<?> modelClass, String[] conditions) {
        try {
            return (int) DatabaseUtils.queryNumEntries(getDatabase(), TableModel.of(modelClass).tableName,
                    clause(conditions), args(conditions));
        } catch (SQLiteException e) {
            throw new LitePalSupportException(e.getMessage(), e);
        }
    }

    /**
     * conditions[0] is the where clause with ? placeholders, the rest are its arguments.
     */
    public static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    public static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
