package org.galvalor.stark.openapi;

import app.ads.wrapper.BaseAdLoader;

/**
 * Load listener of a native ad (NativeWrapperAd): onAdLoaded with the ad, or onAdFail with the
 * code.
 */
public interface NativeAdLoadListener extends BaseAdLoader.Listener<NativeAd> {
}
