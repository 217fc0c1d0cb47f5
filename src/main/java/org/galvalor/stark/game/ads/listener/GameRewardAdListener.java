/*
 * Tells the game of a reward ad's reward, close, impression and click.
 */
package org.galvalor.stark.game.ads.listener;

public interface GameRewardAdListener {
    void onRewarded();

    void onAdClosed();

    void onAdImpressed();

    void onAdClicked();
}
