package org.galvalor.stark.inneractive.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        run.child(R.id.mediaView_native).performClick();
        assertEquals(1, run.clicks);
    }
}
