package app.stats;

import android.util.SparseIntArray;

/**
 * Counts the report statuses recorded, e.g. 7 for a report the guard held back.
 */
public class ReportStatus {

    private static final SparseIntArray sCounts = new SparseIntArray();

    public static synchronized void record(int status) {
        sCounts.put(status, sCounts.get(status) + 1);
    }
}
