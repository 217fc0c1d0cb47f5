/*
 * Collects the ads returned for one request id as a list of ad groups, alongside the unit id, a
 * result type, an error and validity times. Availability checks first purge expired ads in place,
 * so hasValidAd, hasReadyAd and isAvailable can remove entries or clear their creatives. consumeAd
 * empties the creatives of one matching ad without removing it.
 */
package ad.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ad.cache.StrategyException;

/**
 * 广告位
 */
public class AdSlot {
    private String requestId;

    /**
     * "1" is set on memory-cache hits and "0" on slots built from local config; isFilled tests for
     * "1" and isFailedResult for "2".
     */
    private String resultType;
    private long expireTime;
    private long validDuration;
    private String unitId;
    private List<List<AdInfo>> adGroups;

    /**
     * Public and set directly by the cache classes; a non-null error alone lets isAvailable(false)
     * succeed inside the validity window.
     */
    public StrategyException error;

    public AdSlot(String requestId) {
        this.requestId = requestId;
    }

    public void addAdGroup(List<AdInfo> adGroup) {
        if (adGroup == null || adGroup.size() == 0) {
            return;
        }
        if (adGroups == null) {
            adGroups = new ArrayList<>();
        }
        adGroups.add(adGroup);
    }

    public List<List<AdInfo>> getAdGroups() {
        return adGroups;
    }

    /**
     * Matches on each ad's adChoice value. Only the first match is affected: its creatives are
     * cleared, which makes it unusable while it stays in its group.
     */
    public boolean consumeAd(String adChoice) {
        if (adGroups == null || adGroups.size() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(adChoice)) {
            return false;
        }
        for (List<AdInfo> group : adGroups) {
            for (AdInfo ad : group) {
                if (adChoice.equals(ad.getAdChoice())) {
                    ad.clearCreatives();
                    return true;
                }
            }
        }
        return false;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public boolean isAvailable(boolean anyValid) {
        // With anyValid, needs an ad that is not first-use expired, whatever the time window.
        // Without it, needs the validity window open plus either an error or any non-empty group.
        return (anyValid && hasValidAd(true)) ||
                (!anyValid && isWithinValidity() && (error != null || hasValidAd(false)));
    }

    public long getValidDuration() {
        return validDuration;
    }

    public void setValidDuration(long validDuration) {
        this.validDuration = validDuration;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public boolean isFilled() {
        return "1".equals(resultType);
    }

    public boolean isFailedResult() {
        return "2".equals(resultType);
    }

    public String getResultType() {
        return resultType;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean hasReadyAd() {
        return hasValidAd(false);
    }

    /**
     * Purges first, so the answer reflects this moment. When not cautious, the first non-empty
     * group gives true even if its ads have no creatives left. When cautious, an ad must also pass
     * isFirstUseExpired.
     */
    public boolean hasValidAd(boolean cautiously) {
        this.purgeExpiredAds();
        if (adGroups == null || adGroups.size() == 0) {
            return false;
        }
        for (List<AdInfo> group : adGroups) {
            if (group == null || group.size() == 0) {
                continue;
            }
            if (!cautiously) {
                return true;
            }
            for (AdInfo ad : group) {
                if (!ad.isFirstUseExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isWithinValidity() {
        long time = System.currentTimeMillis();
        // Open until expireTime plus validDuration: with expireTime 1000 and validDuration 200,
        // the slot is valid through time 1199.
        return time < expireTime || time < expireTime + validDuration;
    }

    private void purgeExpiredAds() {
        if (adGroups == null || adGroups.size() == 0) {
            return;
        }
        for (List<AdInfo> group : adGroups) {
            if (group == null || group.size() == 0) {
                continue;
            }
            // Walks each group backwards so that removing index i does not shift entries not yet
            // visited.
            for (int i = group.size() - 1; i >= 0; i--) {
                AdInfo info = group.get(i);
                if (info == null) {
                    group.remove(i);
                    continue;
                }
                boolean usable = info.isUsable();
                // A usable ad ages from its first use, and an unusable one from its fetch time.
                boolean expired = usable ? info.isFirstUseExpired() : info.isCacheExpired();
                if (!expired) {
                    continue;
                }
                // An expired ad with ok status stays in the group but loses its creatives; an
                // expired ad with any other status is removed.
                if (info.isStatusOk()) {
                    info.clearCreatives();
                } else {
                    group.remove(i);
                }
            }
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
