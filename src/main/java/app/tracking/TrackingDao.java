/*
 * Stores and reads tracking URL records in the STK_T_U_R table, one row per URL with its count,
 * time and type. Each public method gets a database from the shared DatabaseManager and closes it
 * in a finally block, so no connection is held between calls. Exceptions are caught and logged
 * only when debugEnabled is set, and callers get a neutral result instead: 0, an empty or partial
 * map, or null. The single instance is built lazily through factory.getInstance(context).
 */
package app.tracking;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.database.DatabaseManager;
import app.tracker.Tracker;
import app.tracker.TrackingRecord;

import java.util.HashMap;

import kotlin.jvm.internal.Reflection;

@SuppressLint("StaticFieldLeak")
public final class TrackingDao {
    /**
     * The entry point callers use to get the instance, since the constructor is private.
     */
    public static final InstanceHolder factory = new InstanceHolder();

    /**
     * Declared volatile so that the double-checked read in InstanceHolder sees a fully built
     * object.
     */
    private static volatile TrackingDao instance;
    private final String tag;
    private Context context;
    private boolean debugEnabled;

    private TrackingDao(Context context) {
        this.context = context;
        this.tag = "TrackingDao";
    }

    private final void closeDatabase() {
        DatabaseManager.getInstance(this.context).close();
    }

    /**
     * Maps a record to the four table columns: t_u holds the url, t_u_r_c the count, t_u_f_t the
     * time and t_u_r_t the type.
     */
    private final ContentValues toContentValues(TrackingRecord entry) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("t_u", entry.getUrl());
        contentValues.put("t_u_r_c", Integer.valueOf(entry.getCount()));
        contentValues.put("t_u_f_t", Long.valueOf(entry.getTime()));
        contentValues.put("t_u_r_t", entry.getType());
        return contentValues;
    }

    // Always returns 0, whatever the number of deleted rows.
    public final long deleteTrackRecord(String trackingUrl) {
        try {
            SQLiteDatabase writableDatabase = DatabaseManager.getInstance(this.context).getWritableDatabase();
            writableDatabase.delete("STK_T_U_R", "t_u=?", new String[]{trackingUrl});
        } catch (Exception e) {
            if (debugEnabled) {
                Log.e(tag, "#deleteTrackRecord: Error " + e);
            }
        } finally {
            closeDatabase();
        }
        return 0L;
    }

    // Updates the count of an existing record, or inserts the record when none matches its url.
    public final int updateTrackRecord(TrackingRecord entry) {
        int i = 0;
        try {
            SQLiteDatabase writableDatabase = DatabaseManager.getInstance(this.context).getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("t_u_r_c", Integer.valueOf(entry.getCount()));
            int update = writableDatabase.update("STK_T_U_R", contentValues, "t_u=?", new String[]{entry.getUrl()});
            i = update == 0 ? (int) writableDatabase.insert("STK_T_U_R", null, toContentValues(entry)) : update;
        } catch (Exception e) {
            if (debugEnabled) {
                Log.e(tag, "#updateTrackRecord: Error " + e);
            }
        } finally {
            closeDatabase();
        }
        return i;
    }

    /**
     * The map is keyed by URL, so a later row with the same URL replaces an earlier one. If an
     * error occurs partway through, the rows read so far are returned.
     */
    public final HashMap<String, TrackingRecord> getTrackRecords() {
        try {
            HashMap<String, TrackingRecord> hashMap = new HashMap<>();
            Cursor cursor = null;
            try {
                cursor = DatabaseManager.getInstance(this.context).getReadableDatabase().query("STK_T_U_R", new String[]{"t_u", "t_u_r_c", "t_u_f_t", "t_u_r_t"}, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String string = cursor.getString(cursor.getColumnIndex("t_u"));
                    int i = cursor.getInt(cursor.getColumnIndex("t_u_r_c"));
                    long j = cursor.getLong(cursor.getColumnIndex("t_u_f_t"));
                    String string2 = cursor.getString(cursor.getColumnIndex("t_u_r_t"));
                    TrackingRecord record = new TrackingRecord(string, string2, j);
                    record.setCount(i);
                    hashMap.put(string, record);
                }
            } catch (Exception e) {
                if (debugEnabled) {
                    Log.e(tag, "#getTrackRecord: Error " + e);
                }
            } finally {
                // The cursor is closed before the outer finally closes the database.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return hashMap;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns the first row that matches the URL, or null when no row matches or the query fails.
     */
    public final TrackingRecord getTrackRecord(String str) {
        try {
            Cursor cursor = null;
            try {
                cursor = DatabaseManager.getInstance(this.context).getReadableDatabase().query("STK_T_U_R", new String[]{"t_u", "t_u_r_c", "t_u_f_t", "t_u_r_t"}, "t_u = ?", new String[]{str}, null, null, null);
                if (cursor.moveToNext()) {
                    String string = cursor.getString(cursor.getColumnIndex("t_u"));
                    TrackingRecord record = new TrackingRecord(string, cursor.getString(cursor.getColumnIndex("t_u_r_t")), cursor.getLong(cursor.getColumnIndex("t_u_f_t")));
                    record.setCount(cursor.getInt(cursor.getColumnIndex("t_u_r_c")));
                    return record;
                }
            } catch (Exception e) {
                if (debugEnabled) {
                    Log.e(tag, "#getTrackRecord: Error " + e);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Public, so any caller can replace or clear the instance that getInstance returns.
     */
    public static final void setInstance(TrackingDao mdDao) {
        instance = mdDao;
    }

    public static final TrackingDao getInstance() {
        return instance;
    }

    public static final class InstanceHolder {
        private InstanceHolder() {
        }

        /**
         * Uses double-checked locking on Tracker's Kotlin class object. The first caller's
         * application context is kept, and contexts passed later are ignored.
         */
        public final TrackingDao getInstance(Context context) {
            if (TrackingDao.getInstance() == null) {
                synchronized (Reflection.getOrCreateKotlinClass(Tracker.class)) {
                    if (TrackingDao.getInstance() == null) {
                        // The application context is stored so that the long-lived singleton does
                        // not hold on to a shorter-lived context such as an Activity.
                        TrackingDao.setInstance(new TrackingDao(context.getApplicationContext()));
                    }
                }
            }
            return TrackingDao.getInstance();
        }
    }
}
