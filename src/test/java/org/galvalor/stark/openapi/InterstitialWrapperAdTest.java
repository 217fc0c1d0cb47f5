/*
 * Loads interstitials through InterstitialWrapperAd against positions served by one shared
 * StrategyServer, one position per adapter. Each show must fire impression, click and close in
 * that order. start builds and loads a wrapper whose listener stores the result in loaded or
 * failed. load waits for that result and expects success, and showAndHear shows the ad and runs
 * the main looper. LateNetwork and Late form an adapter that fills only when the test calls
 * onLoaded; the time-out test uses it.
 */
package org.galvalor.stark.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.wrapper.BaseAdLoader;
import app.interstitial.BaseInterstitialAd;
import app.interstitial.InterstitialAdLoadListener;
import app.interstitial.InterstitialAdRequest;
import app.ads.wrapper.TestNativeNetwork;
import io.display.sdk.d_2;
import strategy.StrategyServer;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialWrapperAdTest {
    private static final String AL = "org.galvalor.stark.applovin.adapter.AppLovinInterstitial";
    private static final String FB = "org.galvalor.stark.facebook.adapter.FacebookInterstitial";
    private static final String IA = "org.galvalor.stark.inneractive.adapter.InnerActiveInterstitial";
    private static final String CB = "org.galvalor.stark.chartboost.adapter.ChartBoostInterstitial";
    private static final String DP = "org.galvalor.stark.display.adapter.DisplayInterstitial";
    private static final String LATE = LateNetwork.class.getName();

    private static StrategyServer server;
    private final List<String> heard = new ArrayList<>();
    private InterstitialWrapperAd loaded;
    private AdErrorCode failed;

    /**
     * Builds one source record. The placement id fills both adId and ad_pid, and ad_type is 1 for
     * every source here.
     */
    private static String source(String className, String placementId) {
        return "{\"adId\":\"" + placementId + "\",\"stype\":\"2\",\"cName\":\"" + className
                + "\",\"cData\":{\"ad_pid\":\"" + placementId + "\",\"ad_type\":1}}";
    }

    /**
     * echelons are bracketed groups joined by commas, as in [a],[b]. i-fb uses two groups, so its
     * second group is tried after the first one fails.
     */
    private static void position(String id, String echelons) {
        server.putPosition(id, "{\"interval\":600,\"adorder\":[" + echelons + "]}");
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StrategyServer("{}").start();
        position("i-al", "[" + source(AL, "al-1") + "]");
        // The first group's source has an empty placement id, so it fails and the second group's
        // source serves.
        position("i-fb", "[" + source(AL, "") + "],[" + source(FB, "fb-1") + "]");
        position("i-ia", "[" + source(IA, "ia-1") + "]");
        position("i-cb", "[" + source(CB, "cb-1") + "]");
        position("i-cb2", "[" + source(CB, "cb-2") + "]");
        position("i-dp", "[" + source(DP, "dp-1") + "]");
        position("i-late", "[" + source(LATE, "late-1") + "]");
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
    }

    @Before
    public void startSdk() throws Exception {
        TestNativeNetwork.initSdk(server, AL, FB, IA, CB, DP, LATE);
        // held is static, so it is cleared before each test to keep a late ad from an earlier test
        // out of the checks.
        LateNetwork.held = null;
    }

    private InterstitialWrapperAd start(String position) {
        // Clears both result fields so waitForAnswer reacts only to this load's answer.
        loaded = null;
        failed = null;
        InterstitialWrapperAd ad = new InterstitialWrapperAd(RuntimeEnvironment.getApplication(), "unit", position, new InterstitialRequest());
        ad.setAdListener(new BaseAdLoader.Listener<InterstitialWrapperAd>() {
            @Override
            public void onAdFail(AdErrorCode code) {
                failed = code;
            }

            @Override
            public void onAdLoaded(InterstitialWrapperAd interstitialAd) {
                loaded = interstitialAd;
            }
        });
        ad.load();
        return ad;
    }

    private void waitForAnswer() throws Exception {
        TestNativeNetwork.waitFor(() -> loaded != null || failed != null);
    }

    private InterstitialWrapperAd load(String position) throws Exception {
        InterstitialWrapperAd ad = start(position);
        waitForAnswer();
        // The listener must hand back the same wrapper that was loaded.
        assertEquals(ad, loaded);
        return ad;
    }

    private void showAndHear(InterstitialWrapperAd ad) {
        assertTrue(ad.isAdLoaded());
        ad.setInterstitialEventListener(new InterstitialEventListener() {
            @Override
            public void onAdClicked() {
                heard.add("click");
            }

            @Override
            public void onAdImpressed() {
                heard.add("impression");
            }

            @Override
            public void onAdClosed() {
                heard.add("close");
            }
        });
        ad.show();
        // Runs the main looper so callbacks posted during show are delivered before the list is
        // compared. heard must then hold exactly these three.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("impression", "click", "close"), heard);
    }

    @Test
    public void appLovin_loads_and_shows() throws Exception {
        InterstitialWrapperAd ad = load("i-al");
        // getSourceTag names the adapter that filled: al here, and an when the second group serves
        // below.
        assertEquals("al", ad.getSourceTag());
        showAndHear(ad);
    }

    @Test
    public void facebook_gets_its_turn_when_the_first_source_fails_and_shows() throws Exception {
        InterstitialWrapperAd ad = load("i-fb");
        assertEquals("an", ad.getSourceTag());
        showAndHear(ad);
    }

    @Test
    public void innerActive_loads_and_shows() throws Exception {
        showAndHear(load("i-ia"));
    }

    @Test
    public void chartBoost_with_an_activity_and_its_keys_loads_and_shows() throws Exception {
        // This adapter is given a started activity and its two meta-data keys before loading.
        StarkSdk.onActivityStarted(Robolectric.buildActivity(Activity.class).setup().get());
        TestNativeNetwork.putMetaData("chartboost_api_appkey", "cb-app", "chartboost_api_appsign", "cb-sign");
        showAndHear(load("i-cb"));
    }

    @Test
    public void display_set_up_with_the_activity_loads_and_shows() throws Exception {
        TestNativeNetwork.putMetaData("com.display.io.appkey", "1");
        // Registers the display adapter with an activity before loading, unlike the later test,
        // which leaves set-up to the load.
        StarkSdk.registerAdapters(Robolectric.buildActivity(Activity.class).setup().get(), DP);
        showAndHear(load("i-dp"));
    }

    @Test
    public void a_source_that_fills_after_its_time_out_is_kept_and_serves_the_next_request() throws Exception {
        start("i-late");
        TestNativeNetwork.waitFor(() -> LateNetwork.held != null);
        // Thirty-one seconds of looper time passes the time-out, so the wrapper reports
        // NETWORK_TIMEOUT while the late ad is still held unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitForAnswer();
        assertEquals(AdErrorCode.NETWORK_TIMEOUT, failed);

        // The fill arrives after the failure. held is then cleared so the next load shows whether
        // a new adapter load starts.
        LateNetwork.held.onLoaded("late");
        LateNetwork.held = null;
        showAndHear(load("i-late"));
        // held stays null, so the second request was served by the kept late ad without a new
        // loadAd call.
        assertNull(LateNetwork.held);
    }

    /**
     * A network that answers only when the test calls onLoaded on the ad it holds.
     */
    public static class LateNetwork extends BaseCustomNetWork {
        /**
         * Static so the test can reach the ad the adapter created. Each loadAd replaces it.
         */
        static Late held;

        @Override
        public void loadAd(Context context, BaseAdRequest request, BaseAdListener listener) {
            held = new Late(context, (InterstitialAdRequest) request, (InterstitialAdLoadListener) listener);
            // The ad gets no answer from load alone because doLoad does nothing. Only onLoaded on
            // held fills it.
            held.load();
        }

        @Override
        public void destroy() {
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public String getSourceTag() {
            return "late";
        }

        @Override
        public String getSourceParseTag() {
            return "late";
        }
    }

    static class Late extends BaseInterstitialAd<String> {
        private boolean ready;

        Late(Context context, InterstitialAdRequest request, InterstitialAdLoadListener listener) {
            super(context, request, listener);
        }

        @Override
        public void doLoad() {
        }

        @Override
        public void releaseResources() {
        }

        @Override
        public void release() {
        }

        @Override
        public boolean isRetryable(AdErrorCode code) {
            return false;
        }

        @Override
        public BaseInterstitialAd<String> wrapResult(String result) {
            // Sets ready and returns this ad itself as the loaded result, so isReady turns true.
            ready = true;
            return this;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void show() {
            // Fires the three callbacks at once, in the order showAndHear expects.
            handleImpression();
            handleClick();
            handleClose();
        }
    }

    @Test
    public void display_not_yet_set_up_sets_itself_up_at_the_load_and_shows() throws Exception {
        // Resets d_2 and supplies only the app key, leaving set-up to the load itself.
        TestNativeNetwork.reset(d_2.class);
        TestNativeNetwork.putMetaData("com.display.io.appkey", "1");
        showAndHear(load("i-dp"));
    }

    @Test
    public void overlapping_chartBoost_loads_hear_only_their_own_placement() throws Exception {
        StarkSdk.onActivityStarted(Robolectric.buildActivity(Activity.class).setup().get());
        TestNativeNetwork.putMetaData("chartboost_api_appkey", "cb-app", "chartboost_api_appsign", "cb-sign");
        final List<Boolean> readyWhenLoaded = new ArrayList<>();
        BaseAdLoader.Listener<InterstitialWrapperAd> listener = new BaseAdLoader.Listener<InterstitialWrapperAd>() {
            @Override
            public void onAdFail(AdErrorCode code) {
            }

            @Override
            public void onAdLoaded(InterstitialWrapperAd interstitialAd) {
                // Records isAdLoaded inside the callback, so each entry tells whether the reported
                // ad was ready at that moment.
                readyWhenLoaded.add(interstitialAd.isAdLoaded());
                loaded = interstitialAd;
            }
        };
        // Loads two placements of the same adapter back to back through one listener.
        for (String position : Arrays.asList("i-cb", "i-cb2")) {
            InterstitialWrapperAd ad = new InterstitialWrapperAd(RuntimeEnvironment.getApplication(), "unit", position, new InterstitialRequest());
            ad.setAdListener(listener);
            ad.load();
        }
        // Both strategies come before the main looper runs, so both loads are under way at once.
        Thread.sleep(1000);
        TestNativeNetwork.waitFor(() -> loaded != null);
        // A single true entry means exactly one load answered, and its ad was ready when reported.
        assertEquals(Arrays.asList(true), readyWhenLoaded);
        showAndHear(loaded);
    }
}
