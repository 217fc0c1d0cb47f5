package internal.impression;

import android.view.View;

/**
 * An ad whose views ImpressionTracker watches: it counts an impression once a view has been shown
 * enough, for long enough.
 */
public interface ImpressionCallback {
    /**
     * The share of the view, in percent, that must be on screen.
     */
    int getImpressionMinPercentageViewed();

    /**
     * How long, in ms, the view must stay shown.
     */
    int getImpressionMinTimeViewed();

    void recordImpression(View view);

    boolean isImpressionRecorded();

    void setImpressionRecorded();
}
