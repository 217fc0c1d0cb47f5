/*
 * Drives a network's lite banner and native adapters through NativeAdapterRun, which loads a named
 * position, binds the ad into its layout and counts impression and click callbacks. Each test
 * builds its own run for its own position. tearDown shuts that run's server down, so every test
 * has to assign run before anything else can fail. One test follows a banner from bind to destroy,
 * one a native ad whose images come from the run's server, and one an empty placement id that must
 * fail.
 */
package org.galvalor.stark.applovin.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.api.AppLovinHelper;

import app.ads.wrapper.TestNativeNetwork;

import org.galvalor.stark.game.R;
import org.galvalor.stark.openapi.NativeAdapterRun;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLovinNativePipelineTest {
    private NativeAdapterRun run;

    @After
    public void tearDown() {
        run.server.shutdown();
    }

    @Test
    public void lite_banner_shows_its_view_in_the_media_container_and_reports_impression_and_click() throws Exception {
        run = new NativeAdapterRun(AppLovinLiteBanner.class.getName(),
                NativeAdapterRun.position("al-lite", AppLovinLiteBanner.class.getName(), "al-banner-1"));
        assertTrue(run.load("al-lite"));
        run.bind();
        // The banner's ad view is expected as the child bound into the media container, so this
        // cast fails if the adapter places a different view type there.
        AppLovinAdView view = (AppLovinAdView) run.child(R.id.mediaView_native);
        assertEquals(1, run.impressions);
        view.performClick();
        assertEquals(1, run.clicks);
        // Destroyed, the banner's view no longer reports clicks.
        run.ad.destroy();
        view.performClick();
        assertEquals(1, run.clicks);
    }

    @Test
    public void native_ad_shows_its_texts_and_served_images_and_a_click_opens_its_click_url() throws Exception {
        run = new NativeAdapterRun(ApplovinNative.class.getName(),
                NativeAdapterRun.position("al-native", ApplovinNative.class.getName(), "al-native-1"));
        // Points the helper's image base URL at the run's server before the load, so the images
        // the ad names can be served from it.
        AppLovinHelper.setImageBaseUrl(run.server.getUrl());
        assertTrue(run.load("al-native"));
        run.bind();
        assertEquals("Title al-native-1", ((TextView) run.layout.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("Install al-native-1", ((TextView) run.layout.findViewById(R.id.button_install)).getText().toString());
        // The icon is checked at once, but the media image is checked only after polling below.
        assertNotNull(((ImageView) run.layout.findViewById(R.id.imageView_icon)).getDrawable());
        final ImageView image = (ImageView) run.child(R.id.mediaView_native);
        // The media drawable is set after bind returns, so the test polls until it appears.
        TestNativeNetwork.waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        assertEquals(1, run.impressions);
        run.layout.findViewById(R.id.button_install).performClick();
        assertEquals(1, run.clicks);
        // The install button's click is expected to start a market intent for the test app's own
        // package.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                opened.getDataString());
    }

    @Test
    public void native_ad_of_an_empty_zone_fails() throws Exception {
        // Differs from the success case only in the empty placement id, for which load must return
        // false.
        run = new NativeAdapterRun(ApplovinNative.class.getName(), NativeAdapterRun.position("al-empty", ApplovinNative.class.getName(), ""));
        assertFalse(run.load("al-empty"));
    }
}
