package app.config;

import android.content.Context;

import app.prefs.BaseConfigStore;

/**
 * Facebook settings per unit.
 */
public class FacebookConfig extends BaseConfigStore {

    private static final long DEFAULT_OVERLAY_MS = 1000;

    private static FacebookConfig instance;

    private FacebookConfig(Context context) {
        super(context, "stark_facebook.prop");
    }

    public static FacebookConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (FacebookConfig.class) {
                if (instance == null) {
                    instance = new FacebookConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * How long, in ms, a native ad's views take no click after they are shown; zero or less for
     * never.
     */
    public long getOverlayDuration(String unitId) {
        return getLong(unitId + ".fb.overlay.ms", DEFAULT_OVERLAY_MS);
    }
}
