package com.miritix.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miritix.app.App;

/** Key to text store in the app's SQLite database; each entry expires after its time to live. */
public class SqlCache {
    private static Helper helper;

    /** The entry stored under key, or null when absent or expired. */
    public static CacheEntry get(String key) {
        CacheEntry e = entry(key);
        return e == null || e.expired() ? null : e;
    }

    /**
     * Keeps data under key for ttlSeconds seconds (Integer.MAX_VALUE: some 68 years, so it keeps);
     * a negative time keeps it for ever.
     */
    public static void put(String key, String data, int ttlSeconds) {
        putUntil(key, data, ttlSeconds < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + ttlSeconds * 1000L);
    }

    /** The entry stored under key, expired or not. */
    static CacheEntry entry(String key) {
        try (Cursor c = db().rawQuery("SELECT data, expires FROM cache WHERE key = ?", new String[]{key})) {
            return c.moveToFirst() ? new CacheEntry(c.getString(0), c.getLong(1)) : null;
        }
    }

    static void putUntil(String key, String data, long expires) {
        ContentValues v = new ContentValues();
        v.put("key", key);
        v.put("data", data);
        v.put("expires", expires);
        db().insertWithOnConflict("cache", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static synchronized SQLiteDatabase db() {
        if (helper == null || helper.context != App.instance()) helper = new Helper(App.instance());
        return helper.getWritableDatabase();
    }

    private static class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, "cache.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE cache (key TEXT PRIMARY KEY, data TEXT, expires INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
