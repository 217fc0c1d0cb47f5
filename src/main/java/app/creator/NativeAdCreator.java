package app.creator;

import app.banner.BannerAdBase;
import app.banner.BannerAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper;

/**
 * Loads native and banner sources; the loaded BannerAdBase comes back in BaseStaticAdsWrapper.a.
 */
public class NativeAdCreator extends AdCreator<BaseStaticAdsWrapper> {
    private static NativeAdCreator instance;

    public static NativeAdCreator getInstance() {
        if (instance == null) {
            synchronized (NativeAdCreator.class) {
                if (instance == null) {
                    instance = new NativeAdCreator();
                }
            }
        }
        return instance;
    }

    @Override
    protected BaseAdListener createListener(final Callback<BaseStaticAdsWrapper> callback) {
        return new BannerAdListener() {
            @Override
            public void onAdLoaded(BannerAdBase ad) {
                BaseStaticAdsWrapper wrapper = new BaseStaticAdsWrapper();
                wrapper.setBannerAd(ad);
                callback.onLoaded(wrapper);
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        };
    }
}
