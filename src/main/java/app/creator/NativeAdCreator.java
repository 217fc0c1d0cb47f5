package app.creator;

import app.banner.BannerAdBase;
import app.banner.BannerAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.wrapperads.a_2;

/**
 * Loads native and banner sources; the loaded BannerAdBase comes back in a_2.a.
 */
public class NativeAdCreator extends AdCreator<a_2> {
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
    protected BaseAdListener createListener(final Callback<a_2> callback) {
        return new BannerAdListener() {
            @Override
            public void onAdLoaded(BannerAdBase ad) {
                a_2 wrapper = new a_2();
                wrapper.a(ad);
                callback.onLoaded(wrapper);
            }

            @Override
            public void a(AdErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        };
    }
}
