/*
 * Drives the Facebook native adapter end to end through NativeAdapterRun. Each test starts the SDK
 * against a strategy server that holds a native position, loads it, binds the ad to the game's
 * native layout and checks the views afterwards. The first test falls back from a failing source
 * and checks texts, the media view, callbacks and logged events. The other two count the layout's
 * children to see whether an overlay covers it. Each test must assign run, because tearDown shuts
 * down that run's server.
 */
package org.galvalor.stark.openapi;

import static app.ads.wrapper.TestNativeNetwork.source;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.MediaView;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import app.ads.wrapper.TestNativeNetwork;
import app.config.FacebookConfig;

import org.galvalor.stark.game.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private NativeAdapterRun run;

    @After
    public void tearDown() {
        run.server.shutdown();
    }

    @Test
    public void a_facebook_native_ad_loads_after_a_failing_source_binds_to_views_and_reports_impression_and_click() throws Exception {
        // Two tiers in adorder: fail1 from the test network is tried first, and only after it
        // fails does the FacebookNative source n1 with placement fb-native-1 load.
        run = new NativeAdapterRun(null, "{\"native\":{\"interval\":600,\"adorder\":[[" + source("fail1") + "],["
                + source("n1", "org.galvalor.stark.facebook.adapter.FacebookNative", "fb-native-1") + "]]}}");
        // Facebook draws its own images, so asking for them first does not hold the ad back.
        assertTrue(run.load("native"));
        // The test network logged exactly one load, fail1's.
        assertEquals(Collections.singletonList("fail1"), TestNativeNetwork.loads);
        // Each text is a fixed prefix plus the placement id, so placement fb-native-1 gives Body
        // fb-native-1.
        assertEquals("Body fb-native-1", run.ad.getText());

        run.bind();
        assertEquals("Headline fb-native-1", ((TextView) run.layout.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("Install fb-native-1", ((TextView) run.layout.findViewById(R.id.button_install)).getText().toString());
        assertTrue(run.child(R.id.mediaView_native) instanceof MediaView);
        // The impression comes from the two seconds that bind lets pass on the main looper.
        assertEquals(1, run.impressions);
        run.layout.findViewById(R.id.button_install).performClick();
        assertEquals(1, run.clicks);
        assertTrue(run.ad.isImpressionRecorded());
        // the unit's strategy, its result, and the impression and the click events of the ad
        assertTrue(TestNativeNetwork.events.contains(84042869));
        assertTrue(TestNativeNetwork.events.contains(67246965));
        assertTrue(TestNativeNetwork.events.contains(84040053));
        assertTrue(TestNativeNetwork.events.contains(67245685));
    }

    private static final String FB = "org.galvalor.stark.facebook.adapter.FacebookNative";

    @Test
    public void a_facebook_native_ad_destroyed_within_its_overlay_time_takes_the_overlay_off_its_views() throws Exception {
        TestNativeNetwork.reset(FacebookConfig.class);
        try (FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "stark_facebook.prop"))) {
            // 60000 ms keeps the overlay far past the two seconds that bind idles, so the destroy
            // below falls within the overlay time.
            writer.write("unit.fb.overlay.ms=60000\n");
        }
        run = new NativeAdapterRun(null, NativeAdapterRun.position("native", FB, "fb-native-1"));
        assertTrue(run.load("native"));
        run.bind();
        ViewGroup root = (ViewGroup) run.layout;
        // Seven is the layout's six own children plus the overlay, and destroy takes the overlay
        // off again.
        assertEquals(7, root.getChildCount());
        run.ad.destroy();
        assertEquals(6, root.getChildCount());
        TestNativeNetwork.reset(FacebookConfig.class);
    }

    @Test
    public void a_facebook_native_ad_bound_to_views_shown_after_its_overlay_time_leaves_them_uncovered() throws Exception {
        TestNativeNetwork.reset(FacebookConfig.class);
        run = new NativeAdapterRun(null, NativeAdapterRun.position("native", FB, "fb-native-1"));
        assertTrue(run.load("native"));
        ViewGroup content = (ViewGroup) run.layout.getParent();
        // The layout is detached while it is bound and attached again afterwards, so it is shown
        // only after bind. Idling the looper then runs the posted work before the count of six
        // shows that no overlay stayed.
        content.removeView(run.layout);
        run.bind();
        content.addView(run.layout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, ((ViewGroup) run.layout).getChildCount());
    }
}
