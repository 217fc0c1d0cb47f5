/*
 * Turns locally held ad configuration strings into AdSlot objects keyed by request id. Callers
 * pass buildAds a map from request id to a comma-separated list of key:value pairs. Each pair
 * whose key AdapterLookup resolves to an adapter class becomes a one-ad group in the slot for that
 * request. loadStrategies returns null, so buildAds is the only way this source yields slots.
 */
package ad.cache;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.model.AdInfo;
import ad.model.AdSlot;

/**
 * 本地旧数据缓存
 */
public class ConfigCache extends StrategySource {
    private static ConfigCache instance = null;

    /**
     * Created lazily on first call; the inner re-check under the class lock keeps two concurrent
     * first callers from each constructing an instance.
     */
    public static ConfigCache getInstance() {
        if (instance == null) {
            synchronized (ConfigCache.class) {
                if (instance == null) {
                    instance = new ConfigCache();
                }
            }
        }
        return instance;
    }

    protected static String emptyValue = "";

    /**
     * A configuration value looks like "k1:v1,k2:v2": pairs are split on this comma, then each
     * pair on the colon below.
     */
    private final String pairSeparator = ",";
    private final String keyValueSeparator = ":";
    private final String defaultCode = "0";
    private final String athKey = "ath";

    private ConfigCache() {

    }

    @Override
    public Map<String, AdSlot> loadStrategies(Context context, String unitId, String... ids) {
        // Always null; this source produces slots only through buildAds.
        return null;
    }

    /**
     * Returns null for a null or empty map. Otherwise returns a map holding only the entries
     * buildAd accepted, so a null context yields an empty map rather than null.
     */
    public Map<String, AdSlot> buildAds(Context context, String unitId, Map<String, String> adMap) {
        if (adMap == null || adMap.size() == 0) {
            return null;
        }
        Map<String, AdSlot> m = new HashMap<>();

        // One timestamp is taken before the loop so every ad built in this call gets the same
        // fetch time.
        long time = System.currentTimeMillis();
        for (Map.Entry<String, String> entry : adMap.entrySet()) {
            String key = entry.getKey();
            AdSlot ad = buildAd(context, key, unitId, entry.getValue(), time);
            if (ad == null) {
                continue;
            }
            m.put(key, ad);
        }
        return m;
    }

    private AdSlot buildAd(Context context, String requestId, String unitId,
                           String slotAction, long time) {
        if (context == null || TextUtils.isEmpty(requestId) || TextUtils.isEmpty(unitId)) {
            return null;
        }
        AdSlot adSlot = new AdSlot(requestId);
        adSlot.setUnitId(unitId);
        // Every returned slot starts with result type "0" and error 3207; the error is cleared
        // only once a pair is accepted, so a slot with no usable pair keeps it.
        adSlot.setResultType("0");
        adSlot.error = new StrategyException("3207");

        if (TextUtils.isEmpty(slotAction)) {
            return adSlot;
        }
        String[] configs = slotAction.split(pairSeparator);
        if (configs.length == 0) {
            return adSlot;
        }

        int weight = 0;
        for (String config : configs) {
            if (TextUtils.isEmpty(config)) {
                continue;
            }
            String[] pairs = config.split(keyValueSeparator);
            // A value that itself contains a colon splits into more than two parts and is skipped,
            // as is a pair with an empty key or value.
            if (pairs.length != 2 || TextUtils.isEmpty(pairs[0]) || TextUtils.isEmpty(pairs[1])) {
                continue;
            }

            String p = pairs[0];
            // When the key ends in "0", every "0" in it is removed, not just the last one: "ath0"
            // becomes "ath", and "a10" becomes "a1".
            if (p.endsWith(defaultCode)) {
                p = p.replaceAll(defaultCode, "");
            }

            // Pairs whose key maps to no adapter class name are dropped and do not consume a
            // weight number.
            String adSourceName = org.galvalor.stark.openapi.AdapterLookup.getAdapterClassName(context, p);
            if (TextUtils.isEmpty(adSourceName)) {
                continue;
            }

            // Each accepted pair goes into its own single-element group, so a slot with three
            // accepted pairs has three groups.
            List<AdInfo> list = new ArrayList<>();
            AdInfo adInfo = new AdInfo();

            adInfo.setLayoutType(p.equalsIgnoreCase(athKey) ? "1" : "2");
            // Weights count accepted pairs in string order: for "x:1,ath0:2", if both resolve, x
            // gets weight 1 with layout "2" and ath gets weight 2 with layout "1".
            weight = weight + 1;
            adInfo.setWeight(weight);
            adInfo.setShowCount(1);
            adInfo.setFetchTime(time);
            adInfo.setClassName(adSourceName);

            // The value is placed into JSON under ad_pid only. parseFormat then sets placementId
            // from it, and because ad_type is absent, the format comes from keywords in the
            // adapter class name.
            String slotId = "{\"ad_pid\": \"" + pairs[1] + "\"}";
            adInfo.setSourceId(slotId);
            adInfo.parseFormat(adSourceName, slotId);

            list.add(adInfo);
            adSlot.addAdGroup(list);
            adSlot.error = null;
        }
        return adSlot;
    }

}
