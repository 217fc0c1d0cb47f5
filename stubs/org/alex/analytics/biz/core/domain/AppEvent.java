// Stand-in for the analytics SDK's app event: an event id, its parameters, and whether it is reported at once.
package org.alex.analytics.biz.core.domain;

import android.os.Bundle;

public class AppEvent {

    public final int eventId;
    public final boolean urgent;
    public final Bundle params;

    public AppEvent(int eventId, boolean urgent, Bundle params) {
        this.eventId = eventId;
        this.urgent = urgent;
        this.params = params;
    }
}
