// Stand-in for the analytics SDK's upload, one for the app: keeps every report it is given, in order.
package org.alex.analytics.biz.core.upload;

import java.util.ArrayList;
import java.util.List;

import org.alex.analytics.biz.core.domain.ReportResult;

public class ReportUploader {

    private static final ReportUploader instance = new ReportUploader();

    private final List<ReportResult> reports = new ArrayList<>();

    public static ReportUploader getInstance() {
        return instance;
    }

    public synchronized void upload(ReportResult result) {
        reports.add(result);
    }

    public synchronized List<ReportResult> getReports() {
        return new ArrayList<>(reports);
    }
}
