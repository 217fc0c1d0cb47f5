package app.creator;

import app.reward.BaseRewardVideoAd;
import app.reward.RewardAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.d;
import org.galvalor.stark.core.wrapperads.a_2;

/**
 * Loads reward video sources; the loaded BaseRewardVideoAd comes back in a_2.c.
 */
public class RewardAdCreator extends AdCreator<a_2> {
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
    protected BaseAdListener createListener(final Callback<a_2> callback) {
        return new RewardAdListener() {
            @Override
            public void onAdLoaded(BaseRewardVideoAd ad) {
                a_2 wrapper = new a_2();
                wrapper.a((d) ad);
                callback.onLoaded(wrapper);
            }

            @Override
            public void a(AdErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        };
    }
}
