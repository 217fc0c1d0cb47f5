/*
 * Loads and shows Chartboost rewarded videos for the "cb" source, parsed as "cbr". loadRewardAd
 * creates a RewardAd and keeps it for destroy to cancel. doLoad needs a current activity and both
 * manifest keys; it starts Chartboost, installs this instance's delegate and caches the placement.
 * Cache and failure events end the load through onLoaded and onError. show posts to the main
 * thread and first stores the ad in ChartBoostAdHolder.rewardAd, so the delegate can route
 * display, click, completion and dismiss to it, with completion granting a reward.
 */
package org.galvalor.stark.chartboost.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.reward.BaseRewardVideoAd;
import app.reward.RewardAdListener;
import app.reward.RewardAdRequest;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.openapi.ActivityTracker;
import org.galvalor.stark.openapi.RewardTerm;

/**
 * CB激励视频加载渠道，渠道名加载为 cbr
 * 以下为渠道所需的配置
 * <meta-data
 * android:name="chartboost_api_appkey"
 * android:value="YOUR_CHARTBOOST_APP_ID"/>
 * <p/>
 * <meta-data
 * android:name="chartboost_api_appsign"
 * android:value="YOUR_CHARTBOOST_APP_SIGNATURE"/>
 * <p/>
 */
@SuppressLint("LongLogTag")
public class ChartBoostRewardAd extends BaseCustomNetWork {

    private RewardAd rewardAd;

    @Override
    public String getSourceParseTag() {
        return "cbr";
    }

    @Override
    public void loadAd(Context context, BaseAdRequest adRequest, BaseAdListener baseAdListener) {
        // Only a RewardAdRequest and a RewardAdListener pass these casts.
        loadRewardAd(context, (RewardAdRequest) adRequest,
                (RewardAdListener) baseAdListener);
    }

    @Override
    public void init(Context context) {
        //cb的初始化放到实际加载的地方
        super.init(context);
    }

    @Override
    public boolean isSupport() {
        try {
            // A missing Chartboost library surfaces here as a Throwable and marks the source
            // unsupported.
            Class.forName("com.chartboost.sdk.Chartboost");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void destroy() {
        if (rewardAd != null) {
            rewardAd.cancel();
        }
    }

    @Override
    public String getSourceTag() {
        return "cb";
    }

    /**
     * 展示激励视频的时候，需要二次转发，在Chartboost的代理对象中转发到实际的激励视频中。
     */
    public void loadRewardAd(Context context, RewardAdRequest adRequest, RewardAdListener baseAdListener) {
        // Overwrites any previous ad, so destroy reaches only the latest one.
        rewardAd = new RewardAd(context, adRequest, baseAdListener);
        rewardAd.load();
    }

    static class RewardAd extends BaseRewardVideoAd {
        private Context appContext;
        private Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

        public RewardAd(Context ctx, RewardAdRequest request, RewardAdListener listener) {
            super(ctx, request, listener);
            appContext = ctx;
        }

        /**
         * Chartboost keeps one global delegate, so the one set by the latest doLoad receives every
         * event. Events pass on only when the placement id matches: load events to this instance,
         * show events to ChartBoostAdHolder.rewardAd.
         */
        public ChartboostDelegate delegate = new ChartboostDelegate() {

            @Override
            public void didCacheRewardedVideo(String s) {
                // Only this placement's cache event completes the load, with this instance as the
                // result.
                if (s.equals(placementId)) {
                    onLoaded(RewardAd.this);
                }
            }

            @Override
            public void didFailToLoadRewardedVideo(String s, CBError.CBImpressionError cbImpressionError) {
                // Internet, no-fill, too-many-connections and invalid-location reasons map to
                // specific codes, and any other reason becomes UNSPECIFIED. A mismatched placement
                // drops the code.
                AdErrorCode ecode;
                switch (cbImpressionError) {
                    case INTERNET_UNAVAILABLE:
                        ecode = AdErrorCode.CONNECTION_ERROR;
                        break;
                    case NO_AD_FOUND:
                        ecode = AdErrorCode.NETWORK_NO_FILL;
                        break;
                    case TOO_MANY_CONNECTIONS:
                        ecode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                        break;
                    case INVALID_LOCATION:
                        ecode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                        break;
                    default:
                        ecode = AdErrorCode.UNSPECIFIED;
                        break;
                }
                if (s.equals(placementId)) {
                    onError(ecode);
                }
            }

            @Override
            public void didDismissRewardedVideo(String s) {
                // Dismiss, click, completion and display go to the shown ad in ChartBoostAdHolder.
                // They are ignored while no ad is stored or when the placement differs.
                if (ChartBoostAdHolder.rewardAd != null && s.equals(placementId)) {
                    ChartBoostAdHolder.rewardAd.handleClose();
                }
            }

            @Override
            public void didCloseRewardedVideo(String s) {

            }

            @Override
            public void didClickRewardedVideo(String s) {
                if (ChartBoostAdHolder.rewardAd != null && s.equals(placementId)) {
                    ChartBoostAdHolder.rewardAd.handleClick();
                }
            }

            @Override
            public void didCompleteRewardedVideo(String s, int i) {
                // The int argument from Chartboost is not read; each matching completion grants a
                // RewardTerm built with its no-argument constructor.
                if (ChartBoostAdHolder.rewardAd != null && s.equals(placementId)) {
                    ChartBoostAdHolder.rewardAd.onRewarded(new RewardTerm());
                }
            }

            @Override
            public void didDisplayRewardedVideo(String s) {
                if (ChartBoostAdHolder.rewardAd != null && s.equals(placementId)) {
                    ChartBoostAdHolder.rewardAd.handleImpression();
                }
            }
        };
        private String appId;
        private String appSign;

        @Override
        public boolean isReady() {
            // True only while Chartboost holds a cached rewarded video for this placement.
            return Chartboost.hasRewardedVideo(placementId);
        }

        @Override
        public void show() {
            try {
                // Runs on the main thread through the handler. With no cached video by then,
                // nothing is shown and the holder is not changed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Chartboost.hasRewardedVideo(getPlacementId())) {
                            // Set before showRewardedVideo so the display event and all later
                            // events find this ad.
                            ChartBoostAdHolder.rewardAd = RewardAd.this;
                            Chartboost.showRewardedVideo(getPlacementId());
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void doLoad() {
            Activity activity = ActivityTracker.getInstance(appContext).getCurrentActivity();
            // Without a current activity Chartboost cannot start, so the load fails with
            // CONTEXT_ERROR at once.
            if (activity == null) {
                onError(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            try {
                // Any exception is swallowed, leaving earlier values or null. The check below then
                // fails the load with NETWORK_INVALID_PARAMETER.
                appId = String.valueOf(AppUtils.getMetaDataString(appContext, "chartboost_api_appkey"));
                appSign = String.valueOf(AppUtils.getMetaDataString(appContext, "chartboost_api_appsign"));
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSign)) {
                onError(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }
            // Chartboost is started and its activity callbacks disabled, so onCreate and onStart
            // are called here by hand. The delegate must be set before cacheRewardedVideo for the
            // result to reach this instance.
            Chartboost.startWithAppId(activity, appId, appSign);
            Chartboost.setActivityCallbacks(false);
            Chartboost.setDelegate(delegate);
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            // The outcome comes back through didCacheRewardedVideo or didFailToLoadRewardedVideo.
            Chartboost.cacheRewardedVideo(getPlacementId());
        }

        @Override
        public void releaseResources() {
            // Forwards onDestroy to the activity that is current at release, if there is one.
            Activity activity = ActivityTracker.getInstance(appContext).getCurrentActivity();
            if (activity != null) {
                Chartboost.onDestroy(activity);
            }
        }

        @Override
        public boolean isRetryable(AdErrorCode errorCode) {
            // No error code is retried, so a failed load is final.
            return false;
        }

        @Override
        public BaseRewardVideoAd wrapResult(Object o) {
            // withAd ignores its argument and returns this loader, which is also what
            // didCacheRewardedVideo passes to onLoaded.
            return withAd((RewardAd) o);
        }

        public BaseRewardVideoAd<RewardAd> withAd(RewardAd rewardAd2) {
            return this;
        }
    }
}
