package com.garlalio.youtube;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.garlalio.internal.WirelessDebugController;

public final class LauncherRecoveryJob extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        // After a reboot no session runs in this process: the restore switch, the pairing and the
        // secure-settings grant are enough.
        WirelessDebugController.restoreWirelessDebugging(this, WirelessDebugController.isAutoRestoreEnabled(this)
                && WirelessDebugController.canRestoreWirelessDebugging(this));
        // Returning false marks the job finished once the restore call has returned.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
