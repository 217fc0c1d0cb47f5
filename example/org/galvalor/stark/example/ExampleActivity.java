/*
 * Hosts one reward bridge and one banner bridge, turns every load and event callback of both into
 * a printed line, and passes each lifecycle step of the activity to both bridges. Every listener
 * is set before either bridge gets its first lifecycle call. Going up, the bridges hear of a step
 * after super; going down, they hear of it before super, so each call arrives while the activity
 * is still in the state it is leaving.
 */
package org.galvalor.stark.example;

import android.app.Activity;
import android.os.Bundle;

import org.galvalor.stark.game.adapter.BannerAdBridge;
import org.galvalor.stark.game.adapter.RewardAdBridge;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;

/**
 * What the game's engine does: creates both bridges, sets their listeners and forwards the
 * activity lifecycle. Every callback is printed.
 */
public class ExampleActivity extends Activity {
    /**
     * Package-private so that GameExample can poll readiness and call show on these bridges
     * directly.
     */
    final RewardAdBridge reward = new RewardAdBridge();
    final BannerAdBridge banner = new BannerAdBridge();

    /**
     * Shared printer for the callbacks here and in GameExample, which imports it statically; the
     * prefix picks out this example's lines in mixed output.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * One load listener per bridge, told apart only by kind; for example, with kind "reward" a
     * failure with error e prints "reward failed: e".
     */
    private static AdLoadListener loadListener(final String kind) {
        return new AdLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                print(kind + " loaded");
            }

            @Override
            public void onAdFail(String error) {
                print(kind + " failed: " + error);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reward.setAdLoadListener(loadListener("reward"));
        reward.setRewardListener(new GameRewardAdListener() {
            @Override
            public void onRewarded() {
                print("reward: rewarded");
            }

            @Override
            public void onAdClosed() {
                print("reward: closed");
            }

            @Override
            public void onAdImpressed() {
                print("reward: shown");
            }

            @Override
            public void onAdClicked() {
                print("reward: clicked");
            }
        });
        banner.setAdLoadListener(loadListener("banner"));
        banner.setBannerListener(new GameBannerEventAdListener() {
            @Override
            public void onAdImpressed() {
                print("banner: impression");
            }

            @Override
            public void onAdClicked() {
                print("banner: clicked");
            }
        });
        // Lifecycle calls start only after both bridges have all their listeners.
        reward.onActivityCreated(this);
        banner.onActivityCreated(this);
        banner.initAdSdk(getApplicationContext());
        banner.initAdSdk(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        reward.onActivityStarted(this);
        banner.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reward.onActivityResumed(this);
        banner.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        // Both bridges pause before super.onPause, the reverse of the order in onResume.
        reward.onActivityPaused(this);
        banner.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        reward.onActivityStopped(this);
        banner.onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // destroyReward and destroyBanner run before super.onDestroy, while the activity passed to
        // them has not finished being destroyed.
        reward.destroyReward(this);
        banner.destroyBanner(this);
        super.onDestroy();
    }
}
