/*
 * Builds a Bundle of fields for each ad statistic and hands it to EventLogger under one of three
 * event ids: an action, a result with its duration, or a typed message with an integer value.
 */
package org.galvalor.stark.game.stats;

import android.os.Bundle;

import org.galvalor.stark.game.adapter.EventLogger;

/**
 * The game's own ad statistics, sent to analytics through EventLogger.
 */
public class AdEventTracker {

    /**
     * Event id under which trackEvent logs source, type and action.
     */
    public static final int EVENT_AD_ACTION = 84001;

    public static final int EVENT_AD_RESULT = 84002;

    public static final int EVENT_AD_RETRY = 84003;

    public static void trackEvent(String source, String type, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("source_s", source);
        bundle.putString("type_s", type);
        bundle.putString("action_s", action);
        EventLogger.logEvent(EVENT_AD_ACTION, bundle);
    }

    public static void trackResult(String source, String type, String action, String result, String duration) {
        Bundle bundle = new Bundle();
        bundle.putString("source_s", source);
        bundle.putString("type_s", type);
        bundle.putString("action_s", action);
        bundle.putString("result_s", result);
        bundle.putString("duration_s", duration);
        EventLogger.logEvent(EVENT_AD_RESULT, bundle);
    }

    public static void track(String type, String message, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("type_s", type);
        bundle.putString("message_s", message);
        // The only int field; every other field here is a string, named with the _s suffix.
        bundle.putInt("value_i", value);
        EventLogger.logEvent(EVENT_AD_RETRY, bundle);
    }
}
