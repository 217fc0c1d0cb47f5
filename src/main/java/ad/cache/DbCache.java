/*
 * Reads and writes ad slots through StrategyStore as a StrategySource singleton. Each store call
 * is wrapped so that a failure comes back as null, false or a silent no-op rather than an
 * exception. Loading is gated by the ConfigFacade switch and passes the caller's unit id. Saving
 * and updating both go through the store's saveStrategies, with updates passing an extra true
 * flag.
 */
package ad.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.config.ConfigFacade;
import ad.model.AdSlot;

/**
 * 数据库缓存
 */
public class DbCache extends StrategySource {
    private static DbCache instance = null;

    /**
     * Created lazily on first call; the re-check under the class lock keeps concurrent first
     * callers from each building an instance.
     */
    public static DbCache getInstance() {
        if (instance == null) {
            synchronized (DbCache.class) {
                if (instance == null) {
                    instance = new DbCache();
                }
            }
        }
        return instance;
    }

    protected static String emptyValue = "";

    private DbCache() {

    }

    @Override
    public Map<String, AdSlot> loadStrategies(Context context, String unitId, String... ids) {
        if (!ConfigFacade.isSwitchOn()) {
            return null;
        }
        if (ids == null || ids.length == 0) {
            return null;
        }
        try {
            return StrategyStore.getInstance(context).loadStrategies(unitId, ids);
        } catch (Exception igr) {
            return null;
        }
    }

    /**
     * Unlike loadStrategies, this skips the switch check and reads with an empty unit id and the true
     * flag.
     */
    @Override
    public Map<String, AdSlot> queryStrategies(Context context, String unitId, String... ids) {
        if (ids == null || ids.length == 0) {
            return null;
        }

        try {
            return StrategyStore.getInstance(context).loadStrategies("", true, ids);
        } catch (Exception igr) {
            return null;
        }
    }

    @Override
    public void saveStrategy(Context context, String unitId, AdSlot strategy) {
        Map<String, AdSlot> m = new HashMap<>();
        m.put(unitId, strategy);
        saveStrategies(context, m);
    }

    @Override
    public void saveStrategies(Context context, Map<String, AdSlot> strategies) {
        if (strategies == null || strategies.size() == 0) {
            return;
        }
        try {
            StrategyStore.getInstance(context).saveStrategies(strategies);
        } catch (Exception igr) {
        }
    }

    @Override
    public void updateStrategy(Context context, String unitId, AdSlot strategy) {
        Map<String, AdSlot> m = new HashMap<>();
        m.put(unitId, strategy);
        updateStrategies(context, m);
    }

    @Override
    public void updateStrategies(Context context, Map<String, AdSlot> strategies) {
        if (strategies == null || strategies.size() == 0) {
            return;
        }

        try {
            StrategyStore.getInstance(context).saveStrategies(strategies, true);
        } catch (Exception igr) {
        }

    }

    @Override
    public boolean removeStrategy(Context context, String unitId, String impressionId) {
        try {
            long count = StrategyStore.getInstance(context).clearResult(unitId, impressionId);
            return count > 0;
        } catch (Exception igr) {
            return false;
        }
    }

}
