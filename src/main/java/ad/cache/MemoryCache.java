/*
 * Keeps ad slots in two in-process LRU caches of 32 entries each: one serves loadStrategies and
 * the other serves queryStrategies. A write with a null slot becomes a removal. Reads hand back
 * the cached AdSlot objects themselves, after setting their result type to "1", so changes callers
 * make to them show up in later reads. removeStrategy touches both caches: it evicts the unit's
 * secondary entry and consumes one ad inside its primary entry. No timestamps are checked here;
 * entries leave only by LRU eviction or removal.
 */
package ad.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

import app.config.ConfigFacade;
import ad.model.AdSlot;

/**
 * 内存缓存
 */
public class MemoryCache extends StrategySource {
    private static MemoryCache instance = null;

    public static MemoryCache getInstance() {
        if (instance == null) {
            synchronized (MemoryCache.class) {
                if (instance == null) {
                    instance = new MemoryCache();
                }
            }
        }
        return instance;
    }

    protected static String emptyValue = "";

    /**
     * primaryCache is written by saveStrategy/saveStrategies and read by loadStrategies; secondaryCache
     * is written by updateStrategy/updateStrategies and read by queryStrategies.
     */
    private final LruCache<String, AdSlot> primaryCache;
    private final LruCache<String, AdSlot> secondaryCache;

    private MemoryCache() {
        // Counting each slot as size 1 makes the capacity 32 entries, so the 33rd distinct key
        // evicts the least recently used one.
        primaryCache = new LruCache<String, AdSlot>(32) {
            @Override
            protected int sizeOf(String key, AdSlot value) {
                return 1;
            }
        };

        secondaryCache = new LruCache<String, AdSlot>(32) {
            @Override
            protected int sizeOf(String key, AdSlot value) {
                return 1;
            }
        };
    }

    @Override
    public Map<String, AdSlot> loadStrategies(Context context, String unitId, String... ids) {
        return loadFromCache(unitId, ids, primaryCache);
    }


    @Override
    public Map<String, AdSlot> queryStrategies(Context context, String unitId, String... ids) {
        return collectFromCache("", ids, secondaryCache, true);
    }


    @Override
    public void saveStrategy(Context context, String unitId, AdSlot strategy) {
        primaryCache.put(unitId, strategy);
    }

    @Override
    public void saveStrategies(Context context, Map<String, AdSlot> strategies) {
        if (strategies == null || strategies.size() == 0) {
            return;
        }

        for (Map.Entry<String, AdSlot> entry : strategies.entrySet()) {
            // A null value cannot be stored in LruCache, so it is treated as a request to drop
            // that key.
            if (entry.getValue() == null) {
                primaryCache.remove(entry.getKey());
                continue;
            }
            primaryCache.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void updateStrategy(Context context, String unitId, AdSlot strategy) {
        secondaryCache.put(unitId, strategy);
    }

    @Override
    public void updateStrategies(Context context, Map<String, AdSlot> strategies) {
        if (strategies == null || strategies.size() == 0) {
            return;
        }
        for (Map.Entry<String, AdSlot> entry : strategies.entrySet()) {
            if (entry.getValue() == null) {
                secondaryCache.remove(entry.getKey());
                continue;
            }
            secondaryCache.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public boolean removeStrategy(Context context, String unitId, String impressionId) {
        if (primaryCache != null) {
            secondaryCache.remove(unitId);
        }
        if (primaryCache == null) return false;
        AdSlot s = primaryCache.get(unitId);
        if (s != null && s.consumeAd(impressionId)) {
            return true;
        }
        return false;
    }

    private Map<String, AdSlot> loadFromCache(final String pid, final String[] tagIds,
                                              final LruCache<String, AdSlot> cache) {
        return collectFromCache(pid, tagIds, cache, false);
    }

    private Map<String, AdSlot> collectFromCache(final String pid, final String[] tagIds,
                                                 final LruCache<String, AdSlot> cache, final boolean skipSwitchCheck) {
        if (!skipSwitchCheck && !ConfigFacade.isSwitchOn()) {
            return null;
        }
        if (tagIds == null || tagIds.length == 0) {
            return null;
        }
        if (cache == null) {
            return null;
        }

        AdSlot slot;
        HashMap<String, AdSlot> refMap = new HashMap<>();
        for (String id : tagIds) {
            slot = cache.get(id);
            if (slot == null) {
                cache.remove(id);
                continue;
            }
            // Writes into the cached object itself, so the new unit id and result type persist for
            // later readers of the same entry.
            if (!TextUtils.isEmpty(pid)) {
                slot.setUnitId(pid);
            }
            slot.setResultType("1");
            refMap.put(id, slot);
        }
        return refMap;
    }

}
