package org.galvalor.stark.core;

import app.admodel.BaseAd;

/**
 * Base of every loaded ad. Its request is l; the fields copy what the ad needs from it when it
 * is built: j the ms the ad stays valid, k_2 the load time, o_2 the load count, q the source's
 * simple name, p the source id, r_2 the session id. i is the ad id the network gives.
 */
public abstract class BaseStaticAd extends BaseAd {
    public String i;
    public long j;
    public long k_2;
    public int o_2;
    public String p;
    public String q;
    public String r_2;

    /**
     * Whether the ad can still be shown.
     */
    public abstract boolean k();
}
