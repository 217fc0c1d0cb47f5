/*
 * Base for ad event reports. It holds a placement, an event id and a Bundle that subclasses fill,
 * and report sends them in three ordered steps. Subclasses override beforeReport, logEvent or
 * afterReport. report does nothing while StarkEventsReporter has no reporter initialised.
 */
package app.adevent;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

import org.galvalor.stark.openapi.StarkEventsReporter;

/**
 * 事件日志基类
 */
public class BaseEvent implements Serializable {

    protected String placement;
    protected int eventId;
    protected Bundle params;

    public BaseEvent(int eventId) {
        this("", eventId);
    }

    public BaseEvent(String placement, int eventId) {
        this(placement, eventId, null);
    }

    public BaseEvent(String placement, int eventId, Bundle params) {
        this.placement = placement;
        this.eventId = eventId;
        // A null bundle becomes an empty one, so subclasses can put into params without checking.
        this.params = params == null ? new Bundle() : params;
    }

    public void report(Context context) {
        if (!StarkEventsReporter.hasInitReporter()) {
            return;
        }
        beforeReport();
        logEvent(context);
        afterReport();
    }

    protected void logEvent(Context context) {
        StarkEventsReporter.logEvent(context, eventId, params);
    }

    protected void beforeReport() {
    }

    protected void afterReport() {
    }

}
