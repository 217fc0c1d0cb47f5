package org.galvalor.stark.core;

import app.admodel.BaseAd;

/**
 * Base of every loaded ad. Its request is sourceRequest; the fields copy what the ad needs from it
 * when it is built. networkAdId is the ad id the network gives.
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
