package org.galvalor.stark.game.util;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    /**
     * The reward window ends at the next local midnight.
     */
    public static long getNextResetTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Seconds between two elapsedRealtime readings, with one decimal, e.g. "1.5".
     */
    public static String formatDuration(long start, long end) {
        return String.format(Locale.US, "%.1f", (end - start) / 1000f);
    }
}
