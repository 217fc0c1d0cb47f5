package app.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.tracking.TrackingDao;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingUrlSenderTest {
    private final MockWebServer server = new MockWebServer();
    private Context context;
    private TrackingDao dao;

    @Before
    public void setUp() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        context = RuntimeEnvironment.getApplication();
        dao = TrackingDao.factory.getInstance(context);
        // The database outlives a test's application; records of other tests would be sent too.
        for (String url : dao.getTrackRecords().keySet()) {
            dao.deleteTrackRecord(url);
        }
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private void send(String type, int answers, String... paths) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(answers);
        String[] urls = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            urls[i] = server.url(paths[i]).toString();
        }
        TrackingUrlSender.Companion.sendUrls(Arrays.asList(urls), context, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                latch.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                latch.countDown();
            }
        }, type);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void delivered_urls_are_requested_once_and_leave_no_record() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        send(TrackingUrlSender.Companion.getImpressionType(), 2, "/imp/1", "/imp/2");

        assertEquals(2, server.getRequestCount());
        assertEquals(new HashSet<>(Arrays.asList("/imp/1", "/imp/2")),
                new HashSet<>(Arrays.asList(server.takeRequest().getPath(), server.takeRequest().getPath())));
        assertTrue(dao.getTrackRecords().isEmpty());
    }

    @Test
    public void failed_url_is_kept_and_delivered_by_the_next_send() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        send(TrackingUrlSender.Companion.getImpressionType(), 1, "/imp/1");

        TrackingRecord kept = dao.getTrackRecord(server.url("/imp/1").toString());
        assertEquals(1, kept.getCount());
        assertEquals(TrackingUrlSender.Companion.getImpressionType(), kept.getType());

        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        send(TrackingUrlSender.Companion.getClickType(), 2, "/click/1");

        assertEquals(3, server.getRequestCount());
        assertTrue(dao.getTrackRecords().isEmpty());
    }

    @Test
    public void a_kept_url_goes_once_with_each_of_an_impression_and_a_click_sent_at_once() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(request.getPath().equals("/kept") ? 500 : 200)
                        .setHeadersDelay(300, TimeUnit.MILLISECONDS);
            }
        });
        send(TrackingUrlSender.Companion.getImpressionType(), 1, "/kept");

        TrackingUrlSender.Companion.sendUrls(Arrays.asList(server.url("/imp/2").toString()), context, null,
                TrackingUrlSender.Companion.getImpressionType());
        send(TrackingUrlSender.Companion.getClickType(), 2, "/click/2");

        assertEquals(5, server.getRequestCount());
        assertEquals(3, dao.getTrackRecord(server.url("/kept").toString()).getCount());
    }
}
