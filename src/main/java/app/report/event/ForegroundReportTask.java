/*
 * Reports a Bundle packet straight away, skipping the evaluation step, after first cancelling any
 * deferred report.
 */
package app.report.event;

import android.os.Bundle;

import app.core.ReportContext;
import app.task.EventHandler;
import app.task.EventTask;
import app.stats.ReportStatus;
import app.prefs.Prefs;
import app.guard.ReportGuard;
import app.result.ResultFactory;

import java.util.List;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.alex.analytics.biz.core.domain.EventPacket;
import org.alex.analytics.biz.core.domain.ReportResult;

public class ForegroundReportTask extends EventTask implements EventHandler {


    public void handle(Bundle data, ReportContext context) {
        // The pending MSG_REPORT_LATER message and its stored event are dropped before the
        // disabled and guard checks, so they are discarded even when this call then returns
        // without reporting.
        if (context.getHandler().hasMessages(MSG_REPORT_LATER)) {
            context.getHandler().removeMessages(MSG_REPORT_LATER);
            context.setPendingEvent(null);
        }
        if (context.getState().isDisabled()) {
            return;
        }
        if (ReportGuard.isBlocked(context.getConfig().getGuardData())) {
            ReportStatus.record(7);
            return;
        }
        EventPacket appEventReported = data.getParcelable("b_k_e_d");
        if (appEventReported == null) {
            return;
        }
        int updateFrequencyControl = Prefs.getInt("u_e_f_c", 0);
        // Events are passed as null; buildResult builds its result from the packet's data instead.
        report(appEventReported, this, null, context, updateFrequencyControl);
    }


    @Override
    public ReportResult buildResult(EventPacket appEventReported, ResultFactory factory, List<AppEvent> events) {
        return factory.create(appEventReported.getData(), true);
    }
}
