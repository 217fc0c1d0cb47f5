package org.galvalor.stark.core.wrapperads;

import org.galvalor.stark.core.BaseStaticAd;

import app.banner.BannerAdBase;

/**
 * A loaded ad as the loaders pass it on: a banner or native ad in a, an interstitial or reward
 * ad in c.
 */
public class BaseStaticAdsWrapper {
    public BannerAdBase a;
    public BaseStaticAd c;

    public void a(BannerAdBase ad) {
        a = ad;
    }

    public void a(BaseStaticAd ad) {
        c = ad;
    }

    /**
     * Whether a banner is held, whose images can be loaded before the ad is passed on.
     */
    public boolean c() {
        return a != null;
    }
}
