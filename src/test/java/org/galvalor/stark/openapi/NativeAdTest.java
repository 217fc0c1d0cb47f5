package org.galvalor.stark.openapi;

import static app.ads.wrapper.TestNativeNetwork.source;
import static app.ads.wrapper.TestNativeNetwork.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.MediaView;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.ads.wrapper.TestNativeNetwork;
import strategy.StrategyServer;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private StrategyServer server;
    private e loaded;
    private AdErrorCode failed;
    private int impressions;
    private int clicks;

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void a_facebook_native_ad_loads_after_a_failing_source_binds_to_views_and_reports_impression_and_click() throws Exception {
        server = TestNativeNetwork.startSdk("{\"native\":{\"interval\":600,\"adorder\":[[" + source("fail1") + "],["
                + source("n1", "org.galvalor.stark.facebook.adapter.FacebookNative", "fb-native-1") + "]]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        g nativeAd = new g.a_2(activity, "unit", "native").a(new h.a_2().a("").b(true).a()).a();
        nativeAd.a(new f() {
            @Override
            public void onAdFail(AdErrorCode code) {
                failed = code;
            }

            @Override
            public void onAdLoaded(e ad) {
                loaded = ad;
            }
        });
        nativeAd.a();
        assertTrue(nativeAd.b());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded != null || failed != null;
            }
        });
        // Facebook draws its own images, so asking for the icon first does not hold the ad back.
        assertFalse(nativeAd.b());
        assertEquals(Collections.singletonList("fail1"), TestNativeNetwork.loads);
        assertEquals("Headline fb-native-1", loaded.b());
        assertEquals("Body fb-native-1", loaded.a());
        assertEquals("Install fb-native-1", loaded.c());

        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_game_native_ad, null);
        activity.setContentView(layout);
        Button install = layout.findViewById(R.id.button_install);
        loaded.a(new NativeEventListener() {
            @Override
            public void onAdImpressed() {
                impressions++;
            }

            @Override
            public void onAdClicked() {
                clicks++;
            }
        });
        loaded.a(new l.a_2(layout.findViewById(R.id.result_root_view)).f(R.id.mediaView_native)
                .d(R.id.imageView_icon).a(R.id.textview_title).b(R.id.textview_summary).e(R.id.adchoice)
                .c(R.id.button_install).a(), Arrays.<View>asList(install));
        assertEquals("Headline fb-native-1", ((TextView) layout.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("Install fb-native-1", install.getText().toString());
        assertTrue(((ViewGroup) layout.findViewById(R.id.mediaView_native)).getChildAt(0) instanceof MediaView);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return impressions > 0;
            }
        });
        install.performClick();
        assertEquals(1, impressions);
        assertEquals(1, clicks);
        assertTrue(loaded.g());
        // the unit's strategy, its result, and the impression and the click events of the ad
        assertTrue(TestNativeNetwork.events.contains(84042869));
        assertTrue(TestNativeNetwork.events.contains(67246965));
        assertTrue(TestNativeNetwork.events.contains(84040053));
        assertTrue(TestNativeNetwork.events.contains(67245685));
    }
}
