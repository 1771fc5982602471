package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.app.job.JobScheduler;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Licence and app integrity (S21). */
@RunWith(RobolectricTestRunner.class)
public class LicenceIntegrityTest {

    // An unsigned build under another name is refused; the name check runs first, so the report
    // waiting for upload carries reason 4, and the integrity upload job is scheduled.
    @Test
    public void integrityCheckRefusesAndRecordsTheReason() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertThrows(SecurityException.class, () -> AppIntegrityChecker.enforceIntegrity(app));
        File[] reports = new File(app.getNoBackupFilesDir(), "integrity-reports").listFiles();
        assertEquals(1, reports.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8"));
        assertEquals(4, report.getInt("reason"));
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(IntegrityReport.JOB_ID));
    }
}
