package app.ads.wrapper;

import org.galvalor.stark.openapi.NativeAdRequest;

/**
 * One unit's request, shared by every source request that buildAd makes for it.
 */
public class AdRequestConfig {
    /** adpos id: the position whose strategy is asked for */
    public String adPositionId;
    /** unit id */
    public String unitId;
    /** session id of this load */
    public String sessionId;
    /** strategy type: the result type of the slot */
    public String strategyType;
    /** prepare banner: preload the main image */
    public boolean prepareBanner;
    /** prepare icon: preload the icon */
    public boolean prepareIcon;
    /** number of loads made by this loader */
    public int requestCount;
    /** request type: the ad type's number */
    public int requestType;
    /** time-out of one source, in ms */
    public long timeoutMillis;
    /** best waiting: how long the strategy is waited for, in ms */
    public long bestWaitingMillis;
    public NativeAdRequest.Style style;
    /** the caller's extra: the fallback strategy of the position */
    public String extra;
}
