/*
 * Connects the game's rewarded ads to RewardAdManager and the Stark SDK. Each lifecycle callback
 * is forwarded to StarkSdk. onActivityCreated also runs SDK init and adapter registration, then
 * requests a reward load. Unlike BannerAdBridge, nothing here checks the init mode.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.ads.rewardcache.RewardAdManager;
import org.galvalor.stark.game.base.BaseRewardBridge;
import org.galvalor.stark.openapi.StarkSdk;

public class RewardAdBridge extends BaseRewardBridge {


    @Override
    public void initAdSdk(Context context) {
        AdSdkInitializer.initSdk(context);
    }

    @Override
    public void initAdSdk(Activity activity) {
        AdSdkInitializer.registerAdapters(activity);
        // Runs after registration on every call, so each created activity triggers a new load
        // request.
        RewardAdManager.getInstance().requestLoad();
    }

    @Override
    public void destroyReward(Activity activity) {
        RewardAdManager.getInstance().destroy();
    }

    @Override
    public boolean showReward() {
        // A show goes ahead only when an ad is ready; otherwise false tells the caller nothing was
        // shown.
        if (isRewardReady()) {
            RewardAdManager.getInstance().showReward();
            return true;
        }
        return false;
    }

    @Override
    public boolean isRewardReady() {
        return RewardAdManager.getInstance().isRewardReady();
    }

    @Override
    public void setAdLoadListener(AdLoadListener adLoadListener) {
        RewardAdManager.getInstance().setAdLoadListener(adLoadListener);
    }

    @Override
    public void setRewardListener(GameRewardAdListener adListener) {
        RewardAdManager.getInstance().setRewardListener(adListener);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // StarkSdk gets the created callback before initSdk runs, so on the first activity it
        // arrives ahead of initialization. initSdk returns early after a successful init, but
        // registration and the load request repeat for each new activity.
        org.galvalor.stark.openapi.StarkSdk.onActivityCreated(activity);
        if (activity != null) {
            initAdSdk(activity.getApplicationContext());
            initAdSdk(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        org.galvalor.stark.openapi.StarkSdk.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        StarkSdk.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        StarkSdk.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        StarkSdk.onActivityStopped(activity);
    }
}
