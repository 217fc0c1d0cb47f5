/*
 * Loads and shows Chartboost interstitials for the "cb" source. loadInterstitial builds an
 * InterstitialAd and keeps it so destroy can cancel it. doLoad needs a current activity plus the
 * app key and signature from manifest meta-data; it starts Chartboost, installs this instance's
 * delegate and asks Chartboost to cache the placement. The delegate ends the load through onLoaded
 * or onError. show runs on the main thread and stores the ad in ChartBoostAdHolder.interstitialAd
 * before showing, so display, click and dismiss events reach it.
 */
package org.galvalor.stark.chartboost.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.interstitial.BaseInterstitialAd;
import app.interstitial.InterstitialAdLoadListener;
import app.interstitial.InterstitialAdRequest;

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

/**
 * CB插屏加载渠道，渠道名称为 cb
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
public class ChartBoostInterstitial extends BaseCustomNetWork {

    private InterstitialAd interstitialAd;

    @Override
    public String getSourceParseTag() {
        // The parse tag "cb1" differs from the source tag "cb" that getSourceTag returns, which
        // the reward adapter also uses.
        return "cb1";
    }

    @Override
    public void loadAd(Context context, BaseAdRequest adRequest, BaseAdListener baseAdListener) {
        // Only an InterstitialAdRequest and an InterstitialAdLoadListener pass these casts.
        loadInterstitial(context, (InterstitialAdRequest) adRequest,
                (InterstitialAdLoadListener) baseAdListener);
    }

    @Override
    public boolean isSupport() {
        try {
            // Any Throwable, including a linkage error when the Chartboost library is absent,
            // marks the source unsupported.
            Class.forName("com.chartboost.sdk.Chartboost");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.cancel();
        }
    }

    @Override
    public String getSourceTag() {
        return "cb";
    }

    public void loadInterstitial(Context context, InterstitialAdRequest adRequest, InterstitialAdLoadListener baseAdListener) {
        // Each load replaces the stored ad, so destroy cancels only the most recent one.
        interstitialAd = new InterstitialAd(context, adRequest, baseAdListener);
        interstitialAd.load();
    }

    static class InterstitialAd extends BaseInterstitialAd {
        private Context appContext;
        /**
         * Bound to the main looper; show posts through it.
         */
        private Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

        public InterstitialAd(Context ctx, InterstitialAdRequest adRequest, InterstitialAdLoadListener baseAdListener) {
            super(ctx, adRequest, baseAdListener);
            appContext = ctx;
        }

        /**
         * Chartboost keeps one global delegate, so the one set by the latest doLoad receives every
         * event. Events pass on only when the placement id matches: load events to this instance,
         * show events to ChartBoostAdHolder.interstitialAd.
         */
        public ChartboostDelegate delegate = new ChartboostDelegate() {

            @Override
            public void didCloseInterstitial(String s) {

            }

            @Override
            public void didClickInterstitial(String s) {
                // Click, dismiss and display events go to the ad that show stored, not to this
                // loader. They are dropped when no ad is stored or the placement differs.
                if (ChartBoostAdHolder.interstitialAd != null && s.equals(placementId)) {
                    ChartBoostAdHolder.interstitialAd.handleClick();
                }
            }

            @Override
            public void didCacheInterstitial(String s) {
                // Only a cache event for this placement completes the load; events for other
                // placements are ignored.
                if (s.equals(placementId)) {
                    onLoaded(InterstitialAd.this);
                }
            }

            @Override
            public void didFailToLoadInterstitial(String s, CBError.CBImpressionError cbImpressionError) {
                // Four Chartboost reasons map to specific codes and all others to UNSPECIFIED. The
                // code is worked out even when the placement does not match, and is then dropped.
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
            public void didDismissInterstitial(String s) {
                if (ChartBoostAdHolder.interstitialAd != null && s.equals(placementId)) {
                    ChartBoostAdHolder.interstitialAd.handleClose();
                }
            }

            @Override
            public void didDisplayInterstitial(String s) {
                if (ChartBoostAdHolder.interstitialAd != null && s.equals(placementId)) {
                    ChartBoostAdHolder.interstitialAd.handleImpression();
                }
            }
        };
        private String appId;
        private String appSign;

        @Override
        public BaseInterstitialAd wrapResult(Object o) {
            // withAd returns this loader whatever it is given, so the loaded result is the
            // instance that didCacheInterstitial passes to onLoaded.
            return withAd((InterstitialAd) o);
        }

        public BaseInterstitialAd<InterstitialAd> withAd(InterstitialAd interstitialAd2) {
            return this;
        }

        @Override
        public void doLoad() {
            Activity activity = ActivityTracker.getInstance(appContext).getCurrentActivity();
            // Chartboost is started with an activity, so without a current one the load fails with
            // CONTEXT_ERROR before any keys are read.
            if (activity == null) {
                onError(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            try {
                // An exception while reading leaves the fields at their earlier values, null on a
                // first load, and the emptiness check below rejects those.
                appId = String.valueOf(AppUtils.getMetaDataString(appContext, "chartboost_api_appkey"));
                appSign = String.valueOf(AppUtils.getMetaDataString(appContext, "chartboost_api_appsign"));
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSign)) {
                onError(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }
            // Order matters here. Chartboost starts, and its automatic activity callbacks are
            // turned off so onCreate and onStart are forwarded by hand. The delegate is set before
            // cacheInterstitial so the load result reaches this instance.
            Chartboost.startWithAppId(activity, appId, appSign);
            Chartboost.setActivityCallbacks(false);
            Chartboost.setDelegate(delegate);
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            // Starts the fetch; the result arrives later through didCacheInterstitial or
            // didFailToLoadInterstitial.
            Chartboost.cacheInterstitial(getPlacementId());
        }

        @Override
        public boolean isRetryable(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void release() {
        }

        @Override
        public void releaseResources() {
            // onDestroy goes to whichever activity is current at release time; with no current
            // activity, nothing is called.
            Activity activity = ActivityTracker.getInstance(appContext).getCurrentActivity();
            if (activity != null) {
                Chartboost.onDestroy(activity);
            }
        }

        @Override
        public boolean isReady() {
            // Ready only while Chartboost reports a cached interstitial for this placement.
            return Chartboost.hasInterstitial(placementId);
        }

        @Override
        public void show() {
            try {
                // The check and the show run later on the main thread. If nothing is cached by
                // then, nothing is shown and the holder keeps its previous ad.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Chartboost.hasInterstitial(getPlacementId())) {
                            // Stored before showInterstitial so the display callback already finds
                            // this ad.
                            ChartBoostAdHolder.interstitialAd = InterstitialAd.this;
                            Chartboost.showInterstitial(getPlacementId());
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

}
