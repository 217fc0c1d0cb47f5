/*
 * Tests AdPacingController's delays and counters by stepping the main looper's clock and reading
 * what it stores in the game_d_file preferences. scheduleAd leads to a delayed onReady on the
 * callback, which bumps ready. canShowReward checks a reward count against a quota inside a stored
 * time window, and starts a new window once the old one has ended. Each test gets a fresh
 * controller in setUp.
 */
package org.galvalor.stark.game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.galvalor.stark.game.base.AdCallback;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shared.util.SharedPrefUtils;

/** Pacing as game_ad_config.properties sets it for "re": page limit 2, reward limit 3, delays 3 s and 5 s. */
@RunWith(RobolectricTestRunner.class)
public class AdPacingControllerTest {
    private Context context;
    private AdPacingController pacing;
    private int ready;
    /**
     * Counts onReady calls, which the tests compare with the number of delays that should have run
     * out.
     */
    private final AdCallback callback = new AdCallback() {
        @Override
        public void onReady() {
            ready++;
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        pacing = new AdPacingController();
    }

    /**
     * Runs main-looper tasks due within ms of simulated time, so the delays fire without real
     * waiting.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pageAdsUpToTheLimitThenTheCountResetsAndARewardIsPaced() {
        pacing.scheduleAd(context, "re", callback);
        // 2999 ms gives nothing and one more millisecond gives the callback, which pins the page
        // delay at exactly 3000 ms.
        idle(2999);
        assertEquals(0, ready);
        idle(1);
        assertEquals(1, ready);
        pacing.scheduleAd(context, "re", callback);
        idle(3000);
        assertEquals(2, ready);
        assertEquals(2, SharedPrefUtils.getInt(context, "game_d_file", "a_g_r_p_b_i_tre", -1));

        // third call: past the page limit, the page count resets and the reward branch runs (5 s)
        pacing.scheduleAd(context, "re", callback);
        // The page count is reset during scheduleAd itself, before any delay runs.
        assertEquals(0, SharedPrefUtils.getInt(context, "game_d_file", "a_g_r_p_b_i_tre", -1));
        // No callback after 3000 ms, one after 2000 more, so the reward branch waits 5000 ms.
        idle(3000);
        assertEquals(2, ready);
        idle(2000);
        assertEquals(3, ready);
        assertEquals(2, SharedPrefUtils.getInt(context, "game_d_file", "a_g_r_b_tre", -1));
    }

    @Test
    public void rewardQuotaHoldsInsideItsWindowAndResetsAfterIt() {
        String window = "g_d_m_r_a_r_t_t_r_t_24_tre";
        assertTrue(pacing.canShowReward(context, "re"));
        // The first call opens a window whose end time is stored in the future.
        assertTrue(SharedPrefUtils.getLong(context, "game_d_file", window, 0) > System.currentTimeMillis());

        // Writes the reward count straight to 3, the limit, so refusal can be tested without
        // showing three rewards.
        SharedPrefUtils.putInt(context, "game_d_file", "a_g_r_b_tre", 3);
        assertFalse(pacing.canShowReward(context, "re"));

        // Moving the window's end one millisecond into the past makes the next call start a new
        // window. The count restarts at 1 and the end is again in the future.
        SharedPrefUtils.putLong(context, "game_d_file", window, System.currentTimeMillis() - 1);
        assertTrue(pacing.canShowReward(context, "re"));
        assertEquals(1, SharedPrefUtils.getInt(context, "game_d_file", "a_g_r_b_tre", -1));
        assertTrue(SharedPrefUtils.getLong(context, "game_d_file", window, 0) > System.currentTimeMillis());
    }

    @Test
    public void aRequestWhileADelayIsPendingIsDroppedAndDisabledPlacementsAreIgnored() {
        pacing.scheduleAd(context, "re", callback);
        // The second request arrives while the first delay is pending and is dropped, and
        // not_enabled never schedules, so ten seconds yield one onReady.
        pacing.scheduleAd(context, "re", callback);
        pacing.scheduleAd(context, "not_enabled", callback);
        idle(10000);
        assertEquals(1, ready);
        // pageDelayPending is read directly, which works because the test shares the controller's
        // package. It must be clear once the delay has fired.
        assertFalse(pacing.pageDelayPending);
    }
}
