package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.garlalio.internal.DiagnosticsReporter;
import com.garlalio.internal.ErrorCode;
import com.garlalio.internal.UploadTask;
import com.garlalio.uploadserver.UploadServer;
import com.nghien.carviewapp.duodirect.auto.R;

import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An opted-in report is written and the upload job delivers it to the server; an opted-out user sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsUploadTest {
    private UploadServer server;
    private DiagnosticsReporter reporter;

    @Before
    public void setUp() throws Exception {
        server = new UploadServer();
        System.setProperty(UploadTask.ENDPOINT_SETTING, server.baseUrl());
        DiagnosticsReporter.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        reporter = DiagnosticsReporter.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(UploadTask.ENDPOINT_SETTING);
        server.close();
    }

    /** JobParameters has no public constructor: the widest hidden one, with empty values (no network, no extras). */
    private static JobParameters params() throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Object[] args = new Object[widest.getParameterCount()];
        Class<?>[] types = widest.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == int.class ? 0 : types[i] == boolean.class ? false : types[i] == long.class ? 0L : null;
        }
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }

    private boolean runJob() throws Exception {
        DiagnosticUploadJob job = Robolectric.buildService(DiagnosticUploadJob.class).create().get();
        boolean started = job.onStartJob(params());
        job.executor.shutdown();
        assertTrue(job.executor.awaitTermination(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void optedInReportReachesTheServer() throws Exception {
        reporter.setEnabled(true);
        reporter.writeReport(ErrorCode.DISPLAY_CREATE_FAILED, new IllegalStateException("no display"), true, "test", false);
        assertEquals(1, reporter.store.pendingFiles(System.currentTimeMillis()).size());

        assertTrue(runJob());
        assertEquals(1, server.uploads().size());
        assertTrue(server.uploads().get(0).body.contains("DISPLAY_CREATE_FAILED"));
        assertTrue(reporter.store.pendingFiles(System.currentTimeMillis()).isEmpty());
    }

    @Test
    public void optedOutUserSendsNothing() throws Exception {
        reporter.setEnabled(false);
        reporter.writeReport(ErrorCode.DISPLAY_CREATE_FAILED, new IllegalStateException("no display"), true, "test", false);

        assertFalse(runJob());
        assertTrue(reporter.store.pendingFiles(System.currentTimeMillis()).isEmpty());
        assertTrue(server.uploads().isEmpty());
    }

    /** The diagnostics section of the launcher setup opens the diagnostics screen (support ID, send now). */
    @Test
    public void setupScreenOpensTheDiagnosticsScreen() {
        reporter.setEnabled(true);
        LauncherSetupActivity setup = Robolectric.buildActivity(LauncherSetupActivity.class).create().get();
        ViewGroup card = (ViewGroup) setup.diagnosticsSwitch.getParent();
        for (int i = 0; i < card.getChildCount(); i++) {
            if (card.getChildAt(i) instanceof Button b && b.getText().toString().equals(setup.getString(R.string.diagnostics_title))) b.performClick();
        }
        Intent opened = shadowOf(setup).getNextStartedActivity();
        assertEquals(DiagnosticsActivity.class.getName(), opened.getComponent().getClassName());
        DiagnosticsActivity screen = Robolectric.buildActivity(DiagnosticsActivity.class, opened).setup().get();
        assertTrue(screen.statusView.getText().toString().contains(reporter.getSupportId()));
    }
}
