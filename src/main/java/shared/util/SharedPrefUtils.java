/*
 * Reads and writes int and long values by file name and key in MODE_PRIVATE SharedPreferences;
 * each getter returns defValue when the key is absent.
 */
package shared.util;

import android.content.Context;

/**
 * Values kept in a named SharedPreferences file.
 */
public class SharedPrefUtils {

    public static int getInt(Context context, String file, String key, int defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        // apply() writes to disk asynchronously, but a get in the same process right afterwards
        // already sees the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
