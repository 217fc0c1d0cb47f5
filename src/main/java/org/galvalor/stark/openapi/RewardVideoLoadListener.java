package org.galvalor.stark.openapi;

import app.ads.wrapper.BaseAdLoader;

/**
 * Load listener of a RewardVideoAd: onAdLoaded with the ad, or onAdFail with the code.
 */
public interface RewardVideoLoadListener extends BaseAdLoader.Listener<RewardVideoAd> {
}
