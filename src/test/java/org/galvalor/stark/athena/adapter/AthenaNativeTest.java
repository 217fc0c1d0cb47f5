package org.galvalor.stark.athena.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import ad.cache.StrategyStore;
import ad.model.AdCreative;
import ad.model.AdInfo;
import ad.model.AdSlot;
import app.ads.wrapper.TestNativeNetwork;
import app.banner.BannerAdHolder;
import app.banner.BannerAdRequest;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.R;
import org.galvalor.stark.openapi.NativeAdapterRun;
import org.galvalor.stark.openapi.l;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AthenaNativeTest {
    private NativeAdapterRun run;

    @After
    public void tearDown() {
        if (run != null) {
            run.server.shutdown();
        }
    }

    private static String native_(String position, String offers) {
        return "\"" + position + "\":{\"interval\":600,\"adorder\":[[{\"adId\":\"s1\",\"stype\":\"1\","
                + "\"cData\":{\"ad_pid\":\"" + offers + "\",\"ad_type\":0}}]]}";
    }

    private static String offer(String id, long expireSeconds) {
        return "{\"adId\":\"" + id + "\",\"stype\":\"1\",\"cData\":{\"ad_pid\":\"offers\",\"ad_type\":0},"
                + "\"expireTime\":" + expireSeconds + ",\"clickUrl\":\"{base}click/" + id + "\","
                + "\"clickTrack\":[\"{base}track/click/" + id + "\"],\"res\":[{\"id\":1,\"label\":\"Title " + id
                + "\",\"desc\":\"Text " + id + "\",\"cta\":\"Get " + id + "\",\"icon\":\"{base}img/" + id
                + "-icon.png\",\"items\":[{\"type\":\"0\",\"content\":\"{base}img/" + id + ".png\"}]}]}";
    }

    private String text(int id) {
        return ((TextView) run.layout.findViewById(id)).getText().toString();
    }

    @Test
    public void an_offer_loads_binds_clicks_and_its_impression_consumes_it_for_the_next_load() throws Exception {
        run = new NativeAdapterRun(new AthenaNative(), "{" + native_("ath", "offers") + ",\"offers\":{\"interval\":600,"
                + "\"adorder\":[[" + offer("o1", 3600) + "," + offer("o2", 3600) + "]]}}");
        assertTrue(run.load("ath"));
        run.bind();
        assertEquals("Title o1", text(R.id.textview_title));
        assertEquals("Text o1", text(R.id.textview_summary));
        assertEquals("Get o1", text(R.id.button_install));
        assertEquals(1, run.impressions);

        run.layout.findViewById(R.id.result_root_view).performClick();
        assertEquals(1, run.clicks);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(run.server.getUrl() + "click/o1", opened.getDataString());

        // The impression takes the offer out of the stores in the background.
        TestNativeNetwork.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AdSlot offers = StrategyStore.getInstance(RuntimeEnvironment.getApplication())
                        .loadStrategies("", true, "offers").get("offers");
                return offers.getAdGroups().get(0).size() == 1;
            }
        });
        assertTrue(run.load("ath"));
        assertEquals("Title o2", run.ad.b());
    }

    @Test
    public void an_offer_expires_after_its_time_and_a_missing_offer_position_fails_with_the_offer_code() throws Exception {
        run = new NativeAdapterRun(new AthenaNative(), "{" + native_("ath-none", "nowhere") + ","
                + native_("ath-short", "short") + ",\"short\":{\"interval\":600,\"adorder\":[[" + offer("s1", 1) + "]]}}");
        assertTrue(run.load("ath-short"));
        assertFalse(run.ad.isExpired());
        Thread.sleep(1100);
        assertTrue(run.ad.isExpired());
        assertFalse(run.ad.h().k());

        assertFalse(run.load("ath-none"));
        assertEquals(AdErrorCode.UPDATE_OFFER_FAIL_SERVER_POSITION_NOT_EXISTS, run.failed);
    }

    @Test
    public void a_type_4_click_marks_the_deep_link_urls_with_whether_an_app_opens_the_link() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BannerAdRequest request = new BannerAdRequest();
        request.f = "{\"ad_pid\":\"offers\"}";
        request.n = 60000;
        AdInfo info = new AdInfo();
        info.setAdChoice("o1");
        info.setImageUrl("4");
        info.setIconUrl("offer://o1");
        info.setDescription("market://details?id=offer.o1");
        info.setReportUrls(new ArrayList<>(Collections.singletonList("track/o1?a=1")));
        AdCreative creative = new AdCreative();
        creative.setLabel("Title o1");
        info.setCreatives(new ArrayList<>(Collections.singletonList(creative)));
        AthenaNative.OfferAd ad = new AthenaNative.OfferAd(app, new AthenaNative.OfferLoader(app, request, null), info);
        ad.configureView(info);
        View layout = View.inflate(app, R.layout.layout_game_native_ad, null);
        ad.prepare(new BannerAdHolder(new l.a_2(layout).a(R.id.textview_title).a()), Collections.<View>emptyList());

        layout.performClick();
        assertEquals("market://details?id=offer.o1", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("track/o1?a=1&isdeeplink=0"), request.J);

        ResolveInfo resolver = new ResolveInfo();
        resolver.activityInfo = new ActivityInfo();
        resolver.activityInfo.packageName = "offer.o1";
        resolver.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("offer://o1")), resolver);
        layout.performClick();
        assertEquals("offer://o1", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("track/o1?a=1&isdeeplink=0&isdeeplink=1"), request.J);
    }
}
