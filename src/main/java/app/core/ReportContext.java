/*
 * Holds the handles and changing values that report tasks share across threads. The constructor
 * keeps the application context, not the one passed in, and runs Prefs.init with it, so the
 * context given must not be null. The time, event, flag and guard data are volatile, so a write on
 * one thread is seen by reads on others, but a read followed by a write is not atomic.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

import org.alex.analytics.biz.core.domain.EventPacket;
import org.alex.analytics.biz.core.upload.ReportUploader;

import app.guard.ReportGuard;
import app.prefs.Prefs;

/**
 * What the report tasks share: the reporting state, the guard data, the handler that runs delayed
 * reports, the last report time, the pending event and the upload that takes a made report.
 */
public class ReportContext {

    private final Context context;
    private final Handler handler;
    private final ReportUploader uploader;
    /**
     * Final and made here, so getState and getConfig always return the same objects, and callers
     * change fields in them instead of replacing them.
     */
    private final State state = new State();
    private final Config config = new Config();
    private volatile long lastReportTime;
    /**
     * Null until a task sets it; setting null clears it.
     */
    private volatile EventPacket pendingEvent;

    public ReportContext(Context context, Handler handler, ReportUploader uploader) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.uploader = uploader;
        Prefs.init(this.context);
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public ReportUploader getUploader() {
        return uploader;
    }

    public State getState() {
        return state;
    }

    public Config getConfig() {
        return config;
    }

    public long getLastReportTime() {
        return lastReportTime;
    }

    public void setLastReportTime(long lastReportTime) {
        this.lastReportTime = lastReportTime;
    }

    public EventPacket getPendingEvent() {
        return pendingEvent;
    }

    public void setPendingEvent(EventPacket pendingEvent) {
        this.pendingEvent = pendingEvent;
    }

    public static class State {
        private volatile boolean disabled;

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }
    }

    public static class Config {
        /**
         * Null until setGuardData is first called.
         */
        private volatile ReportGuard.GuardData guardData;

        public ReportGuard.GuardData getGuardData() {
            return guardData;
        }

        public void setGuardData(ReportGuard.GuardData guardData) {
            this.guardData = guardData;
        }
    }
}
