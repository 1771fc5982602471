/*
 * Uploads diagnostics as a scheduled job: onStartJob makes an UploadTask, stores it in currentTask
 * and runs it on a single background thread through DialogTask. onStopJob and onDestroy cancel the
 * current task by setting its flag and disconnecting its connection. finishIfCurrent ends the job
 * only for the task that is still current, so a cancelled run cannot finish a later one.
 */
package com.garlalio.youtube;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import com.garlalio.internal.ActionListener2;
import com.garlalio.internal.DiagnosticsStore;
import com.garlalio.internal.DialogTask;
import com.garlalio.internal.UploadTask;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LauncherIntegrityUploadJob extends JobService {
    public static final int defaultCode = 0;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because it is swapped on the main thread and compared from whichever thread calls
     * finishIfCurrent.
     */
    public volatile UploadTask currentTask;

    @Override // android.app.job.JobService
    public final boolean onStartJob(JobParameters jobParameters) {
        UploadTask uploadTask = new UploadTask();
        this.currentTask = uploadTask;
        this.executor.execute(new DialogTask(this, uploadTask, jobParameters, 16));
        // Returning true tells JobScheduler that the work continues after this returns, so
        // jobFinished must be called later.
        return true;
    }

    @Override // android.app.job.JobService
    public final boolean onStopJob(JobParameters jobParameters) {
        UploadTask uploadTask = this.currentTask;
        this.currentTask = null;
        if (uploadTask != null) {
            uploadTask.cancelled = true;
            HttpURLConnection httpURLConnection = uploadTask.connection;
            if (httpURLConnection != null) {
                // Disconnecting unblocks a read or write in progress on the worker thread.
                httpURLConnection.disconnect();
            }
        }
        // Returning true asks JobScheduler to reschedule the stopped job.
        return true;
    }

    @Override // android.app.Service
    public final void onDestroy() {
        UploadTask uploadTask = this.currentTask;
        this.currentTask = null;
        if (uploadTask != null) {
            uploadTask.cancelled = true;
            HttpURLConnection httpURLConnection = uploadTask.connection;
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // shutdownNow interrupts the worker and drops queued runs.
        this.executor.shutdownNow();
        super.onDestroy();
    }

    // Finishes the job only if the given task is still the current one; reschedules while entries remain.
    public static void finishIfCurrent(LauncherIntegrityUploadJob launcherIntegrityUploadJob, UploadTask uploadTask, JobParameters jobParameters, DiagnosticsStore diagnosticsStore) {
        if (launcherIntegrityUploadJob.currentTask != uploadTask) {
            return;
        }
        launcherIntegrityUploadJob.currentTask = null;
        // The reschedule flag is true if any file is still pending now; for example, two files
        // left after this run means the job is retried.
        launcherIntegrityUploadJob.jobFinished(jobParameters, !diagnosticsStore.pendingFiles(System.currentTimeMillis()).isEmpty());
        launcherIntegrityUploadJob.mainHandler.postDelayed(new ActionListener2(launcherIntegrityUploadJob, 18), 2000L);
    }
}
