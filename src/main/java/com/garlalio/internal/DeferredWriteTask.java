/*
 * Runnable that writes one timestamped entry into a DiagnosticsReporter's store and may then start
 * a send. The generation captured at construction lets the reporter drop writes queued before it
 * was restarted. All work runs while holding the reporter's monitor, so it does not interleave
 * with other code synchronized on that same reporter.
 */
package com.garlalio.internal;

import java.io.IOException;

public final class DeferredWriteTask implements Runnable {
    public final DiagnosticsReporter target;
    public final String path;
    public final int generation;
    public final long timestamp;
    public final boolean flush;
    public final String name;

    public DeferredWriteTask(DiagnosticsReporter diagnosticsReporter, int generation, String path, String name, long timestamp, boolean flush) {
        this.target = diagnosticsReporter;
        this.generation = generation;
        this.path = path;
        this.name = name;
        this.timestamp = timestamp;
        this.flush = flush;
    }

    @Override
    public final void run() {
        DiagnosticsReporter diagnosticsReporter = this.target;
        int gen = this.generation;
        String p = this.path;
        String n = this.name;
        long ts = this.timestamp;
        boolean f = this.flush;
        synchronized (diagnosticsReporter) {
            // Skip writes scheduled for a reporter that was closed or restarted since
            if (!diagnosticsReporter.isEnabled() || diagnosticsReporter.generation != gen) {
                return;
            }
            try {
                // An IOException ends the task quietly: no upload is scheduled and no send is
                // started.
                diagnosticsReporter.store.write(ts, p, n);
            } catch (IOException e) {
                return;
            }
            diagnosticsReporter.scheduleUpload();
            // compareAndSet lets only one caller flip sending from false to true, so at most one
            // ReporterTask is queued until the flag is cleared again; with flush false no send is
            // ever started here.
            if (f && diagnosticsReporter.isEnabled() && diagnosticsReporter.sending.compareAndSet(false, true)) {
                diagnosticsReporter.singleExecutor.execute(new ReporterTask(diagnosticsReporter, 0));
            }
        }
    }
}
