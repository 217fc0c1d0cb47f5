// Stand-in for the analytics SDK's entry point: one keeping logger per name.
package org.alex.analytics;

import java.util.HashMap;
import java.util.Map;

import shared.log.EventLog;

public class AnalyticsManager {

    private static final Map<String, EventLog> sLoggers = new HashMap<>();

    public static synchronized EventLog getLogger(String name) {
        EventLog logger = sLoggers.get(name);
        if (logger == null) {
            logger = new EventLog();
            sLoggers.put(name, logger);
        }
        return logger;
    }
}
