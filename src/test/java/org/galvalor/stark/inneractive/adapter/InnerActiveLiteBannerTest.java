/*
 * Runs a network's lite banner adapter through NativeAdapterRun. It covers bind and the callback
 * counts, a reload after the banner is destroyed, and a load after the network's SDK has been shut
 * down. In that last case the failure must reach run.failed as AD_SOURCE_NOT_INIT.
 */
package org.galvalor.stark.inneractive.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.R;
import org.galvalor.stark.openapi.NativeAdapterRun;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InnerActiveLiteBannerTest {
    private NativeAdapterRun run;

    @After
    public void tearDown() {
        run.server.shutdown();
    }

    @Test
    public void banner_binds_the_unit_view_into_the_media_container_and_reports_impression_and_click() throws Exception {
        run = new NativeAdapterRun(InnerActiveLiteBanner.class.getName(),
                NativeAdapterRun.position("ia-lite", InnerActiveLiteBanner.class.getName(), "ia-banner-1"));
        assertTrue(run.load("ia-lite"));
        run.bind();
        assertEquals(1, run.impressions);
        // Clicks whatever view bind put in the media container. The click must be counted once.
        run.child(R.id.mediaView_native).performClick();
        assertEquals(1, run.clicks);
    }

    @Test
    public void a_destroyed_banner_leaves_the_sdk_set_up_for_the_next_load() throws Exception {
        run = new NativeAdapterRun(InnerActiveLiteBanner.class.getName(),
                NativeAdapterRun.position("ia-lite", InnerActiveLiteBanner.class.getName(), "ia-banner-1"));
        assertTrue(run.load("ia-lite"));
        run.bind();
        // Destroying the banner must not tear down the SDK: the next load on the same run still
        // succeeds.
        run.ad.destroy();
        assertTrue(run.load("ia-lite"));
    }

    @Test
    public void a_load_while_the_sdk_is_not_set_up_fails_as_not_initialized() throws Exception {
        run = new NativeAdapterRun(InnerActiveLiteBanner.class.getName(),
                NativeAdapterRun.position("ia-lite", InnerActiveLiteBanner.class.getName(), "ia-banner-1"));
        // Shuts the SDK down before the first load, so the adapter must report AD_SOURCE_NOT_INIT
        // instead of loading.
        InneractiveAdManager.destroy();
        assertFalse(run.load("ia-lite"));
        assertEquals(AdErrorCode.AD_SOURCE_NOT_INIT, run.failed);
    }
}
