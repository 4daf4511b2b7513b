/*
 * Stand-in for LitePal's TableModel (org.litepal.tablemanager.model): the table of one model
 * class, as LitePal maps it. The table is named after the class, has an "id" primary key, and one
 * column per field: strings as text, int/long/boolean as integer (booleans 0/1), float/double as
 * real, lists of plain values as JSON text. Static and transient fields, fields marked
 * @Column(ignore = true) and fields of other types are not stored.
 */
package org.litepal.tablemanager.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;
import org.litepal.exceptions.LitePalSupportException;

/**
 * Keeps one cached field list per model class, read by reflection, and uses it to write the table
 * SQL, build ContentValues and fill models from a cursor; LitePal's own TableModel only holds a
 * table name, a class name and column models, and other LitePal classes do this work.
 */
public class TableModel {

    public static final Map<Class<?>, TableModel> tables = new ConcurrentHashMap<>();

    public Class<?> modelClass;
    public String tableName;
    public List<Field> fields = new ArrayList<>();

    public static TableModel of(Class<?> modelClass) {
        TableModel table = tables.get(modelClass);
        if (table == null) {
            table = new TableModel();
            table.modelClass = modelClass;
            table.tableName = modelClass.getSimpleName();
            for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || field.isSynthetic()
                            || (column != null && column.ignore()) || getColumnType(field) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    table.fields.add(field);
                }
            }
            tables.put(modelClass, table);
        }
        return table;
    }

    public static String getColumnType(Field field) {
        Class<?> type = field.getType();
        // Any List field becomes one text column of Gson JSON in this stub, whereas LitePal stores
        // a generic collection of basic values in a separate table tied to the owning row.
        if (type == String.class || List.class.isAssignableFrom(type)) {
            return "text";
        } else if (type == int.class || type == long.class || type == boolean.class) {
            return "integer";
        } else if (type == float.class || type == double.class) {
            return "real";
        }
        // Wrapper types such as Integer or Long, the char, short and byte primitives, and Date
        // fields get null here and are left unstored, whereas LitePal maps them to columns.
        return null;
    }

    public String[] getColumnNames() {
        String[] names = new String[fields.size() + 1];
        names[0] = "id";
        for (int i = 0; i < fields.size(); i++) {
            names[i + 1] = fields.get(i).getName();
        }
        return names;
    }

    /**
     * The statements that create the table, or add the columns it lacks.
     */
    public List<String> getCreateOrUpgradeSQLs(SQLiteDatabase db) {
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ")", null)) {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase());
            }
        }
        List<String> sqls = new ArrayList<>();
        StringBuilder create = new StringBuilder("create table " + tableName + " (id integer primary key autoincrement");
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            String definition = "\"" + field.getName() + "\" " + getColumnType(field)
                    + (column != null && !column.defaultValue().isEmpty() ? " default '" + column.defaultValue() + "'" : "");
            create.append(", ").append(definition);
            if (!existing.isEmpty() && !existing.contains(field.getName().toLowerCase())) {
                sqls.add("alter table " + tableName + " add column " + definition);
            }
        }
        if (existing.isEmpty()) {
            sqls.add(create.append(")").toString());
        }
        return sqls;
    }

    public ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = field.get(model);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof List) {
                    values.put(name, new Gson().toJson(value));
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new LitePalSupportException(e.getMessage(), e);
        }
        return values;
    }

    /**
     * A model filled from the current row of a cursor over getColumnNames(). Null columns keep the
     * field's initial value.
     */
    @SuppressWarnings("unchecked")
    public <T> T fromCursor(Cursor cursor) {
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object model = constructor.newInstance();
            ((LitePalSupport) model).assignBaseObjId(cursor.getLong(0));
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                Class<?> type = field.getType();
                if (cursor.isNull(i + 1)) {
                    continue;
                } else if (type == String.class) {
                    field.set(model, cursor.getString(i + 1));
                } else if (type == int.class) {
                    field.setInt(model, cursor.getInt(i + 1));
                } else if (type == long.class) {
                    field.setLong(model, cursor.getLong(i + 1));
                } else if (type == boolean.class) {
                    field.setBoolean(model, cursor.getInt(i + 1) != 0);
                } else if (type == float.class) {
                    field.setFloat(model, cursor.getFloat(i + 1));
                } else if (type == double.class) {
                    field.setDouble(model, cursor.getDouble(i + 1));
                } else {
                    field.set(model, new Gson().fromJson(cursor.getString(i + 1), field.getGenericType()));
                }
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new LitePalSupportException(e.getMessage(), e);
        }
    }
}
