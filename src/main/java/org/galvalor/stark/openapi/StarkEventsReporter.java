/*
 * Sends each SDK event to ReportScheduler first and then to the app's optional IEventsReporter, if
 * init gave one. The reporter sits in a volatile field, and each log call reads it once into a
 * local. That way a concurrent init cannot change it between the null check and the call.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.os.Bundle;

import app.report.ReportScheduler;

/**
 * Hands the SDK's analytics events to the reporter the app installs.
 */
public class StarkEventsReporter {

    private static volatile IEventsReporter sReporter;

    public static void init(IEventsReporter reporter) {
        sReporter = reporter;
    }

    public static boolean hasInitReporter() {
        return sReporter != null;
    }

    public static void logEvent(Context context, int eventName, Bundle bundle) {
        // The flag is false here and true in logEventThenFlush; the scheduler gets every event
        // even when no reporter is installed.
        ReportScheduler.onEvent(eventName, bundle, false);
        IEventsReporter reporter = sReporter;
        if (reporter != null) {
            reporter.logEvent(context, eventName, bundle);
        }
    }

    public static void logEventThenFlush(Context context, int eventName, Bundle bundle) {
        ReportScheduler.onEvent(eventName, bundle, true);
        IEventsReporter reporter = sReporter;
        if (reporter != null) {
            reporter.logEventThenFlush(context, eventName, bundle);
        }
    }

    public interface IEventsReporter {
        void logEvent(Context context, int eventName, Bundle bundle);

        void logEventThenFlush(Context context, int eventName, Bundle bundle);
    }
}
