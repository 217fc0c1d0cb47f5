package app.creator;

import app.reward.BaseRewardVideoAd;
import app.reward.RewardAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseStaticAd;
import org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper;

/**
 * Loads reward video sources; the loaded BaseRewardVideoAd comes back in BaseStaticAdsWrapper.c.
 */
public class RewardAdCreator extends AdCreator<BaseStaticAdsWrapper> {
    private static RewardAdCreator instance;

    public static RewardAdCreator getInstance() {
        if (instance == null) {
            synchronized (RewardAdCreator.class) {
                if (instance == null) {
                    instance = new RewardAdCreator();
                }
            }
        }
        return instance;
    }

    @Override
    protected BaseAdListener createListener(final Callback<BaseStaticAdsWrapper> callback) {
        return new RewardAdListener() {
            @Override
            public void onAdLoaded(BaseRewardVideoAd ad) {
                BaseStaticAdsWrapper wrapper = new BaseStaticAdsWrapper();
                wrapper.setStaticAd((BaseStaticAd) ad);
                callback.onLoaded(wrapper);
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        };
    }
}
