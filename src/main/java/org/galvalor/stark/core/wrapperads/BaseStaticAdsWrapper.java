package org.galvalor.stark.core.wrapperads;

import org.galvalor.stark.core.BaseStaticAd;

import app.banner.BannerAdBase;

/**
 * A loaded ad as the loaders pass it on: a banner or native ad in bannerAd, an interstitial or
 * reward ad in staticAd.
 */
public class BaseStaticAdsWrapper {
    public BannerAdBase bannerAd;
    public BaseStaticAd staticAd;

    public void setBannerAd(BannerAdBase ad) {
        bannerAd = ad;
    }

    public void setStaticAd(BaseStaticAd ad) {
        staticAd = ad;
    }

    /**
     * Whether a banner is held, whose images can be loaded before the ad is passed on.
     */
    public boolean hasBannerAd() {
        return bannerAd != null;
    }
}
