package app.adtrace;

import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps the recent events of each placement; record keeps at most max of them, the newest last.
 */
public class EventRecorder {

    private static final Map<String, LinkedList<Bundle>> sEvents = new HashMap<>();

    public static synchronized void record(String placement, Bundle params, int max) {
        LinkedList<Bundle> events = sEvents.get(placement);
        if (events == null) {
            events = new LinkedList<>();
            sEvents.put(placement, events);
        }
        events.addLast(new Bundle(params));
        while (events.size() > max) {
            events.removeFirst();
        }
    }
}
