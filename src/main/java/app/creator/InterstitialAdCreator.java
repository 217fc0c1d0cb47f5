package app.creator;

import app.interstitial.BaseInterstitialAd;
import app.interstitial.InterstitialAdLoadListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseStaticAd;
import org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper;

/**
 * Loads interstitial sources; the loaded BaseInterstitialAd comes back in BaseStaticAdsWrapper.c.
 */
public class InterstitialAdCreator extends AdCreator<BaseStaticAdsWrapper> {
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
    protected BaseAdListener createListener(final Callback<BaseStaticAdsWrapper> callback) {
        return new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(BaseInterstitialAd ad) {
                BaseStaticAdsWrapper wrapper = new BaseStaticAdsWrapper();
                wrapper.setStaticAd((BaseStaticAd) ad);
                callback.onLoaded(wrapper);
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        };
    }
}
