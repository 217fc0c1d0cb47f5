package app.report;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import org.alex.analytics.biz.core.domain.EventPacket;
import org.alex.analytics.biz.core.upload.ReportUploader;

import app.core.ReportContext;
import app.report.event.AppEventReportTask;
import app.report.event.ForegroundReportTask;
import app.report.event.ImmediateReportTask;
import app.report.event.LaunchReportTask;
import app.report.event.ThrottledReportTask;
import app.task.EventTask;

/**
 * Starts the report tasks on one ReportContext: the launch report at SDK set-up, the foreground
 * report when the app comes back, an app event or immediate report for each logged event, and the
 * throttled report when the later report (message 2) comes due. The events logged since the last
 * foreground report wait in the context's pending event.
 */
public class ReportScheduler {

    private static final String KEY_PACKET = "b_k_e_d";

    private static ReportScheduler instance;

    private final ReportContext context;

    private ReportScheduler(Context context) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == EventTask.MSG_REPORT_LATER) {
                    new ThrottledReportTask().handle(new Bundle(), ReportScheduler.this.context);
                }
            }
        };
        this.context = new ReportContext(context, handler, ReportUploader.getInstance());
    }

    /**
     * Called by the SDK's set-up; the first call creates the scheduler and reports the launch.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ReportScheduler(context);
            new LaunchReportTask().handle(new Bundle(), instance.context);
        }
    }

    public static synchronized void onForeground() {
        if (instance != null) {
            new ForegroundReportTask().handle(trigger(instance.context.getPendingEvent()), instance.context);
            instance.context.setPendingEvent(null);
        }
    }

    /**
     * A flushed event is reported at once; any other goes to the app event rule in a packet of its own.
     */
    public static synchronized void onEvent(int eventName, Bundle bundle, boolean flush) {
        if (instance == null) {
            return;
        }
        Bundle event = new Bundle(bundle);
        event.putInt(EventPacket.KEY_ID, eventName);
        EventPacket pending = instance.context.getPendingEvent();
        if (pending == null) {
            pending = packet(new ArrayList<Bundle>());
            instance.context.setPendingEvent(pending);
        }
        pending.getData().<Bundle>getParcelableArrayList(EventPacket.KEY_EVENTS).add(event);
        if (flush) {
            new ImmediateReportTask().handle(new Bundle(), instance.context);
        } else {
            ArrayList<Bundle> events = new ArrayList<>();
            events.add(event);
            new AppEventReportTask().handle(trigger(packet(events)), instance.context);
        }
    }

    private static EventPacket packet(ArrayList<Bundle> events) {
        Bundle data = new Bundle();
        data.putParcelableArrayList(EventPacket.KEY_EVENTS, events);
        return new EventPacket(data);
    }

    private static Bundle trigger(EventPacket packet) {
        Bundle data = new Bundle();
        data.putParcelable(KEY_PACKET, packet);
        return data;
    }
}
