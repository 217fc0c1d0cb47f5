/*
 * Loads reward video ads through the shared base loader, with no image preloading step.
 * createLoader supplies a RewardLoaderFactory, whose RewardAdLoader turns each AdInfo into a
 * RewardAdRequest. createAd attaches the returned wrapper's staticAd to the ad given earlier to
 * setRewardAd. That setter must run before createAd, since prepareAd uses the stored ad.
 */
package app.ads.wrapper;

import android.content.Context;

import ad.model.AdInfo;
import app.config.ConfigFacade;
import app.creator.AdCreator;
import app.creator.RewardAdCreator;
import app.reward.RewardAdRequest;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.RewardVideoRequest;
import org.galvalor.stark.openapi.AdType;

public class RewardWrapperLoader extends BaseAdLoader<RewardVideoAd, RewardVideoRequest> {

    /**
     * Held across loads; prepareAd updates and returns this one instance, which stays null until
     * setRewardAd runs.
     */
    private RewardVideoAd rewardAd;

    public RewardWrapperLoader(Context context, String adSlot, String plaementId, RewardVideoRequest request) {
        super(context, adSlot, plaementId, request);
    }

    @Override
    public AdLoaderFactory<RewardVideoRequest> createLoader(Context context, RewardVideoRequest request, AdRequestConfig config) {
        return new RewardLoaderFactory(context, request,config);
    }

    @Override
    public RewardVideoAd createAd(org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper baseStaticAdsWrapper) {
        return prepareAd(baseStaticAdsWrapper);
    }

    @Override
    public AdType getAdType() {
        return AdType.TYPE_REWARD;
    }

    public RewardVideoAd prepareAd(org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper baseStaticAdsWrapper) {
        // Only the wrapper's staticAd is used here, not its bannerAd as in the native and
        // interstitial loaders.
        rewardAd.setBaseStaticRewardAd(baseStaticAdsWrapper.staticAd);
        return rewardAd;
    }

    public void setRewardAd(RewardVideoAd ad){
        rewardAd = ad;
    }

    @Override
    public void fillConfig(AdRequestConfig config) {
    }

    static class RewardLoaderFactory extends AdLoaderFactory<RewardVideoRequest> {

        public RewardLoaderFactory(Context ctx, RewardVideoRequest request, AdRequestConfig config) {
            super(ctx, request,config);
        }

        @Override
        public BaseAdHolder createLoader(Context context, AdRequestConfig config, RewardVideoRequest requestAd) {
            return new RewardAdLoader(context, requestAd,config);
        }
    }


    static class RewardAdLoader extends BaseAdHolder<RewardVideoRequest> {

        public RewardAdLoader(Context context, RewardVideoRequest reward, AdRequestConfig config) {
            super(context, reward, config);
        }

        public AdType getAdType() {
            return AdType.TYPE_REWARD;
        }

        @Override
        public AdCreator<org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper> getAdCreator() {
            return RewardAdCreator.getInstance();
        }

        @Override
        public org.galvalor.stark.core.AdSourceRequest buildAd(AdRequestConfig config, AdInfo info) {
            RewardAdRequest requestImpl = new RewardAdRequest();
            requestImpl.adPositionId = config.adPositionId;
            requestImpl.unitId = config.unitId;
            requestImpl.sessionId = config.sessionId;
            requestImpl.strategyType = config.strategyType;
            requestImpl.prepareIcon = config.prepareIcon;
            requestImpl.prepareBanner = config.prepareBanner;
            requestImpl.requestType = config.requestType;
            requestImpl.timeoutMillis = config.timeoutMillis;
            requestImpl.requestCount = config.requestCount;
            requestImpl.sourceData = info.getSourceId();
            requestImpl.className = info.getClassName();
            requestImpl.priority = info.getWeight();
            requestImpl.weight = info.getShowCount();
            requestImpl.loadCount = info.getLoadCount();
            requestImpl.simpleName = info.getSimpleName();
            requestImpl.adType = getAdType();
            requestImpl.clickUrls = info.getClickUrls();
            requestImpl.impressionUrls = info.getImpressionUrls();
            requestImpl.reportUrls = info.getReportUrls();
            requestImpl.expiredMillis = ConfigFacade.getExpiredMillis(info.getSimpleName());
            return requestImpl;
        }
    }
}
