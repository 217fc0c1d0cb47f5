/*
 * Tells the game whether an ad load succeeded or failed, with error text.
 */
package org.galvalor.stark.game.ads.listener;

public interface AdLoadListener {
    void onAdLoadSuccess();

    void onAdFail(String error);
}
