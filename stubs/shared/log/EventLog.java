// Stand-in for the analytics SDK's event logger: keeps every event it is given, in order.
package shared.log;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class EventLog {

    public static class Entry {
        public final int event;
        public final Bundle bundle;

        Entry(int event, Bundle bundle) {
            this.event = event;
            this.bundle = bundle;
        }
    }

    private final List<Entry> events = new ArrayList<>();

    public synchronized void logEvent(int event, Bundle bundle) {
        events.add(new Entry(event, bundle == null ? new Bundle() : new Bundle(bundle)));
    }

    public synchronized List<Entry> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void clear() {
        events.clear();
    }
}
