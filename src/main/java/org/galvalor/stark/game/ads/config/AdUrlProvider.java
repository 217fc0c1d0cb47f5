/*
 * Resolves the strategy and offer server URLs, preferring a non-empty value stored in the
 * game_ad_urls preferences and otherwise using the same key from GameAdConfig, which gives "" when
 * that key is unset.
 */
package org.galvalor.stark.game.ads.config;

import android.content.Context;
import android.text.TextUtils;

/**
 * 策略与 offer 服务器地址：SharedPreferences "game_ad_urls" 中的设置优先，否则取 GameAdConfig 的配置
 */
public class AdUrlProvider {

    public static final String PREFS = "game_ad_urls";

    public static final String KEY_STRATEGY = "strategy.server.url";

    public static final String KEY_OFFER = "offer.server.url";

    private static AdUrlProvider instance;

    private Context context;

    public static AdUrlProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (AdUrlProvider.class) {
                if (instance == null) {
                    instance = new AdUrlProvider();
                }
            }
        }
        // Each call replaces the stored context, so lookups use the one passed most recently.
        instance.context = context;
        return instance;
    }

    private String get(String key) {
        String url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        // A missing value and an empty stored value both fall through to the bundled config.
        return TextUtils.isEmpty(url) ? GameAdConfig.getInstance().get(key) : url;
    }

    public String getAdStrategyServerUrl() {
        return get(KEY_STRATEGY);
    }

    public String getAdOfferServerUrl() {
        return get(KEY_OFFER);
    }
}
