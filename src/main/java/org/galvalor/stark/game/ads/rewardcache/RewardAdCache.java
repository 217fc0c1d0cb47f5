/*
 * Holds loaded reward video ads in one list, sorted by descending weight and shared through a
 * singleton. addAd appends an ad and re-sorts. pollUsable removes ads from the head until it
 * reaches a usable one. removeUnusable and buildSampleClassNames prune the list in place and
 * destroy each ad they drop. An ad counts as usable when it is non-null, loaded and not expired.
 */
package org.galvalor.stark.game.ads.rewardcache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.galvalor.stark.game.ads.cache.RewardCacheLock;
import org.galvalor.stark.game.ads.config.GameAdConfig;
import org.galvalor.stark.openapi.RewardVideoAd;

/**
 * 激励广告缓存仓库
 * 1、多个M系列激励广告有序存放
 * 2、每个M系列之间允许重复
 */
public class RewardAdCache {

    /**
     * Sorted highest weight first after each addAd. Ads from the same source may appear more than
     * once.
     */
    private List<org.galvalor.stark.openapi.RewardVideoAd> ads = new ArrayList<>();

    /**
     * Read once when the singleton is built, so later config changes do not affect isFull.
     */
    private int maxSize = GameAdConfig.getInstance().getRewardMaxSize();

    private static RewardAdCache instance;

    public static RewardAdCache getInstance() {
        if (instance == null) {
            // Creation is guarded by the RewardCacheLock class monitor rather than by this class.
            synchronized (RewardCacheLock.class) {
                if (instance == null) {
                    instance = new RewardAdCache();
                }
            }
        }
        return instance;
    }

    private RewardAdCache() {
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
    private boolean isUsable(org.galvalor.stark.openapi.RewardVideoAd ad) {
        // Requires isAdLoaded() to be true and isExpired() to be false.
        return ad != null && ad.isAdLoaded() && !ad.isExpired();
    }

    /**
     * 清理不可用广告，并拼接可用广告的类名（不含FacebookReward），以逗号分隔
     *
     * @return 类名列表
     */
    public String buildSampleClassNames() {
        // Gives an empty string for an empty cache or when no name qualifies. Otherwise every name
        // is followed by a comma, for example "A,B,".
        StringBuilder sb = new StringBuilder();
        if (ads.isEmpty()) {
            return sb.toString();
        }
        Iterator<RewardVideoAd> iterator = ads.iterator();
        while (iterator.hasNext()) {
            org.galvalor.stark.openapi.RewardVideoAd ad = iterator.next();
            if (!isUsable(ad)) {
                ad.destroy();
                iterator.remove();
            } else {
                String sampleClassName = ad.getSampleClassName();
                // An ad with an empty name, or a name containing the excluded substring, stays
                // cached but is left out of the string.
                if (!TextUtils.isEmpty(sampleClassName) && !sampleClassName.contains("FacebookReward")) {
                    sb.append(ad.getSampleClassName());
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * 从仓库中查找最好的展示的广告
     *
     * @return 广告
     */
    public org.galvalor.stark.openapi.RewardVideoAd pollUsable() {
        org.galvalor.stark.openapi.RewardVideoAd ad = null;
        // Removes from the head, which holds the highest weight, and destroys each unusable ad it
        // passes. It returns null once the list is empty.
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
     * 多个M系列激励广告有序存放
     *
     * @param ad 广告
     */
    public synchronized void addAd(org.galvalor.stark.openapi.RewardVideoAd ad) {
        // Only this method holds the instance lock. Re-sorting after each append keeps the highest
        // weight at index 0.
        ads.add(ad);
        sortAds();
    }

    /**
     * 仓库容量是否已满
     *
     * @return 是否已满
     */
    public boolean isFull() {
        // Counts every entry, usable or not, so callers prune first to get a true count.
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
     * 清理不可用广告
     */
    public void removeUnusable() {
        if (ads.isEmpty()) {
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException while the list is
        // being walked.
        Iterator<RewardVideoAd> iterator = ads.iterator();
        while (iterator.hasNext()) {
            org.galvalor.stark.openapi.RewardVideoAd ad = iterator.next();
            if (!isUsable(ad)) {
                ad.destroy();
                iterator.remove();
            }
        }
    }

    /**
     * 按权重排序
     * weight越大，排序越前
     */
    private void sortAds() {
        if (ads.isEmpty() || ads.size() <= 1) {
            return;
        }
        Collections.sort(ads, new Comparator<org.galvalor.stark.openapi.RewardVideoAd>() {
            @Override
            public int compare(org.galvalor.stark.openapi.RewardVideoAd o1, org.galvalor.stark.openapi.RewardVideoAd o2) {
                // Descending order: for weights 5 and 3 this returns -2, so the ad with weight 5
                // comes first.
                return o2.getWeight() - o1.getWeight();
            }
        });
    }
}
