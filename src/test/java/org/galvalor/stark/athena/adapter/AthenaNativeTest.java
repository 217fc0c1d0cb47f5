/*
 * Exercises the SDK's own offer ads from start to finish. A strategy server maps a native position
 * to an offers position whose ad order lists offer records, and NativeAdapterRun loads, binds and
 * clicks them. A second mock server receives the deep-link tracking hit so its path can be
 * checked. The helpers native_ and offer build the JSON the strategy server returns. The click
 * assertion shows that {base} in offer URLs becomes the run server's URL.
 */
package org.galvalor.stark.athena.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ad.cache.StrategyStore;
import ad.model.AdSlot;
import app.ads.wrapper.TestNativeNetwork;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import strategy.StrategyServer;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.R;
import org.galvalor.stark.openapi.NativeAdapterRun;
import org.galvalor.stark.openapi.NativeViewBinder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's own offers, as the game's set-up starts them, through g. */
@RunWith(RobolectricTestRunner.class)
public class AthenaNativeTest {
    /**
     * Receives the deep-link tracking hit. A test that expects one must enqueue a response first,
     * as the first test does.
     */
    private final MockWebServer tracking = new MockWebServer();
    private NativeAdapterRun run;

    @After
    public void tearDown() throws Exception {
        run.server.shutdown();
        tracking.shutdown();
    }

    /**
     * Builds a native position with one source whose ad_pid names another position, the one
     * holding the offers. The trailing underscore keeps the name apart from the Java keyword
     * native.
     */
    private static String native_(String offers) {
        return "{\"interval\":600,\"adorder\":[[{\"adId\":\"s1\",\"stype\":\"1\",\"cData\":{\"ad_pid\":\"" + offers + "\",\"ad_type\":0}}]]}";
    }

    /**
     * Builds one offer record. expireSeconds becomes expireTime, which the expiry test sets to 1
     * so that isExpired flips after about a second. The eTrack URL already has the query ?a=1, so
     * a parameter the SDK adds appears after it, as &isdeeplink=0 in the assertion below.
     */
    private String offer(String id, long expireSeconds) {
        return "{\"adId\":\"" + id + "\",\"stype\":\"1\",\"cData\":{\"ad_pid\":\"offers\",\"ad_type\":0},"
                + "\"expireTime\":" + expireSeconds + ",\"clickUrl\":\"{base}click/" + id + "\",\"contentType\":\"4\","
                + "\"deepLink\":\"offer://" + id + "\",\"eTrack\":[\"" + tracking.url("/deeplink/" + id) + "?a=1\"],"
                + "\"clickTrack\":[\"{base}track/click/" + id + "\"],\"res\":[{\"id\":1,\"label\":\"Title " + id
                + "\",\"desc\":\"Text " + id + "\",\"cta\":\"Get " + id + "\",\"icon\":\"{base}img/" + id
                + "-icon.png\",\"items\":[{\"type\":\"0\",\"content\":\"{base}img/" + id + ".png\"}]}]}";
    }

    private String text(int id) {
        return ((TextView) run.layout.findViewById(id)).getText().toString();
    }

    @Test
    public void the_games_set_up_serves_offers_that_bind_and_whose_deep_link_click_is_marked_and_used_up() throws Exception {
        tracking.enqueue(new MockResponse());
        // Stark-Athena-01 is not put on the server in this test, yet it is expected to load with
        // the title Example offer through the game's set-up.
        run = NativeAdapterRun.game(new StrategyServer().start().putPosition("ath", native_("offers"))
                .putPosition("offers", "{\"interval\":600,\"adorder\":[[" + offer("o1", 3600) + "," + offer("o2", 3600) + "]]}"));
        assertTrue(run.load("Stark-Athena-01"));
        assertEquals("Example offer", run.ad.getTitle());

        assertTrue(run.load("ath"));
        run.bind();
        assertEquals("Title o1", text(R.id.textview_title));
        assertEquals("Text o1", text(R.id.textview_summary));
        assertEquals("Get o1", text(R.id.button_install));
        assertEquals(1, run.impressions);

        // A click on the root view, not on the install button, must count as a click, open the
        // offer's clickUrl and send the eTrack hit.
        run.layout.findViewById(R.id.result_root_view).performClick();
        assertEquals(1, run.clicks);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(run.server.getUrl() + "click/o1", opened.getDataString());
        // Waits up to ten seconds for the hit. takeRequest yields null on time-out, so a missing
        // hit surfaces on the next line.
        RecordedRequest deeplink = tracking.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/deeplink/o1?a=1&isdeeplink=0", deeplink.getPath());

        // The impression takes the offer out of the stores in the background.
        TestNativeNetwork.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the stored offers position. Once o1 is used up, its first group holds only
                // o2, which is why the next load returns Title o2.
                AdSlot offers = StrategyStore.getInstance(RuntimeEnvironment.getApplication())
                        .loadStrategies("", true, "offers").get("offers");
                return offers.getAdGroups().get(0).size() == 1;
            }
        });
        assertTrue(run.load("ath"));
        assertEquals("Title o2", run.ad.getTitle());
    }

    @Test
    public void an_offer_expires_after_its_time_and_a_missing_offer_position_fails_with_the_offer_code() throws Exception {
        run = NativeAdapterRun.game(new StrategyServer("{}").start().putPosition("ath-none", native_("nowhere"))
                .putPosition("ath-short", native_("short"))
                .putPosition("short", "{\"interval\":600,\"adorder\":[[" + offer("s1", 1) + "]]}"));
        // With expireSeconds 1, the offer is fresh at load. Sleeping 1100 ms puts the clock past
        // that one second.
        assertTrue(run.load("ath-short"));
        assertFalse(run.ad.isExpired());
        Thread.sleep(1100);
        assertTrue(run.ad.isExpired());
        assertFalse(run.ad.getBannerAd().isUsable());

        // ath-none points at the position nowhere, which is not put on this server. The load fails
        // with the offer-specific position code.
        assertFalse(run.load("ath-none"));
        assertEquals(AdErrorCode.UPDATE_OFFER_FAIL_SERVER_POSITION_NOT_EXISTS, run.failed);
    }

    @Test
    public void an_offer_bound_without_a_root_view_does_not_crash() throws Exception {
        run = NativeAdapterRun.game(new StrategyServer("{}").start().putPosition("ath", native_("offers"))
                .putPosition("offers", "{\"interval\":600,\"adorder\":[[" + offer("o1", 3600) + "]]}"));
        assertTrue(run.load("ath"));
        // Uses a binder built with a null root, and passes null as the second argument. The test
        // passes if registerViews returns without throwing.
        run.ad.registerViews(new NativeViewBinder.Builder(null).build(), null);
    }
}
