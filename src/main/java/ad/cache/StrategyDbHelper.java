/*
 * Keeps one SQLite database holding a single UnitStrategy table of per-position ad strategy rows.
 * getInstance lazily builds one shared helper tied to the application context. onCreate drops and
 * rebuilds the table, and both onUpgrade and onDowngrade route back into onCreate, so any change
 * of DB_VERSION discards stored rows rather than migrating them.
 */
package ad.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StrategyDbHelper extends SQLiteOpenHelper {
    private static String tag = "";
    private static final String DB_NAME = "StarkStrategy";

    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open,
     * which empties the table.
     */
    private static final int DB_VERSION = 6;
    /**
     * Set at most once, inside the class lock in getInstance, and then returned to every caller.
     */
    private static StrategyDbHelper instance;

    private StrategyDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static StrategyDbHelper getInstance(Context context) {
        // The first check skips locking once the helper exists; the second check, inside the lock,
        // keeps two threads that both saw null from each building a helper.
        if (instance == null) {
            synchronized (StrategyDbHelper.class) {
                if (instance == null) {
                    // The application context is used so the shared helper does not hold on to
                    // whichever Activity or Service first asked for it.
                    instance = new StrategyDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Dropping first lets the same method serve as a full reset when onUpgrade reuses it.
            db.execSQL("DROP TABLE IF EXISTS UnitStrategy");

            final String SQL_CREATE_UNITSTRATEGY_TABLE = "CREATE TABLE if not exists " +
                    "UnitStrategy(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "adPositionId TEXT NOT NULL," +
                    "adId TEXT," +
                    "sessionId TEXT NOT NULL," +
                    "echelonLevel INTEGER," +
                    "indexInEchelon INTEGER," +
                    "createdTimeInMS INTEGER NOT NULL," +
                    "offerCreatedTimeInMS INTEGER DEFAULT 0," +
                    "resCode TEXT," +
                    "resMsg TEXT," +
                    "interval INTEGER DEFAULT 0," +
                    "expiredTime INTEGER," +
                    "sourceType TEXT," +
                    "classData TEXT," +
                    "className TEXT," +
                    "clickTracking TEXT," +
                    "impressionTacking TEXT," +
                    "noFillingTacking TEXT," +
                    "downloadUrl TEXT," +
                    "clickUrl TEXT," +
                    "deepLink TEXT," +
                    "pkgName TEXT," +
                    "contentType TEXT," +
                    "adType TEXT," +
                    "bucketId TEXT," +
                    "weight INTEGER DEFAULT 0," +
                    "res TEXT" +
                    ")";

            // Any SQL failure here is caught and dropped, so the table can be left missing with
            // nothing reported to the caller.
            db.execSQL(SQL_CREATE_UNITSTRATEGY_TABLE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A lower DB_VERSION also ends in a fresh empty table instead of SQLiteOpenHelper's
        // default downgrade error.
        onUpgrade(db, oldVersion, newVersion);
    }
}
