/*
 * Gives the game a banner by passing every ad action to the NativeAdManager singleton. It tracks
 * the current activity from lifecycle callbacks so that showBanner has an activity to display in.
 * SDK setup and adapter registration run only under init mode 1, while initAdSdk(Activity)
 * requests an ad in every mode.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.config.GameAdConfig;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.ads.nativecache.NativeAdManager;
import org.galvalor.stark.game.base.BaseBannerBridge;

public class BannerAdBridge extends BaseBannerBridge {

    /**
     * Held weakly so the bridge never keeps a finished activity alive. It is set in
     * onActivityCreated and again in onActivityResumed, so it is the activity in front.
     */
    private WeakReference<Activity> activityRef;

    public void setBannerListener(GameBannerEventAdListener bannerAdListener) {
        NativeAdManager.getInstance().setEventListener(bannerAdListener);
    }

    @Override
    public void initAdSdk(Context context) {
        // Only init mode 1 starts the SDK here; any other value makes this method a no-op.
        if (GameAdConfig.getInstance().getInitMode() == 1) {
            AdSdkInitializer.initSdk(context);
        }
    }

    @Override
    public void initAdSdk(Activity activity) {
        if (GameAdConfig.getInstance().getInitMode() == 1) {
            AdSdkInitializer.registerAdapters(activity);
        }
        // The ad request sits outside the mode check, so it is issued even when adapter
        // registration was skipped.
        NativeAdManager.getInstance().requestAd();
    }

    @Override
    public void destroyBanner(Activity activity) {
        NativeAdManager.getInstance().destroy();
    }

    public boolean showBanner() {
        // Requires onActivityCreated or onActivityResumed to have run first, because activityRef has
        // no value before that.
        Activity activity = activityRef.get();
        if (activity == null) { // killed
            return false;
        }

        // Returns true once the show request is handed to NativeAdManager, whether or not an ad
        // has loaded; callers can check isBannerReady first.
        NativeAdManager.getInstance().showAd(activity);
        return true;
    }

    public void dismissBanner() {
        NativeAdManager.getInstance().hideAd();
    }

    @Override
    public boolean isBannerReady() {

        return NativeAdManager.getInstance().hasAdAvailable();
    }

    @Override
    public void setAdLoadListener(AdLoadListener adLoadListener) {
        NativeAdManager.getInstance().setAdLoadListener(adLoadListener);
    }


    @Override
    public void onActivityCreated(Activity activity) {
        activityRef =new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
