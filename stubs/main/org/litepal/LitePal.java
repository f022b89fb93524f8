// Stand-in for LitePal: initialize and findAll over SQLite through the Android API (one table per model class, id column "id").
package org.litepal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    /**
     * The database name and version are fixed here, while LitePal reads them, with the list of
     * mapped classes, from litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Set<String> createdTables = new HashSet<>();

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // A new Application (as each Robolectric test makes) opens its own database.
        synchronized (LitePal.class) {
            helper = null;
            createdTables.clear();
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
            // onCreate and onUpgrade do nothing, so a table appears only when tableFor first meets
            // its model class, and a model that gains fields never gets new columns on an existing
            // table; LitePal creates the mapped tables from its config and upgrades them when the
            // version rises.
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        SQLiteDatabase db = getDatabase();
        String table = tableFor(db, modelClass);
        String selection = null;
        String[] args = null;
        if (ids != null && ids.length > 0) {
            StringBuilder sb = new StringBuilder("id IN (");
            args = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                sb.append(i == 0 ? "?" : ",?");
                args[i] = String.valueOf(ids[i]);
            }
            selection = sb.append(')').toString();
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(table, null, selection, args, null, null, "id")) {
            List<Field> fields = columnFields(modelClass);
            while (cursor.moveToNext()) {
                T item = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) field.set(item, readValue(cursor, index, field.getType()));
                }
                if (item instanceof LitePalSupport) {
                    setBaseObjId((LitePalSupport) item, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** Used by LitePalSupport: creates the model's table on first use; returns its name (the lower-case simple class name). */
    public static synchronized String tableFor(SQLiteDatabase db, Class<?> modelClass) {
        String table = modelClass.getSimpleName().toLowerCase();
        if (createdTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columnFields(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return table;
    }

    /** Used by LitePalSupport: declared non-static, non-transient fields of supported types, from the model class up to LitePalSupport; "id" is the key column. */
    public static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                if (field.getName().equalsIgnoreCase("id") || sqlType(field.getType()) == null) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Any other type, such as java.util.Date, gets no column in this stub and its fields are left
     * out, whereas LitePal also stores Date fields.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        return null;
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) return null;
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == long.class) return 0L;
            if (type == float.class) return 0f;
            return 0d;
        }
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        return cursor.getDouble(index);
    }

    private static void setBaseObjId(LitePalSupport item, long id) throws ReflectiveOperationException {
        Field f = LitePalSupport.class.getDeclaredField("baseObjId");
        f.setAccessible(true);
        f.setLong(item, id);
    }
}
