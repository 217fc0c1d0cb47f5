/*
 * Runs NativeWrapperLoader end to end against a local StrategyServer whose positions list
 * TestNativeNetwork sources. Each source's placement id decides its outcome: "fail…" gives no
 * fill, "silent" never answers, any other fills, and "bad…" fills with image paths outside the
 * server. Each test calls load, which resets the recorded result and attaches a listener that
 * counts answers. It then drives the main looper through waitFor until an answer, or a given
 * network load, appears. The tests cover echelon order, refusal by the load filter, a timed-out
 * source whose late ad is reused, image preparation, and cancelling.
 */
package app.ads.wrapper;

import static app.ads.wrapper.TestNativeNetwork.source;
import static app.ads.wrapper.TestNativeNetwork.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import strategy.StrategyServer;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.openapi.AdLoaderFilter;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdRequest;
import org.galvalor.stark.openapi.NativeViewBinder;
import org.galvalor.stark.openapi.AdType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeWrapperLoaderTest {
    private StrategyServer server;
    private NativeAd loaded;
    private AdErrorCode failed;
    /**
     * Counts both callbacks, so a test can check that no answer at all arrived, not just no ad.
     */
    private int answers;

    @Before
    public void setUp() throws Exception {
        // For example, "order" has three echelons, [fail1, fail2], [ok1] and [ok2]; "nofill" holds
        // only a failing source; "timeout" and "cancel" begin with the silent source.
        server = TestNativeNetwork.startSdk("{"
                + "\"order\":{\"interval\":600,\"adorder\":[[" + source("fail1") + "," + source("fail2") + "],["
                + source("ok1") + "],[" + source("ok2") + "]]},"
                + "\"nofill\":{\"interval\":600,\"adorder\":[[" + source("fail1") + "]]},"
                + "\"timeout\":{\"interval\":600,\"adorder\":[[" + source("silent") + "],[" + source("ok1") + "]]},"
                + "\"cancel\":{\"interval\":600,\"adorder\":[[" + source("silent") + "]]},"
                + "\"images\":{\"interval\":600,\"adorder\":[[" + source("ok1") + "]]},"
                + "\"noimages\":{\"interval\":600,\"adorder\":[[" + source("bad1") + "]]}}");
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * The fields are cleared before loading, so a previous load's answer cannot satisfy the next
     * waitForAnswer.
     */
    private NativeWrapperLoader load(String position, NativeAdRequest request) throws Exception {
        loaded = null;
        failed = null;
        answers = 0;
        NativeWrapperLoader loader = new NativeWrapperLoader(RuntimeEnvironment.getApplication(), "unit", position, request);
        loader.setListener(new BaseAdLoader.Listener<NativeAd>() {
            @Override
            public void onAdFail(AdErrorCode code) {
                failed = code;
                answers++;
            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                loaded = ad;
                answers++;
            }
        });
        loader.load();
        return loader;
    }

    private void waitForAnswer() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers > 0;
            }
        });
    }

    private void waitForLoad(final String placementId) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the network's loadAd has recorded this placement id, that is, once the
                // request actually reached the source.
                return TestNativeNetwork.loads.contains(placementId);
            }
        });
    }

    @Test
    public void sources_load_in_echelon_order_until_one_fills_else_the_last_code_or_the_strategy_code_fails() throws Exception {
        NativeWrapperLoader loader = load("order", new NativeAdRequest.Builder().build());
        waitForAnswer();
        assertEquals("title ok1", loaded.getTitle());
        // Both sources of the first echelon fail before ok1 fills, and ok2 is never requested.
        assertEquals(Arrays.asList("fail1", "fail2", "ok1"), TestNativeNetwork.loads);
        assertFalse(loader.isBusy());

        load("nofill", new NativeAdRequest.Builder().build());
        waitForAnswer();
        // The one source's no-fill code is what the listener receives.
        assertEquals(AdErrorCode.NETWORK_NO_FILL, failed);

        load("unknown", new NativeAdRequest.Builder().build());
        waitForAnswer();
        // "unknown" is not among the server's positions, so the failure code comes from the
        // strategy, not from a source.
        assertEquals(AdErrorCode.UPDATE_STRATEGY_FAIL_SERVER_POSITION_NOT_EXISTS, failed);
    }

    @Test
    public void a_source_that_the_load_filter_refuses_fails_and_the_next_source_loads() throws Exception {
        // initSdk resets the singletons and starts the SDK again, now with only TestNativeNetwork
        // and a filter that refuses ok1 from "tn" as a native ad.
        TestNativeNetwork.initSdk(server, new AdLoaderFilter() {
            @Override
            public boolean isAllowLoaderAd(String vendor, String placementId, AdType type) {
                return !("tn".equals(vendor) && "ok1".equals(placementId) && type == AdType.TYPE_NATIVE);
            }
        }, TestNativeNetwork.class.getName());
        load("order", new NativeAdRequest.Builder().build());
        waitForAnswer();
        assertEquals("title ok2", loaded.getTitle());
        // The refused ok1 never reaches loadAd, so it is missing from loads, and the next
        // echelon's ok2 fills.
        assertEquals(Arrays.asList("fail1", "fail2", "ok2"), TestNativeNetwork.loads);
    }

    @Test
    public void a_source_that_times_out_gives_way_and_its_late_ad_serves_the_next_request() throws Exception {
        load("timeout", new NativeAdRequest.Builder().build());
        // Waits until the silent source has been asked, which also stores its Loader in
        // TestNativeNetwork.silent for later use.
        waitForLoad("silent");
        // 31 seconds of looper time is enough for the silent source to be given up on, so the next
        // echelon's ok1 loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitForAnswer();
        assertEquals("title ok1", loaded.getTitle());

        // The silent source now delivers an ad named "late" after it was given up on.
        TestNativeNetwork.silent.onLoaded("late");
        TestNativeNetwork.loads.clear();
        load("timeout", new NativeAdRequest.Builder().build());
        waitForAnswer();
        assertEquals("title late", loaded.getTitle());
        // The second request is served with the late ad, and the network is not asked again.
        assertEquals(0, TestNativeNetwork.loads.size());
    }

    @Test
    public void images_are_loaded_before_the_ad_is_handed_on_or_it_fails() throws Exception {
        // The icon is downloaded from the server under imageBase before onAdLoaded is called.
        load("images", new NativeAdRequest.Builder().setPrepareIcon(true).build());
        waitForAnswer();
        // bound at once, the ad shows the icon that came down before it was handed on
        ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
        // The id 1 matches iconId(1) in the binder, so registerViews places the icon in this view.
        icon.setId(1);
        loaded.registerViews(new NativeViewBinder.Builder(icon).iconId(1).build(), new ArrayList<View>());
        // The drawable is set right away, without running the looper, so the icon was already
        // downloaded.
        assertNotNull(icon.getDrawable());

        // bad1's image paths start with "no-url/" rather than the server's address, so preparing
        // the banner fails.
        load("noimages", new NativeAdRequest.Builder().setPrepareBanner(true).build());
        waitForAnswer();
        assertEquals(AdErrorCode.IMAGE_DOWNLOAD_FAILURE, failed);
    }

    @Test
    public void a_cancelled_load_is_not_busy_and_tells_nothing() throws Exception {
        NativeWrapperLoader loader = load("cancel", new NativeAdRequest.Builder().build());
        waitForLoad("silent");
        loader.cancel();
        assertFalse(loader.isBusy());
        // Even after the time that produced a failure in the timeout test, a cancelled load
        // reports neither success nor failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0, answers);
        assertNull(loaded);
    }
}
