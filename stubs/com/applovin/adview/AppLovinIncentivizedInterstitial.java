// Stand-in for the AppLovin SDK: a rewarded video; show plays display, click, video end, reward and hide.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private static final int NO_FILL = 204;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        // This stub ignores the SDK argument.
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        AppLovinSdk.getInstance(context);
        return new AppLovinIncentivizedInterstitial(null);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This stub fails only on an empty zone id, with code 204, which is NO_FILL in
                // AppLovin's error codes. Any other zone always gets an ad.
                if (zoneId != null && zoneId.isEmpty()) {
                    listener.failedToReceiveAd(NO_FILL);
                    return;
                }
                ad = new AppLovinAd();
                listener.adReceived(ad);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener videoListener,
                     final AppLovinAdDisplayListener displayListener,
                     final AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        // This stub ignores the context and plays the whole ad at once, always with a full,
        // verified reward, whereas the real SDK waits for the user.
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayListener.adDisplayed(shown);
                videoListener.videoPlaybackBegan(shown);
                clickListener.adClicked(shown);
                videoListener.videoPlaybackEnded(shown, 100, true);
                rewardListener.userRewardVerified(shown, new HashMap<String, String>());
                displayListener.adHidden(shown);
            }
        });
    }

    public void dismiss() {
        ad = null;
    }
}
