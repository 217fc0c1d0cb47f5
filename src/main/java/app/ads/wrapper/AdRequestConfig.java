package app.ads.wrapper;

import org.galvalor.stark.openapi.NativeAdRequest;

/**
 * One unit's request, shared by every source request that buildAd makes for it.
 */
public class AdRequestConfig {
    /** adpos id: the position whose strategy is asked for */
    public String a;
    /** unit id */
    public String b;
    /** session id of this load */
    public String c;
    /** strategy type: the result type of the slot */
    public String d;
    /** prepare banner: preload the main image */
    public boolean e;
    /** prepare icon: preload the icon */
    public boolean f;
    /** number of loads made by this loader */
    public int g;
    /** request type: the ad type's number */
    public int h;
    /** time-out of one source, in ms */
    public long i;
    /** best waiting: how long the strategy is waited for, in ms */
    public long k;
    public NativeAdRequest.Style m;
    /** the caller's extra: the fallback strategy of the position */
    public String n;
}
