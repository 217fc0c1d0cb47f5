/*
 * Tracks the foreground activity through a weak reference in a lazily created singleton.
 * onActivityShown replaces it, and onActivityStopped clears it only if the stopped activity is
 * still the current one, so a late stop of an earlier activity leaves the newer one in place.
 */
package org.galvalor.stark.openapi;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The activity in front, fed by StarkSdk's lifecycle calls, for the networks that show from an
 * activity.
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    private WeakReference<Activity> current;

    public static ActivityTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    public synchronized Activity getCurrentActivity() {
        // Null when nothing has been shown, the current one stopped, or the activity was garbage
        // collected.
        return current == null ? null : current.get();
    }

    synchronized void onActivityShown(Activity activity) {
        current = new WeakReference<>(activity);
    }

    synchronized void onActivityStopped(Activity activity) {
        if (getCurrentActivity() == activity) {
            current = null;
        }
    }
}
