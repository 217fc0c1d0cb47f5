package app.tracker;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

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

    /**
     * One task at a time: each send reads the kept records after the one before has settled them.
     */
    public void execute(Runnable task) {
        sender.execute(task);
    }

    /**
     * Sends on the calling thread; the callback, when set, hears the answer after the record was
     * settled.
     */
    public void send(TrackingDao dao, TrackingRecord record, Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(record.getUrl()).build();
        } catch (IllegalArgumentException e) {
            // Not a URL: no later try can send it.
            dao.deleteTrackRecord(record.getUrl());
            return;
        }
        Call call = client.newCall(request);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            keep(dao, record);
            if (callback != null) {
                callback.onFailure(call, e);
            }
            return;
        }
        response.close();
        if (response.isSuccessful()) {
            dao.deleteTrackRecord(record.getUrl());
        } else {
            keep(dao, record);
        }
        try {
            if (callback != null) {
                callback.onResponse(call, response);
            }
        } catch (IOException ignored) {
        }
    }

    private void keep(TrackingDao dao, TrackingRecord record) {
        record.setCount(record.getCount() + 1);
        dao.updateTrackRecord(record);
    }
}
