/*
 * Checks that impression and click tracking URLs are sent to a MockWebServer. A URL answered with
 * 500 is kept in TrackingDao with a count and resent along with a later ad's impression and click.
 * NativeAdapterRun loads positions from a JSON strategy built by position(), binds the native ad
 * view and exposes its install button. The dispatcher holds every answer for 300 ms and fails only
 * /fail, so the test polls request counts and stored counts instead of sleeping.
 */
package app.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import app.ads.wrapper.TestNativeNetwork;
import app.tracking.TrackingDao;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.galvalor.stark.game.R;
import org.galvalor.stark.openapi.NativeAdapterRun;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tracking URLs of an ad's impression and click, through g, to a tracking server and TrackingDao. */
@RunWith(RobolectricTestRunner.class)
public class TrackingUrlSenderTest {
    private final MockWebServer tracking = new MockWebServer();
    private NativeAdapterRun run;

    @After
    public void tearDown() throws Exception {
        run.server.shutdown();
        tracking.shutdown();
    }

    private String position(String id, String view, String click) {
        // One position with a single native entry: interval 600, its id as ad id, and one view URL
        // and one click URL on the tracking server.
        return "\"" + id + "\":{\"interval\":600,\"adorder\":[[{\"adId\":\"" + id + "\",\"stype\":\"2\","
                + "\"cName\":\"org.galvalor.stark.facebook.adapter.FacebookNative\",\"cData\":{\"ad_pid\":\"fb-" + id
                + "\",\"ad_type\":0},\"viewTrack\":[\"" + tracking.url(view) + "\"],\"clickTrack\":[\"" + tracking.url(click) + "\"]}]]}";
    }

    @Test
    public void a_failed_url_is_kept_and_goes_once_with_each_send_of_the_next_ads_impression_and_click() throws Exception {
        tracking.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(request.getPath().equals("/fail") ? 500 : 200)
                        .setHeadersDelay(300, TimeUnit.MILLISECONDS);
            }
        });
        final TrackingDao dao = TrackingDao.factory.getInstance(RuntimeEnvironment.getApplication());
        // The database outlives a test's application; records of other tests would be sent too.
        for (String url : dao.getTrackRecords().keySet()) {
            dao.deleteTrackRecord(url);
        }
        run = new NativeAdapterRun(null, "{" + position("a1", "/fail", "/click/1") + ","
                + position("a2", "/view/2", "/click/2") + "}");
        // The failed URL as TrackingDao stores it, used as the lookup key.
        final String kept = tracking.url("/fail").toString();

        assertTrue(run.load("a1"));
        run.bind();
        // Binding a1 sends its impression; the 500 stores the URL with count 1, and a1's click is
        // never sent.
        TestNativeNetwork.waitFor(() -> dao.getTrackRecord(kept) != null);
        assertEquals(1, dao.getTrackRecord(kept).getCount());

        assertTrue(run.load("a2"));
        run.bind();
        run.layout.findViewById(R.id.button_install).performClick();
        // Five requests: a1's view, a2's view and click, and the kept URL resent once with each of
        // those two, which raises its count from 1 to 3.
        TestNativeNetwork.waitFor(() -> tracking.getRequestCount() == 5 && dao.getTrackRecord(kept).getCount() == 3);
        // Still one record: the kept URL failed again, and the successful /click/2 was never
        // stored.
        assertEquals(1, dao.getTrackRecords().size());
        assertNull(dao.getTrackRecord(tracking.url("/click/2").toString()));
    }
}
