/*
 * Reports right away with no packet and no events, subject only to the disabled state and the
 * guard; buildResult likewise returns an empty result from the factory.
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
 * 标准状态下不需要进行数值控制，直接上报
 */
public class ImmediateReportTask extends EventTask implements EventHandler {


    @Override
    public ReportResult buildResult(EventPacket appEventReported, ResultFactory factory, List<AppEvent> events) {
        return factory.createEmpty(true);
    }


    public void handle(Bundle data, ReportContext context) {
        if (context.getState().isDisabled()) {
            return;
        }
        // When blocked, status 7 is recorded and no report is made.
        if (ReportGuard.isBlocked(context.getConfig().getGuardData())) {
            ReportStatus.record(7);
            return;
        }
        // The "u_e_f_c" value, default 0, is passed through to report unchanged.
        int updateFrequencyControl = Prefs.getInt("u_e_f_c", 0);
        report(null, this, null, context, updateFrequencyControl);
    }
}
