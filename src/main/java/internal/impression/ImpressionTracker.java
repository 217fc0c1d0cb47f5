/*
 * Polls watched views on the main looper every 250 ms and fires each callback's impression once
 * its view has stayed visible for the callback's area share and time. track registers a view and
 * starts polling at once. checkViews starts or resets each view's visibility clock and reposts
 * itself only while views are still waiting. clear cancels the pending check and drops every view.
 * Both maps hold views weakly, so a collected view simply drops out.
 */
package internal.impression;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches views of an ad layout on the main thread and records one impression per view once it
 * has been shown as its callback asks.
 */
public class ImpressionTracker {
    private static final long CHECK_INTERVAL_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Views still waiting for an impression; an entry leaves once its impression is handled or on
     * clear.
     */
    private final Map<View, ImpressionCallback> callbacks = new WeakHashMap<>();
    /**
     * uptimeMillis at which each view was first seen visible in its current unbroken run; no entry
     * means it was not visible at the last check.
     */
    private final Map<View, Long> shownSince = new WeakHashMap<>();
    private final Rect visibleRect = new Rect();
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkViews();
        }
    };

    /**
     * @param rootView the ad's layout, whose views are tracked
     */
    public ImpressionTracker(View rootView) {
    }

    public ImpressionTracker(Context context) {
    }

    /**
     * Watches view until it has been shown; a callback that has its impression already is
     * ignored.
     */
    public void track(View view, ImpressionCallback callback) {
        if (view == null || callback == null || callback.isImpressionRecorded()) {
            return;
        }
        callbacks.put(view, callback);
        // Restarts the clock, so a view tracked again must stay visible for the full time once
        // more.
        shownSince.remove(view);
        // Removes any delayed check so only one poll chain runs, then checks immediately.
        handler.removeCallbacks(check);
        handler.post(check);
    }

    /**
     * Stops watching every view.
     */
    public void clear() {
        handler.removeCallbacks(check);
        callbacks.clear();
        shownSince.clear();
    }

    private void checkViews() {
        long now = SystemClock.uptimeMillis();
        // Iterates a copy because views that qualify are removed from callbacks inside the loop.
        for (View view : new ArrayList<>(callbacks.keySet())) {
            ImpressionCallback callback = callbacks.get(view);
            if (callback == null) {
                continue;
            }
            if (!isShown(view, callback.getImpressionMinPercentageViewed())) {
                shownSince.remove(view);
                continue;
            }
            Long since = shownSince.get(view);
            if (since == null) {
                since = now;
                shownSince.put(view, since);
            }
            // Example: with a 1000 ms minimum, a view first seen visible at 5000 is recorded at
            // the first check at or after 6000.
            if (now - since >= callback.getImpressionMinTimeViewed()) {
                callbacks.remove(view);
                shownSince.remove(view);
                // Several views may share one callback; only the first to qualify records it, and
                // the rest are just dropped.
                if (!callback.isImpressionRecorded()) {
                    callback.setImpressionRecorded();
                    callback.recordImpression(view);
                }
            }
        }
        if (!callbacks.isEmpty()) {
            handler.postDelayed(check, CHECK_INTERVAL_MS);
        }
    }

    private boolean isShown(View view, int minPercent) {
        if (!view.isShown()) {
            return false;
        }
        if (minPercent <= 0) {
            return true;
        }
        // Uses long so large views cannot overflow; a zero-size view, or one with no on-screen
        // part, counts as not shown.
        long area = (long) view.getWidth() * view.getHeight();
        if (area <= 0 || !view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        // Compares visible area times 100 with percent times full area, avoiding division: a
        // 200x100 view with 200x50 visible gives 1,000,000 against 50 x 20000 = 1,000,000, so it
        // passes at 50%.
        return (long) visibleRect.width() * visibleRect.height() * 100 >= minPercent * area;
    }
}
