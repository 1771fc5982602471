/*
 * Runnable for a diagnostic upload job, in two forms chosen by the constructor. Kind 0 walks the
 * reporter's pending files and uploads them on whichever thread runs it, saving the last HTTP
 * status and send time in preferences. Kind 1 hands the job, reporter, uploader and parameters to
 * DiagnosticUploadJob.finishUpload. Kind 0 always ends by posting a kind 1 task to the job's
 * handler, whether the loop finishes normally or throws, so the finishing step runs on that
 * handler after the loop.
 */
package com.garlalio.internal;

import android.app.job.JobParameters;
import android.content.SharedPreferences;

import com.garlalio.youtube.DiagnosticUploadJob;

import java.io.File;
import java.util.ArrayList;

public final class DiagnosticUploadTask implements Runnable {
    /**
     * 0 runs the upload loop and 1 the finishing step; the value is fixed by which constructor is
     * used.
     */
    public final int kind;
    public final DiagnosticUploadJob job;
    public final JobParameters params;
    public final DiagnosticsReporter store;
    public final UploadTask uploader;

    public DiagnosticUploadTask(DiagnosticUploadJob diagnosticUploadJob, UploadTask uploadTask, DiagnosticsReporter diagnosticsReporter, JobParameters jobParameters) {
        this.kind = 1;
        this.job = diagnosticUploadJob;
        this.uploader = uploadTask;
        this.store = diagnosticsReporter;
        this.params = jobParameters;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DiagnosticUploadJob diagnosticUploadJob = this.job;
                DiagnosticsReporter diagnosticsReporter = this.store;
                UploadTask uploadTask = this.uploader;
                JobParameters jobParameters = this.params;
                // Uploads pending files one by one until one fails, the upload is replaced or eight were sent.
                try {
                    ArrayList list = diagnosticsReporter.store.pendingFiles(System.currentTimeMillis());
                    int size = list.size();
                    int sent = 0;
                    int index = 0;
                    boolean uploaded;
                    do {
                        if (index >= size) {
                            break;
                        }
                        File file = (File) list.get(index);
                        index++;
                        // Checked before each file. The loop stops if the job's currentUpload is
                        // no longer this uploader, if isEnabled returns false, or if this would be
                        // the ninth send. ++sent runs only when the first two checks pass. With 10
                        // pending files that all succeed, files 1 to 8 are sent, and at the ninth
                        // sent becomes 9 and the loop stops.
                        if (diagnosticUploadJob.currentUpload != uploadTask || !diagnosticsReporter.isEnabled() || ++sent > 8) {
                            break;
                        }
                        uploaded = uploadTask.upload(diagnosticsReporter.store, file, new ReporterCallback(diagnosticsReporter, 0), new NetworkConnectionOpener(jobParameters, 0));
                        int status = uploadTask.lastHttpStatus;
                        // The status is saved after every attempt, success or not; last_sent
                        // changes only on success.
                        SharedPreferences.Editor editor = diagnosticsReporter.prefs.edit().putInt("last_http", status);
                        if (uploaded) {
                            editor.putLong("last_sent", System.currentTimeMillis());
                        }
                        editor.apply();
                    } while (uploaded);
                } catch (RuntimeException e) {
                    // A RuntimeException ends the loop without propagating, but the finishing task
                    // is still posted.
                    diagnosticUploadJob.handler.post(new DiagnosticUploadTask(diagnosticUploadJob, uploadTask, diagnosticsReporter, jobParameters));
                    return;
                } catch (Throwable e) {
                    diagnosticUploadJob.handler.post(new DiagnosticUploadTask(diagnosticUploadJob, uploadTask, diagnosticsReporter, jobParameters));
                    throw e;
                }
                diagnosticUploadJob.handler.post(new DiagnosticUploadTask(diagnosticUploadJob, uploadTask, diagnosticsReporter, jobParameters));
                break;
            }
            default:
                DiagnosticUploadJob diagnosticUploadJob = this.job;
                UploadTask uploadTask = this.uploader;
                DiagnosticUploadJob.finishUpload(diagnosticUploadJob, this.store, uploadTask, this.params);
                break;
        }
    }

    /**
     * Kind 0 constructor: the reporter comes before the uploader, the reverse of the kind 1
     * constructor, so swapping those arguments picks the other kind.
     */
    public DiagnosticUploadTask(DiagnosticUploadJob diagnosticUploadJob, DiagnosticsReporter diagnosticsReporter, UploadTask uploadTask, JobParameters jobParameters) {
        this.kind = 0;
        this.job = diagnosticUploadJob;
        this.store = diagnosticsReporter;
        this.uploader = uploadTask;
        this.params = jobParameters;
    }
}
