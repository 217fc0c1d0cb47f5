package app.config;

import android.content.Context;

/**
 * Binds the Facebook settings to the application context when the Facebook adapters start.
 */
public class FacebookConfigManager {

    public static void init(Context context) {
        if (context != null) {
            FacebookConfig.getInstance(context);
        }
    }
}
