package org.galvalor.stark.core;

import app.admodel.BaseAd;

/**
 * Base of every loaded ad. Its request is l; the fields copy what the ad needs from it when it
 * is built: j the ms the ad stays valid, k_2 the load time, o_2 the load count, q the source's
 * simple name, p the source id, r_2 the session id. i is the ad id the network gives.
 */
public abstract class BaseStaticAd extends BaseAd {
    public String networkAdId;
    public long expiredMillis;
    public long loadedTime;
    public int loadCount;
    public String sourceId;
    public String simpleName;
    public String sessionId;

    /**
     * Whether the ad can still be shown.
     */
    public abstract boolean isUsable();
}
