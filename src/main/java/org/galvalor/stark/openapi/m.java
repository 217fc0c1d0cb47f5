package org.galvalor.stark.openapi;

import app.ads.wrapper.BaseAdLoader;

/**
 * Load listener of a RewardVideoAd: onAdLoaded with the ad, or onAdFail with the code.
 */
public interface m extends BaseAdLoader.Listener<RewardVideoAd> {
}
