package app.device;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * The offset of the device's time zone from UTC now, in unit.
     */
    public static long getTime(TimeUnit unit) {
        int offsetMs = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        return unit.convert(offsetMs, TimeUnit.MILLISECONDS);
    }
}
