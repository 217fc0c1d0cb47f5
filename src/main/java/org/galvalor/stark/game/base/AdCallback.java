package org.galvalor.stark.game.base;

/**
 * AdPacingController calls onReady on the main thread once a paced delay has passed.
 */
public interface AdCallback {
    void onReady();
}
