package org.galvalor.stark.core;

import java.util.List;

import org.galvalor.stark.openapi.AdType;
import org.json.JSONObject;

/**
 * One source's request, built by the loaders from the unit's config and the source's AdInfo.
 * A to F are elapsedRealtime stamps: A at the load start, then fail, ready, click, show and
 * impression; a() to e() give each of them as time taken since A.
 */
public class AdSourceRequest extends BaseAdRequest {
    /** ad position id */
    public String c;
    /** unit (mediation) id */
    public String d;
    /** adapter class name */
    public String e;
    /** source data, JSON holding "ad_pid" */
    public String f;
    /** session id */
    public String g;
    /** priority */
    public int h_3;
    /** weight */
    public int i;
    public int j;
    /** strategy type */
    public String k;
    /** request type: the ad type's number */
    public int l;
    /** source timeout in ms */
    public long m;
    /** ms a loaded ad stays valid */
    public long n;
    public boolean o_2;
    public boolean p;
    /** source simple name */
    public String q;
    /** source id */
    public String r;
    /** when the ad was loaded, currentTimeMillis */
    public long s;
    /** source request count */
    public int v;
    /** how long the strategy is waited for, in ms */
    public long x;
    public AdType y;
    public boolean z;
    public long A;
    public long B;
    public long C;
    public long D;
    public long E;
    public long F;
    /** bucket id */
    public String G;
    public List<String> H;
    public List<String> I;
    public List<String> J;

    public long a() {
        return B - A;
    }

    public long b() {
        return C - A;
    }

    public long c() {
        return D - A;
    }

    public long d() {
        return E - A;
    }

    public long e() {
        return F - A;
    }

    /**
     * The source's own placement id, "ad_pid" in f; "" when f holds none.
     */
    public String f() {
        try {
            return new JSONObject(f).optString("ad_pid");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * The placement the events of this request are kept under.
     */
    public String g() {
        return d;
    }
}
