/*
 * Checks what BaseRewardVideoAd does with a fill that arrives after its time-out. Video never
 * loads or retries on its own, so the test advances the main looper past the 1000 ms time-out and
 * sees NETWORK_TIMEOUT reach the listener. It then calls onLoaded by hand. The late fill must not
 * reach the listener, but it must be stored in AdCache under the position and the placement id
 * from sourceData.
 */
package app.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.cache.AdCache;

import org.galvalor.stark.core.AdErrorCode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseRewardVideoAdTest {
    /**
     * Listener callbacks in order: the loaded ad or the error code.
     */
    private final List<Object> heard = new ArrayList<>();

    /** A network answering only when the test says so, never retrying. */
    static class Video extends BaseRewardVideoAd<String> {

        Video(RewardAdRequest request, RewardAdListener listener) {
            super(RuntimeEnvironment.getApplication(), request, listener);
        }

        @Override
        public void doLoad() {
        }

        @Override
        public void releaseResources() {
        }

        @Override
        public boolean isRetryable(AdErrorCode code) {
            return false;
        }

        @Override
        public BaseRewardVideoAd<String> wrapResult(String result) {
            return this;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void show() {
        }
    }

    private Video load(String position) {
        RewardAdRequest request = new RewardAdRequest();
        request.adPositionId = position;
        request.unitId = "unit";
        // Gives placement id pid-<position>, for example pid-late for position late, which is the
        // key the cache lookup below uses.
        request.sourceData = "{\"ad_pid\":\"pid-" + position + "\"}";
        // Equal to the looper advance in the test, so the time-out fires exactly then.
        request.timeoutMillis = 1000;
        request.expiredMillis = 60000;
        Video video = new Video(request, new RewardAdListener() {
            @Override
            public void onAdLoaded(BaseRewardVideoAd ad) {
                heard.add(ad);
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                heard.add(errorCode);
            }
        });
        video.load();
        return video;
    }

    @Test
    public void a_fill_after_the_time_out_is_cached_for_the_position_and_not_told() {
        Video video = load("late");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, heard.size());
        assertEquals(AdErrorCode.NETWORK_TIMEOUT, heard.get(0));

        video.onLoaded("ad");
        // Still one callback, so the late ad was not reported to the listener.
        assertEquals(1, heard.size());
        // The cached entry holds this same Video instance.
        assertSame(video, AdCache.getInstance().getAd("late", "pid-late").staticAd);
    }
}
