/*
 * Checks the tracking store's update-or-insert behaviour on the shared instance from the factory.
 * Because that instance outlives the test, it is emptied first and again at the end, so the counts
 * asserted do not depend on other tests. The middle steps write one URL twice and a second URL
 * once, then read them back singly and as a map.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import app.tracker.TrackingRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingDaoTest {

    @Test
    public void update_inserts_a_new_url_then_raises_only_its_count() {
        TrackingDao dao = TrackingDao.factory.getInstance(RuntimeEnvironment.getApplication());
        for (String url : dao.getTrackRecords().keySet()) {
            dao.deleteTrackRecord(url);
        }
        TrackingRecord first = new TrackingRecord("http://127.0.0.1/t1", "click", 100L);
        first.setCount(1);
        dao.updateTrackRecord(first);
        TrackingRecord again = new TrackingRecord("http://127.0.0.1/t1", "impression", 200L);
        again.setCount(2);
        // Updating a URL that is already stored is expected to report one affected row and change
        // only the count. The time stays 100 and the type stays click, as the reads below assert.
        assertEquals(1, dao.updateTrackRecord(again));
        dao.updateTrackRecord(new TrackingRecord("http://127.0.0.1/t2", "impression", 300L));

        TrackingRecord stored = dao.getTrackRecord("http://127.0.0.1/t1");
        assertEquals(2, stored.getCount());
        assertEquals(100L, stored.getTime());
        assertEquals("click", stored.getType());
        // A URL that was never written reads back as null, not as an empty record.
        assertNull(dao.getTrackRecord("http://127.0.0.1/t3"));
        HashMap<String, TrackingRecord> all = dao.getTrackRecords();
        assertEquals(2, all.size());
        assertEquals(300L, all.get("http://127.0.0.1/t2").getTime());
        for (String url : all.keySet()) {
            dao.deleteTrackRecord(url);
        }
    }
}
