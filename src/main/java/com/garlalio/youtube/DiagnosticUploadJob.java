/*
 * Runs the diagnostics upload as a job. Each start makes a fresh UploadTask as a token, runs
 * DiagnosticUploadTask on a single background thread, and keeps the job open until finishUpload
 * ends it. Stopping or destroying the job cancels the current token, so a late finishUpload from a
 * cancelled run finds another token or null and does nothing.
 */
package com.garlalio.youtube;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import com.garlalio.internal.DiagnosticUploadTask;
import com.garlalio.internal.DiagnosticsReporter;
import com.garlalio.internal.UploadTask;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads the stored diagnostics reports; scheduled by {@link DiagnosticsReporter#scheduleUpload()}.
 */
public final class DiagnosticUploadJob extends JobService {
    public static final int JOB_ID = 7305;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a change made on one thread is seen by the others.
     */
    public volatile UploadTask currentUpload;

    @Override
    public boolean onStartJob(JobParameters params) {
        DiagnosticsReporter reporter = DiagnosticsReporter.getInstance(this);
        if (!reporter.isEnabled()) {
            // With diagnostics off, the job ends at once and nothing runs.
            return false;
        }
        UploadTask task = new UploadTask();
        currentUpload = task;
        executor.execute(new DiagnosticUploadTask(this, reporter, task, params));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        cancelCurrent();
        // Returning true asks the system to reschedule the job.
        return true;
    }

    @Override
    public void onDestroy() {
        cancelCurrent();
        executor.shutdownNow();
        super.onDestroy();
    }

    private void cancelCurrent() {
        UploadTask task = currentUpload;
        currentUpload = null;
        if (task != null) {
            // Besides setting the flag, disconnecting breaks any blocking network read or write so
            // the worker stops promptly.
            task.cancelled = true;
            HttpURLConnection connection = task.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Finishes the job for the run that is still current; asks for a retry while reports remain.
    public static void finishUpload(DiagnosticUploadJob job, DiagnosticsReporter reporter, UploadTask task, JobParameters params) {
        if (job.currentUpload != task) {
            return;
        }
        job.currentUpload = null;
        job.jobFinished(params, reporter.isEnabled()
                && !reporter.store.pendingFiles(System.currentTimeMillis()).isEmpty());
    }
}
