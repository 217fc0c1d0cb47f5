/*
 * Reads typed settings from the property store "stark_global.prop" through BaseConfigStore's
 * getters, with a default for each key. Per-placement keys are built from the placement id. One
 * instance per process is created lazily from the application context, so holding it does not keep
 * an activity alive. Several getters replace out-of-range stored values with their defaults.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import app.prefs.BaseConfigStore;

public class GlobalConfig extends BaseConfigStore {

    private static final String SK_DEFAULT_TIME = "is.s.on";
    private static final String SK_AD_SHOW_TIMEOUT = "ad.s.out.ms";
    private static final long DEFAULT_EXPIRED_MINUTES = 45;
    private static final long DEFAULT_SOURCE_SECONDS = 30;
    private static final String SK_OFFER_PULL_COUNT = "offer.c.u.count";
    private static final String SK_OFFER_ENABLED = "offer.c.e";
    private static final String SK_OFFER_INTERVAL = "offer.c.u.interval.m";
    private static final String SK_OFFER_URL = "offer.c.url";

    private static GlobalConfig instance;

    private GlobalConfig(Context context) {
        super(context, "stark_global.prop");
    }

    /**
     * Double-checked creation: once the instance exists, the context passed on later calls is not
     * used.
     */
    public static GlobalConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (GlobalConfig.class) {
                if (instance == null) {
                    instance = new GlobalConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public long getExpiredMinutes(String placementId) {
        // The key is the placement id plus ".expired.t.minutes", for example
        // "p1.expired.t.minutes". A stored zero or negative value falls back to 45.
        long result = getLong(placementId + ".expired.t.minutes", DEFAULT_EXPIRED_MINUTES);
        if (result > 0) {
            return result;
        }
        return DEFAULT_EXPIRED_MINUTES;
    }

    public long getSourceSeconds(String placementId) {
        // Same pattern with the suffix ".source.t.second": a non-positive value gives 30.
        long result = getLong(placementId + ".source.t.second", DEFAULT_SOURCE_SECONDS);
        if (result > 0) {
            return result;
        }
        return DEFAULT_SOURCE_SECONDS;
    }

    public boolean isSwitchOn() {
        // An absent key counts as on (default 1), and any positive int is on.
        return getInt(SK_DEFAULT_TIME, 1) > 0;
    }

    public int getAdShowTimeoutMs() {
        // A negative value becomes 3000, while zero passes through unchanged, so a stored 0 means
        // the caller does not wait at all.
        int result = getInt(SK_AD_SHOW_TIMEOUT, 3000);
        if (result < 0) {
            return 3000;
        }
        return result;
    }

    public int getOfferUpdateCount() {
        return getInt(SK_OFFER_PULL_COUNT, 10);
    }

    public boolean isOfferEnabled() {
        // Only exactly 1 enables; a stored 0 or 2 disables.
        return getInt(SK_OFFER_ENABLED, 1) == 1;
    }

    public int getOfferUpdateIntervalMinutes() {
        return getInt(SK_OFFER_INTERVAL, 60);
    }

    public String getOfferUrl() {
        // Returns an empty string when no URL is stored.
        return get(SK_OFFER_URL, "");
    }

    public boolean isPlacementEnabled(String placementId) {
        // The placement id itself is the key and -1 marks it absent. A stored 1 enables; any other
        // stored value, such as 0 or 2, disables.
        int result = getInt(placementId, -1);
        if (result != -1) {
            return result == 1;
        }

        // Placements missing from the config are enabled, except the test placement.
        if (TextUtils.equals("test_001", placementId)) {
            return false;
        }

        return true;
    }
}
