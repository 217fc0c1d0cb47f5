package app.ads.wrapper;

import android.content.Context;

import ad.model.AdInfo;
import app.cache.AdCache;
import app.creator.AdCreator;

import org.galvalor.stark.core.AdSourceRequest;
import org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper;
import org.galvalor.stark.openapi.AdType;

/**
 * Loads one source of a unit: builds its request from the unit's config and the source's AdInfo,
 * and hands it to the creator of the ad type.
 */
public abstract class BaseAdHolder<Request> {
    protected Context context;
    protected Request request;
    protected AdRequestConfig config;

    public BaseAdHolder(Context context, Request request, AdRequestConfig config) {
        this.context = context;
        this.request = request;
        this.config = config;
    }

    public abstract AdType getAdType();

    public abstract AdCreator<BaseStaticAdsWrapper> getAdCreator();

    public abstract AdSourceRequest buildAd(AdRequestConfig config, AdInfo info);

    public void load(AdInfo info, AdCreator.Callback<BaseStaticAdsWrapper> callback) {
        AdSourceRequest adRequest = buildAd(config, info);
        // An ad of this source that filled after an earlier request had timed out is used first.
        BaseStaticAdsWrapper cached = AdCache.getInstance().getAd(adRequest.adPositionId, adRequest.getAdPid());
        if (cached != null) {
            callback.onLoaded(cached);
            return;
        }
        getAdCreator().createAd(context, adRequest, callback);
    }
}
