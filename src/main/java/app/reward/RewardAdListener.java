package app.reward;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdSourceListener;

/**
 * BaseRewardVideoAd drops its reference after either callback, so each listener hears at most
 * once.
 */
public interface RewardAdListener extends AdSourceListener<BaseRewardVideoAd> {
    void onAdLoaded(BaseRewardVideoAd baseRewardVideoAd);

    @Override
    void onAdFail(AdErrorCode errorCode);
}
