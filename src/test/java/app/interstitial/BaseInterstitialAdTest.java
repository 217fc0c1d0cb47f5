/*
 * Exercises BaseInterstitialAd through a minimal subclass, Ad, whose doLoad only raises a flag and
 * whose isRetryable accepts only CONNECTION_ERROR. Each test builds a request in load(), which
 * starts the ad. The test then drives the base class by calling onError and onLoaded directly,
 * recording listener callbacks as strings in heard. The cases cover a retry versus a final
 * failure, source data without ad_pid being rejected before doLoad runs, and the expiry window
 * that isUsable enforces.
 */
package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galvalor.stark.core.AdErrorCode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseInterstitialAdTest {
    /**
     * Listener calls in order: "loaded", or the error code's name.
     */
    private final List<String> heard = new ArrayList<>();

    private final InterstitialAdLoadListener listener = new InterstitialAdLoadListener() {
        @Override
        public void onAdLoaded(BaseInterstitialAd baseInterstitialAd) {
            heard.add("loaded");
        }

        @Override
        public void onAdFail(AdErrorCode errorCode) {
            heard.add(errorCode.name());
        }
    };

    private Ad load(String source) {
        InterstitialAdRequest request = new InterstitialAdRequest();
        request.adPositionId = "position";
        request.unitId = "unit";
        request.sourceData = source;
        request.timeoutMillis = 30000;
        // A 60000 ms expiry; the usability test moves loadedTime to either side of this window.
        request.expiredMillis = 60000;
        Ad ad = new Ad(request, listener);
        ad.load();
        return ad;
    }

    @Test
    public void a_retryable_error_keeps_the_listener_and_any_other_is_told_once() {
        Ad ad = load("{\"ad_pid\":\"p1\"}");
        // A retryable code is not passed to the listener, so a later fill still reaches it.
        ad.onError(AdErrorCode.CONNECTION_ERROR);
        assertEquals(0, heard.size());
        ad.onLoaded("fill");
        assertEquals(Arrays.asList("loaded"), heard);

        heard.clear();
        ad = load("{\"ad_pid\":\"p2\"}");
        ad.onError(AdErrorCode.NETWORK_NO_FILL);
        // The repeated non-retryable error adds no second entry, so the listener hears a failure
        // once.
        ad.onError(AdErrorCode.NETWORK_NO_FILL);
        assertEquals(Arrays.asList("NETWORK_NO_FILL"), heard);
    }

    @Test
    public void a_source_without_a_placement_id_fails_before_loading() {
        Ad ad = load("no json");
        // The base class reports the bad parameter itself and doLoad never runs, so loading stays
        // false.
        assertEquals(Arrays.asList("NETWORK_INVALID_PARAMETER"), heard);
        assertFalse(ad.loading);
    }

    @Test
    public void a_loaded_ad_is_usable_inside_its_expiry_window_until_cancelled() {
        Ad ad = load("{\"ad_pid\":\"p3\"}");
        ad.onLoaded("fill");
        assertTrue(ad.isUsable());
        // Loaded 61 s ago against a 60 s expiry, so the ad is stale.
        ad.loadedTime = System.currentTimeMillis() - 61000;
        assertFalse(ad.isUsable());
        // A load time in the future also counts as unusable.
        ad.loadedTime = System.currentTimeMillis() + 10000;
        assertFalse(ad.isUsable());
        ad.loadedTime = System.currentTimeMillis();
        assertTrue(ad.isUsable());
        ad.cancel();
        assertFalse(ad.isUsable());
    }

    static class Ad extends BaseInterstitialAd<String> {
        boolean loading;
        private boolean ready;

        Ad(InterstitialAdRequest request, InterstitialAdLoadListener listener) {
            super(RuntimeEnvironment.getApplication(), request, listener);
        }

        @Override
        public void doLoad() {
            loading = true;
        }

        @Override
        public void releaseResources() {
        }

        @Override
        public void release() {
        }

        @Override
        public boolean isRetryable(AdErrorCode code) {
            return code == AdErrorCode.CONNECTION_ERROR;
        }

        @Override
        public BaseInterstitialAd<String> wrapResult(String result) {
            // Sets ready so that the base class sees a filled ad through isReady.
            ready = true;
            return this;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void show() {
        }
    }
}
