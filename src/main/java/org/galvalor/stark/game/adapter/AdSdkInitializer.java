/*
 * Starts the ad SDK once per process and registers ad adapter classes against an activity. initSdk
 * builds an SdkConfig with the device id, the version name and server URL callbacks. It wraps that
 * config in an AdRequestConfig with an allow-all loader filter and the full adapter list, starts
 * StarkSdk on the application object, and sends SDK events to EventLogger. registerAdapters is the
 * per-activity step and passes a shorter list. RewardAdBridge calls initSdk and then
 * registerAdapters from onActivityCreated.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;

import org.galvalor.stark.game.ads.config.AdUrlProvider;
import org.galvalor.stark.game.app.AppContextHolder;
import org.galvalor.stark.openapi.AdLoaderFilter;
import org.galvalor.stark.openapi.AdType;
import org.galvalor.stark.openapi.AdRequestConfig;
import org.galvalor.stark.openapi.SdkConfig;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkSdk;
import app.identity.DeviceIds;

public class AdSdkInitializer {

    //初始化
    public static void initSdk(final Context context) {
        // The SDK is started on the application object from AppContextHolder, not on the argument.
        // The context is only captured for the server URL callbacks below, yet both must be
        // non-null or the call does nothing.
        Application application = AppContextHolder.application;

        if (application == null  || context == null) {
            return;
        }

        // Once StarkSdk reports itself initialized, later calls return here, so the config is not
        // rebuilt and the event reporter is not set again.
        if (StarkSdk.isInitialized()) {
            return;
        }

        //初始化信息
        String[] adapters = {
                "org.galvalor.stark.admob.adapter.AdmobInterstitial",
                "org.galvalor.stark.admob.adapter.AdmobRewardAd",
                "org.galvalor.stark.admob.adapter.AdmobNative",


                "org.galvalor.stark.facebook.adapter.FacebookInterstitial",
                "org.galvalor.stark.facebook.adapter.FacebookReward",
                "org.galvalor.stark.facebook.adapter.FacebookNative",



                "org.galvalor.stark.adcolony.adapter.AdColonyRewardAd",
                "org.galvalor.stark.adcolony.adapter.AdColonyInterstitialAd",



                "org.galvalor.stark.applovin.adapter.AppLovinRewardAd",
                "org.galvalor.stark.applovin.adapter.AppLovinInterstitial",


                "org.galvalor.stark.unity.adapter.UnityRewardAd",
                "org.galvalor.stark.unity.adapter.UnityInterstitial",



                "org.galvalor.stark.vungle.adapter.VungleRewardAd",
                "org.galvalor.stark.vungle.adapter.VungleInterstitial",



                "org.galvalor.stark.mopub.adapter.MopubReward",
                "org.galvalor.stark.mopub.adapter.MopubInterstitial",
                "org.galvalor.stark.mopub.adapter.MopubNative",

                "org.galvalor.stark.ironsource.IronSourceRewardAd",
                "org.galvalor.stark.ironsource.IronSourceInterstitial",


                "org.galvalor.stark.facebook.adapter.FacebookLiteBanner",
                "org.galvalor.stark.admob.adapter.AdmobLiteBanner",
                "org.galvalor.stark.mopub.adapter.MoPubLiteBanner",
                "org.galvalor.stark.applovin.adapter.AppLovinLiteBanner",

                "org.galvalor.stark.chartboost.adapter.ChartBoostRewardAd",
                "org.galvalor.stark.chartboost.adapter.ChartBoostInterstitial",

                "org.galvalor.stark.inmobi.adapter.InMobiBanner",
                "org.galvalor.stark.inmobi.adapter.InMobiNative",
                "org.galvalor.stark.inmobi.adapter.InMobiInterstitial",
                "org.galvalor.stark.inmobi.adapter.InMobiReward",
                "org.galvalor.stark.inneractive.adapter.InnerActiveLiteBanner",
                "org.galvalor.stark.inneractive.adapter.InnerActiveReward",
                "org.galvalor.stark.inneractive.adapter.InnerActiveInterstitial",
                "org.galvalor.stark.display.adapter.DisplayInterstitial",
        };

        // The adapters array above holds fully qualified class names as plain strings, so a
        // misspelled or absent class is not caught at compile time. The device id is read from the
        // application context, and the version name is fixed at 1.0.
        SdkConfig sdkConfig = new SdkConfig.SdkConfigBuilder()
                .setDeviceId(DeviceIds.getClientId(application.getApplicationContext()))
                .setVersionName("1.0")
                .setServerUrls(new SdkConfig.AdServerUrls() {

                    @Override
                    public String getAdStrategyServerUrl() {
                        // Each getter calls AdUrlProvider.getInstance with the captured context
                        // whenever it is invoked, so the URLs are looked up at call time rather
                        // than copied into the config here.
                        return AdUrlProvider.getInstance(context).getAdStrategyServerUrl();
                    }

                    @Override
                    public String getAdOfferServerUrl() {
                        return AdUrlProvider.getInstance(context).getAdOfferServerUrl();
                    }


                })
                .build();

        // The filter returns true for every vendor, placement and ad type, so this side blocks no
        // load request. The adapter list and the SdkConfig both travel inside this one request
        // config.
        AdRequestConfig adRequestConfig = new AdRequestConfig.AdRequestConfigBuilder()
                .setAdLoaderFilter(new AdLoaderFilter() {
                    @Override
                    public boolean isAllowLoaderAd(String vendor, String placementId, AdType adRequest) {
                        return true;
                    }
                })
                .setAdapters(Arrays.asList(adapters))
                .setSdkConfig(sdkConfig)
                .build();
        StarkSdk.init(application,
                adRequestConfig,
                application.getPackageName());
        // Both callbacks go through the same EventLogger.logEvent call and ignore their Context
        // argument.
        StarkEventsReporter.init(new StarkEventsReporter.IEventsReporter() {
            @Override
            public void logEvent(Context context, int eventName, Bundle bundle) {
                EventLogger.logEvent(eventName, bundle);

            }

            @Override
            public void logEventThenFlush(Context context, int eventName, Bundle bundle) {
                EventLogger.logEvent(eventName, bundle);

            }
        });
    }



    /**
     * The array here is a subset of the initSdk list that leaves out the native adapters and
     * several others, so an adapter added to one array is not added to the other. A null activity
     * makes the call do nothing.
     */
    public static void registerAdapters(final Activity activity) {
        if (activity == null) {
            return;
        }
        String[] adapters = {
                "org.galvalor.stark.admob.adapter.AdmobInterstitial",
                "org.galvalor.stark.admob.adapter.AdmobRewardAd",

                "org.galvalor.stark.facebook.adapter.FacebookInterstitial",
                "org.galvalor.stark.facebook.adapter.FacebookReward",

                "org.galvalor.stark.adcolony.adapter.AdColonyRewardAd",

                "org.galvalor.stark.applovin.adapter.AppLovinRewardAd",
                "org.galvalor.stark.applovin.adapter.AppLovinInterstitial",

                "org.galvalor.stark.unity.adapter.UnityRewardAd",

                "org.galvalor.stark.vungle.adapter.VungleRewardAd",
                "org.galvalor.stark.adcolony.adapter.AdColonyInterstitialAd",

                "org.galvalor.stark.vungle.adapter.VungleInterstitial",

                "org.galvalor.stark.mopub.adapter.MopubReward",
                "org.galvalor.stark.mopub.adapter.MopubInterstitial",


                "org.galvalor.stark.ironsource.IronSourceRewardAd",
                "org.galvalor.stark.ironsource.IronSourceInterstitial",
                "org.galvalor.stark.facebook.adapter.FacebookLiteBanner",
                "org.galvalor.stark.admob.adapter.AdmobLiteBanner",
                "org.galvalor.stark.mopub.adapter.MoPubLiteBanner",
                "org.galvalor.stark.applovin.adapter.AppLovinLiteBanner",


                "org.galvalor.stark.chartboost.adapter.ChartBoostRewardAd",
                "org.galvalor.stark.chartboost.adapter.ChartBoostInterstitial",

        };
        // Unlike initSdk, nothing here guards against repeat calls, and each call passes the array
        // again.
        StarkSdk.registerAdapters(activity,
                adapters);
    }
}
