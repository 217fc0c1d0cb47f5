package app.admodel;

import org.galvalor.stark.core.AdSourceRequest;

/**
 * What the ad events read from a loaded ad: its sourceRequest, the ids and the offer it serves.
 * Every loaded ad (BaseStaticAd) is one.
 */
public abstract class BaseAd {
    public AdSourceRequest sourceRequest;
    public String adId;
    public String defaultSourceId;

    /**
     * The unit id the ad was loaded for.
     */
    public String getMediationId() {
        return sourceRequest == null ? "" : sourceRequest.unitId;
    }

    /**
     * The network's placement id, "ad_pid" in the source data; "" when there is none.
     */
    public String getPlacementId() {
        return sourceRequest == null ? "" : sourceRequest.getAdPid();
    }

    public String getSourceId() {
        return sourceRequest == null ? null : sourceRequest.sourceId;
    }

    /**
     * The offer this ad serves; the SDK's own offers set adId to it.
     */
    public String getOfferResourceId() {
        return adId;
    }

    public boolean skipsOfferResource() {
        return false;
    }
}
