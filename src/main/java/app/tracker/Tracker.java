package app.tracker;

import java.io.IOException;

import app.tracking.TrackingDao;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests one tracking URL and settles its record: a success removes it, a failure keeps it with
 * its count raised.
 */
public final class Tracker {
    private static Tracker instance;
    private final OkHttpClient client = new OkHttpClient();

    private Tracker() {
    }

    public static Tracker getInstance() {
        if (instance == null) {
            synchronized (Tracker.class) {
                if (instance == null) {
                    instance = new Tracker();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        client.dispatcher().executorService().execute(task);
    }

    /**
     * The callback, when set, hears the answer after the record was settled.
     */
    public void send(final TrackingDao dao, final TrackingRecord record, final Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(record.getUrl()).build();
        } catch (IllegalArgumentException e) {
            // Not a URL: no later try can send it.
            dao.deleteTrackRecord(record.getUrl());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                keep();
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (response.isSuccessful()) {
                    dao.deleteTrackRecord(record.getUrl());
                } else {
                    keep();
                }
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            private void keep() {
                record.setCount(record.getCount() + 1);
                dao.updateTrackRecord(record);
            }
        });
    }
}
