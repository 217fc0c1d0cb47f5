/*
 * Static access to one private preferences file. init must run before any getter or put, because
 * get() reads the stored context.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The report settings and stamps, in one SharedPreferences file.
 */
public class Prefs {

    private static final String FILE = "stark_report";
    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept, so the static field does not hold an activity.
        sContext = context.getApplicationContext();
    }

    public static SharedPreferences get() {
        return sContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return get().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return get().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        get().edit().putLong(key, value).apply();
    }
}
