/*
 * Checks that EventReporter passes ad events to the reporter installed with
 * StarkEventsReporter.init. Here that reporter forwards to EventLogger and notes whether logEvent
 * or logEventThenFlush was called; entries are read back from the StarkSDK analytics logger. setUp
 * clears that log, removes the reporter with init(null), and builds a request with a fresh unit id
 * and a bare BaseAd that points at it. Failure events take the plain log path and carry the code,
 * message, elapsed time and ids, while load events are flushed.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.alex.analytics.AnalyticsManager;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdSourceRequest;
import org.galvalor.stark.game.adapter.EventLogger;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adevent.AdFailEvent;
import app.adevent.AdLoadEvent;
import app.admodel.BaseAd;
import shared.log.EventLog;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    private final EventLog log = AnalyticsManager.getLogger("StarkSDK");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * "log" or "flush" for each reporter call, in order.
     */
    private final List<String> calls = new ArrayList<>();

    /** Forwards to the game's EventLogger, as AdSdkInitializer installs it, and notes which call came. */
    private final StarkEventsReporter.IEventsReporter game = new StarkEventsReporter.IEventsReporter() {
        @Override
        public void logEvent(Context context, int eventName, Bundle bundle) {
            calls.add("log");
            EventLogger.logEvent(eventName, bundle);
        }

        @Override
        public void logEventThenFlush(Context context, int eventName, Bundle bundle) {
            calls.add("flush");
            EventLogger.logEvent(eventName, bundle);
        }
    };

    private AdSourceRequest request;
    private BaseAd ad;

    @Before
    public void setUp() {
        log.clear();
        StarkEventsReporter.init(null);
        request = new AdSourceRequest();
        // nanoTime gives each test its own unit id.
        request.unitId = "unit-" + System.nanoTime();
        request.sourceData = "{\"ad_pid\":\"pid-7\"}";
        request.sourceId = "src-3";
        ad = new BaseAd() {
        };
        ad.sourceRequest = request;
    }

    @Test
    public void failEventReachesTheAnalyticsLoggerOnlyAfterInit() {
        AdFailEvent.recordStart(request);
        // Moves Robolectric's main-looper clock 250 ms past recordStart; the event reports this as
        // take_l.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        EventReporter.report(context, new AdFailEvent(request.getEventPlacementId())
                .withAdAndRequest(ad, request, AdErrorCode.NETWORK_NO_FILL, "no ad"));
        // Nothing reaches the log without a reporter, and the event is not queued for later
        // either, since exactly six entries follow the six reports below.
        assertTrue(log.getEvents().isEmpty());

        StarkEventsReporter.init(game);
        for (int n = 0; n < 6; n++) {
            EventReporter.report(context, new AdFailEvent(request.getEventPlacementId()).withFillCount(n)
                    .withAdAndRequest(ad, request, AdErrorCode.NETWORK_NO_FILL, "no ad"));
        }
        EventLog.Entry entry = log.getEvents().get(0);
        assertEquals(6, log.getEvents().size());
        assertEquals(67246709, entry.event);
        assertEquals("2000", entry.bundle.getString("result_code_s"));
        assertEquals("no ad", entry.bundle.getString("result_info_s"));
        assertEquals(250L, entry.bundle.getLong("take_l"));
        // The placement id comes from ad_pid in sourceData, and the mediation id is the request's
        // unit id.
        assertEquals("pid-7", entry.bundle.getString("placement_id_s"));
        assertEquals(request.unitId, entry.bundle.getString("mediation_id_s"));
        // All six failure reports take logEvent, never the flush path.
        assertEquals("[log, log, log, log, log, log]", calls.toString());
    }

    @Test
    public void loadEventIsFlushed() {
        StarkEventsReporter.init(game);
        EventReporter.report(context, new AdLoadEvent(request.getEventPlacementId()).withAdData(ad));
        // Unlike a failure, a load event goes through logEventThenFlush.
        assertEquals("[flush]", calls.toString());
        assertEquals(67245685, log.getEvents().get(0).event);
    }
}
