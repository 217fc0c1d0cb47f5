/*
 * Subclasses choose between two paths. report builds a result through buildResult, uploads it and
 * stamps the last report time. reportLater queues at most one delayed message 2 on the context's
 * handler.
 */
package app.task;

import android.os.Handler;

import java.util.List;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.alex.analytics.biz.core.domain.EventPacket;
import org.alex.analytics.biz.core.domain.ReportResult;

import app.core.ReportContext;
import app.result.ResultFactory;

/**
 * Base of the report tasks: makes a report now, or queues message 2 for a later one.
 */
public abstract class EventTask {

    public static final int MSG_REPORT_LATER = 2;

    public abstract ReportResult buildResult(EventPacket appEventReported, ResultFactory factory, List<AppEvent> events);

    protected void report(EventPacket appEventReported, EventTask task, List<AppEvent> events, ReportContext context,
                          int frequencyControl) {
        ReportResult result = task.buildResult(appEventReported, new ResultFactory(frequencyControl), events);
        context.getUploader().upload(result);
        context.setLastReportTime(System.currentTimeMillis());
    }

    protected void reportLater(ReportContext context, int frequencyControl) {
        Handler handler = context.getHandler();
        // A message already queued keeps its own delay. A second call neither resets it nor adds
        // another, so at most one later report is pending.
        if (!handler.hasMessages(MSG_REPORT_LATER)) {
            handler.sendEmptyMessageDelayed(MSG_REPORT_LATER, getInterval(frequencyControl));
        }
    }

    // 15 minutes normally, 5 minutes when u_e_f_c is set.
    private static long getInterval(int frequencyControl) {
        // Any non-zero value, not just 1, picks the 300000 ms delay.
        return frequencyControl == 0 ? 900000L : 300000L;
    }
}
