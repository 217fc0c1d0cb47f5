package org.galvalor.stark.core;

/**
 * Load listener of one source: onAdLoaded with the loaded ad, or onAdFail(code) on failure.
 */
public interface AdSourceListener<T> extends BaseAdListener {
    void onAdLoaded(T ad);

    @Override
    void onAdFail(AdErrorCode errorCode);
}
