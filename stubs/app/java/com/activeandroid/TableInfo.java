// Small working replacement for ActiveAndroid: a Model class's table, read from its @Table and @Column annotations.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used by Model and the query classes. Columns are TEXT for String fields and INTEGER for int,
 * long, boolean (1/0) and Model fields; a Model field holds that row's Id as a foreign key.
 */
public final class TableInfo {

    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private final Class<? extends Model> mType;
    private final String mName;
    private final List<Field> mFields = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table annotation");
        }
        mType = type;
        mName = table.name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    sqlType(field.getType());
                    field.setAccessible(true);
                    mFields.add(field);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo table = sTables.get(type);
        if (table == null) {
            table = new TableInfo(type);
            sTables.put(type, table);
        }
        return table;
    }

    public String getName() {
        return mName;
    }

    /**
     * Rows matching where (null for all, args bound to its ? marks), in orderBy order (null for
     * none).
     */
    public List<Model> select(String where, String[] args, String orderBy) {
        SQLiteDatabase db = ActiveAndroid.open(this);
        String sql = "SELECT * FROM " + mName
                + (where != null ? " WHERE " + where : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "");
        List<Model> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                rows.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Deletes the rows matching where (null for all) and returns how many there were.
     */
    public int delete(String where, String[] args) {
        return ActiveAndroid.open(this).delete(mName, where, args);
    }

    void save(Model model) {
        SQLiteDatabase db = ActiveAndroid.open(this);
        ContentValues values = new ContentValues();
        try {
            for (Field field : mFields) {
                String column = field.getAnnotation(Column.class).name();
                Object value = field.get(model);
                if (value instanceof Model) {
                    value = ((Model) value).getId();
                }
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else {
                    values.put(column, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (model.mId == null) {
            model.mId = db.insertOrThrow(mName, null, values);
        } else {
            db.update(mName, values, "Id = ?", new String[]{String.valueOf(model.mId)});
        }
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mName)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : mFields) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
            if (Model.class.isAssignableFrom(field.getType())) {
                sql.append(" REFERENCES ").append(referenced(field).mName).append("(Id) ON DELETE ")
                        .append(column.onDelete().name().replace('_', ' '));
            }
        }
        return sql.append(')').toString();
    }

    List<TableInfo> getReferencedTables() {
        List<TableInfo> tables = new ArrayList<>();
        for (Field field : mFields) {
            if (Model.class.isAssignableFrom(field.getType())) {
                tables.add(referenced(field));
            }
        }
        return tables;
    }

    private Model read(Cursor cursor) {
        try {
            Model model = mType.getDeclaredConstructor().newInstance();
            model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : mFields) {
                int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> type = field.getType();
                if (cursor.isNull(i)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (type == String.class) {
                    field.set(model, cursor.getString(i));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(i));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(i));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(i) != 0);
                } else {
                    // Each referenced row is read with its own query into a new object, with no
                    // cache; ActiveAndroid first looks for an already loaded object with that Id
                    // in its entity cache.
                    field.set(model, Model.load(referenced(field).mType, cursor.getLong(i)));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static TableInfo referenced(Field field) {
        return of((Class<? extends Model>) field.getType());
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        // Only String, int, long, boolean, their boxed forms and Model subclasses get a column
        // type here, and any other field type throws when the table is first described;
        // ActiveAndroid also maps types such as short, float, double and byte arrays.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }
}
