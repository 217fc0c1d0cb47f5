package app.tracker;

/**
 * A tracking URL still to send: its type, the time of its first try and the number of failed tries.
 */
public final class TrackingRecord {
    private final String url;
    private final String type;
    private final long time;
    private int count;

    public TrackingRecord(String url, String type, long time) {
        this.url = url;
        this.type = type;
        this.time = time;
    }

    public final String getUrl() {
        return url;
    }

    public final String getType() {
        return type;
    }

    public final long getTime() {
        return time;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
