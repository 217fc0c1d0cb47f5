/*
 * Handles an event packet from the Bundle: after the disabled and guard checks, it converts the
 * packet to events and lets the packet's own evaluate decide to report now, defer, or drop it,
 * based on time since the last report and the "u_e_f_c" setting.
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

public class AppEventReportTask extends EventTask implements EventHandler {


    @Override
    public ReportResult buildResult(EventPacket appEventReported, ResultFactory factory, List<AppEvent> events) {
        return factory.create(appEventReported.getData(), true);
    }


    public void handle(Bundle data, ReportContext context) {
        EventPacket appEventReported = data.getParcelable("b_k_e_d");
        if (context.getState().isDisabled()) {
            return;
        }
        // A guard block records status 7 and stops before the packet is even null-checked.
        if (ReportGuard.isBlocked(context.getConfig().getGuardData())) {
            ReportStatus.record(7);
            return;
        }
        if (appEventReported == null) {
            return;
        }
        long delayDuration = System.currentTimeMillis() - context.getLastReportTime();
        List<AppEvent> convertedEvents = appEventReported.toEvents(context.getContext(), appEventReported.getData());
        int updateFrequencyControl = Prefs.get().getInt("u_e_f_c", 0);
        int result = appEventReported.evaluate(convertedEvents, delayDuration, updateFrequencyControl, context.getContext());
        // Result 1 reports at once with the converted events, 2 defers through reportLater, and
        // any other value does nothing.
        if (result == 1) {
            report(appEventReported, this, convertedEvents, context, updateFrequencyControl);
        } else if (result == 2) {
            reportLater(context, updateFrequencyControl);
        }
    }
}
