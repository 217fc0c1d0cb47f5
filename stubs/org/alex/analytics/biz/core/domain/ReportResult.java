// Stand-in for the analytics SDK's report result: the report a task made, as handed to the upload.
package org.alex.analytics.biz.core.domain;

import android.os.Bundle;

public class ReportResult {

    public final Bundle data;
    public final int frequencyControl;

    public ReportResult(Bundle data, int frequencyControl) {
        this.data = data;
        this.frequencyControl = frequencyControl;
    }
}
