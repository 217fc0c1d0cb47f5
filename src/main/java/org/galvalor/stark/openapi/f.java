package org.galvalor.stark.openapi;

import app.ads.wrapper.BaseAdLoader;

/**
 * Load listener of a native ad (g): onAdLoaded with the ad, or onAdFail with the code.
 */
public interface f extends BaseAdLoader.Listener<e> {
}
