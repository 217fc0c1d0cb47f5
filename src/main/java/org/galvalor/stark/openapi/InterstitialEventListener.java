package org.galvalor.stark.openapi;

/**
 * Hears a shown interstitial: impressions, clicks and the close.
 */
public interface InterstitialEventListener {
    void onAdClicked();

    void onAdImpressed();

    void onAdClosed();
}
