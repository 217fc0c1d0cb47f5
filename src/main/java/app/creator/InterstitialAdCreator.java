package app.creator;

import app.interstitial.BaseInterstitialAd;
import app.interstitial.InterstitialAdListener2;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.d;
import org.galvalor.stark.core.wrapperads.a_2;

/**
 * Loads interstitial sources; the loaded BaseInterstitialAd comes back in a_2.c.
 */
public class InterstitialAdCreator extends AdCreator<a_2> {
    private static InterstitialAdCreator instance;

    public static InterstitialAdCreator getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdCreator.class) {
                if (instance == null) {
                    instance = new InterstitialAdCreator();
                }
            }
        }
        return instance;
    }

    @Override
    protected BaseAdListener createListener(final Callback<a_2> callback) {
        return new InterstitialAdListener2() {
            @Override
            public void onAdLoaded(BaseInterstitialAd ad) {
                a_2 wrapper = new a_2();
                wrapper.a((d) ad);
                callback.onLoaded(wrapper);
            }

            @Override
            public void a(AdErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        };
    }
}
