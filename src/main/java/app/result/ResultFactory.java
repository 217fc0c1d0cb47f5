package app.result;

import android.os.Bundle;

import org.alex.analytics.biz.core.domain.ReportResult;

/**
 * Makes the report a task hands to the upload, under the frequency setting it was made with.
 */
public class ResultFactory {

    private final int frequencyControl;

    public ResultFactory(int frequencyControl) {
        this.frequencyControl = frequencyControl;
    }

    public ReportResult create(Bundle data, boolean immediate) {
        return new ReportResult(data == null ? new Bundle() : data, frequencyControl);
    }

    public ReportResult createEmpty(boolean immediate) {
        return create(null, immediate);
    }
}
