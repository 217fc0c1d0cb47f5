/*
 * Runs a network's lite banner adapter through NativeAdapterRun against one position. It checks
 * where bind places the ad view and that impression and click are each counted once. It also
 * checks that loading the same position twice succeeds both times.
 */
package org.galvalor.stark.facebook.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.AdView;

import org.galvalor.stark.game.R;
import org.galvalor.stark.openapi.NativeAdapterRun;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookLiteBannerTest {
    private NativeAdapterRun run;

    @After
    public void tearDown() {
        run.server.shutdown();
    }

    @Test
    public void banner_shows_its_view_in_the_ad_choice_container_and_reports_impression_and_click() throws Exception {
        run = new NativeAdapterRun(FacebookLiteBanner.class.getName(),
                NativeAdapterRun.position("fb-lite", FacebookLiteBanner.class.getName(), "fb-banner-1"));
        assertTrue(run.load("fb-lite"));
        run.bind();
        // This adapter's view is expected in the ad-choice container, whereas the other lite
        // banners here use the media container.
        AdView view = (AdView) run.child(R.id.adchoice);
        assertEquals(1, run.impressions);
        view.performClick();
        assertEquals(1, run.clicks);
    }

    @Test
    public void a_second_load_gets_its_own_answer() throws Exception {
        run = new NativeAdapterRun(FacebookLiteBanner.class.getName(),
                NativeAdapterRun.position("fb-lite", FacebookLiteBanner.class.getName(), "fb-banner-1"));
        assertTrue(run.load("fb-lite"));
        // Repeats the load on the same run. Both calls must return true, so each load has to be
        // answered on its own.
        assertTrue(run.load("fb-lite"));
    }
}
