/*
 * Loads game_ad_config.properties from the classpath once, into a lazily created singleton, and
 * serves typed reads from it. Per-placement settings look up key.placementId first and fall back
 * to the plain key. Numeric reads trim and parse, giving 0 when the value is absent or not a
 * number. A missing file leaves every read "" or 0.
 */
package org.galvalor.stark.game.ads.config;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * 游戏广告配置，读自随包发布的 game_ad_config.properties
 */
public class GameAdConfig {

    private static GameAdConfig instance;

    private final Properties props = new Properties();

    public static GameAdConfig getInstance() {
        if (instance == null) {
            synchronized (GameAdConfig.class) {
                if (instance == null) {
                    instance = new GameAdConfig();
                }
            }
        }
        return instance;
    }

    private GameAdConfig() {
        try (InputStream in = GameAdConfig.class.getClassLoader().getResourceAsStream("game_ad_config.properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (Exception e) {
        }
    }

    public String get(String key) {
        // Never null: an absent key gives "".
        return props.getProperty(key, "");
    }

    private String get(String key, String placementId) {
        String value = props.getProperty(key + "." + placementId);
        // Example: page.ad.delay for placement p1 reads page.ad.delay.p1 when present, else
        // page.ad.delay.
        return value != null ? value : get(key);
    }

    private long getLong(String key, String placementId) {
        try {
            return Long.parseLong(get(key, placementId).trim());
        } catch (NumberFormatException e) {
            // Empty text from an absent key lands here too, so unset numbers read as 0.
            return 0;
        }
    }

    public int getInitMode() {
        // The empty placement id looks up "init.mode." first, then init.mode.
        return (int) getLong("init.mode", "");
    }

    public String getRewardPlacement() {
        return get("reward.placement");
    }

    public String getRewardExtra() {
        return get("reward.extra");
    }

    public int getRewardMaxSize() {
        return (int) getLong("reward.max.size", "");
    }

    public String getNativePlacement() {
        return get("native.placement");
    }

    public String getNativeExtra() {
        return get("native.extra");
    }

    public int getNativeMaxSize() {
        return (int) getLong("native.max.size", "");
    }

    public boolean isPlacementEnabled(String placementId) {
        String enabled = get("placements.enabled");
        // placements.enabled is a comma list matched exactly with no trimming, so "a, b" does not
        // enable "b"; an empty placement id is never enabled.
        return !TextUtils.isEmpty(placementId) && Arrays.asList(enabled.split(",")).contains(placementId);
    }

    public long getPageAdDelay(String placementId) {
        return getLong("page.ad.delay", placementId);
    }

    public long getRewardAdDelay(String placementId) {
        return getLong("reward.ad.delay", placementId);
    }

    public int getPageAdShowLimit(String placementId) {
        return (int) getLong("page.ad.show.limit", placementId);
    }

    public int getRewardAdLimit(String placementId) {
        return (int) getLong("reward.ad.limit", placementId);
    }
}
