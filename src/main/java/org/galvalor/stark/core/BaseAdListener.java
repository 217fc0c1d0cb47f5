package org.galvalor.stark.core;

/**
 * What BaseCustomNetWork.loadAd receives; the adapters cast it to the listener of their ad type.
 */
public interface BaseAdListener {
    void onAdFail(AdErrorCode errorCode);
}
