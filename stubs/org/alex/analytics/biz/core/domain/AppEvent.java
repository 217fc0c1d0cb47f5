// Stand-in for the analytics SDK's app event: whether it is reported at once.
package org.alex.analytics.biz.core.domain;

public class AppEvent {

    public final boolean urgent;

    public AppEvent(boolean urgent) {
        this.urgent = urgent;
    }
}
