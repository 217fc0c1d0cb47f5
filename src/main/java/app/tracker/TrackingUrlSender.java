package app.tracker;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import app.tracking.TrackingDao;
import okhttp3.Callback;

/**
 * Sends the impression and click tracking URLs of an ad. The ones that failed before are kept in
 * TrackingDao and go out again with the next send.
 */
public final class TrackingUrlSender {
    public static final Companion Companion = new Companion();
    private static final String IMPRESSION_TYPE = "impression";
    private static final String CLICK_TYPE = "click";

    private TrackingUrlSender() {
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getImpressionType() {
            return IMPRESSION_TYPE;
        }

        public final String getClickType() {
            return CLICK_TYPE;
        }

        /**
         * The callback, when set, hears each URL's answer, the kept ones' as well.
         */
        public final void sendUrls(final List<String> urls, Context context, final Callback callback, final String type) {
            final TrackingDao dao = TrackingDao.factory.getInstance(context);
            final Tracker tracker = Tracker.getInstance();
            tracker.execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, TrackingRecord> kept = dao.getTrackRecords();
                    long now = System.currentTimeMillis();
                    for (String url : urls) {
                        // A URL that is already kept goes once, with its record.
                        TrackingRecord record = kept.remove(url);
                        tracker.send(dao, record != null ? record : new TrackingRecord(url, type, now), callback);
                    }
                    for (TrackingRecord record : kept.values()) {
                        tracker.send(dao, record, callback);
                    }
                }
            });
        }
    }
}
