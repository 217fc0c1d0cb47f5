/*
 * Describes one ad candidate: its adapter class and source id, display text and images, creatives,
 * click, impression and report URL lists, and the timing values that decide expiry. Status
 * together with creatives decides whether the ad is usable. AdSlot calls isUsable, isCacheExpired,
 * isFirstUseExpired and clearCreatives to purge or empty entries. parseFormat fills placementId
 * and formatType from the source-id JSON, falling back to keywords in the adapter class name.
 */
package ad.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.galvalor.stark.openapi.AdType;
import ad.util.JsonUtils;

/**
 * 广告信息
 */
public class AdInfo {
    private String status;
    private String sourceId;
    private String className;
    private String simpleName;

    private ArrayList<String> clickUrls;
    private ArrayList<String> impressionUrls;
    private ArrayList<String> reportUrls;

    private String title;
    private String description;
    private String ctaText;
    private String iconUrl;

    private String adChoice;
    private String adId;
    private String imageUrl;
    private List<AdCreative> creatives;

    /**
     * Milliseconds added to fetchTime or firstUseTime and compared with System.currentTimeMillis;
     * zero or less means the ad never expires by time.
     */
    private long cacheDuration;
    private long fetchTime;
    private String layoutType;
    private int weight;
    private int showCount;

    /**
     * Zero means unset; isFirstUseExpired replaces it with fetchTime the first time it runs with a
     * positive cache duration.
     */
    private long firstUseTime;

    private String placementId;
    private AdType formatType;

    private int loadCount;

    /**
     * Only the exact status "1" counts; null or any other value is not ok.
     */
    public boolean isStatusOk() {
        return "1".equals(status);
    }

    /**
     * Usable needs an ok status and at least one creative, so clearCreatives turns an ok ad
     * unusable without changing its status.
     */
    public boolean isUsable() {
        return isStatusOk() && creatives != null && creatives.size() != 0;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Keeps simpleName in step with className: "a.b.FooAdapter" gives "FooAdapter", and a null
     * name gives "".
     */
    public void setClassName(String className) {
        this.className = className;
        this.simpleName = extractSimpleName(className);
    }

    public ArrayList<String> getClickUrls() {
        return clickUrls;
    }

    public void setClickUrls(ArrayList<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    public ArrayList<String> getImpressionUrls() {
        return impressionUrls;
    }

    public void setImpressionUrls(ArrayList<String> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public List<String> getReportUrls() {
        return reportUrls;
    }

    public void setReportUrls(ArrayList<String> reportUrls) {
        this.reportUrls = reportUrls;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
    	this.ctaText = ctaText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAdChoice() {
        return adChoice;
    }

    public void setAdChoice(String adChoice) {
        this.adChoice = adChoice;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<AdCreative> getCreatives() {
        return creatives;
    }

    public void setCreatives(List<AdCreative> creatives) {
        this.creatives = creatives;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }

    public void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public void setFirstUseTime(long firstUseTime) {
        this.firstUseTime = firstUseTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public int getLoadCount() {
        // Values of zero or less, including the unset default, are reported as 1.
        return loadCount <= 0 ? 1 : loadCount;
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    /**
     * An ad_type from 0 to 5 in the JSON picks the format directly. A missing or other value
     * leaves format null for the class-name fallback. placementId is set only when the JSON branch
     * runs, defaulting to "athena_offer" when ad_pid is empty.
     */
    public void parseFormat(String adSourceName, String slotId) {
        AdType format = null;
        try {
            if (!JsonUtils.isEmpty(slotId)) {
                JSONObject obj = new JSONObject(slotId);
                String pid = obj.optString("ad_pid");
                this.placementId = TextUtils.isEmpty(pid) ? "athena_offer" : pid;
                int type = obj.optInt("ad_type", -1);
                switch (type) {
                    case 0:
                        format = AdType.TYPE_NATIVE;
                        break;
                    case 1:
                        format = AdType.TYPE_INTERSTITIAL;
                        break;
                    case 3:
                        format = AdType.TYPE_REWARD;
                        break;
                    case 2:
                        format = AdType.TYPE_BANNER_300X250;
                        break;
                    case 4:
                        format = AdType.TYPE_BANNER_320X50;
                        break;
                    case 5:
                        format = AdType.TYPE_NATIVE_BANNER;
                        break;
                    default:
                        break;
                }
            }

            // The order matters because of substring matches: "NativeBanner" must be tested before
            // "Native", and "LiteBanner" before "Banner". So "XNativeBannerAdapter" becomes
            // TYPE_NATIVE_BANNER, not TYPE_NATIVE.
            if (format == null && !TextUtils.isEmpty(adSourceName)) {
                if (adSourceName.contains("NativeBanner")) {
                    format = AdType.TYPE_NATIVE_BANNER;
                } else if (adSourceName.contains("Native")) {
                    format = AdType.TYPE_NATIVE;
                } else if (adSourceName.contains("Interstitial")) {
                    format = AdType.TYPE_INTERSTITIAL;
                } else if (adSourceName.contains("LiteBanner")) {
                    format = AdType.TYPE_BANNER_320X50;
                } else if (adSourceName.contains("Banner")) {
                    format = AdType.TYPE_BANNER_300X250;
                } else if (adSourceName.contains("Reward")) {
                    format = AdType.TYPE_REWARD;
                }
            }

            // Reached only when nothing above threw; if slotId fails to parse as JSON, formatType
            // keeps its previous value.
            formatType = format;
        } catch (Exception igr) {
        }
    }

    public AdType getFormatType() {
        return formatType;
    }

    public void clearCreatives() {
        if (creatives != null) {
            creatives.clear();
        }
    }

    /**
     * Takes the text after the last dot. Any exception, such as a null name, yields "".
     */
    private String extractSimpleName(String adSourceName) {
        String tempName = "";
        try {
            String[] ss = adSourceName.split("\\.");
            tempName = ss[ss.length - 1];
        } catch (Exception igr) {
        }
        return tempName;
    }

    /**
     * For example, with fetchTime 1000 and cacheDuration 500, the ad counts as expired from time
     * 1501 on.
     */
    public boolean isCacheExpired() {
        if (cacheDuration <= 0) {
            return false;
        }
        long mm = System.currentTimeMillis();
        return mm > fetchTime && mm > fetchTime + cacheDuration;
    }

    /**
     * An unusable ad is always expired. Otherwise the clock starts at firstUseTime, or at
     * fetchTime when that is unset. With a fetch at 1000, duration 500 and no first use recorded,
     * it expires after 1500.
     */
    public boolean isFirstUseExpired() {
        if (!isUsable()) {
            return true;
        }
        if (cacheDuration <= 0) {
            return false;
        }
        if (firstUseTime == 0) {
            this.firstUseTime = fetchTime;
        }

        long mm = System.currentTimeMillis();
        return mm > firstUseTime && mm > firstUseTime + cacheDuration;
    }

    /**
     * Builds the array by hand around AdCreative.toJson and trims the final comma; with no
     * creatives the result is "[]".
     */
    public String creativesToJson() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (creatives != null && creatives.size() > 0) {
            for (AdCreative adCreative : creatives) {
                sb.append(adCreative.toJson());
                sb.append(",");
            }
            sb.setLength(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }
}
