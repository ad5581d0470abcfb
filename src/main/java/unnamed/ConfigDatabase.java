/*
 * Keeps string values in one local SQLite table. The database file is named from the given app
 * name plus a fixed suffix, at schema version 1, and onCreate and onUpgrade each run one fixed SQL
 * statement. Reads go through query, which puts a fixed select text in front of the caller's
 * clause. Writes put the value under one fixed column.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for a local SQLite table that stores string values.
 */
public class ConfigDatabase extends SQLiteOpenHelper {

    public static final String TABLE_NAME = StringDecoder.decode("", "");
    public ConfigDatabase(Context context, String appName) {
        super(context, appName + StringDecoder.decode("", ""),
                null, 1);
    }

    public Cursor query(String where) {
        SQLiteDatabase db = getReadableDatabase();
        // The caller's text is appended unchanged after the fixed prefix, with no bound arguments,
        // so it must already be valid SQL for that position.
        return db.rawQuery(StringDecoder.decode("", "") + where, null);
    }

    public String readFirstValue() {
        try (Cursor cursor = query(StringDecoder.decode("", ""))) {
            // An empty result gives null, and try-with-resources closes the cursor on both paths.
            if (!cursor.moveToFirst()) return null;
            return cursor.getString(cursor.getColumnIndex(StringDecoder.decode("", "")));
        }
    }

    public boolean insertValue(String value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(StringDecoder.decode("", ""), value);
        long rowId = db.insert(TABLE_NAME, null, contentValues);
        db.close();
        // SQLiteDatabase.insert returns -1 when the row was not inserted, so any other row id
        // counts as success.
        return rowId != -1;
    }

    public boolean updateValue(String where, String value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(StringDecoder.decode("", ""), value);
        // The where argument is bound as the only selection argument, so it is matched as a value
        // and not read as SQL. The method returns true when at least one row changed.
        int count = db.update(TABLE_NAME, contentValues,
                StringDecoder.decode("", ""), new String[]{where});
        return count > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringDecoder.decode("",
                ""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(StringDecoder.decode("", ""));
    }
}
