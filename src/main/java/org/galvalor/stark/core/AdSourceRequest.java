package org.galvalor.stark.core;

import java.util.List;

import org.galvalor.stark.openapi.AdType;
import org.json.JSONObject;

/**
 * One source's request, built by the loaders from the unit's config and the source's AdInfo.
 * startTime to impressionTime are elapsedRealtime stamps: startTime at the load start, then
 * fail, ready, click, show and impression; failElapsed() to impressionElapsed() give each of them
 * as time taken since startTime.
 */
public class AdSourceRequest extends BaseAdRequest {
    /** ad position id */
    public String adPositionId;
    /** unit (mediation) id */
    public String unitId;
    /** adapter class name */
    public String className;
    /** source data, JSON holding "ad_pid" */
    public String sourceData;
    /** session id */
    public String sessionId;
    /** priority */
    public int priority;
    /** weight */
    public int weight;
    public int loadCount;
    /** strategy type */
    public String strategyType;
    /** request type: the ad type's number */
    public int requestType;
    /** source timeout in ms */
    public long timeoutMillis;
    /** ms a loaded ad stays valid */
    public long expiredMillis;
    public boolean prepareBanner;
    public boolean prepareIcon;
    /** source simple name */
    public String simpleName;
    /** source id */
    public String sourceId;
    /** when the ad was loaded, currentTimeMillis */
    public long loadedTime;
    /** source request count */
    public int requestCount;
    /** how long the strategy is waited for, in ms */
    public long bestWaitingMillis;
    public AdType adType;
    public boolean firstUse;
    public long startTime;
    public long failTime;
    public long readyTime;
    public long clickTime;
    public long showTime;
    public long impressionTime;
    /** bucket id */
    public String bucketId;
    public List<String> clickUrls;
    public List<String> impressionUrls;
    public List<String> reportUrls;

    public long failElapsed() {
        return failTime - startTime;
    }

    public long readyElapsed() {
        return readyTime - startTime;
    }

    public long clickElapsed() {
        return clickTime - startTime;
    }

    public long showElapsed() {
        return showTime - startTime;
    }

    public long impressionElapsed() {
        return impressionTime - startTime;
    }

    /**
     * The source's own placement id, "ad_pid" in sourceData; "" when it holds none.
     */
    public String getAdPid() {
        try {
            return new JSONObject(sourceData).optString("ad_pid");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * The placement the events of this request are kept under.
     */
    public String getEventPlacementId() {
        return unitId;
    }
}
