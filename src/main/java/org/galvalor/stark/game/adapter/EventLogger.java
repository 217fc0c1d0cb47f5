/*
 * Sends integer-coded events with a Bundle to the analytics logger named StarkSDK, and drops them
 * if no logger was returned.
 */
package org.galvalor.stark.game.adapter;

import android.os.Bundle;

public class EventLogger {

    private static shared.log.EventLog logger = org.alex.analytics.AnalyticsManager.getLogger("StarkSDK");

    public static void logEvent(final int event, final Bundle bundle) {
        if (logger != null) {
            logger.logEvent(event, bundle);
        }

    }

}
