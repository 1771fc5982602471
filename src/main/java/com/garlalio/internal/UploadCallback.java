package com.garlalio.internal;

import com.garlalio.youtube.LauncherIntegrityUploadJob;

import java.util.function.BooleanSupplier;

// Tells an integrity upload whether its task is still the job's current one.
public final class UploadCallback implements BooleanSupplier {
    public final LauncherIntegrityUploadJob job;
    public final UploadTask task;

    public UploadCallback(LauncherIntegrityUploadJob job, UploadTask task) {
        this.job = job;
        this.task = task;
    }

    @Override
    public boolean getAsBoolean() {
        return job.currentTask == task;
    }
}
