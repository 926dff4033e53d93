/*
 * Replacement for the maker's key-value store, which is not served: the non-encrypted entries
 * that the project uses, kept in SQLite. A query is an SQL LIKE pattern over the keys.
 * The secret and salt serve encrypted entries, which no caller uses.
 */
package com.dralatec.keeva;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public final class Keeva extends SQLiteOpenHelper {
    private static final String TABLE = "entries";
    private static final String KEY_LIKE = "key LIKE ?";

    public Keeva(Context context, String secret, String salt) {
        super(context, "keeva.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void putForNonEncryptedKey(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (KeevaConfig.logDebug) {
            Log.d("Keeva", "put " + key);
        }
    }

    public String getForNonEncryptedKey(String key) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void removeForNonEncryptedKey(String key) {
        getWritableDatabase().delete(TABLE, "key = ?", new String[]{key});
    }

    public int countForNonEncryptedQuery(String query) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, KEY_LIKE, new String[]{query});
    }

    public HashMap<String, String> getForNonEncryptedQuery(String query) {
        return getForNonEncryptedQuery(query, -1);
    }

    /**
     * @return up to limit entries whose keys match the query, in key order; all of them for a negative limit.
     */
    public HashMap<String, String> getForNonEncryptedQuery(String query, int limit) {
        HashMap<String, String> result = new HashMap<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"key", "value"}, KEY_LIKE,
                new String[]{query}, null, null, "key", limit < 0 ? null : Integer.toString(limit))) {
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return result;
    }
}
