package com.garlalio.internal;

import java.io.File;
import java.net.HttpURLConnection;

// Sends the stored reports right away (reports that skip the throttle), one run at a time.
public final class ReporterTask implements Runnable {
    public final int kind;
    public final DiagnosticsReporter reporter;

    public ReporterTask(DiagnosticsReporter reporter, int kind) {
        this.kind = kind;
        this.reporter = reporter;
    }

    @Override
    public void run() {
        UploadTask task = new UploadTask();
        reporter.activeConnection = task;
        try {
            for (File file : reporter.store.pendingFiles(System.currentTimeMillis())) {
                if (!task.upload(reporter.store, file, new ReporterCallback(reporter, 0),
                        url -> (HttpURLConnection) url.openConnection())) {
                    break;
                }
            }
        } finally {
            if (reporter.activeConnection == task) {
                reporter.activeConnection = null;
            }
            reporter.sending.set(false);
        }
    }
}
