package org.galvalor.stark.game.ads.nativecache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.galvalor.stark.game.ads.config.GameAdConfig;

/**
 * 原生广告缓存仓库
 * 1、多个M系列原生广告有序存放
 * 2、weight值越大，排序越靠前
 */
public class NativeAdCache {

    /**
     * Kept sorted by descending getWeight() after every addAd, so index 0 always holds the
     * preferred ad.
     */
    private List<org.galvalor.stark.openapi.NativeAd> ads = new ArrayList<>();

    /**
     * Read once when the singleton is created, so later config changes do not resize the cache.
     * isFull only reports this limit, and addAd never rejects an ad for size.
     */
    private int maxSize = GameAdConfig.getInstance().getNativeMaxSize();

    private static NativeAdCache instance;

    public static NativeAdCache getInstance() {
        if (instance == null) {
            synchronized (NativeAdCache.class) {
                if (instance == null) {
                    instance = new NativeAdCache();
                }
            }
        }
        return instance;
    }

    private NativeAdCache() {
    }

    /**
     * 仓库是否空
     *
     * @return 是否空
     */
    public boolean isEmpty() {
        return ads.isEmpty();
    }

    /**
     * 判断广告是否可用
     *
     * @param ad 广告
     * @return 是否可用
     */
    private boolean isUsable(org.galvalor.stark.openapi.NativeAd ad) {
        // An ad counts as usable only when it is non-null, isDestroyed() and isImpressionRecorded()
        // both return false, and it has not expired.
        return ad != null && !ad.isDestroyed() && !ad.isImpressionRecorded() && !ad.isExpired();
    }

    /**
     * 从仓库中查找最好的展示的广告
     *
     * @return 广告
     */
    public org.galvalor.stark.openapi.NativeAd pollUsable() {
        org.galvalor.stark.openapi.NativeAd ad = null;
        // Takes ads from the head until a usable one is found. Null entries are skipped, and each
        // unusable ad has destroy() called and is dropped. A null result means the list is now
        // empty.
        while (!ads.isEmpty()) {
            ad = ads.remove(0);
            if (ad == null) {
                continue;
            }
            if (isUsable(ad)) {
                return ad;
            }
            ad.destroy();
        }
        return null;
    }

    /**
     * 多个M系列原生广告有序存放
     *
     * @param ad 广告
     */
    public synchronized void addAd(org.galvalor.stark.openapi.NativeAd ad) {
        ads.add(ad);
        sortAds();
    }

    /**
     * 仓库容量是否已满
     *
     * @return 是否已满
     */
    public boolean isFull() {
        return ads.size() >= maxSize;
    }

    /**
     * 仓库中是否还有广告
     *
     * @return 是否有
     */
    public boolean hasAds() {
        return !isEmpty();
    }

    /**
     * 按权重排序
     * weight越大，排序越前
     */
    private void sortAds() {
        if (ads.isEmpty() || ads.size() <= 1) {
            return;
        }
        Collections.sort(ads, new Comparator<org.galvalor.stark.openapi.NativeAd>() {
            @Override
            public int compare(org.galvalor.stark.openapi.NativeAd o1, org.galvalor.stark.openapi.NativeAd o2) {
                // Sorts in descending order, so an ad with getWeight() = 5 comes before one with
                // getWeight() = 3.
                return o2.getWeight() - o1.getWeight();
            }
        });
    }
}
