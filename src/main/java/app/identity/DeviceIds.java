/*
 * Gives a client id that stays the same across calls and launches: from the static field if set,
 * else from private preferences, else a new random UUID that is then saved.
 */
package app.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIds {
    private static final String PREFS = "stark_ids";
    private static final String KEY_CLIENT_ID = "client_id";

    private static String clientId;

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public static synchronized String getClientId(Context context) {
        if (!TextUtils.isEmpty(clientId)) {
            return clientId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        clientId = prefs.getString(KEY_CLIENT_ID, null);
        // An empty stored string counts as missing and is replaced by a new UUID.
        if (TextUtils.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString();
            // apply writes in the background, but the static field already holds the id, so later
            // calls in this process return it without reading preferences.
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }
}
