/*
 * Tells the game when a banner ad is impressed or clicked.
 */
package org.galvalor.stark.game.ads.listener;

public interface GameBannerEventAdListener {
    void onAdImpressed();

    void onAdClicked();
}
