/*
 * Pairs a RewardWrapperLoader with the latest filled reward video. The constructor links the
 * loader back to this object; the loader hands each fill to setBaseStaticRewardAd, and show,
 * isAdLoaded and the getters read that fill. The event listener is stored here so it reaches the
 * current ad whether setRewardAdEventListener or the fill comes first.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import app.ads.wrapper.RewardWrapperLoader;
import app.reward.BaseRewardVideoAd;

import org.galvalor.stark.core.BaseStaticAd;

/**
 * Reward videos of one unit and placement. Every fill of its loader is bound to this same object,
 * which shows the latest one.
 */
public class RewardVideoAd {
    private final RewardWrapperLoader loader;
    /**
     * Replaced on each fill; null until the first one, which is why every reader checks it.
     */
    private BaseRewardVideoAd baseAd;
    private RewardVideoEventListener eventListener;

    private RewardVideoAd(Builder builder) {
        loader = new RewardWrapperLoader(builder.context, builder.unitId, builder.placementId, builder.request);
        loader.setRewardAd(this);
    }

    public void setAdListener(RewardVideoLoadListener listener) {
        loader.setListener(listener);
    }

    public void setRewardAdEventListener(RewardVideoEventListener listener) {
        eventListener = listener;
        // When an ad is already filled it gets the new listener at once; otherwise
        // setBaseStaticRewardAd applies it at the next fill.
        if (baseAd != null) {
            baseAd.setListener(listener);
        }
    }

    /**
     * Called by the loader with each fill.
     */
    public void setBaseStaticRewardAd(BaseStaticAd ad) {
        // The cast throws ClassCastException if the loader hands over an ad that is not a
        // BaseRewardVideoAd.
        baseAd = (BaseRewardVideoAd) ad;
        // Passes the stored listener, which is still null if none was set yet.
        baseAd.setListener(eventListener);
    }

    public void load() {
        loader.load();
    }

    public boolean isLoading() {
        return loader.isBusy();
    }

    public boolean isAdLoaded() {
        return baseAd != null && baseAd.isUsable();
    }

    public boolean isExpired() {
        return baseAd != null && baseAd.isExpired();
    }

    public int getWeight() {
        // 0 before any fill; otherwise the priority of the source request that produced the ad.
        return baseAd != null ? baseAd.sourceRequest.priority : 0;
    }

    public String getSampleClassName() {
        return baseAd != null ? baseAd.simpleName : null;
    }

    public void show() {
        // A filled ad that isUsable rejects is not shown, and the caller gets no signal of that.
        if (baseAd != null && baseAd.isUsable()) {
            baseAd.show();
        }
    }

    /**
     * Cancels the loader and then the current ad. baseAd stays set, so afterwards isAdLoaded
     * depends on what isUsable reports for a cancelled ad.
     */
    public void destroy() {
        loader.cancel();
        if (baseAd != null) {
            baseAd.cancel();
        }
    }

    public static class Builder {
        private final Context context;
        private final String unitId;
        private final String placementId;
        private RewardVideoRequest request = new RewardVideoRequest.Builder().build();

        public Builder(Context context, String unitId, String placementId) {
            this.context = context;
            this.unitId = unitId;
            this.placementId = placementId;
        }

        public Builder setRequest(RewardVideoRequest request) {
            this.request = request;
            return this;
        }

        public RewardVideoAd build() {
            return new RewardVideoAd(this);
        }
    }
}
