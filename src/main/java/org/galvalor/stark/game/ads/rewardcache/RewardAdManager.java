/*
 * Loads and shows reward video ads, keeps them in RewardAdCache, and reports to an AdLoadListener,
 * a GameRewardAdListener and the event tracker. requestLoad and the retry path both go through
 * postLoad, which posts loadRewardAd to the main-thread handler. loadRewardAd prunes the cache,
 * stops when it is full, and otherwise sends a request carrying the cached ads' class names. SDK
 * callbacks are posted back to the handler. A success caches the ad and resets pacing through
 * stopPreload, and most failures schedule a paced retry through AdPacingController while a network
 * is present. showReward takes the best cached ad, and closing it starts the next load.
 */
package org.galvalor.stark.game.ads.rewardcache;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import shared.util.SharedPrefUtils;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.config.GameAdConfig;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.app.AppContextHolder;
import org.galvalor.stark.game.base.AdCallback;
import org.galvalor.stark.game.stats.AdEventTracker;
import org.galvalor.stark.game.util.TimeUtil;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.RewardVideoLoadListener;

/**
 * 激励广告管理器
 */
public class RewardAdManager {

    /**
     * Set by getInstance on its first call and returned on later calls.
     */
    public static RewardAdManager instance;

    /**
     * The request built by the latest loadRewardAd. isLoading reads it and destroy destroys it.
     * Ads already cached are held separately in RewardAdCache.
     */
    private org.galvalor.stark.openapi.RewardVideoAd rewardAd;

    private GameRewardAdListener rewardListener;

    private AdLoadListener loadCallback;

    /**
     * Bound to the main looper in the constructor, so loads, cache updates and shows run in the
     * order they were posted.
     */
    private Handler handler;

    /**
     * Paces retries under the "re" key: scheduleAd queues a retry and resetPageCount resets it.
     */
    private org.galvalor.stark.game.ads.AdPacingController rewardLoader;

    /**
     * elapsedRealtime readings passed to TimeUtil.formatDuration for tracked results.
     */
    private long loadStartTime;

    private long loadSuccessTime;

    private long loadFailTime;

    /**
     * The object is created once, inside the class lock, and every later call returns it.
     */
    public static RewardAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardAdManager.class) {
                if (instance == null) {
                    instance = new RewardAdManager();
                }
            }
        }
        return instance;
    }

    private RewardAdManager() {
        handler = new Handler(Looper.getMainLooper());
        rewardLoader = new org.galvalor.stark.game.ads.AdPacingController();
    }

    /**
     * 设置广告事件监听器
     *
     * @param listener 监听器
     */
    public void setRewardListener(GameRewardAdListener listener) {
        this.rewardListener = listener;
    }

    /**
     * 设置广告加载监听器
     *
     * @param listener 监听器
     */
    public void setAdLoadListener(AdLoadListener listener) {
        this.loadCallback = listener;
    }

    /**
     * True only while the latest request reports isLoading(). rewardAd is null before the first
     * load and after destroy.
     */
    private boolean isLoading() {
        return rewardAd != null && rewardAd.isLoading();
    }

    /**
     * 加载广告
     */
    public void requestLoad() {
        // manual=false: the extra track calls in the load callbacks are skipped.
        postLoad(false);
    }

    /**
     * 重试加载
     */
    private void retryLoad() {
        // The only caller that passes manual=true. It is reached from the pacing callback in
        // preloadReward.
        postLoad(true);
    }

    /**
     * 加载广告，是否支持重试加载
     *
     * @param manual 是否重试加载
     */
    private void postLoad(final boolean manual) {
        // A request cannot be built without a context, so the failure is reported right away and
        // nothing is posted.
        if (AppContextHolder.context == null) {
            if (loadCallback != null) {
                loadCallback.onAdFail("context null");
            }
            return;
        }

        if (isLoading()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again here, since a request posted before an earlier one ran passed the
                // check above too.
                if (!isLoading()) {
                    loadRewardAd(manual);
                }
            }
        });
    }

    /**
     * 加载广告
     * step 1 广告仓库存在广告且已满即认为不需要加载
     * step 2 读取GameAdConfig配置的激励广告PlacementId
     *
     * @param manual 是否重试加载
     */
    private void loadRewardAd(final boolean manual) {
        // Expired ads are dropped first, so that they neither fill the cache nor count as loaded.
        RewardAdCache.getInstance().removeUnusable();
        boolean hasAds = RewardAdCache.getInstance().hasAds();
        boolean isFull = RewardAdCache.getInstance().isFull();

        // Both flags must hold. For example, 3 usable ads with maxSize 3 report success and send
        // no request.
        if (hasAds && isFull) {
            if (loadCallback != null) {
                loadCallback.onAdLoadSuccess();
            }
            return;
        }
        String extra = GameAdConfig.getInstance().getRewardExtra();
        String placement = GameAdConfig.getInstance().getRewardPlacement();
        // A null, empty or "0" placement ends the load silently, with no listener call and no
        // retry.
        if (placement == null) {
            return;
        }
        if (TextUtils.isEmpty(placement) || placement.equals("0")) {
            return;
        }
        // Built before the request and passed to the builder through setSampleClassNames(). This
        // call also destroys and removes unusable cached ads.
        String sampleClassNames = RewardAdCache.getInstance().buildSampleClassNames();
        // A new ad is built for each load. It replaces rewardAd only after load() has been called.
        org.galvalor.stark.openapi.RewardVideoAd ad = new RewardVideoAd.Builder(AppContextHolder.context, "M-GameV1-DeadResult-Reward-0001", placement)
                .setRequest(new org.galvalor.stark.openapi.RewardVideoRequest.Builder().setExtra(extra).setSampleClassNames(sampleClassNames).build())
                .build();
        ad.setAdListener(new RewardVideoLoadListener() {
            @Override
            public void onAdFail(final AdErrorCode code) {
                // The failure reaches the listener, and any retry starts, on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadCallback != null) {
                            loadCallback.onAdFail(code.toString());
                        }

                        // An ALREADY_CACHE_AD_TYPE failure schedules no retry. Any other code
                        // calls preloadReward, which can lead back here through retryLoad.
                        if (code != AdErrorCode.ALREADY_CACHE_AD_TYPE) {
                            preloadReward();
                        }
                    }
                });
                // Only retry loads with a non-empty message send this extra event, with
                // code.message and 0.
                if (manual) {
                    if (!TextUtils.isEmpty(code.message)) {
                        AdEventTracker.track("type_reward", code.message, 0);
                    }
                }

                loadFailTime = SystemClock.elapsedRealtime();
                AdEventTracker.trackResult("source_stark_sdk", "type_reward", "ad_failed", code.toString(),
                        TimeUtil.formatDuration(loadStartTime, loadFailTime));
            }

            @Override
            public void onAdLoaded(final RewardVideoAd loadedAd) {
                // Caching and the listener call run on the main thread, in the same order as the
                // other cache changes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached before the listener hears, so that it finds the ad ready.
                        if (loadedAd != null) {
                            //添加到仓库
                            RewardAdCache.getInstance().addAd(loadedAd);
                        }
                        if (loadCallback != null) {
                            loadCallback.onAdLoadSuccess();
                        }
                        // A success resets the "re" pacing state so that a later failure starts a
                        // new retry schedule.
                        stopPreload();
                    }
                });
                // Only retry loads send this event, with "200" and an int read from preferences
                // that defaults to 0.
                if (manual) {
                    AdEventTracker.track("type_reward",
                            "200",
                            SharedPrefUtils.getInt(AppContextHolder.context, "game_d_file", "a_g_r_p_b_i_tre", 0));
                }

                loadSuccessTime = SystemClock.elapsedRealtime();
                AdEventTracker.trackResult("source_stark_sdk", "type_reward", "ad_success", "200",
                        TimeUtil.formatDuration(loadStartTime, loadSuccessTime));
            }
        });
        // Unlike the native manager, the start time here is taken before load() is called.
        loadStartTime = SystemClock.elapsedRealtime();
        ad.load();
        // Assigned after load(), so later isLoading checks see this request.
        rewardAd = ad;
        AdEventTracker.trackEvent("source_stark_sdk", "type_reward", "ad_load");
    }

    /**
     * 激励广告是否可用
     *
     * @return 是否可用
     */
    public boolean isRewardReady() {
        // Ready means a usable ad is cached: expired ones are dropped first, and when that leaves
        // the cache empty a new load is requested, as after a close.
        boolean hadAds = RewardAdCache.getInstance().hasAds();
        // Destroys and removes every cached ad that is not loaded or has expired, before readiness
        // is decided.
        RewardAdCache.getInstance().removeUnusable();
        if (hadAds && !RewardAdCache.getInstance().hasAds()) {
            requestLoad();
        }
        return RewardAdCache.getInstance().hasAds();
    }

    /**
     * 展示激励广告
     */
    public void showReward() {
        // Posted to the main thread. When no usable ad is cached, nothing is shown and no listener
        // is called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The polled ad has left the cache and belongs to this show until onAdClosed
                // destroys it.
                org.galvalor.stark.openapi.RewardVideoAd ad = RewardAdCache.getInstance().pollUsable();
                if (ad != null) {
                    bindRewardListener(ad);
                    ad.show();
                }
            }
        });
    }

    /**
     * 绑定监听器
     *
     * @param ad 激励广告
     */
    private void bindRewardListener(final org.galvalor.stark.openapi.RewardVideoAd ad) {
        // rewardListener is read when each event fires, so a later setRewardListener also applies
        // to an ad already showing.
        ad.setRewardAdEventListener(new org.galvalor.stark.openapi.RewardVideoEventListener() {
            @Override
            public void onRewarded(RewardTerm rewardTerm) {
                if (rewardListener != null) {
                    rewardListener.onRewarded();
                }
                AdEventTracker.trackEvent("source_stark_sdk", "type_reward", "ad_reward");
            }

            @Override
            public void onAdClosed() {
                if (rewardListener != null) {
                    rewardListener.onAdClosed();
                }

                // After a close, the shown ad is destroyed, the cache is pruned and a normal
                // (non-retry) load is requested on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Destroys the shown ad, which no longer sits in the cache, before the
                        // next load is requested.
                        ad.destroy();
                        //清除无效激励广告
                        RewardAdCache.getInstance().removeUnusable();
                        requestLoad();
                    }
                });

                AdEventTracker.trackEvent("source_stark_sdk", "type_reward", "ad_close");
            }

            @Override
            public void onAdImpressed() {
                if (rewardListener != null) {
                    rewardListener.onAdImpressed();
                }
                AdEventTracker.trackEvent("source_stark_sdk", "type_reward", "ad_show");
            }

            @Override
            public void onAdClicked() {
                if (rewardListener != null) {
                    rewardListener.onAdClicked();
                }
                AdEventTracker.trackEvent("source_stark_sdk", "type_reward", "ad_click");
            }
        });
    }

    /**
     * 有网络时安排重试加载
     */
    public void preloadReward() {
        // No network (TYPE_NONE) skips scheduling, so no retry is queued.
        if (app.network.NetworkUtils.getNetworkType(AppContextHolder.context) == app.network.NetworkUtils.TYPE_NONE) {
            return;
        }
        // The pacing controller decides when onReady fires. When it does, retryLoad runs
        // postLoad(true).
        rewardLoader.scheduleAd(AppContextHolder.context,
                "re",
                new AdCallback() {
                    @Override
                    public void onReady() {
                        retryLoad();
                    }
                });
    }

    /**
     * Resets the pacing state under the same "re" key that preloadReward schedules with.
     */
    public void stopPreload() {
        rewardLoader.resetPageCount(AppContextHolder.context,
                "re");
    }

    /**
     * Drops pending posts and destroys only the latest request object. Ads cached in RewardAdCache
     * and the listeners are kept.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
    }
}
