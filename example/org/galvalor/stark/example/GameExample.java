/*
 * Runs the example app end to end under Robolectric. It starts a StrategyServer on loopback with a
 * one-source strategy for each position, points the SDK at it through shared preferences, builds
 * ExampleActivity, and then takes a reward, a banner and an interstitial through load, show and
 * click, printing each result. Background work runs on real threads, but main-thread tasks run
 * only when the main looper is idled, so every wait does both. The server is shut down in finally,
 * whatever step fails.
 */
package org.galvalor.stark.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.ads.wrapper.BaseAdLoader;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.R;
import org.galvalor.stark.game.ads.config.AdUrlProvider;
import org.galvalor.stark.openapi.InterstitialEventListener;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import strategy.StrategyServer;

import static org.galvalor.stark.example.ExampleActivity.print;

/**
 * The start: runs the example app under Robolectric against the strategy stand-in on loopback and
 * the ad network stand-ins, and prints what comes back. Not a test; run it with
 * mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class GameExample {
    /**
     * Builds a strategy with a single echelon holding a single source: its id, adapter class name,
     * placement and ad type go into the fields shown, and interval is fixed at 600. For example,
     * source("gr", cls, "p", 3) gives an adorder of [[{adId gr, cName cls, ad_pid p, ad_type 3}]].
     */
    private static String source(String id, String className, String placement, int type) {
        return "{\"interval\":600,\"adorder\":[[{\"adId\":\"" + id + "\",\"stype\":\"2\",\"cName\":\""
                + className + "\",\"cData\":{\"ad_pid\":\"" + placement + "\",\"ad_type\":" + type + "}}]]}";
    }

    /**
     * Polls condition until it is true and throws "no " + what after 20 s. Each round advances the
     * main looper by 20 ms so posted callbacks run, then sleeps 20 ms so background threads can
     * make progress.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        // Each position gets a one-source strategy; game_interstitial_1 is the position the
        // interstitial further down loads.
        StrategyServer server = new StrategyServer("{}").start()
                .putPosition("game_reward_1", source("gr", "org.galvalor.stark.applovin.adapter.AppLovinRewardAd", "al-example-reward", 3))
                .putPosition("game_native_1", source("gn", "org.galvalor.stark.facebook.adapter.FacebookNative", "fb-example-native", 0))
                .putPosition("game_interstitial_1", source("gi", "org.galvalor.stark.applovin.adapter.AppLovinInterstitial", "al-example-inter", 1));
        print("strategy stand-in at " + server.getUrl());
        // the SDK's settings file: the first strategy request of a cold Robolectric run takes longer
        // than the default 3 s ad-show time-out
        try (FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "stark_global.prop"))) {
            // The file is written before the activity is built, so the longer time-out is already
            // in place for the first load.
            writer.write("ad.s.out.ms=10000\n");
        }
        // commit writes synchronously, so the strategy URL is stored before the activity is
        // created and can start a request.
        RuntimeEnvironment.getApplication().getSharedPreferences(AdUrlProvider.PREFS, 0).edit()
                .putString(AdUrlProvider.KEY_STRATEGY, server.getUrl()).commit();
        try {
            // setup drives create, start and resume, so both bridges receive their lifecycle calls
            // here.
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            final ExampleActivity activity = controller.get();

            waitFor("reward", activity.reward::isRewardReady);
            print("reward ready; showReward() = " + activity.reward.showReward());
            // Sleeping and then idling lets background work from the show post back to the main
            // thread, and lets those callbacks run before the next wait.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            // Waits for the bridge to report ready again after the ad has been shown.
            waitFor("next reward", activity.reward::isRewardReady);
            print("next reward ready");

            waitFor("banner", activity.banner::isBannerReady);
            print("banner ready; showBanner() = " + activity.banner.showBanner());
            final View decor = activity.getWindow().getDecorView();
            // The banner's root view is not required to be in the decor view as soon as showBanner
            // returns, so it is awaited before its texts are read.
            waitFor("banner view", () -> decor.findViewById(R.id.result_root_view) != null);
            View root = decor.findViewById(R.id.result_root_view);
            print("banner shown in the decor view: title \"" + ((TextView) root.findViewById(R.id.textview_title)).getText()
                    + "\", summary \"" + ((TextView) root.findViewById(R.id.textview_summary)).getText()
                    + "\", button \"" + ((TextView) root.findViewById(R.id.button_install)).getText() + "\"");
            // performClick runs the button's click listener synchronously on this thread.
            root.findViewById(R.id.button_install).performClick();
            activity.banner.dismissBanner();
            // The printed boolean shows whether dismissBanner left the root view GONE.
            print("banner hidden: " + (root.getVisibility() == View.GONE));

            // Unlike the bridges, the interstitial is driven directly through the open API, with
            // its own load listener and event listener.
            final InterstitialWrapperAd interstitial = new InterstitialWrapperAd(activity, "Example-Interstitial",
                    "game_interstitial_1", new org.galvalor.stark.openapi.InterstitialRequest());
            interstitial.setAdListener(new BaseAdLoader.Listener<InterstitialWrapperAd>() {
                @Override
                public void onAdFail(AdErrorCode code) {
                    print("interstitial failed: " + code);
                }

                @Override
                public void onAdLoaded(InterstitialWrapperAd ad) {
                    print("interstitial loaded from \"" + ad.getSourceTag() + "\"");
                }
            });
            interstitial.setInterstitialEventListener(new InterstitialEventListener() {
                @Override
                public void onAdClicked() {
                    print("interstitial: clicked");
                }

                @Override
                public void onAdImpressed() {
                    print("interstitial: shown");
                }

                @Override
                public void onAdClosed() {
                    print("interstitial: closed");
                }
            });
            interstitial.load();
            // load returns at once, so isAdLoaded is polled before show is called.
            waitFor("interstitial", interstitial::isAdLoaded);
            interstitial.show();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();

            // Tears the activity down step by step, so both bridges get their pause, stop and
            // destroy calls.
            controller.pause().stop().destroy();
            print("activity destroyed");
        } finally {
            server.shutdown();
        }
    }
}
