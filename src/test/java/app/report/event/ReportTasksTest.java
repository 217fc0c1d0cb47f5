/*
 * Tests the report tasks, each of which handles a trigger Bundle against a shared ReportContext.
 * The context holds the main-looper Handler, a ReportUploader that records reports, the last
 * report time, a pending EventPacket, a disabled flag and guard data. The immediate task sends on
 * every call, the throttled, launch and app-event tasks check elapsed time, and guard data stops
 * sends in each task tested with it. setUp clears Prefs so that interval stamps and flags do not
 * carry between tests.
 */
package app.report.event;

import static app.task.EventTask.MSG_REPORT_LATER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.alex.analytics.biz.core.domain.EventPacket;
import org.alex.analytics.biz.core.upload.ReportUploader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ReportContext;
import app.guard.ReportGuard;
import app.prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class ReportTasksTest {
    /**
     * One minute in milliseconds; the intervals below are multiples of it.
     */
    private static final long MIN = 60000L;
    private ReportUploader uploader;
    private ReportContext context;
    private Handler handler;

    @Before
    public void setUp() {
        uploader = new ReportUploader();
        handler = new Handler(Looper.getMainLooper());
        context = new ReportContext(RuntimeEnvironment.getApplication(), handler, uploader);
        Prefs.get().edit().clear().commit();
    }

    /**
     * Wraps one event (id 42, urgent or not) in an EventPacket stored under b_k_e_d, the key the
     * tasks read the packet from.
     */
    private static Bundle trigger(boolean urgent) {
        Bundle event = new Bundle();
        event.putInt(EventPacket.KEY_ID, 42);
        event.putBoolean(EventPacket.KEY_URGENT, urgent);
        ArrayList<Bundle> events = new ArrayList<>();
        events.add(event);
        Bundle data = new Bundle();
        data.putParcelableArrayList(EventPacket.KEY_EVENTS, events);
        Bundle trigger = new Bundle();
        trigger.putParcelable("b_k_e_d", new EventPacket(data));
        return trigger;
    }

    private void block() {
        ReportGuard.GuardData guard = new ReportGuard.GuardData();
        // Blocks reports for one minute from now through the config's guard data.
        guard.blockedUntil = System.currentTimeMillis() + MIN;
        context.getConfig().setGuardData(guard);
    }

    @Test
    public void immediateReportsEachTimeUnlessDisabledOrBlocked() {
        ImmediateReportTask task = new ImmediateReportTask();
        task.handle(new Bundle(), context);
        task.handle(new Bundle(), context);
        assertEquals(2, uploader.getReports().size());
        // With no packet in the trigger, the report carries empty data.
        assertTrue(uploader.getReports().get(0).data.isEmpty());
        // A send stamps the last report time with the current time.
        assertTrue(System.currentTimeMillis() - context.getLastReportTime() < MIN);

        context.getState().setDisabled(true);
        task.handle(new Bundle(), context);
        context.getState().setDisabled(false);
        block();
        task.handle(new Bundle(), context);
        // Neither the disabled call nor the blocked call added a report.
        assertEquals(2, uploader.getReports().size());
    }

    @Test
    public void throttledReportsOnlyPastTheIntervalAndChecksTheGuardOnlyWhenDue() {
        ThrottledReportTask task = new ThrottledReportTask();
        context.setLastReportTime(System.currentTimeMillis() - 10 * MIN);
        // Ten minutes since the last report is not enough alone; a report follows only once
        // u_e_f_c is set in Prefs, and its value is passed on as frequencyControl.
        task.handle(new Bundle(), context);
        assertEquals(0, uploader.getReports().size());

        Prefs.get().edit().putInt("u_e_f_c", 1).commit();
        task.handle(new Bundle(), context);
        assertEquals(1, uploader.getReports().size());
        assertEquals(1, uploader.getReports().get(0).frequencyControl);
        // The send just made reset the last report time, so a call right after falls inside the
        // interval.
        task.handle(new Bundle(), context);
        assertEquals(1, uploader.getReports().size());

        // Once blocked, neither an immediate call nor one 16 minutes after the last report sends
        // anything.
        block();
        task.handle(new Bundle(), context);
        context.setLastReportTime(System.currentTimeMillis() - 16 * MIN);
        task.handle(new Bundle(), context);
        assertEquals(1, uploader.getReports().size());
    }

    @Test
    public void launchReportsOncePerIntervalStampedInPrefs() {
        LaunchReportTask task = new LaunchReportTask();
        context.setPendingEvent(new EventPacket(new Bundle()));
        task.handle(new Bundle(), context);
        // Handling clears the pending event, and the second call within the interval does not send
        // again.
        assertNull(context.getPendingEvent());
        task.handle(new Bundle(), context);
        assertEquals(1, uploader.getReports().size());

        // Backdating the l_e_u_t stamp by 16 minutes makes the next launch report due.
        Prefs.putLong("l_e_u_t", System.currentTimeMillis() - 16 * MIN);
        task.handle(new Bundle(), context);
        assertEquals(2, uploader.getReports().size());

        // Zeroing the stamp puts the interval far in the past, yet launchBlocked still stops the
        // send.
        Prefs.putLong("l_e_u_t", 0L);
        ReportGuard.GuardData guard = new ReportGuard.GuardData();
        guard.launchBlocked = true;
        context.getConfig().setGuardData(guard);
        task.handle(new Bundle(), context);
        assertEquals(2, uploader.getReports().size());
    }

    @Test
    public void foregroundCancelsTheQueuedReportThenReportsThePacket() {
        handler.sendEmptyMessageDelayed(2, 15 * MIN);
        context.setPendingEvent(new EventPacket(new Bundle()));
        context.getState().setDisabled(true);
        ForegroundReportTask task = new ForegroundReportTask();
        // While disabled, the task still removes the queued message and the pending event but
        // sends nothing.
        task.handle(trigger(false), context);
        assertFalse(handler.hasMessages(MSG_REPORT_LATER));
        assertNull(context.getPendingEvent());
        assertEquals(0, uploader.getReports().size());

        context.getState().setDisabled(false);
        Bundle trigger = trigger(false);
        task.handle(trigger, context);
        EventPacket packet = trigger.getParcelable("b_k_e_d");
        // The upload carries the packet's own data Bundle, not a copy.
        assertSame(packet.getData(), uploader.getReports().get(0).data);
    }

    @Test
    public void appEventReportsNowLaterOrNeverAsThePacketEvaluates() {
        AppEventReportTask task = new AppEventReportTask();
        // A report just made puts the next one inside the interval, so a non-urgent packet is
        // deferred as MSG_REPORT_LATER.
        context.setLastReportTime(System.currentTimeMillis());
        task.handle(trigger(false), context);
        assertEquals(0, uploader.getReports().size());
        assertTrue(handler.hasMessages(MSG_REPORT_LATER));
        // The message is still queued one second before 15 minutes and gone one second after, so
        // the delay is 15 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15 * MIN - 1000));
        assertTrue(handler.hasMessages(MSG_REPORT_LATER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(handler.hasMessages(MSG_REPORT_LATER));

        // An urgent event is sent at once.
        task.handle(trigger(true), context);
        assertEquals(1, uploader.getReports().size());
        assertFalse(uploader.getReports().get(0).data.isEmpty());

        Bundle empty = new Bundle();
        empty.putParcelable("b_k_e_d", new EventPacket(new Bundle()));
        context.setLastReportTime(0L);
        // A packet with no events sends nothing and queues nothing, even with the interval long
        // past.
        task.handle(empty, context);
        assertEquals(1, uploader.getReports().size());
        assertFalse(handler.hasMessages(MSG_REPORT_LATER));

        block();
        // While blocked, a trigger without a packet must be handled without throwing.
        task.handle(new Bundle(), context);
    }
}
