/*
 * Base for strategy stores, where only loadStrategies must be implemented. By default
 * queryStrategies returns null, removeStrategy returns false, and the save and update methods do
 * nothing unless a subclass overrides them.
 */
package ad.cache;

import android.content.Context;

import java.util.Map;

import ad.model.AdSlot;

public abstract class StrategySource {
    protected static String tag = "";

    /**
     * A null result here is the default for any store that does not override this method.
     */
    public Map<String, AdSlot> queryStrategies(Context context, String positionId, String... unitIds) throws StrategyException {
        return null;
    }

    public boolean removeStrategy(Context context, String positionId, String unitId) {
        return false;
    }

    public abstract Map<String, AdSlot> loadStrategies(Context context, String positionId, String... unitIds) throws StrategyException;

    public void saveStrategy(Context context, String positionId, AdSlot slot) {
    }

    public void saveStrategies(Context context, Map<String, AdSlot> data) {
    }

    public void updateStrategy(Context context, String positionId, AdSlot slot) {
    }

    public void updateStrategies(Context context, Map<String, AdSlot> data) {
    }
}
