package app.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
    private final List<Object> heard = new ArrayList<>();

    /** A network answering only when the test says so; retryable codes as the test sets. */
    static class Video extends BaseRewardVideoAd<String> {
        boolean retryable;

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
            return retryable;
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

    private Video load(String position, boolean retryable) {
        RewardAdRequest request = new RewardAdRequest();
        request.c = position;
        request.d = "unit";
        request.f = "{\"ad_pid\":\"pid-" + position + "\"}";
        request.m = 1000;
        request.n = 60000;
        Video video = new Video(request, new RewardAdListener() {
            @Override
            public void onAdLoaded(BaseRewardVideoAd ad) {
                heard.add(ad);
            }

            @Override
            public void a(AdErrorCode errorCode) {
                heard.add(errorCode);
            }
        });
        video.retryable = retryable;
        video.load();
        return video;
    }

    @Test
    public void a_fill_after_the_time_out_is_cached_for_the_position_and_not_told() {
        Video video = load("late", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, heard.size());
        assertEquals(AdErrorCode.NETWORK_TIMEOUT, heard.get(0));

        video.onLoaded("ad");
        assertEquals(1, heard.size());
        assertSame(video, AdCache.getInstance().getAd("late", "pid-late").c);
    }

    @Test
    public void a_retryable_error_keeps_the_load_open_and_a_refused_one_ends_it_once() {
        Video video = load("retry", true);
        video.onError(AdErrorCode.NETWORK_NO_FILL);
        assertTrue(heard.isEmpty());
        video.onLoaded("ad");
        assertEquals(1, heard.size());
        assertSame(video, heard.get(0));
        // The fill stopped the time-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, heard.size());

        heard.clear();
        video = load("refused", false);
        video.onError(AdErrorCode.NETWORK_NO_FILL);
        video.onError(AdErrorCode.NETWORK_TIMEOUT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, heard.size());
        assertEquals(AdErrorCode.NETWORK_NO_FILL, heard.get(0));
    }

    @Test
    public void a_loaded_ad_is_usable_until_it_expires_or_is_cancelled() {
        Video video = load("expiry", false);
        video.onLoaded("ad");
        assertTrue(video.k());

        long loadedAt = video.k_2;
        video.k_2 = loadedAt - 60001;
        assertTrue(video.isExpired());
        assertFalse(video.k());
        // A clock that reads earlier than the load counts as expired too.
        video.k_2 = System.currentTimeMillis() + 1000;
        assertTrue(video.isExpired());

        video.k_2 = loadedAt;
        video.cancel();
        assertFalse(video.k());
    }
}
