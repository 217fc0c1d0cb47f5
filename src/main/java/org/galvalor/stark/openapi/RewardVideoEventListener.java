package org.galvalor.stark.openapi;

/**
 * Hears a shown reward video: impressions, clicks, the reward and the close.
 */
public interface RewardVideoEventListener {
    void onRewarded(RewardTerm rewardTerm);

    void onAdClosed();

    void onAdImpressed();

    void onAdClicked();
}
