/*
 * Reports with no packet only when the time since the context's last report exceeds the window,
 * and only then applies the guard.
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

/**
 * 距上次上报超过一个上报周期时才进行上报
 */
public class ThrottledReportTask extends EventTask implements EventHandler {


    @Override
    public ReportResult buildResult(EventPacket appEventReported, ResultFactory factory, List<AppEvent> events) {
        return factory.createEmpty(true);
    }


    public void handle(Bundle data, ReportContext context) {
        if (context.getState().isDisabled()) {
            return;
        }
        // Because the interval is checked first, status 7 is recorded only for calls that would
        // otherwise have reported.
        if (isIntervalElapsed(context)) {
            if (ReportGuard.isBlocked(context.getConfig().getGuardData())) {
                ReportStatus.record(7);
                return;
            }
            int updateFrequencyControl = Prefs.getInt("u_e_f_c", 0);
            report(null, this, null, context, updateFrequencyControl);
        }
    }


    private boolean isIntervalElapsed(ReportContext context) {
        int updateFrequency = Prefs.get().getInt("u_e_f_c", 0);
        long diff = System.currentTimeMillis() - context.getLastReportTime();
        // Same window as LaunchReportTask: 900000 ms with "u_e_f_c" at 0, else 300000 ms; a
        // negative gap, as after the clock is set back, counts as elapsed.
        long min = updateFrequency == 0 ? 900000L : 300000L;
        return diff < 0 || diff > min;
    }
}
