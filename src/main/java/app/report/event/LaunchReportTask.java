/*
 * Reports on app launch at most once per window, comparing now with the last launch report time
 * kept under "l_e_u_t".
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
 * 程序启动时的上报，程序启动非常频繁，而且可以立即上报
 * <p>
 * 因此，启动的上报需要排除掉一个上报周期内的多次启动上报。控制在从正常启动的上报开始计算一个上报周期内只上报一次
 */
public class LaunchReportTask extends EventTask implements EventHandler {


    public void handle(Bundle data, ReportContext context) {
        // Any pending event is cleared first, even when the task then stops as disabled or
        // blocked.
        context.setPendingEvent(null);
        if (context.getState().isDisabled()) {
            return;
        }
        if (ReportGuard.isLaunchBlocked(context.getConfig().getGuardData())) {
            ReportStatus.record(7);
            return;
        }
        long current = System.currentTimeMillis();
        if (isIntervalElapsed(Prefs.getLong("l_e_u_t", 0L), current)) {
            // Saved before report runs, so the next window starts at this launch.
            Prefs.putLong("l_e_u_t", current);
            report(null, this, null, context, Prefs.getInt("u_e_f_c", 0));
        }
    }


    @Override
    public ReportResult buildResult(EventPacket appEventReported, ResultFactory factory, List<AppEvent> events) {
        return factory.createEmpty(true);
    }


    private boolean isIntervalElapsed(long latestReportTime, long current) {
        int updateFrequency = Prefs.getInt("u_e_f_c", 0);
        // The window is 900000 ms when "u_e_f_c" is 0, else 300000 ms; a gap of 600000 ms passes
        // only the shorter one, equal gaps fail, and a negative gap (clock set back) passes. With
        // no stored time the default 0 makes the gap huge, so the first launch reports.
        long min = updateFrequency == 0 ? 900000L : 300000L;
        long diff = current - latestReportTime;
        return diff < 0 || diff > min;
    }
}
