package app.reward;

import org.galvalor.stark.openapi.RewardTerm;

/**
 * Told by an adapter when the user has earned the reward of the video being shown.
 */
public interface RewardCallback {
    void onRewarded(RewardTerm rewardTerm);
}
