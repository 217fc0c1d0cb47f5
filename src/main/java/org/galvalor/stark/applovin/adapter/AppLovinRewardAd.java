/*
 * Adapts AppLovin incentivized interstitials to the framework's reward-video contract.
 * loadRewardAd replaces the held RewardAd and starts its load. doLoad sets consent, creates the
 * incentivized interstitial for the placement zone (or without a zone when the placement id is
 * empty), preloads it, and reports onLoaded or a mapped onError. show() posts to the main thread
 * and, if the ad is still ready, shows it with four listeners. A fully watched video becomes a
 * reward, and display, hide and click become impression, close and click. releaseResources
 * dismisses and drops the interstitial, and destroy cancels the held ad.
 */
package org.galvalor.stark.applovin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.reward.BaseRewardVideoAd;
import app.reward.RewardAdListener;
import app.reward.RewardAdRequest;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkContext;
import org.galvalor.stark.openapi.AdConsent;
import org.galvalor.stark.openapi.RewardTerm;

public class AppLovinRewardAd extends BaseCustomNetWork {

    /**
     * Only the latest ad is held, because each loadRewardAd overwrites it. destroy cancels just
     * that one.
     */
    private RewardAd rewardAd;

    @Override
    public void loadAd(Context context, BaseAdRequest extrasLoader, BaseAdListener listener) {
        // The casts throw ClassCastException if the request or listener is of another ad type.
        loadRewardAd(context, (RewardAdRequest) extrasLoader, (RewardAdListener) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    public void initActivity(Activity activity) {
        // No AppLovin-specific work happens here; only the base class handles the activity.
        super.initActivity(activity);
    }

    @Override
    public void destroy() {
        if (rewardAd != null) {
            rewardAd.cancel();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Returns true only when the incentivized interstitial class can be loaded. Any
            // Throwable yields false.
            if (Class.forName("com.applovin.adview.AppLovinIncentivizedInterstitial") != null) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    public void loadRewardAd(
            Context ctx,
            final RewardAdRequest adRequest,
            final RewardAdListener rewardAdListener) {
        // The ad is built on the StarkContext context, and ctx is not used. That same context
        // is later passed to show().
        rewardAd = new RewardAd(StarkContext.getContext(), adRequest, rewardAdListener);
        rewardAd.load();
    }

    @Override
    public String getSourceParseTag() {
        // Tag strings are returned as is. The source tag matches the other AppLovin adapters in
        // this package.
        return "alr";
    }

    @Override
    public String getSourceTag() {
        return "al";
    }

    /**
     * One rewarded load-and-show cycle. The incentivized interstitial field is the state shared by
     * doLoad, isReady, show and releaseResources.
     */
    static class RewardAd extends BaseRewardVideoAd {

        @Override
        public BaseRewardVideoAd wrapResult(Object object) {
            // wrap returns this, so the argument is only cast. An object of another type throws
            // ClassCastException.
            return wrap((RewardAd) object);
        }

        private Handler handler = new Handler(Looper.getMainLooper());
        private AppLovinIncentivizedInterstitial incentivizedInterstitial;
        AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

            }
        };
        AppLovinAdVideoPlaybackListener videoListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {

            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                // A reward is granted only when the video was fully watched (b); a video closed
                // early earns none. The RewardTerm carries no values.
                if (b) {
                    RewardAd.this.onRewarded(new RewardTerm());
                }
            }
        };
        /**
         * Display and hide map to impression and close in the base class.
         */
        AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                handleImpression();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                handleClose();
            }
        };
        AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                handleClick();
            }
        };
        private Context context;

        public RewardAd(
                Context ctx,
                RewardAdRequest adRequest,
                RewardAdListener listener) {
            super(ctx, adRequest, listener);
            this.context = ctx;
        }

        @Override
        public boolean isReady() {
            // Readiness comes from the SDK's isAdReadyToDisplay, so an existing but not yet
            // preloaded interstitial is still reported as not ready.
            return incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay();
        }

        @Override
        public void show() {
            try {
                // Show is posted to the main looper, and its conditions are checked again at run
                // time because releaseResources() may have cleared the field. A show() that throws
                // is reported as a close, so the caller does not wait for an ad that never appears.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (incentivizedInterstitial != null && context != null
                                && incentivizedInterstitial.isAdReadyToDisplay()) {

                            try {
                                incentivizedInterstitial.show(context,
                                        rewardListener,
                                        videoListener,
                                        displayListener,
                                        clickListener);

                            } catch (Exception e) {
                                handleClose();
                            }
                        }
                    }
                });

            } catch (Exception e) {
            }
        }

        @Override
        public void doLoad() {
            AppLovinPrivacySettings.setHasUserConsent(AdConsent.isAgreed(), context);
            // TextUtils.isEmpty treats null and "" alike, so both fall back to create(context)
            // with no zone id.
            if (!TextUtils.isEmpty(placementId)) {
                incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(placementId, AppLovinSdk.getInstance(context));
            } else {
                incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(context);
            }

            // The preload result arrives asynchronously through this listener. onLoaded passes the
            // RewardAd itself, not the AppLovinAd.
            incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    onLoaded(RewardAd.this);
                }

                @Override
                public void failedToReceiveAd(int i) {
                    // Codes not listed stay UNSPECIFIED. For example, -500 becomes NETWORK_TIMEOUT
                    // and 204 becomes NETWORK_NO_FILL.
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    switch (i) {
                        case -500:
                            errorCode = AdErrorCode.NETWORK_TIMEOUT;
                            break;
                        case -400:
                            errorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case -103:
                            errorCode = AdErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case 204:
                            errorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                    }
                    onError(errorCode);
                }
            });
        }

        @Override
        public boolean isRetryable(AdErrorCode adErrorCode) {
            // No error code is retryable, so a failed load is final.
            return false;
        }

        @Override
        public void releaseResources() {
            // After a dismiss, isReady() returns false and show() does nothing until doLoad()
            // runs again.
            if (incentivizedInterstitial != null) {
                incentivizedInterstitial.dismiss();
                incentivizedInterstitial = null;
            }
        }

        public BaseRewardVideoAd<RewardAd> wrap(RewardAd object) {
            // Returns this regardless of the argument, so the wrapped result is always the same
            // RewardAd that loaded.
            return this;
        }
    }
}
