package app.task;

import android.os.Bundle;

import app.core.ReportContext;

/**
 * Handles one report trigger.
 */
public interface EventHandler {

    void handle(Bundle data, ReportContext context);
}
