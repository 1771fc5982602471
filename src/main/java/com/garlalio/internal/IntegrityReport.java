/*
 * Writes one JSON report for each integrity failure into no-backup storage, then schedules the
 * upload job. recordFailure builds the payload, writes it to a .tmp file, renames that file to
 * .json, and schedules JOB_ID only when no job with that id is pending. A failed mkdirs ends the
 * call before anything is written, and any IO, JSON or runtime exception ends it silently.
 */
package com.garlalio.internal;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records why the integrity check refused (the reason code of {@link AppIntegrityChecker}) as a
 * report in the "integrity-reports" directory, which LauncherIntegrityUploadJob sends.
 */
public final class IntegrityReport {
    /**
     * A fixed id, so the pending check below can tell whether the upload job is already queued.
     */
    public static final int JOB_ID = 7306;

    private IntegrityReport() {
    }

    // Never throws: the caller refuses with its own SecurityException right after.
    public static void recordFailure(Context context, int reason) {
        try {
            long now = System.currentTimeMillis();
            String id = UUID.randomUUID().toString();
            String payload = new JSONObject()
                    .put("schema", 1)
                    .put("id", id)
                    .put("time_ms", now)
                    .put("event", "INTEGRITY_FAILURE")
                    .put("reason", reason)
                    .put("package", context.getPackageName())
                    .put("android_api", Build.VERSION.SDK_INT)
                    .toString();
            File dir = new File(context.getNoBackupFilesDir(), "integrity-reports");
            // isDirectory is checked first because mkdirs returns false when the directory already
            // exists, which would otherwise end the call.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            // Same "<time>-<id>.json" naming as DiagnosticsStore, which lists the directory.
            File tmp = new File(dir, now + "-" + id + ".tmp");
            // try-with-resources closes the stream before the rename, so a file only appears under
            // its .json name after its bytes are written.
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            tmp.renameTo(new File(dir, now + "-" + id + ".json"));
            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            // No new job is scheduled while one with JOB_ID is still pending.
            if (scheduler != null && scheduler.getPendingJob(JOB_ID) == null) {
                scheduler.schedule(new JobInfo.Builder(JOB_ID,
                        new ComponentName(context, "com.garlalio.youtube.LauncherIntegrityUploadJob"))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .build());
            }
        } catch (IOException | JSONException | RuntimeException ignored) {
        }
    }
}
