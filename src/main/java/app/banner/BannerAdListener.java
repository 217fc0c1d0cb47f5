package app.banner;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdSourceListener;

/**
 * BaseBannerAd drops its reference after either callback, so each listener hears at most once.
 */
public interface BannerAdListener extends AdSourceListener<BannerAdBase> {
    @Override
    void onAdLoaded(BannerAdBase ad);

    @Override
    void onAdFail(AdErrorCode errorCode);
}
