// Stand-in for the analytics SDK's event packet: a trigger carrying app events, and when they are due for a report.
package org.alex.analytics.biz.core.domain;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EventPacket implements Parcelable {

    public static final String KEY_EVENTS = "events";
    public static final String KEY_ID = "id";
    public static final String KEY_URGENT = "urgent";

    private final Bundle data;

    public EventPacket(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }

    public List<AppEvent> toEvents(Context context, Bundle data) {
        List<AppEvent> events = new ArrayList<>();
        ArrayList<Bundle> list = data == null ? null : data.<Bundle>getParcelableArrayList(KEY_EVENTS);
        if (list != null) {
            for (Bundle b : list) {
                events.add(new AppEvent(b.getBoolean(KEY_URGENT)));
            }
        }
        return events;
    }

    /**
     * 1: report now (an urgent event, or the interval has passed since the last report, 15 minutes
     * or 5 with frequency control); 2: report later; 0: no event, nothing to report.
     */
    public int evaluate(List<AppEvent> events, long sinceLastReport, int frequencyControl, Context context) {
        if (events == null || events.isEmpty()) {
            return 0;
        }
        long interval = frequencyControl == 0 ? 900000L : 300000L;
        if (sinceLastReport < 0 || sinceLastReport > interval) {
            return 1;
        }
        for (AppEvent event : events) {
            if (event.urgent) {
                return 1;
            }
        }
        return 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }

    public static final Creator<EventPacket> CREATOR = new Creator<EventPacket>() {
        @Override
        public EventPacket createFromParcel(Parcel in) {
            return new EventPacket(in.readBundle(EventPacket.class.getClassLoader()));
        }

        @Override
        public EventPacket[] newArray(int size) {
            return new EventPacket[size];
        }
    };
}
