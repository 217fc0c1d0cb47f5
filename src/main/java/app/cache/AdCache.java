package app.cache;

import java.util.HashMap;
import java.util.Map;

import org.galvalor.stark.core.BaseStaticAd;
import org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper;

/**
 * Ads that filled after their request had timed out, by position and placement, kept for the
 * next request of that source.
 */
public class AdCache {
    private static AdCache instance;

    private final Map<String, BaseStaticAdsWrapper> ads = new HashMap<>();

    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    public synchronized void putAd(String adposId, String placementId, BaseStaticAdsWrapper ad) {
        ads.put(adposId + "/" + placementId, ad);
    }

    /**
     * Takes the kept ad out; null when there is none or it can no longer be shown.
     */
    public synchronized BaseStaticAdsWrapper getAd(String adposId, String placementId) {
        BaseStaticAdsWrapper ad = ads.remove(adposId + "/" + placementId);
        if (ad == null) {
            return null;
        }
        BaseStaticAd loaded = ad.bannerAd != null ? ad.bannerAd : ad.staticAd;
        return loaded != null && loaded.isUsable() ? ad : null;
    }
}
