// Stands in for LitePal (org.litepal), written from the app's callers: a small ORM on android.database.sqlite.
// Tables are the lower-cased simple class names, columns the lower-cased field names (plus the row id "id"),
// typed by the Java type; all tables of the classes listed in the assets file litepal.xml are made at first use.
// A saved object (read from a query, saved, or given assignBaseObjId) is updated by save(); updateAll(...) writes
// only the fields that differ from a freshly constructed object plus those named by setToDefault.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;
import org.litepal.annotation.Column;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataSupport {

    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();
    private static SQLiteDatabase database;
    private static Context databaseContext;

    private transient long baseObjId;
    private transient List<String> fieldsToSetToDefault = new ArrayList<>();

    // ---------------------------------------------------------------- static API

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery select(String... columns) {
        ClusterQuery query = new ClusterQuery();
        query.columns = columns;
        return query;
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new ClusterQuery().order("id").findFirst(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return new ClusterQuery().count(modelClass);
    }

    public static <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate("max", table(modelClass), columnName, columnType, null);
    }

    public static Cursor findBySQL(String... sql) {
        return sql == null || sql.length == 0 ? null : db().rawQuery(sql[0], args(sql));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db().delete(table(modelClass), clause(conditions), args(conditions));
    }

    public static int updateAll(String tableName, ContentValues values, String... conditions) {
        return db().update(tableName.toLowerCase(Locale.ROOT), values, clause(conditions), args(conditions));
    }

    /** One transaction; insert or update each element; throws on the first failure. */
    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.store(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static <T> boolean isExist(Class<T> modelClass, String... conditions) {
        return where(conditions).count(modelClass) > 0;
    }

    // ---------------------------------------------------------------- instance API

    /** Inserts a new row or updates the saved one (all fields); false on failure. */
    public boolean save() {
        try {
            store(db());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Writes the fields that differ from a fresh object, plus those given to setToDefault, to every matching row. */
    public int updateAll(String... conditions) {
        ContentValues values = values(true);
        fieldsToSetToDefault.clear();
        return values.size() == 0 ? 0 : db().update(table(getClass()), values, clause(conditions), args(conditions));
    }

    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    public void assignBaseObjId(int baseObjId) {
        this.baseObjId = baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    // ---------------------------------------------------------------- machinery

    void store(SQLiteDatabase db) {
        ContentValues values = values(false);
        if (baseObjId > 0) {
            db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)});
            return;
        }
        baseObjId = db.insertOrThrow(table(getClass()), null, values);
        Field id = fields(getClass()).get("id");
        try {
            if (id != null) id.setInt(this, (int) baseObjId);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private ContentValues values(boolean changedOnly) {
        ContentValues values = new ContentValues();
        try {
            Object fresh = changedOnly ? getClass().getDeclaredConstructor().newInstance() : null;
            for (Map.Entry<String, Field> e : fields(getClass()).entrySet()) {
                Field f = e.getValue();
                if (e.getKey().equals("id")) continue;
                Object v = f.get(this);
                if (changedOnly) {
                    Object d = f.get(fresh);
                    if (fieldsToSetToDefault.contains(f.getName())) v = d;
                    else if (String.valueOf(v).equals(String.valueOf(d))) continue;
                }
                if (v == null) values.putNull(e.getKey());
                else if (v instanceof Integer) values.put(e.getKey(), (Integer) v);
                else if (v instanceof Long) values.put(e.getKey(), (Long) v);
                else if (v instanceof Double) values.put(e.getKey(), (Double) v);
                else values.put(e.getKey(), (String) v);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    static synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (database != null && database.isOpen() && databaseContext == context) {
            return database;
        }
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Only the dbname and mapping entries are read, so the version in litepal.xml has no
            // effect here; LitePal upgrades tables when the version rises, while this stub only
            // creates missing tables, so a field added later gets no column.
            Matcher m = Pattern.compile("<(dbname|mapping)\\s+\\w+\\s*=\\s*\"([^\"]+)\"").matcher(xml);
            String name = null;
            List<Class<?>> classes = new ArrayList<>();
            while (m.find()) {
                if (m.group(1).equals("dbname")) name = m.group(2);
                else classes.add(Class.forName(m.group(2)));
            }
            database = context.openOrCreateDatabase(name + ".db", Context.MODE_PRIVATE, null);
            databaseContext = context;
            for (Class<?> c : classes) {
                StringBuilder sql = new StringBuilder("create table if not exists " + table(c) + " (id integer primary key autoincrement");
                for (Map.Entry<String, Field> e : fields(c).entrySet()) {
                    if (e.getKey().equals("id")) continue;
                    Column column = e.getValue().getAnnotation(Column.class);
                    sql.append(", ").append(e.getKey()).append(' ').append(type(e.getValue().getType()))
                            .append(column != null && column.unique() ? " unique" : "");
                }
                database.execSQL(sql.append(')').toString());
            }
            return database;
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The persisted fields of a class and its superclasses below DataSupport, by lower-cased name. */
    static synchronized Map<String, Field> fields(Class<?> c) {
        Map<String, Field> fields = FIELDS.get(c);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Class<?> k = c; k != null && k != DataSupport.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && type(f.getType()) != null) {
                        f.setAccessible(true);
                        fields.put(f.getName().toLowerCase(Locale.ROOT), f);
                    }
                }
            }
            FIELDS.put(c, fields);
        }
        return fields;
    }

    /**
     * Only int, long, double, String and their boxed types are mapped, and fields of any other
     * type are skipped, while LitePal also stores boolean, float, short, char, Date and more.
     */
    private static String type(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class) return "integer";
        if (t == double.class || t == Double.class) return "real";
        return t == String.class ? "text" : null;
    }

    private static Object get(Cursor cursor, int i, Class<?> t) {
        if (cursor.isNull(i) && !t.isPrimitive()) return null;
        if (t == int.class || t == Integer.class) return cursor.getInt(i);
        if (t == long.class || t == Long.class) return cursor.getLong(i);
        if (t == double.class || t == Double.class) return cursor.getDouble(i);
        return cursor.getString(i);
    }

    static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            T model = modelClass.getDeclaredConstructor().newInstance();
            Map<String, Field> fields = fields(modelClass);
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i).toLowerCase(Locale.ROOT);
                if (name.equals("id")) ((DataSupport) model).baseObjId = cursor.getLong(i);
                Field f = fields.get(name);
                if (f != null) f.set(model, get(cursor, i, f.getType()));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** fn(column) over the matching rows, read as columnType; NULL (no rows) gives 0 for primitive types. */
    @SuppressWarnings("unchecked")
    static <T> T aggregate(String fn, String table, String column, Class<T> columnType, String[] conditions) {
        Cursor cursor = db().query(table.toLowerCase(Locale.ROOT), new String[]{fn + "(" + column + ")"},
                clause(conditions), args(conditions), null, null, null);
        try {
            cursor.moveToFirst();
            return (T) get(cursor, 0, columnType);
        } finally {
            cursor.close();
        }
    }

    static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
