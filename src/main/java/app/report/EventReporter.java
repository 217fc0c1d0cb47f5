package app.report;

import android.content.Context;

import app.adevent.BaseEvent;

/**
 * Reports an ad event built by the loaders and ad bases.
 */
public class EventReporter {

    public static void report(Context context, BaseEvent event) {
        if (event == null) {
            return;
        }
        event.report(context);
    }
}
