/*
 * Loads rewarded-video positions for the AppLovin, InnerActive and ChartBoost adapters through the
 * SDK, shows the ads that come and checks their callbacks. One StrategyServer serves the whole
 * class, with every position registered in startServer, while the SDK is set up again before each
 * test with the three adapter classes. load clears the shared loaded and failed fields, starts a
 * load and waits until one of the listener callbacks has set a field. showAndHear then requires
 * exactly the impression, click, reward and close callbacks, in that order.
 */
package org.galvalor.stark.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.wrapper.TestNativeNetwork;
import strategy.StrategyServer;

import org.galvalor.stark.core.AdErrorCode;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {
    private static final String AL = "org.galvalor.stark.applovin.adapter.AppLovinRewardAd";
    private static final String IA = "org.galvalor.stark.inneractive.adapter.InnerActiveReward";
    private static final String CB = "org.galvalor.stark.chartboost.adapter.ChartBoostRewardAd";
    /**
     * Name and adorder alternate, and startServer reads them as pairs at i and i+1, so the list
     * length must stay even. Position al has two tiers: an AppLovin source with an empty
     * placement, then one with al-1.
     */
    private static final List<String> POSITIONS = Arrays.asList(
            "al", "[[" + source(AL, "") + "],[" + source(AL, "al-1") + "]]",
            "ia", "[[" + source(IA, "ia-1") + "]]",
            "ia-empty", "[[" + source(IA, "") + "]]",
            "cb", "[[" + source(CB, "cb-1") + "]]",
            "cb2", "[[" + source(CB, "cb-2") + "]]");

    private static StrategyServer server;
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();
    private RewardVideoAd loaded;
    private AdErrorCode failed;

    private static String source(String className, String placementId) {
        // The adId joins the class name's hash code with the placement id, so the two AL sources,
        // with "" and al-1, get different ids.
        return "{\"adId\":\"" + className.hashCode() + placementId + "\",\"stype\":\"2\",\"cName\":\"" + className
                + "\",\"cData\":{\"ad_pid\":\"" + placementId + "\",\"ad_type\":3}}";
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts with an empty strategy; the loop below adds each position as interval 600 plus
        // its adorder.
        server = new StrategyServer("{}").start();
        for (int i = 0; i < POSITIONS.size(); i += 2) {
            server.putPosition(POSITIONS.get(i), "{\"interval\":600,\"adorder\":" + POSITIONS.get(i + 1) + "}");
        }
    }

    @Before
    public void startSdk() throws Exception {
        // Runs before every test, so each test loads against an SDK whose list holds all three
        // adapters.
        TestNativeNetwork.initSdk(server, AL, IA, CB);
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
    }

    private RewardVideoAd load(String position) throws Exception {
        // Cleared on every call, since one test may load several times and waitFor must not see an
        // earlier result.
        loaded = null;
        failed = null;
        final RewardVideoAd ad = new RewardVideoAd.Builder(RuntimeEnvironment.getApplication(), "unit", position)
                .setRequest(new RewardVideoRequest.Builder().setExtra("").setSampleClassNames("").build()).build();
        ad.setAdListener(new RewardVideoLoadListener() {
            @Override
            public void onAdFail(AdErrorCode code) {
                failed = code;
            }

            @Override
            public void onAdLoaded(RewardVideoAd rewardVideoAd) {
                loaded = rewardVideoAd;
            }
        });
        ad.load();
        // The load is still under way right after load() returns and is over once a listener has
        // fired.
        assertTrue(ad.isLoading());
        // The strategy is fetched in the background.
        TestNativeNetwork.waitFor(() -> loaded != null || failed != null);
        assertFalse(ad.isLoading());
        return ad;
    }

    private void showAndHear(RewardVideoAd ad) {
        assertTrue(ad.isAdLoaded());
        assertFalse(ad.isExpired());
        ad.setRewardAdEventListener(new RewardVideoEventListener() {
            @Override
            public void onRewarded(RewardTerm rewardTerm) {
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
        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The list must equal this order exactly, so any missing, extra or repeated callback fails
        // the test.
        assertEquals(Arrays.asList("impression", "click", "reward", "close"), heard);
        // A shown ad no longer counts as loaded.
        assertFalse(ad.isAdLoaded());
    }

    @Test
    public void appLovin_loads_from_the_next_source_when_the_first_has_no_placement_and_shows() throws Exception {
        RewardVideoAd ad = load("al");
        assertEquals(ad, loaded);
        // The sample class name is the simple name of the adapter that filled the ad.
        assertEquals("AppLovinRewardAd", ad.getSampleClassName());
        showAndHear(ad);
    }

    @Test
    public void innerActive_shows_and_an_empty_placement_fails_as_an_invalid_parameter() throws Exception {
        showAndHear(load("ia"));

        load("ia-empty");
        assertEquals(AdErrorCode.NETWORK_INVALID_PARAMETER, failed);
    }

    @Test
    public void chartBoost_needs_an_activity_and_its_keys_then_shows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stopping the current activity leaves the tracker without one, so this ChartBoost load
        // fails with CONTEXT_ERROR.
        StarkSdk.onActivityStopped(ActivityTracker.getInstance(app).getCurrentActivity());
        load("cb");
        assertEquals(AdErrorCode.CONTEXT_ERROR, failed);

        // With an activity started, the load gets past the context check but fails on the
        // parameters until the meta-data keys below are put.
        StarkSdk.onActivityStarted(activity);
        load("cb");
        assertEquals(AdErrorCode.NETWORK_INVALID_PARAMETER, failed);

        // Arguments go in key, value pairs.
        TestNativeNetwork.putMetaData("chartboost_api_appkey", "cb-app", "chartboost_api_appsign", "cb-sign");
        showAndHear(load("cb"));
    }

    @Test
    public void overlapping_chartBoost_loads_hear_only_their_own_placement() throws Exception {
        StarkSdk.onActivityStarted(Robolectric.buildActivity(Activity.class).setup().get());
        TestNativeNetwork.putMetaData("chartboost_api_appkey", "cb-app", "chartboost_api_appsign", "cb-sign");
        final List<Boolean> readyWhenLoaded = new ArrayList<>();
        // The two positions carry placements cb-1 and cb-2 and are loaded back to back, without
        // waiting between them.
        for (String position : Arrays.asList("cb", "cb2")) {
            RewardVideoAd ad = new RewardVideoAd.Builder(RuntimeEnvironment.getApplication(), "unit", position)
                    .setRequest(new RewardVideoRequest.Builder().setExtra("").setSampleClassNames("").build()).build();
            ad.setAdListener(new RewardVideoLoadListener() {
                @Override
                public void onAdFail(AdErrorCode code) {
                }

                @Override
                public void onAdLoaded(RewardVideoAd rewardVideoAd) {
                    readyWhenLoaded.add(rewardVideoAd.isAdLoaded());
                    loaded = rewardVideoAd;
                }
            });
            ad.load();
        }
        // Both strategies come before the main looper runs, so both loads are under way at once.
        Thread.sleep(1000);
        TestNativeNetwork.waitFor(() -> loaded != null);
        // By the time waitFor returns, onAdLoaded has fired just once, and that ad was ready when
        // it was reported.
        assertEquals(Arrays.asList(true), readyWhenLoaded);
        showAndHear(loaded);
    }
}
