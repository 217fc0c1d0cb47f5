package app.adtrace;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the load events reported for each placement.
 */
public class LoadEventRecorder {

    private static final Map<String, Integer> sCounts = new HashMap<>();

    public static synchronized void onReported(String placement) {
        Integer count = sCounts.get(placement);
        sCounts.put(placement, count == null ? 1 : count + 1);
    }
}
