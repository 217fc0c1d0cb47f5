/*
 * Tests the game's reward and banner bridges as an engine drives them. Lifecycle calls such as
 * onActivityCreated and initAdSdk start loading, the tests poll isRewardReady or isBannerReady,
 * and show, dismiss and destroy calls follow. One StrategyServer with a reward position and a
 * native position serves the whole class. setUp resets the reward and native managers and caches,
 * so no ad survives from an earlier test. Every listener appends to heard, whose order and size
 * the tests check. The last test also steps the main looper's clock and reads the analytics
 * uploader's reports from an index taken at its start.
 */
package org.galvalor.stark.game.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.alex.analytics.biz.core.domain.EventPacket;
import org.alex.analytics.biz.core.domain.ReportResult;
import org.alex.analytics.biz.core.upload.ReportUploader;
import org.galvalor.stark.game.R;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.ads.nativecache.NativeAdCache;
import org.galvalor.stark.game.ads.nativecache.NativeAdManager;
import org.galvalor.stark.game.ads.rewardcache.RewardAdCache;
import org.galvalor.stark.game.ads.rewardcache.RewardAdManager;
import org.galvalor.stark.openapi.StarkSdk;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ads.wrapper.TestNativeNetwork;
import strategy.StrategyServer;

/**
 * The game's two bridges, as the engine drives them, against the strategy and ad network stand-ins.
 * The report tasks are instrumented, so that their clock is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.report", "app.task"})
public class GameBridgesTest {
    private static StrategyServer server;
    // Records callbacks in arrival order. JUnit makes a new instance per test, so each test starts
    // with an empty list.
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // The reward position names a reward adapter in cName and the native position a native
        // adapter, with ad_type 3 and 0 respectively. Each position has one group with one source.
        server = new StrategyServer("{}").start()
                .putPosition("game_reward_1", "{\"interval\":600,\"adorder\":[[{\"adId\":\"gr\",\"stype\":\"2\","
                        + "\"cName\":\"org.galvalor.stark.applovin.adapter.AppLovinRewardAd\",\"cData\":{\"ad_pid\":\"al-game\",\"ad_type\":3}}]]}")
                .putPosition("game_native_1", "{\"interval\":600,\"adorder\":[[{\"adId\":\"gn\",\"stype\":\"2\","
                        + "\"cName\":\"org.galvalor.stark.facebook.adapter.FacebookNative\",\"cData\":{\"ad_pid\":\"fb-game\",\"ad_type\":0}}]]}");
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        // Prepares the game set-up against this server before each test. It then resets the listed
        // manager and cache classes, so state loaded in one test is not found ready in the next.
        TestNativeNetwork.prepareGame(server);
        TestNativeNetwork.reset(RewardAdManager.class, RewardAdCache.class, NativeAdManager.class, NativeAdCache.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // Records loaded, or fail followed by the error text, so tests can check both the order and
    // the number of load results.
    private AdLoadListener loadListener() {
        return new AdLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                heard.add("loaded");
            }

            @Override
            public void onAdFail(String error) {
                heard.add("fail " + error);
            }
        };
    }

    @Test
    public void rewardBridgeLoadsShowsRewardsClosesAndLoadsTheNext() throws Exception {
        final RewardAdBridge bridge = new RewardAdBridge();
        bridge.setAdLoadListener(loadListener());
        bridge.setRewardListener(new GameRewardAdListener() {
            @Override
            public void onRewarded() {
                heard.add("reward");
            }

            @Override
            public void onAdClosed() {
                heard.add("close");
            }

            @Override
            public void onAdImpressed() {
                heard.add("impression");
            }

            @Override
            public void onAdClicked() {
                heard.add("click");
            }
        });
        // Before any activity is created nothing has loaded, so show must return false.
        assertFalse(bridge.showReward());

        // Creating the activity is what starts the SDK and the first reward load. The SDK is
        // asserted initialized only once the reward is ready.
        bridge.onActivityCreated(activity);
        TestNativeNetwork.waitFor(bridge::isRewardReady);
        assertTrue(StarkSdk.isInitialized());
        assertEquals("loaded", heard.get(0));

        assertTrue(bridge.showReward());
        TestNativeNetwork.waitFor(() -> heard.contains("close"));
        // Both indexOf comparisons fix the order impression, reward, close without requiring the
        // three to be adjacent.
        assertTrue(heard.indexOf("impression") < heard.indexOf("reward"));
        assertTrue(heard.indexOf("reward") < heard.indexOf("close"));

        // the close prunes the cache and loads the next one
        TestNativeNetwork.waitFor(bridge::isRewardReady);
        assertEquals("loaded", heard.get(heard.size() - 1));
    }

    @Test
    public void bannerBridgeShowsTheNativeAdInTheDecorViewHidesAndDestroysIt() throws Exception {
        final BannerAdBridge bridge = new BannerAdBridge();
        bridge.setAdLoadListener(loadListener());
        bridge.setBannerListener(new GameBannerEventAdListener() {
            @Override
            public void onAdImpressed() {
                heard.add("impression");
            }

            @Override
            public void onAdClicked() {
                heard.add("click");
            }
        });
        bridge.onActivityCreated(activity);
        // initAdSdk is called twice, first with the application context and then with the
        // activity, before the banner is expected to become ready.
        bridge.initAdSdk(activity.getApplicationContext());
        bridge.initAdSdk(activity);
        TestNativeNetwork.waitFor(bridge::isBannerReady);

        assertTrue(bridge.showBanner());
        View decor = activity.getWindow().getDecorView();
        // The banner view reaches the decor view after showBanner returns, so the test polls for
        // the root id before reading it.
        TestNativeNetwork.waitFor(() -> decor.findViewById(R.id.result_root_view) != null);
        View root = decor.findViewById(R.id.result_root_view);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertFalse(((TextView) root.findViewById(R.id.textview_title)).getText().toString().isEmpty());
        root.findViewById(R.id.button_install).performClick();
        TestNativeNetwork.waitFor(() -> heard.contains("click"));

        // Dismissing only hides the banner: the root stays attached with GONE visibility and the
        // bridge still reports ready. destroyBanner is what removes the root from the decor view.
        bridge.dismissBanner();
        assertEquals(View.GONE, root.getVisibility());
        assertTrue(bridge.isBannerReady());

        bridge.destroyBanner(activity);
        assertNull(decor.findViewById(R.id.result_root_view));
    }

    @Test
    public void loadListenersFindTheLoadedAdsReady() throws Exception {
        final RewardAdBridge reward = new RewardAdBridge();
        final BannerAdBridge banner = new BannerAdBridge();
        reward.setAdLoadListener(readyListener("reward", reward::isRewardReady));
        banner.setAdLoadListener(readyListener("banner", banner::isBannerReady));
        reward.onActivityCreated(activity);
        banner.initAdSdk(activity);
        // Each listener appends one line when its load succeeds, so two lines means both loads
        // have answered.
        TestNativeNetwork.waitFor(() -> heard.size() == 2);
        // heard.toString() is the failure message, showing what each listener reported.
        assertTrue(heard.toString(), heard.contains("reward ready true") && heard.contains("banner ready true"));
    }

    // Takes the ready check as a BooleanSupplier so it runs inside onAdLoadSuccess, the moment the
    // load is reported. Each line then reads kind, ready and true or false.
    private AdLoadListener readyListener(final String kind, final BooleanSupplier ready) {
        return new AdLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                heard.add(kind + " ready " + ready.getAsBoolean());
            }

            @Override
            public void onAdFail(String error) {
                heard.add(kind + " fail " + error);
            }
        };
    }

    @Test
    @Config(instrumentedPackages = "app.reward")
    public void expiredRewardAdsAreNotReadyAndTheNextOneLoads() throws Exception {
        RewardAdBridge bridge = new RewardAdBridge();
        bridge.setAdLoadListener(loadListener());
        bridge.onActivityCreated(activity);
        TestNativeNetwork.waitFor(bridge::isRewardReady);
        // the reward ads' clock is Robolectric's: past the 45 minutes that they keep, this one expired
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
        // Showing the expired ad fails. A second loaded entry must then follow, with no failure in
        // between.
        assertFalse(bridge.showReward());
        TestNativeNetwork.waitFor(bridge::isRewardReady);
        assertEquals(Arrays.asList("loaded", "loaded"), heard);
    }

    @Test
    public void aBannerShownFromALaterActivityGoesToThatActivity() throws Exception {
        BannerAdBridge bridge = new BannerAdBridge();
        bridge.setAdLoadListener(loadListener());
        bridge.onActivityCreated(activity);
        bridge.initAdSdk(activity.getApplicationContext());
        bridge.initAdSdk(activity);
        TestNativeNetwork.waitFor(bridge::isBannerReady);
        assertTrue(bridge.showBanner());
        TestNativeNetwork.waitFor(() -> activity.getWindow().getDecorView().findViewById(R.id.result_root_view) != null);
        // The first activity is finished before the next one is created.
        activity.finish();

        final Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        bridge.onActivityCreated(next);
        bridge.initAdSdk(next);
        // heard already holds the first loaded. A second entry after the new activity's set-up
        // means the reload has answered.
        TestNativeNetwork.waitFor(() -> heard.size() == 2);
        assertTrue(bridge.showBanner());
        TestNativeNetwork.waitFor(() -> next.getWindow().getDecorView().findViewById(R.id.result_root_view) != null);
    }

    // Returns only the reports made since index from, so reports left by earlier tests in the same
    // uploader do not count.
    private static List<ReportResult> reports(int from) {
        List<ReportResult> all = ReportUploader.getInstance().getReports();
        return all.subList(from, all.size());
    }

    // Lists the KEY_ID of each event bundle in a report as a bracketed list. A report with no
    // events list, or an empty one, gives [].
    private static String ids(ReportResult report) {
        List<Integer> ids = new ArrayList<>();
        ArrayList<Bundle> events = report.data.getParcelableArrayList(EventPacket.KEY_EVENTS);
        for (int i = 0; events != null && i < events.size(); i++) {
            ids.add(events.get(i).getInt(EventPacket.KEY_ID));
        }
        return ids.toString();
    }

    @Test
    public void aGameRunReportsAtLaunchWhenDueOnEventsAndBackInTheForeground() throws Exception {
        // the clock starts at today's date, as on a device
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        final int from = ReportUploader.getInstance().getReports().size();
        RewardAdBridge bridge = new RewardAdBridge();
        bridge.setAdLoadListener(loadListener());
        bridge.onActivityCreated(activity);
        TestNativeNetwork.waitFor(bridge::isRewardReady);
        // the launch report; the load's events, so soon after it, queue the later one
        assertEquals(1, reports(from).size());
        // Sixteen minutes of looper time lets the queued later report run, making two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals(2, reports(from).size());

        // a quarter hour later the impression is reported at once, then the click's flush
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertTrue(bridge.showReward());
        // The impression and flush reports arrive after showReward returns, so the test polls for
        // four: launch, later, impression and flush.
        TestNativeNetwork.waitFor(() -> reports(from).size() == 4);
        // Pause, stop and start form the return to the foreground. The fifth report already exists
        // when the size is read right after, without any polling.
        bridge.onActivityPaused(activity);
        bridge.onActivityStopped(activity);
        bridge.onActivityStarted(activity);
        List<ReportResult> made = reports(from);
        assertEquals(5, made.size());
        // launch, later, impression, flush; the foreground report carries the load's events, the
        // impression and the click
        assertEquals("[][][67246453][]", ids(made.get(0)) + ids(made.get(1)) + ids(made.get(2)) + ids(made.get(3)));
        // Only the start of the fifth report's id list is fixed, since more events may follow. The
        // message shows the whole list on failure.
        assertTrue(ids(made.get(4)), ids(made.get(4)).startsWith("[84042869, 67246709, 67246965, 67246453, 67245685"));
    }
}
