// Stand-in for LitePal's LitePalSupport: save() inserts or updates this row, delete() removes it (values bound through ContentValues/selectionArgs).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    private long baseObjId;

    public boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            String table = LitePal.tableFor(db, getClass());
            ContentValues values = new ContentValues();
            for (Field field : LitePal.columnFields(getClass())) {
                Object value = field.get(this);
                if (value == null) values.putNull(field.getName());
                else if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
                else if (value instanceof Number && !(value instanceof Float || value instanceof Double)) values.put(field.getName(), ((Number) value).longValue());
                else if (value instanceof Number) values.put(field.getName(), ((Number) value).doubleValue());
                else values.put(field.getName(), value.toString());
            }
            // LitePal's save() returns false on any exception; here only IllegalAccessException is
            // caught, so an SQLite error from update throws.
            if (baseObjId > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(table, null, values);
            if (id == -1) return false;
            baseObjId = id;
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    public int delete() {
        if (baseObjId <= 0) return 0;
        SQLiteDatabase db = LitePal.getDatabase();
        int rows = db.delete(LitePal.tableFor(db, getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }
}
